package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class Close extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// close (and return to game if nth-level menu)
		while (midlet.getState() != g)
			midlet.popState();

		// The stored oldState is dropped once the game is back on top.
		g.oldState = null;
	}
}
