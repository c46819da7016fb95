package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

/**
 * Zerstöre Objekt.
 * extraIndex bestimmt, welches Objekt zerstört werden soll.
 */
public class UnitDestroyed extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		// The party is read before any change and is used to resolve the target.
		int originalParty = g.getUnitParty(unitIndex);
		
		// Entferne das gewählte Ziel.
		g.unitDies(g.getUnitToDestroy(extraIndex, originalParty), false);
		
		// Folgeaktionen der Einheit ändern.
		g.unitValues[10528 + unitIndex]--;
		// Flag 0x80 types also lose their remaining movement and actions.
		if ((Game.Data[40995 + g.unitValues[0 + unitIndex]] & 0x80) != 0) {
			g.unitValues[6496 + unitIndex] = 0;
			g.unitValues[6720 + unitIndex] = 0;
		}

		while(dlet.getState() != g) dlet.popState();
		g.setCursor(Game.GetIndexOf(g.unitValues[224 + unitIndex], g.unitValues[448 + unitIndex]),false,true);
		g.menuAction(28, unitIndex, -1);
	}
}
