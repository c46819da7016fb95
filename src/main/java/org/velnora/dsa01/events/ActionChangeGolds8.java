/*
 * Gives up to eight (t, c) pairs from ptr+2 the same value from ptr+1, with the same matching and
 * empty-slot rule as a single change. Pairs with a negative t are skipped. The event is marked
 * done even when some pair found no slot.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionChangeGolds8 extends EventAction {

	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((user&3)!=0) {
			if((user&4)==0) {
				for(int x=0; x<16; x+=2) {
					byte t = event[ptr+x+2];
					byte c = event[ptr+x+3];
					if(t>=0) {
						for(int i=game.missionGoldFields.length-3; i>=0; i-=3) {
							// The break stops at the first fitting triple, scanning from the end.
							if((game.missionGoldFields[i]==0 && game.missionGoldFields[i+1]==0)
							 ||(game.missionGoldFields[i]==t && game.missionGoldFields[i+1]==c)) {
								game.missionGoldFields[i]=(byte)t;
								game.missionGoldFields[i+1]=(byte)c;
								game.missionGoldFields[i+2]=event[ptr+1];
								break;
							}
						}
					}
				}
				event[ptr] |= 0x80;
			}
		}
	}

}
