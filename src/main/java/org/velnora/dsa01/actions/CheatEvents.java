/*
 * Pops every state above the game, then opens the cheat events menu on top of it, so closing
 * returns straight to the game.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.menus.MenuCheatEvents;

public class CheatEvents extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// return to game
		while (midlet.getState() != g)
			midlet.popState();

		// cheat event menu
		midlet.pushState(new MenuCheatEvents());
	}
}
