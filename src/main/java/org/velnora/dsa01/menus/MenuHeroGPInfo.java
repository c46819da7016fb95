/*
 * Info screen whose text has %GP replaced by the hero's whole points minus 10. Any tap closes just
 * this screen, while Back pops three states at once.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

class MenuHeroGPInfo extends UpDownLimitOkBack {
	public MenuHeroGPInfo() {
            super(91);
            int hv = ActHero * 384;
            entries = new String [64];
            initMenu("TXT_MENU_HERO_GP_INFO_TITLE", true);
            // Example: a stored count of 300 gives 15 points, so 5 is inserted.
            maxEntry = initText(Replace(Texts.get("TXT_MENU_HERO_GP_INFO_TEXT"),
                       null, null, "%GP", String.valueOf(((Hero.HeroValues [hv+19] & 0xff) | 
                       (Hero.HeroValues [hv+20] << 8)) / 20 - 10) ), 0);
            linesCentered = -1L << maxEntry;
            entries[maxEntry++] = "";
            entries[maxEntry++] = Texts.get("TXT_MENU_HERO_GP_INFO_LEFT");
	}
	protected boolean onSelect() {
            midlet.popState();
            return true;
	}
	public void onBack() {
            // Unwinds this screen and the two states under it.
            midlet.popState(); midlet.popState(); midlet.popState();
	}
	public void onClickMain(int x, int y) {
            playSound(onSelect());
	}
}
