/*
 * Builds a production menu. Each type index from 127 down to 0 that passes the loose check gets an
 * entry with its own info area, added in order of its table value at 43962. A close entry follows
 * the sort.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLMenu;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Texts;

public class UnitBuild extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		int iconIndex = 38;
		CLMenu menu = new CLMenu(g, unitIndex, unitIndex);
		for(int i = 127 ; i >= 0 ; --i) {
			if (g.unitCanProduce(unitIndex, i, false)) {
				// Only types that also pass the strict check get a running icon number, counting
				// up from 38. The others get -1, and 128 is added to their menu icon so they
				// appear inactive.
				final int icon_ = (g.unitCanProduce(unitIndex, i, true) ? iconIndex++ : -1);
				InfoArea area = new InfoArea(g);
				area.fillProduction(unitIndex, i);
				area.fillUnit(unitIndex, true, -1, false);
				area.appendInt(15, 1000 + Game.Data[43962 + i]);
				// Nicht baubare Einheiten werden inaktiv angezeigt.
				menu.addSorted(CLMenu.GetUnitProduceIcon(i) | (icon_ >= 0 ? 0 : 128), Texts.getIndexed("TXT_UNIT_001",i - 1), icon_, area, Game.Data[43962 + i]);
			}
		}
		// The close entry is added after sorting.
		menu.sort();
		final InfoArea area = new InfoArea(g);
		area.fillUnit(unitIndex, true, -1, false);
		menu.add(11,Texts.get("TXT_ACTION_CLOSE"), 9*6+1, area);
		dlet.pushState(menu);
	}
}
