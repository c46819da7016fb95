/*
 * Stores the byte after ptr in missionDontThrow and marks the event done with 0x80.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionDontThrow extends EventAction {
	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((user&3)!=0) {
			if((user&4)==0) {
				game.missionDontThrow = event[ptr+1];
				event[ptr] |= 0x80;
			}
		}
	}
}
