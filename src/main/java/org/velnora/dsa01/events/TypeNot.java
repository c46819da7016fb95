/*
 * Sets bit 0x40 to the inverse of the active flag of the event in byte 1 and copies it into 0x80,
 * so once that event is seen inactive the result stays latched.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeNot extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		final int mine = ((int)(game.eventsActive >> (63 - data[off + 1])) & 1) ^ 1;

		data[off] &= ~ 0x40;
		data[off] |= mine<<6;
		data[off] |= (data[off]<<1) & 0x80;
	}

	@Override
	public StringBuffer append(StringBuffer sb, final byte[] data, final int off) {
		return super.append(sb, data, off).append("[->!")
							.append(data[off + 1] + 1).append(']');
	}

}
