/*
 * When user has a low bit set and bit 4 clear, clears flag 0x20 on the four mission events named
 * by the bytes after ptr, then marks this event done with 0x80.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionActivate extends EventAction {

	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((user&3)!=0) {
			if((user&4)==0) {
				// toggle all off
				for(int l=1; l<=4; l++) {
					int ev = (event[ptr+l]&0xFF);
					int f = 0;
					// Finds event number ev by adding up the lengths of the events before it, each
					// looked up by its low five type bits.
					while(ev>0) {
						f += Game.EventLength[game.missionEvents[f]&0x1F];
						ev--;
					}
					game.missionEvents[f] &= ~0x20;
				}
				event[ptr] |= 0x80;
			}
		}
	}

}
