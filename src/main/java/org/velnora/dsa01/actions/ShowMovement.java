/*
 * When the field passes the movement range check, it computes the unit's reachable fields and
 * shows an overlay with unit info, a type symbol and movement points, limiting its moves to those
 * points.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

public class ShowMovement extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// range 1 show movement range of unit
		if (g.checkMovementRange(arg2)) {
			byte mp = g.unitValues[arg + 6496];
			if (g.isUnconscious(arg))
				mp = 0;

			// Reset first, so an unconscious or zero-point unit shows no reachable fields.
			g.actions = 0;
			if (mp > 0)
				g.computeActionTypeShowMove(arg2, 33771 + g.unitValues[arg] * 8, mp, g.getUnitParty(arg));

			InfoArea s = new InfoArea(g);
			int font;

			if (g.getUnitParty(arg) == g.actPlayer + 1) {
				// own unit
				s.fillUnit(arg, false, -1, false);
				font = 2;
			} else {
				// enemy
				s.fillEnemy(arg, false, false, false, -1, false);
				font = 0;
			}
			// Symbol 0 for types whose entry is 0, else 1; own units use font 2, enemies font 0.
			s.appendSymbol(font, Game.Data[33255 + g.unitValues[arg]] == 0 ? 0 : 1);

			s.appendChar(font, ' ');
			s.appendInt(font, mp);

			// show overlay
			Overlay o = new Overlay(g, 37, arg, false, -1, s);
			midlet.pushState(o.setMaxMoves(mp));
		}
	}
}
