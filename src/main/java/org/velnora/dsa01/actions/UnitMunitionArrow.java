/*
 * An action whose perform is empty, so invoking it changes neither the game nor the state stack.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class UnitMunitionArrow extends Action {

	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
	}

}
