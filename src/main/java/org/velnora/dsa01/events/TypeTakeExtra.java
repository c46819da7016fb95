/*
 * While the event is not latched and byte 2 is not negative, looks at the map cell in bytes 1 and
 * 2. If no extra is there and a unit with a nonzero party and a zero Data[33255] entry stands
 * there, it records that unit and rewrites byte 1 to it and byte 2 to -1, which stops later
 * checks. No result bits are set here.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeTakeExtra extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		if ((data[off] & 0x80) == 0 && data[off + 2] >= 0) {
			final int index = Game.GetIndexOf(data[off + 1], data[off + 2]);
			if (game.getExtraUnit(index) < 0) {
				// no extra exists
				final int unit = game.getUnit(index);
				if (unit >= 0 && game.getUnitParty(unit) != 0
					   && Game.Data[33255 + game.unitValues[0 + unit]] == 0) {
					game.setLastEventUnit(unit);
					data[off + 1] = (byte) (unit);
					data[off + 2] = (byte) (-1);
				}
			}
		}
	}

}
