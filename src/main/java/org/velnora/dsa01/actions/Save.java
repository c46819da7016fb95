/*
 * Recomputes the KI map, then pushes the save menu over the current state.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.menus.MenuSave;

public class Save extends Action {
	public void perform(final Game g, CLMIDlet midlet, int arg, int arg2) {
		g.kiRecomputeMap();
		midlet.pushState(new MenuSave());
	}
}
