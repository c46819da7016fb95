/*
 * Runs the inherited region check only while bit 0x40 is clear, so a set result is kept without
 * rescanning.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Game;

public class TypeEnteredTriggered extends TypeEntered {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		if ((data[off] & 0x40) == 0) {
			super.handle(game, data, off);
		}
	}

}
