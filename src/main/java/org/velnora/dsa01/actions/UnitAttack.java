/*
 * Computes the attack choices around the unit's field from its type's range and the table values
 * at 39060 and 33255. With no choices it pops the state and returns through menuAction 28.
 * Otherwise it pushes an Overlay with an info area for the unit.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

public class UnitAttack extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		final int unitType = g.unitValues[0 + unitIndex];
		final byte range = Game.Data[38931 + unitType];
		// The last flag is true when the range is 1 or less, or when the type's entry at 33255 is
		// 1. The party passed is actPlayer + 1.
		g.computeActionTypeAttack(Game.GetIndexOf(g.unitValues[224 + unitIndex], g.unitValues[448 + unitIndex]), range, Game.Data[39060 + unitType], g.actPlayer + 1, range <= 1 || Game.Data[33255 + unitType]==1);

		if (g.actions == 0) {
			dlet.popState();
			g.menuAction(28, unitIndex, -1);
		} else {
			// Feld der zuletzt angegriffenen Einheit, falls noch vorhanden
			final int tIndex = g.unitValues[10304 + unitIndex] & 0xff;
			// Uses the low byte of the stored target. An index of 224 or more, or a slot whose
			// type value is 0 or below, gives -1, so no field is marked.
			final int targetField = ( tIndex < 224 && g.unitValues[0 + tIndex] > 0 ? Game.GetIndexOf(g.unitValues[224 + tIndex], g.unitValues[448 + tIndex]) : -1);
			// InfoArea
			final InfoArea area = new InfoArea(g);
			area.fillUnit(unitIndex, true, -1, false);
			// Overlay
			dlet.pushState(new Overlay(g, 29, unitIndex, g.actions < 256, targetField, area));
		}
	}
}
