/*
 * Unwinds to the game and runs the next turn with KI_ALL forced on; if the game is still current
 * afterwards, menu 62 opens.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class EndTurn extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// end turn
		while (midlet.getState() != g)
			midlet.popState();

		Game.KI_ALL = true;
		g.nextTurn();
		Game.KI_ALL = false;

		if (midlet.getState() == g)
			g.menuAction(62, 0, -1);
	}
}
