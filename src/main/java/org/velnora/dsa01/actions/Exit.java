/*
 * Stops ambient sound, empties the state stack and rebuilds it as main menu, play menu, then
 * saving menu 8, so backing out of loading walks back through those menus.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.menus.MenuMain;
import org.velnora.dsa01.menus.MenuPlay;
import org.velnora.dsa01.menus.MenuSaving;

public class Exit extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// exit
		g.stopAmbientSound();

		// unwind
		midlet.popAllStates();
		midlet.pushState(new MenuMain());

		// restore play state
		midlet.pushState(new MenuPlay());

		// and go back to load
		midlet.pushState(new MenuSaving(8));
	}
}
