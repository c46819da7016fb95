package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

/**
 * Zeigt die Ziele zum Zerstören an.
 * Erwartet den Einheitenindex (int) des Nutzers der Fähigkeit.
 */
public class UnitDestroy extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		final int t = Game.GetIndexOf(g.unitValues[224 + unitIndex], g.unitValues[448 + unitIndex]);

		// Targets depend on the unit's field and party. Overlay 50 shows them with no preset field
		// (-1).
		g.computeActionTypeDestroy(t, g.getUnitParty(unitIndex));

		final InfoArea area = new InfoArea(g);
		area.fillUnit(unitIndex, false, -1, false);
		dlet.pushState(new Overlay(g,50, unitIndex, true,-1,area));
	}
}
