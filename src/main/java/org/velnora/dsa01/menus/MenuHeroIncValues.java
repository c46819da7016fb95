/*
 * Lets the player raise or lower one byte-sized hero value at a time, paying from or refunding
 * into the 16-bit counter in bytes 19 and 20 of the hero's 384-byte block. Each list line is 160
 * pixels tall: its upper half opens an info screen, and its lower half shows the value between
 * minus and plus sprites, where a tap calls setHeroGPValuesText to apply the change. Type 118
 * prices each step through Game.NumTable(6, …), while other types pay in units of 20 and also
 * spend the pool in byte 14. paintTitle refreshes gp, which paintLine then reads to pick the plus
 * sprite frame.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroIncValues extends UpDownOkBack {

    /**
     * Holds the counter read by the last paintTitle, kept so paintLine can test whether the next
     * step is affordable.
     */
    protected int gp;

    MenuHeroIncValues(final int menuType, final int arg) {
        super(menuType);
        init();
        // A non-negative arg narrows the list to that single value, reusing its label as entry 0.
        if (arg >= 0) {
            values[0] = arg;
            entries[0] = entries[arg];
            maxEntry = 1;
            actEntry = 0;
        }
    }

    private void init() {
        entries = new String[20];
        values = new int[8];
        for (int i = 7; i >= 0; i--) {
            values[i] = i;
        }
        initMenu("TXT_MENU_HERO_GP_VALUES_TITLE1", true);
        // The eight labels must stay below slot 9, where the fixed texts assigned below begin.
        entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 0);
        entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 1);
        entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 2);
        entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 3);
        entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 4);
        entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 5);
        entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 6);
        entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 7);
        entries[17] = title;
        entries[14] = title;
        entries[18] = Texts.get("TXT_MENU_HERO_GP_VALUES_TITLE4");
        entries[19] = Texts.get("TXT_MENU_HERO_GP_VALUES_TITLE5");
        // Slot 15 is the suffix printed after every price and after gp.
        if (type == 118) {
            entries[15] = Texts.get("TXT_MENU_HERO_GP_VALUES_TITLE3");
        } else {
            entries[15] = Texts.get("TXT_MENU_HERO_GP_VALUES_TITLE2");
        }
        entries[10] = Texts.get("TXT_MENU_HERO_GP_VALUES_LEFT1");
        entries[9] = Texts.get("TXT_MENU_HERO_GP_VALUES_LEFT2");

        setHeroGPValuesText(false);
    }

    @Override
    protected boolean onSelect() {
        // actEntry & 0xFF drops the 256 flag that onClickMain sets for the minus side.
        midlet.pushState(new MenuInfoC(Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", values[actEntry & 0xFF]),
                Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_PROP0", values[actEntry & 0xFF])));

        return true;
    }

    @Override
    protected void onHelp() {
        midlet.pushState(new MenuInfoC(Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", values[actEntry & 0xFF]),
                Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_PROP0", values[actEntry & 0xFF])));
    }

    @Override
    protected void paintTitle(CLScreen scr) {
        scr.drawText(30,
                48,
                title,
                entries[11] != null ? 1 : 3,
                6);
        gp = (Hero.HeroValues[384 * ActHero + 19] & 0xFF) | (Hero.HeroValues[384 * ActHero + 20] << 8);

        scr.drawText(450, 48, "" + gp + entries[15], gp > 0 ? 2 : 1, 10);
    }

    @Override
    protected void paintLine(final CLScreen scr, final int y, final int index) {
        final int yrel = y - 40;
        final int heroOffset = ActHero * 384;
        final int w = CLScreen.stringWidth("  00  ");
        int incValue = 1;

        // incValue is the price of the next step: 1 for other types, or NumTable(6, current+1) for
        // type 118.
        if (type == 118) {
            incValue = Game.NumTable(6, Hero.HeroValues[heroOffset + values[index]] + 1);
            scr.drawText(30,
                    yrel,
                    entries[index],
                    0,
                    6);
        } else {
            scr.drawText(240,
                    yrel,
                    entries[index],
                    0,
                    3);
        }

        // test for blocked nachkaufen
        final byte mind = Game.Numerical[2822 + values[index] + ActHero * 9];
        // The minus sprite uses frame 3 when the value is at or below the floor, otherwise frame
        // 2. The floor is the larger of the per-hero table entry and the value saved in
        // OldHeroValues.
        final byte minv = OldHeroValues == null || mind >= OldHeroValues[heroOffset + values[index]]
                ? mind : OldHeroValues[heroOffset + values[index]];
        final int frame1 = Hero.HeroValues[heroOffset + values[index]] <= minv ? 3 : 2;
        scr.drawSprite((480 - w) >> 1,
                yrel + 80,
                Sprites.GFX_MENU,
                frame1,
                10);

        // test for max nachkaufen
        final byte maxv = Game.Numerical[2858 + values[index] + ActHero * 8];
        final int frame2 = Hero.HeroValues[heroOffset + values[index]] >= maxv && incValue == 1
                || gp < incValue ? 1 : 0;
        scr.drawSprite((480 + w) >> 1,
                yrel + 80,
                Sprites.GFX_MENU,
                frame2,
                6);

        scr.drawText(240, yrel + 80, String.valueOf(Hero.HeroValues[384 * ActHero + values[index]]), 0, 3);

        // Only table-priced steps show their price at the right edge, drawn in color 1 when gp
        // cannot cover it.
        if (incValue > 1) {
            scr.drawText(450, yrel, "" + incValue + entries[15], incValue > gp ? 1 : 0, 10);
        }
    }

    /** @return success */
    private boolean setHeroGPValuesText(final boolean act) {
        // With act false nothing is written, as in init. With act true, a raise is tried when bit
        // 256 of actEntry is clear and a lower when it is set.
        boolean success = false;
        final int offset = ActHero * 384;
        int incValue, decValue;
        incValue = decValue = 1;
        final int itemIndex = values[actEntry & 0xFF];
        byte minv = Game.Numerical[2822 + itemIndex + ActHero * 9];

        if (type == 118) {
            incValue = Game.NumTable(6, Hero.HeroValues[offset + itemIndex] + 1);
            decValue = Game.NumTable(6, Hero.HeroValues[offset + itemIndex]);
            // For type 118 the floor is also lifted to the snapshot value, so only steps bought
            // since the snapshot can be refunded.
            if (OldHeroValues != null && OldHeroValues[offset + itemIndex] > minv) {
                minv = OldHeroValues[offset + itemIndex];
            }
        }
        int newgold = (Hero.HeroValues[offset + 19] & 0xFF) | (Hero.HeroValues[offset + 20] << 8);
        // One-unit steps count whole units of 20 and set the remainder aside. For example, 45
        // gives 2 units and a rest of 5; buying leaves 1 unit, which is stored back as 1*20+5 =
        // 25.
        final int goldRest = incValue == 1 ? newgold % 20 : 0;
        if (incValue == 1) {
            newgold /= 20;
        }

        if (act) {
            // A raise needs the value below the table maximum (unless the step is priced), enough
            // units, and for one-unit steps a positive byte 14, which is then decremented.
            if ((actEntry & 256) == 0 && (Hero.HeroValues[offset + itemIndex] < Game.Numerical[2858 + itemIndex + ActHero * 8] || incValue != 1)
                    && newgold >= incValue && (incValue != 1 || Hero.HeroValues[offset + 14] > 0)) {
                success = true;
                Hero.HeroValues[offset + itemIndex]++;
                if (incValue == 1) {
                    Hero.HeroValues[offset + 14]--;
                }
                newgold -= incValue;
            }
            if ((actEntry & 256) != 0 && Hero.HeroValues[offset + itemIndex] > minv) {
                success = true;
                Hero.HeroValues[offset + itemIndex]--;
                if (incValue == 1) {
                    Hero.HeroValues[offset + 14]++;
                }
                // decValue was taken before the decrement, so it equals the price paid to reach
                // the old value, and buying then selling nets zero.
                newgold += decValue;
            }
            if (incValue == 1) {
                newgold = newgold * 20 + goldRest;
            }
            Hero.HeroValues[offset + 19] = (byte) newgold;
            Hero.HeroValues[offset + 20] = (byte) (newgold >> 8);
            if (type == 118) {
                Game.NumTable(6, Hero.HeroValues[offset + itemIndex] + 1);
            }
        }
        return success;
    }

    @Override
    protected int getLineHeight() {
        return 160;
    }

    @Override
    protected void onClickMain(final int x, final int y) {
        // Skips the 82-pixel header and adds the scroll offset. For example, y 300 with offset 0
        // gives y2 218, which is idx 1 and h 58, so the upper half opens info for entry 1.
        final int y2 = y - 81 - 1 + offset;

        if (y2 >= 0) {
            final int h = y2 % getLineHeight();
            final int idx = y2 / getLineHeight();

            if (idx < maxEntry) {
                if (h < 80) {
                    actEntry = idx;
                    playSound(onSelect());
                } else if (x < 240) {
                    // A lower-half tap left of the centre marks a decrement by setting bit 256; a
                    // tap exactly at x 240 plays the error sound.
                    actEntry = idx | 256;
                    playSound(setHeroGPValuesText(true));
                } else if (x > 240) {
                    actEntry = idx;
                    playSound(setHeroGPValuesText(true));
                } else {
                    playSoundError();
                }
            }
        }
    }
}
