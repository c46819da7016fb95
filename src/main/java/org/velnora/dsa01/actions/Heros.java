/*
 * Pushes the heroes menu over the current state without unwinding, so closing it returns to that
 * state.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.menus.MenuHeros;

public class Heros extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// pause menu of heros
		midlet.pushState(new MenuHeros());
	}
}
