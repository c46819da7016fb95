/*
 * Places up to eight event units from byte pairs in the event. It sets the done bit 0x80 only once
 * every slot is placed, so failed slots are retried on later calls. When a midlet exists, the
 * animator states above the game are then marked not restorable.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionUnits8 extends EventAction {

	@Override
	public void handle(Game game, byte[] event, int eventOff, int eventRes,
			boolean all, boolean loading, int turnOff) {

		if ((eventRes & 3) == 0
				|| (eventRes & 4) != 0)
			return;

		// Facing is 0 or 2, taken from a missionView bit chosen by the type's table entry: entry 1
		// with missionView 1 gives ((2 >> 1) & 1) << 1 = 2. A nonzero byte 2 overrides it, 1
		// giving 2 and 2 giving 0.
		int facing = (((game.missionView << 1) >> Game.Data[33513 + (event[eventOff+1] & 0xFF)]) & 1) << 1;
		if (event[eventOff+2] != 0)
			facing = 4 - (event[eventOff+2] << 1);

		for (int i=0; i<8; i++) {
			// A placed slot is set to -1, so it is skipped on later calls.
			if (event[eventOff+4 + (i << 1)] >= 0) {
				if (game.preparePlaceForNewUnit(event[eventOff+1] & 0xFF, 
											event[eventOff+4 + (i << 1)],
											event[eventOff+5 + (i << 1)],
											false)
					&& game.createUnit(event[eventOff+4 + (i << 1)], 
									   event[eventOff+5 + (i << 1)],
									   event[eventOff+1] & 0xFF,
									   facing,
									   event[eventOff+3],
									   false) >= 0)
					event[eventOff+4 + (i << 1)] = -1;
			}
		}

		for (int i=0; i<8; i++) {
			if (event[eventOff+4 + (i << 1)] >= 0)
				return;
		}

		// otherwise, we are now done:
		event[eventOff] |= 0x80;

		if (game.midlet == null)
			return;

		// we have created some event units, so loading this game will mess with them
		for (CLState state = game.midlet.getState(); state != game; state = game.midlet.getStateBefore(state)) {
			if (state instanceof Animator)
				((Animator)state).isRestorable = false;
		}
	}

}
