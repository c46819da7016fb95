/*
 * Confirmation screen that wraps a text into lines and adds a blank line and one action line.
 * Choosing that last line pops two states, this screen and the one under it.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

class MenuHeroGPCancel  extends UpDownLimitOkBack {
	public MenuHeroGPCancel() {
            super(95);
            entries = new String [64];
            initMenu("TXT_MENU_HERO_GP_CANCEL_TITLE", true);
            maxEntry = initText(Texts.get("TXT_MENU_HERO_GP_CANCEL_TEXT"),0);
            // Sets every bit from maxEntry upward, so only the two appended lines carry the flag.
            linesCentered = -1L << maxEntry;
            entries[maxEntry++] = "";
            entries[maxEntry++] = Texts.get("TXT_MENU_HERO_GP_CANCEL_LEFT");
	}
	protected boolean onSelect() {
            midlet.popState(); midlet.popState();
            return true;
	}
	public void onClickMain(int x, int y) {
            y = y - 81 - 1 + offset; if (y < 0) return;
            // Lines are 40 pixels tall and only the final action line responds.
            y = y/40;
            if (y == maxEntry - 1) playSound(onSelect()); else playSoundError();		
	}
}
