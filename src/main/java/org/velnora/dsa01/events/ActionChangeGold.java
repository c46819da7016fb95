/*
 * Sets the value of the (t, c) pair in missionGoldFields, which is stored as triples. The scan
 * runs from the last triple backward and takes the first triple that matches the pair or is empty,
 * with both bytes zero. If none fits, the event is left unmarked.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionChangeGold extends EventAction {

	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((user&3)!=0) {
			if((user&4)==0) {
				byte t = event[ptr+1];
				byte c = event[ptr+2];
				for(int i=game.missionGoldFields.length-3; i>=0; i-=3) {
					// An empty slot is taken only when no matching triple lies closer to the end.
					if((game.missionGoldFields[i]==0 && game.missionGoldFields[i+1]==0)
					 ||(game.missionGoldFields[i]==t && game.missionGoldFields[i+1]==c)) {
						game.missionGoldFields[i]=(byte)t;
						game.missionGoldFields[i+1]=(byte)c;
						game.missionGoldFields[i+2]=event[ptr+3];
						event[ptr] |= 0x80;
						return;
					}
				}
			}
		}
	}

}
