/*
 * Does nothing when performed, so the game and the state stack stay unchanged.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class UnitSpecial extends Action {

	public void perform(Game game, CLMIDlet midlet, int unit, int posIndex) {
		// nothing happens here.
	}
}
