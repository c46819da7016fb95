/*
 * Lists the active hero's trainable entries, each paired with an int whose low byte indexes the
 * hero's block in Hero.HeroValues, and shows that byte beside the name. The first entry stays
 * fixed and the rest are sorted by name, carrying their values along. Selecting an entry opens a
 * single-attribute MenuHeroAPAttributes with an info screen on top. Index 21 uses the AT info
 * texts, and other indexes use the ZFP texts at index minus 22. OldHeroValues is snapshotted on
 * open so that onBack can notice changes.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInfoAdvances extends UpDownOkBack {

    MenuHeroInfoAdvances(final String title) {
        super(116);

        init();

        // A null title keeps only the first entry. A given title replaces the hero name and drops
        // the first entry by shifting the rest down one slot.
        if (title == null) {
            maxEntry = 1;
        } else {
            this.title = title;
            maxEntry--;
            for (int i = 0; i < maxEntry; i++) {
                values[i] = values[i + 1];
                entries[i] = entries[i + 1];
            }
        }
    }

    private void init() {
        entries = new String[24];
        values = new int[16];
        initMenu(null, true);

        // Heroes 0 and 1 get one entry, hero 3 gets six, and any other hero gets nine; the codes
        // come from constants here and from HERO_MAGIC_DATA2.
        if (ActHero == 0) {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_00", 0);
            values[0] = 4683029;

        } else if (ActHero == 1) {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_01", 0);
            values[0] = 8877333;

        } else if (ActHero == 3) {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 3);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 4);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 5);

            values[0] = 4683029;
            values[1] = HERO_MAGIC_DATA2[6];
            values[2] = HERO_MAGIC_DATA2[1];
            values[3] = HERO_MAGIC_DATA2[3];
            values[4] = HERO_MAGIC_DATA2[7];
            values[5] = HERO_MAGIC_DATA2[4];
        } else {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_02", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 3);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 4);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 5);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 6);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 7);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 8);

            values[0] = 8877333;
            values[1] = HERO_MAGIC_DATA2[1];
            values[2] = HERO_MAGIC_DATA2[3];
            values[3] = HERO_MAGIC_DATA2[7];
            values[4] = HERO_MAGIC_DATA2[4];
            values[5] = HERO_MAGIC_DATA2[5];
            values[6] = HERO_MAGIC_DATA2[0];
            values[7] = HERO_MAGIC_DATA2[8];
            values[8] = HERO_MAGIC_DATA2[9];
        }

        // sort entries
        for (int i = 1; i < maxEntry - 1; i++) {
            // A selection-style pass that starts at index 1, leaving entry 0 in place. Each later
            // entry that compares less than or equal under case-sensitive String.compareTo is
            // swapped in together with its value.
            String min = entries[i];

            int minv = values[i];
            for (int j = i + 1; j < maxEntry; j++) {
                if (entries[j].compareTo(min) <= 0) {
                    entries[i] = entries[j];
                    entries[j] = min;
                    min = entries[i];

                    values[i] = values[j];
                    values[j] = minv;
                    minv = values[i];
                }
            }
        }

        if (OldHeroValues == null) {
            OldHeroValues = new byte[Hero.HeroValues.length];
        }
        System.arraycopy(Hero.HeroValues, 0, OldHeroValues, 0, OldHeroValues.length);
        title = Hero.HeroGetName(ActHero);
    }

    @Override
    protected boolean onSelect() {
        boolean success = false;
        // Only the low byte of the value is used as the attribute index.
        final int sel = values[actEntry] & 255;
        final MenuHeroAPAttributes menu = MenuHeroAPAttributes.CreateSingle(sel);
        final String talentname = menu.firstEntry();

        // A null first entry means there is nothing to show, so onSelect returns false without
        // pushing any state.
        if (talentname == null) {
            success = false;
        } else {
            // The info screen is pushed after the attribute menu, so it appears first and closing
            // it reveals that menu.
            midlet.pushState(menu);

            // info
            if (sel == 21) {
                midlet.pushState(MenuHeroInfoInfo.Create(Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_00", ActHero),
                        Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_AT0", ActHero)));

            } else {
                midlet.pushState(MenuHeroInfoInfo.Create(talentname,
                        Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_ZFP01", sel - 22)));
            }
            success = true;
        }

        return success;
    }

    @Override
    protected void onHelp() {
        // Uses the same text choice as onSelect, but opens over this list without the attribute
        // menu.
        midlet.pushState(MenuInfo.Create(entries[actEntry & 0xFF],
                (values[actEntry & 0xFF] & 255) == 21
                ? Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_AT0", ActHero)
                : Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_ZFP01", (values[actEntry & 0xFF] & 255) - 22)));
    }

    @Override
    public void onBack() {
        if (OldHeroValues != null) {
            // Scans the four 384-byte hero blocks (bytes 0 to 1535). If any byte differs from the
            // snapshot, the snapshot is refreshed and the menu stays open, so a second back is
            // needed to leave after a change.
            for (int i = 1535; i >= 0; i--) {
                if (OldHeroValues[i] != Hero.HeroValues[i]) {
                    System.arraycopy(Hero.HeroValues, 0, OldHeroValues, 0, OldHeroValues.length);
                    return;
                }
            }
        }

        super.onBack();
    }

    @Override
    protected void paintTitle(CLScreen scr) {
        scr.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
        scr.drawText(30 + Sprites.GFX_FACES.getWidth(ActHero) + 10,
                48,
                title,
                3,
                6);

        // AP here is the little-endian value in bytes 37 and 38, not bytes 19 and 20 as the other
        // hero menus read.
        int ap = (Hero.HeroValues[384 * ActHero + 37] & 0xFF) | (Hero.HeroValues[384 * ActHero + 38] << 8);

        scr.drawText(450,
                48,
                "" + ap + Texts.get("TXT_MENU_INGAME_RESULT_AP"),
                3,
                10);
    }

    @Override
    protected void paintLine(final CLScreen scr, final int y, final int index) {
        final int yrel = y;
        final int heroOffset = ActHero * 384;

        scr.drawText(30,
                yrel,
                entries[index],
                0,
                6);

        // Prints the value byte right-aligned for the entry's low-byte index, shown signed as Java
        // bytes are.
        scr.drawText(450,
                yrel,
                String.valueOf(Hero.HeroValues[heroOffset + (values[index] & 0xFF)]),
                0,
                10);
    }
}
