/*
 * Shows the campaign-specific background text for the active hero, followed by a blank line and a
 * label line. Any tap or selection opens MenuHero, and back rebuilds the main then play menu
 * stack.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Texts;

class MenuHeroInfo extends UpDownLimitOkBack {

    public MenuHeroInfo() {
        super(76);

        entries = new String[64];
        initMenu(null, true);

        title = Texts.getIndexed("TXT_MENU_HERO_INFO_TITLE0", ActHero);
        maxEntry = initText(Texts.getIndexed("TXT_MENU_HERO_INFO_CMP" + Game.ACT_CAMPAIGN + "_TEXT0", ActHero), 0);

        // Sets every bit from maxEntry upward, so only the two lines appended below are centered;
        // for example, 5 text lines leave bits 0 to 4 clear.
        linesCentered = 0xFFFFFFFFFFFFFFFFL << maxEntry;
        entries[maxEntry++] = "";
        entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INFO_LEFT");
    }

    @Override
    protected boolean onSelect() {
        midlet.pushState(new MenuHero());
        return true;
    }

    @Override
    public void onBack() {
        midlet.popAllStates();
        midlet.pushState(new MenuMain());
        midlet.pushState(new MenuPlay());
    }

    @Override
    public void onClickMain(final int x, final int y) {
        playSound(onSelect());
    }
}
