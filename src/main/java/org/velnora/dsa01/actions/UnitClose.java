/*
 * Sets bit 0 of the unit's type value and flag 0x40 on its map field, then recomputes map types
 * and the fog of war. It pops back to the game and calls menuAction 28 with 4.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

/**
 * Pendant zu Open.
 * Übergabewert: Einheitenindex
 */
public class UnitClose extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		g.unitValues[0 + unitIndex] |= 1;
		g.mapValues[1024 + Game.GetIndexOf(g.unitValues[224 + unitIndex], g.unitValues[448 + unitIndex])] |= 0x40;
		g.recomputeMapTypes();
		g.showFOW();

		while(dlet.getState() != g) dlet.popState();
		g.menuAction(28, unitIndex, 4);
	}
}
