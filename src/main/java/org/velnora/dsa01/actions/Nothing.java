/*
 * Unwinds to the game, clears the info area, shows the cursor only on even turns, runs event
 * handling with the odd-turn flag and resets the KI's last unit.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;

public class Nothing extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// nothing
		while (midlet.getState() != g)
			midlet.popState();

		InfoArea.First = null;
		g.showCursor = (g.actTurn % 2) == 0;
		g.handleEvents(false, (g.actTurn % 2) != 0);
		Game.KI_OLD_UNIT = -1;
	}
}
