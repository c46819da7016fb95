/*
 * Sets both result bits once byte 2 is zero, and otherwise leaves the bits untouched.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeKills extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		if (data[off + 2] == 0)
			data[off] |= 0xC0;
	}

}
