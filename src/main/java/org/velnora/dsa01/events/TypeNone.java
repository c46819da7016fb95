/*
 * Its handle leaves the event bytes unchanged, so this type's result bits are never set here.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeNone extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		// nothing ever happens
	}

}
