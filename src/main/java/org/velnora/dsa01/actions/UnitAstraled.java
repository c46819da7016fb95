/*
 * Finishes an energy change already stored in g.battleDef. A value of 0 means nothing to show, so
 * it returns through menuAction 28 for the unit. Otherwise it hides the cursor, places the numbers
 * at MainMenu.SecondUnit's field and pushes an Animator. This branch is the same one that ends
 * UnitAstral's perform.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

/**
 * Schließt eine Energieänderung ab: ohne Änderung zurück ins Einheitenmenü,
 * sonst wird die Zahlenanimation gestartet.
 */
public class UnitAstraled extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		if (g.battleDef == 0) {
			g.menuAction(28, unitIndex, -1);
		} else {
			g.status = 5;
			g.setCursor(g.cursorIndex,false,false);
			g.showCursor = false;
			g.battleAttacker = MainMenu.SecondUnit;
			g.battleNumTime = 0;
			g.battleNumCursor = g.cursorIndex;
			g.computeNumberPositions(g.unitValues[224 + MainMenu.SecondUnit], g.unitValues[448 + MainMenu.SecondUnit], g.getUnitParty(MainMenu.SecondUnit));
			dlet.pushState(new Animator(g, 28, unitIndex, false));
		}
	}
}
