/*
 * Only resolves a pending unit reference: a byte 1 of -2 becomes the unit found at the map cell in
 * bytes 2 and 3, and no result bits change here.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeKilled extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		if (data[off + 1] == -2) {
			data[off + 1] = (byte) game.getUnit(Game.GetIndexOf(data[off+2], data[off+3]));
		}
	}

}
