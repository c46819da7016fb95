/*
 * Same text screen as MenuHeroGPInfo3, but initMenu gets false and any tap on the screen, not only
 * the main area, closes it.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

class MenuHeroGPInfo4 extends UpDownLimitOkBack {
	public MenuHeroGPInfo4() {
            super(91);
            entries = new String [66];
            initMenu("TXT_MENU_HERO_GP_INFO3_TITLE", false);
            maxEntry = initText(Texts.get("TXT_MENU_HERO_GP_INFO3_TEXT"), 0);
            linesCentered = -1L << maxEntry;
            entries[maxEntry++] = "";
            entries[maxEntry++] = Texts.get("TXT_MENU_HERO_GP_INFO3_LEFT");
	}
	protected boolean onSelect() {
            midlet.popState();
            return true;
	}
	public void onClick(int x, int y) {
            playSound(onSelect());
	}
}
