/*
 * Checks whether one unit stands inside the rectangle in bytes 1 to 4 while game.status is 0, and
 * sets both result bits on a hit. Once the sticky bit 0x80 is set, nothing is rechecked.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

public class TypeEnteredUnit extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		if ((data[off] & 0x80) == 0) {
			final byte posXT1 = data[off + 1];
			final byte posYT1 = data[off + 2];
			final byte posXT2 = data[off + 3];
			final byte posYT2 = data[off + 4];
			int unit = data[off+5];
			// A byte 5 of -1 is resolved from the map cell in bytes 6 and 7 and cached. If no unit
			// is found it stays -1 and is tried again.
			if (unit == -1)
				unit = data[off+5] = (byte) game.getUnit(Game.GetIndexOf(data[off+6], data[off+7]));
			
			data[off] &= ~0x40;
			if (unit != -1) {		
				// with given unit
				unit &= 255;
				final byte posX = game.unitValues[ 7*32 + unit];
				final byte posY = game.unitValues[14*32 + unit];
				if (posX >= posXT1
					&& posX <= posXT2
					&& posY >= posYT1
					&& posY <= posYT2
					&& game.status == 0
					) {
		
					// in correct region
					if ((data[off] & 0x80) == 0)
						game.setLastEventUnit(unit);
					data[off] |= 0xC0;
					
				}
			}
		}
	}

	@Override
	public StringBuffer append(StringBuffer sb, final byte[] data, final int off) {
		super.append(sb, data, off);
		if (data[off+5] != -1) {
			sb.append('[').append(MainMenu.game.unitValues[0 + (data[off+5] & 255)]).append(']');
		}
		return sb;
	}

}
