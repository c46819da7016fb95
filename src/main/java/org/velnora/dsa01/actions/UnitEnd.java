/*
 * Ends the unit's turn: it sets bit 0x80 at 9632 and 5 at 8288 after popping back to the game. In
 * human play, 9632 is incremented only if the unit can no longer act. Under KI it is always
 * incremented, KI is cleared, and KI_ALL continues with kiComputeAll.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class UnitEnd extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		// Schalte die aktuelle Einheit auf inaktiv.
		g.oldState = null;
		while(dlet.getState() != g) dlet.popState();
		
		g.unitValues[9632 + unitIndex] |= 0x80;
		g.unitValues[8288 + unitIndex] = 5;

		if (!Game.KI && !Game.KI_ALL) {
			g.setCursor(g.cursorIndex,false,true);
			if (!g.unitCanAct(unitIndex)) {
				g.unitValues[9632 + unitIndex]++;// Kein weiteres Markieren der Einheit.
				g.setUnitAnim(unitIndex);
			}
			g.unitsClose();
		} else {
			g.unitValues[9632 + unitIndex]++;// Kein weiteres Markieren der Einheit.
			g.setUnitAnim(unitIndex);
			Game.KI = false;
			if (Game.KI_ALL) {
				g.kiComputeAll();
			}
		}
	}
}
