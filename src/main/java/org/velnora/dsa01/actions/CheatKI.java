/*
 * Flips the static CHEAT flag on each call, ignoring all arguments.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class CheatKI extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// invert CHEAT
		Game.CHEAT = !Game.CHEAT;
	}
}
