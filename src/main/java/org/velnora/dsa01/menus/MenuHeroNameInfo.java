/*
 * Shows the name info text, then a blank row and a prompt row. Selecting, or clicking anywhere,
 * calls addHeroName; on success it pushes MenuHeroAddName with the options array passed in.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

/**
 * Simple informational text preceding the selection.
 */

class MenuHeroNameInfo extends UpDownLimitOkBack {

    MenuHeroNameInfo(int[] opt) {
        super(135);

        values = opt;

        entries = new String[64];

        // info
        initMenu("TXT_MENU_HERO_NAME_INFO_TITLE", true);
        maxEntry = initText(Texts.get("TXT_MENU_HERO_NAME_INFO_TEXT"), 0);
        // Sets the bits from maxEntry upward, which covers the two rows appended below; with 5
        // text rows, bits 5 and up are set.
        linesCentered = -1L << maxEntry;

        // empty line and continue
        entries[maxEntry++] = "";
        entries[maxEntry++] = Texts.get("TXT_MENU_HERO_NAME_INFO_LEFT");
    }

    protected boolean onSelect() {
        if (addHeroName(values != null)) {
            midlet.pushState(new MenuHeroAddName(values));

            return true;
        } else return false;
    }

    public void onClickMain(int x, int y) {
        playSound(onSelect());
    }

}
