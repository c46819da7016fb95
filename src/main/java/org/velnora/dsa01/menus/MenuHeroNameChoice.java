package org.velnora.dsa01.menus;

import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

/**
 * The example selection.
 */

class MenuHeroNameChoice extends UpDownOkBack {
    MenuHeroNameChoice(int[] opts) {
        super(138);

        values = opts;

        // set example
        entries = new String[12];

        // title depends on the hero
        initMenu(null, true);
        // The title text is indexed by the active hero.
        title = Texts.getIndexed("TXT_MENU_HERO_NAME_CHOICE_TITLE0", ActHero);

        // 12 examples per hero
        for (int i = 0; i < 12; i++)
        {
            // There are 12 examples per hero in one text table, so hero 2, example 5 uses index
            // 29.
            entries[i] = Texts.getIndexed("TXT_MENU_HERO_NAME_EXAMPLE00", i+ActHero*12);
        }

        maxEntry = 12;
    }

    protected boolean onSelect() {
        // take the chosen name and continue with the menu (changing the state!)
        Hero.HeroSetName(midlet, ActHero, entries[actEntry]);

        // The options are passed on unchanged to the name menu.
        midlet.pushState(new MenuHeroAddName(values));

        return true;
    }
}
