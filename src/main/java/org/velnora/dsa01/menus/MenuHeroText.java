package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

/**
 * Shows the campaign text of the active hero.
 */

class MenuHeroText extends UpDownLimitOkBack {

    public MenuHeroText() {
        super(75);

        entries = new String[64];

        // text is set as the only menu item.
        initMenu(null, false);

        title = Hero.HeroGetName(ActHero);

        // The text key combines the campaign and the hero, so each hero has one text per campaign.
        maxEntry = initText(Texts.get("TXT_MENU_HERO_TEXT_CMP"+Game.ACT_CAMPAIGN+"_TEXT"+ActHero), 0);

        linesCentered = -1L << maxEntry;

        // empty line and a continue
        entries[maxEntry++] = "";
        entries[maxEntry++] = Texts.get("TXT_MENU_HERO_TEXT_LEFT");
    }

    protected boolean onSelect() {
        // be most careful with the menu stack!
        midlet.popState();
        midlet.popState();
        midlet.popState();

        if (game != null)
        {
            // show info of a hero not yet known
            if (game.getUnknownHero() >= 0)
            {
                // getUnknownHero is called twice, so it must return the same hero both times.
                ActHero = game.getUnknownHero();

                midlet.pushState(new MenuHeroInfo());
            }
        } else {
            midlet.popState();
            midlet.pushState(new MenuPlay());
        }

        return true;
    }

    public void onClickMain(int x, int y)  {
        playSound(onSelect());
    }
}
