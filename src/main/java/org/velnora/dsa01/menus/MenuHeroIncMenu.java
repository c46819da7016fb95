/*
 * Builds the first hero-improvement menu. Each entry carries a value code from 0 to 4, and
 * onSelect turns that code into one of five sub-menus, while the code 1000 marks blank or extra
 * entries that fall through to onBack. Opening and leaving this menu both copy Hero.HeroValues
 * into OldHeroValues, so sub-menus compare against the values held at that moment.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroIncMenu extends UpDownOkBack {

    MenuHeroIncMenu(final String additionalEntry) {
        super(112);
        init();

        // The extra entry goes one slot past the blank at entries[maxEntry] and keeps value 1000,
        // so choosing it runs onBack. For example, ActHero 2 puts the blank at 5 and the extra
        // entry at 6, giving maxEntry 7.
        if (additionalEntry != null) {
            entries[maxEntry + 1] = additionalEntry;
            maxEntry += 2;
            rightText = null;
        } else {
            buttons[0] = 3;
        }
    }

    private void init() {
        entries = new String[8];
        values = new int[8];
        initMenu(null, false);

        for (int i = 4; i >= 0; i--) {
            values[i] = i;
            entries[i] = Texts.getIndexed("TXT_MENU_HERO_INC_MENU_0", i);
        }

        entries[5] = "";
        entries[6] = "";
        values[5] = 1000;
        values[6] = 1000;
        maxEntry = 5;

        title = Hero.HeroGetName(ActHero);

        if (OldHeroValues == null) {
            OldHeroValues = new byte[Hero.HeroValues.length];
        }
        System.arraycopy(Hero.HeroValues, 0, OldHeroValues, 0, OldHeroValues.length);

        // Heroes 0 and 1 lose option 4 because the blank overwrites it, and maxEntry 4 limits the
        // list to options 0 to 3.
        if (ActHero < 2) {
            entries[4] = entries[5];
            values[4] = values[5];
            maxEntry--;
        }
    }

    @Override
    protected boolean onSelect() {
        if (values[actEntry] == 0) {
            midlet.pushState(new MenuHeroIncValues(118, -1));

        } else if (values[actEntry] == 1) {
            midlet.pushState(new MenuHeroIncAttributes(-1));

        } else if (values[actEntry] == 2) {
            midlet.pushState(new MenuHeroAPAdvances(false));

        } else if (values[actEntry] == 3) {
            midlet.pushState(MenuHeroAPAttributes.CreateContinue(false));

        } else if (values[actEntry] == 4) {
            midlet.pushState(MenuHeroAPAttributes.CreateAll(false, Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TITLE3")));

        } else {
            onBack();
        }
        return true;
    }

    @Override
    public void onBack() {
        System.arraycopy(Hero.HeroValues, 0, OldHeroValues, 0, OldHeroValues.length);

        if (game != null) {
            game.copyAllHeroValues(false);
        }

        midlet.popState();
    }

    @Override
    protected void paintTitle(CLScreen scr) {
        scr.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
        scr.drawText(30 + Sprites.GFX_FACES.getWidth(ActHero) + 10,
                48,
                title,
                3,
                6);

        // Reads a little-endian 16-bit value from bytes 19 and 20 of the hero's 384-byte block; it
        // is drawn in color 2 when positive, otherwise in color 1.
        int ap = (Hero.HeroValues[384 * ActHero + 19] & 0xFF) | (Hero.HeroValues[384 * ActHero + 20] << 8);

        scr.drawText(450, 48, "" + ap + Texts.get("TXT_MENU_INGAME_RESULT_AP"), ap > 0 ? 2 : 1, 10);
    }
}
