/*
 * The counterpart of the building check: true, and latched, when player byte 1 owns no unit with a
 * zero Data[33642] entry that is a border or door type.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeNoWalls extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		data[off] |= (1 << 6);
		
		final byte player = data[off + 1];
		
		for (int i=223; i>=0; i--) {
			final byte ut;
			if ((ut=game.unitValues[0 + i]) != 0
					&& Game.Data[33513 + ut] == player
					&& Game.Data[33642 + ut] == 0
					&& (Game.IsUnitTypeBorder(ut) || Game.IsUnitTypeDoor(ut))) {
				data[off] ^= (1 << 6);
				break;
			}
		}
		data[off] |= (data[off]<<1) & 0x80;
	}

}
