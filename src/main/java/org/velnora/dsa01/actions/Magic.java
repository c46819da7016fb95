/*
 * Starts a unit's spell: spells 70 and 80 go straight to UnitMagic aimed at the caster's own
 * field, the rest open a targeting overlay.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

public class Magic extends UnitMagic {

	private final int action;

	public Magic(int action) {
		this.action = action;
	}

	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		if (action == 70 || action == 80) {
			g.computeActionTypeMagic(arg, action, null);
			int cursor = g.GetIndexOf(g.unitValues[224 + arg], g.unitValues[448 + arg]);
			super.perform(g, midlet, arg + action * 224, cursor);
			return;
		}

		InfoArea s = new InfoArea(g);

		// check magic range
		g.unitCanMagic(arg, action, s);

		// cursor: attacking enemy
		int unit = g.unitValues[10304 + arg] & 0xff;
		byte X = (unit >= 224) ? -1 : g.unitValues[unit];
		int cursor = (X > 0) ? g.GetIndexOf(g.unitValues[224 + unit], g.unitValues[448 + unit]) : -1;

		Overlay over = new Overlay(g, 30, arg + (action * 224), g.actions < 32 && action != 77, cursor, s);
		midlet.pushState(over);
	}
}
