/*
 * Undoes the last move when the state just below the current one is an Animator. If that Animator
 * can still restore, only the current state is popped and the move is restored; otherwise every
 * state is popped back down to the game. In both cases the next-turn, next-unit and end-of-turn
 * button flags are cleared. When the state below is not an Animator, nothing changes.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.Game;

public class UnitUndoMove extends Action {

	public void perform(Game game, CLMIDlet midlet, int unit, int unitParameter) {
		CLState prev = midlet.getStateBefore(midlet.getState());
		if(prev instanceof Animator) {
			if(!((Animator)prev).canRestore()) {
				// cannot undo anymore
				CLState s = midlet.getState();
				while(s!=game) {
					midlet.popStatePreserveKeys(true);
					s = midlet.getState();
				}
			} else {
				midlet.popState();
				// undo the move
				((Animator)prev).restore();
			}
			game.blinkNextTurnButton=false;
			game.blinkNextUnitButton=false;
			game.showEndOfTurnButton=false;
		}
	}
}
