/*
 * Lists only the heroes whose byte at 40 within their 384-byte block is nonzero. values maps each
 * row back to its hero index, and selecting a row sets ActHero and opens the hero info menu.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;

/**
 * Selection of the present heroes.
 */

public class MenuHeros extends UpDownOkBack {

    public MenuHeros() {
        super(15);

        entries = new String[4];
        values = new int[4];

        initMenu("TXT_MENU_HEROS_TITLE", true);
        maxEntry = 0;

        // note: only heros that are present will be made available
        if (Hero.HeroValues[40] != 0) {
            entries[maxEntry] = Hero.HeroGetName(0);
            values[maxEntry++] = 0;
        }
        // 1192 is 40 + 3*384, the same byte for hero 3, so rows come in the order 0, 3, 1, 2
        // rather than by index.
        if (Hero.HeroValues[1192] != 0) {
            entries[maxEntry] = Hero.HeroGetName(3);
            values[maxEntry++] = 3;
        }
        if (Hero.HeroValues[424] != 0) {
            entries[maxEntry] = Hero.HeroGetName(1);
            values[maxEntry++] = 1;
        }
        if (Hero.HeroValues[808] != 0) {
            entries[maxEntry] = Hero.HeroGetName(2);
            values[maxEntry++] = 2;
        }
    }

    protected boolean onSelect() {
        // mark hero
        ActHero = values[actEntry];

        // pop up info screen
        midlet.pushState(new MenuHeroInfoMenu());

        return true;
    }

    /**
     * The face frame is the hero index itself, and the name starts 10 pixels right of that face.
     */
    protected void paintLine(CLScreen scr, int yLine, int i) {
        // show faces
        scr.drawSprite(30, yLine, Sprites.GFX_FACES, values[i], 6);

        // show names
        scr.drawText(30+Sprites.GFX_FACES.getWidth(values[i])+10, yLine, entries[i], 0, 6);
    }
}
