/*
 * Shows eight lines: entries 0 and 4 carry no choice, and entries 1 to 3 and 5 to 7 are two groups
 * of three choices stored in Options[41] and Options[40]. A choice is stored as its offset inside
 * its group, so entry 6 stores 1 in Options[40]. paintLine marks the stored choice in each group
 * with sprite 22 and the others with 20.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuOptionsAnimation extends UpDownOkBack {
	public MenuOptionsAnimation() {
		super(182);
		entries = new String[20];
		options = new String[20];
		values = new int[20];

		initMenu("TXT_MENU_OPTIONS_ANIMATION_TITLE", true);
		maxEntry = 0;

		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIM_0");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIM_1");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIM_2");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIM_3");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIM_4");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIM_5");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIM_6");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIM_7");
	}

	/**
	 * Execute the selected entry.
	 */
	protected boolean onSelect() {

		// Entry 2 stores 1 in Options[41]; entries 0 and 4 return false.
		if (actEntry >= 1 && actEntry < 4) {
			ChangeOptions(41, actEntry - 1);
			return true;
		} else if (actEntry >= 5 && actEntry < 8) {
			ChangeOptions(40, actEntry - 5);
			return true;
		}

		return false;
	}

	/**
	 * Paint one menu entry
	 */
	protected void paintLine(CLScreen screen, int i, int id) {
		int xoffset = 30;
		int tmp = Sprites.GFX_MENU.getWidth(0) + 10;

		// Lines outside both groups get no sprite, and tmp drops to 0, so their text starts at
		// xoffset.
		if (id >= 1 & id < 4) {
			boolean b = Options[41] == id - 1;
			screen.drawSprite(xoffset, i, Sprites.GFX_MENU, b ? 22 : 20,
					6);
		} else if (id >= 5 & id < 8) {
			boolean b = Options[40] == id - 5;
			screen.drawSprite(xoffset, i, Sprites.GFX_MENU, b ? 22 : 20,
					6);
		} else
			tmp = 0;

		screen.drawText(xoffset + tmp, i, entries[id], 0, 6);
	}
}
