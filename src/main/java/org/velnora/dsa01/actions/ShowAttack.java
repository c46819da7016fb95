package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

public class ShowAttack extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// range 1 show attack range of unit
		if (g.checkAttackRange(arg2)) {

			// Slot 6496 supplies the attack value. Unconscious units show zero attack and zero
			// damage.
			byte at = g.unitValues[arg + 6496];
			byte dmg = Game.Data[38931 + g.unitValues[arg]];
			if (g.isUnconscious(arg)) {
				at = 0;
				dmg = 0;
			}
			// A zero in slot 6720 clears only the damage; the attack value is kept.
			if (g.unitValues[arg + 6720] == 0)
				dmg = 0;

			g.computeActionTypeShowAttack(arg2, g.unitValues[arg], at, dmg, dmg <= 1 || Game.Data[33255 + g.unitValues[arg]] == 1);

			// only show attack if there is more than one action
			if (g.actions > 1) {

				// overlay: info, attack, show attack field
				InfoArea s = new InfoArea(g);

				// info
				if (g.getUnitParty(arg) == g.actPlayer + 1) {
					// own unit
					s.fillUnit(arg, false, -1, false);
				} else {
					// enemy
					s.fillEnemy(arg, false, false, false, -1, false);
				}

				// range
				if (Game.Data[38931 + g.unitValues[arg]] > 0)
					s.fillShowAttack(arg, arg2);

				// show overlay
				Overlay over = new Overlay(g, 36, arg, false, -1, s);
				midlet.pushState(over.setShowMove(arg2, 33771 + g.unitValues[arg] * 8, at, g.getUnitParty(arg)));
			}
		}
	}
}
