/*
 * Pops every state above the game, then pushes a minimap for it, so closing the map returns
 * straight to the game.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MiniMap;

public class ShowMinimap extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// pause menu show map
		while (midlet.getState() != g)
			midlet.popState();

		midlet.pushState(new MiniMap(g));
	}
}
