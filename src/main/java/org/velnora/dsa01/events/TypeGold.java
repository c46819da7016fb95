/*
 * Compares a player's gold with the signed 16-bit value in bytes 3 (high) and 4 (low) and latches
 * the result. Op bit 0 negates, so op 0 is >=, 1 is <, 2 is >, 3 is <=, 4 is == and 5 is !=.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeGold extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		final byte player = data[off + 1];
		final int gold = game.gold[player];
		final byte op = data[off + 2];
		final int param = (data[off + 4] & 0xFF) | (data[off + 3] << 8);
		final int steer = gold - param;
		
		data[off] &= ~0x40;
		if (steer == 0) {
			if ((op & 2) == 0)
				data[off] |= 1 << 6;
		}
		else if (steer > 0) {
			if (op < 4)
				data[off] |= 1 << 6;
		}
		
		if ((op & 1) == 1)
			data[off] ^= 1 << 6; // negate!
		data[off] |= (data[off]<<1) & 0x80;
	}

}
