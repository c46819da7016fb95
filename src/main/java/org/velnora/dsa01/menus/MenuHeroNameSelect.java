package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

/**
 * The selection of how to find out a name.
 */

class MenuHeroNameSelect extends UpDownOkBack {

    MenuHeroNameSelect(int[] opts) {
        super(137);

        entries = new String[8];

        // selection of how to get name
        initMenu("TXT_MENU_HERO_NAME_SELECT_TITLE", true);
        entries[0] = Texts.get("TXT_MENU_HERO_NAME_SELECT_0");
        entries[1] = Texts.get("TXT_MENU_HERO_NAME_SELECT_1");
        maxEntry = 2;

        values = opts;
    }

    protected boolean onSelect() {
        // Entry 1 opens the info text. Any other entry opens the example list.
        if (actEntry == 1) midlet.pushState(new MenuHeroNameInfo(values));
        else midlet.pushState(new MenuHeroNameChoice(values));

        return true;
    }
}
