/*
 * Shares out an AP amount among the heroes and marks the event done. It then walks the state stack
 * from the top down to the game and sets isRestorable to false on every Animator it finds there.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;

public class ActionAddAP extends EventAction {

	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((user&3)!=0) {
			if((user&4)==0) {
				// The high byte keeps its sign and the low byte is masked: 0x01 0x2C gives 300,
				// and 0xFF 0x9C gives −100.
				int apadd = (((int)event[ptr+1])<<8)|(event[ptr+2]&0xFF);
				Hero.HerosDistributeAP(apadd);
				event[ptr] |= 0x80;

				// handle other consequencies
				if(game.midlet!=null) {
					CLState temp = game.midlet.getState();
					while(temp!=game) {
						if(temp instanceof Animator) {
							((Animator)temp).isRestorable=false;
						}
						temp = game.midlet.getStateBefore(temp);
					}
				}
			}
		}
	}

}
