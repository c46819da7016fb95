/*
 * Replaces one byte of missionMagicProbability with the value at ptr+2 and marks the event done.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionChangeMagic extends EventAction {

	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((user&3)!=0) {
			if((user&4)==0) {
				// replace one byte of the packed probabilities
				long temp = event[ptr+2] & 0xFF;
				// Byte n sits at shift (7 − n) × 8, so n = 0 is the most significant byte; old XOR
				// new, XORed back in, leaves only that byte changed.
				temp ^= game.missionMagicProbability>>((7-event[ptr+1])<<3)&((1<<8)-1);
				game.missionMagicProbability^=temp<<((7-event[ptr+1])<<3);
				event[ptr] |= 0x80;
			}
		}
	}

}
