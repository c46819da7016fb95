/*
 * Lists only the advances the current hero has learned, read from the same bits of Hero.HeroValues
 * that MenuHeroGPAdvances toggles, and draws the hero's face by the title. Choosing a row opens
 * its info text.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroGPAdvances2 extends UpDownOkBack {

    public MenuHeroGPAdvances2() {
        super(117);
        int actHero = ActHero * 384;
        entries = new String[12];
        values = new int[12];
        
        initMenu("TXT_MENU_HERO_GP_ADVANCES2_TITLE", true);

        int b = -1;
        // Covers advances 0 to 8 except 3. b counts the advances offered, so text indices match
        // the full list; for example, advance 4 uses text 3.
        for (int i = 0; i <= 8; i++) {
            if (i == 3)
                continue;
            b++;
            if ((Hero.HeroValues[actHero + 15 + (i >> 3)] & (1 << (i & 7))) != 0) {
                entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", b);
                values[maxEntry] = i;
                maxEntry++;
            }
        }
    }

    protected boolean onSelect() {
        // A row past the learned list opens nothing and reports failure.
        if (actEntry >= maxEntry)
            return false;
        midlet.pushState(MenuInfo.Create(entries[actEntry], Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_SF00",
                values[actEntry])));
        return true;
    }

    protected void onHelp() {
        if (actEntry >= 0 && (actEntry & 0xF) < 12)
            midlet.pushState(MenuInfo.Create(entries[actEntry & 0xF], Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_SF00",
                    values[actEntry & 0xF])));
    }

    protected void paintTitle(CLScreen g) {
        super.paintTitle(g);
        g.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
    }

}
