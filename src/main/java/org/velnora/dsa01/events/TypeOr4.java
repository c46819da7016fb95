/*
 * Sets bit 0x40 when any of the four events in bytes 1 to 4 is active, reading event n from bit 63
 * - n of eventsActive, and latches a true result into 0x80.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeOr4 extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		final int mine = ((int)(game.eventsActive >> (63 - data[off + 1])) & 1) 
										| ((int)(game.eventsActive >> (63 - data[off + 2])) & 1)
										| ((int)(game.eventsActive >> (63 - data[off + 3])) & 1)
										| ((int)(game.eventsActive >> (63 - data[off + 4])) & 1);
		
		data[off] &= ~ 0x40;
		data[off] |= mine<<6;
		data[off] |= (data[off]<<1) & 0x80;
	}

	@Override
	public StringBuffer append(StringBuffer sb, final byte[] data, final int off) {
		// Shows all four event numbers one-based, joined by |.
		return super.append(sb, data, off).append("[->").append(data[off + 1] + 1).append('|')
								.append(data[off + 2] + 1).append('|')
								.append(data[off + 3] + 1).append('|')
								.append(data[off + 4] + 1).append(']');
	}

}
