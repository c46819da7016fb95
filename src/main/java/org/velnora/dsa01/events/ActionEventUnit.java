/*
 * Sets the event unit to the byte after ptr plus one, so a byte of −1 gives 0, and marks the event
 * done.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionEventUnit extends EventAction {
	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((user&3)!=0) {
			if((user&4)==0) {
				game.setEventUnit(event[ptr+1]+1);
				event[ptr] |= 0x80;
			}
		}
	}
}
