/*
 * Pops states down to the game, clears the battle field selection, and hands the packed argument
 * to the KI's action computation.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class ActionKI extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// battle menu: KI computes action
		g.battleFieldUnit = -1;
		g.battleFieldDest = -1;
		while (midlet.getState() != g)
			midlet.popState();

		// The upper part is arg >> 20; the mask clears bits 20 to 30, keeping the low 20 bits and
		// the sign bit.
		g.kiComputeAction(arg >> 20, arg & ~0x7ff00000);
	}
}
