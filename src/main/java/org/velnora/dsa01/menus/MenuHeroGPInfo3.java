/*
 * Shows a fixed wrapped text with one action line; a tap closes it. Back opens the points info
 * screen on top instead of closing this one.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

class MenuHeroGPInfo3 extends UpDownLimitOkBack {
	public MenuHeroGPInfo3() {
            super(91);
            entries = new String [66];
            initMenu("TXT_MENU_HERO_GP_INFO3_TITLE", true);
            maxEntry = initText(Texts.get("TXT_MENU_HERO_GP_INFO3_TEXT"), 0);
            linesCentered = -1L << maxEntry;
            entries[maxEntry++] = "";
            entries[maxEntry++] = Texts.get("TXT_MENU_HERO_GP_INFO3_LEFT");
	}
	protected boolean onSelect() {
            midlet.popState();
            return true;
	}
	public void onBack() {
            // The pushed screen's own Back pops three states, which also removes this one.
            midlet.pushState(new MenuHeroGPInfo());
	}
	public void onClickMain(int x, int y) {
            playSound(onSelect());
	}
}
