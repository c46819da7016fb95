/*
 * Sets both result bits when bit 2 of the map cell at bytes 1 and 2 is set, reading the mapValues
 * block that starts at 2048. Otherwise it clears only 0x40.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeSeen extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		final int index = Game.GetIndexOf(data[off + 1], data[off + 2]);

		// use mapValue #2: SEEN bits
		final int result = (game.mapValues[ 0 + 64*32 + index] >> 0);

		data[off] &= ~0x40;
		if ((result & (1 << 2)) != 0)
			data[off] |= 0xC0;

	}

}
