package org.velnora.dsa01.menus;

/**
 * Info menu with its own state.
 */

class MenuInfoC extends MenuInfo {

    MenuInfoC(String title, String mainText) {
        // This builds the same menu as MenuInfo.Create but under state 17.
        super(17);

        entries = new String[64];

        // text is set as the only menu item.
        initMenu(null, true);
        this.title = title;

        maxEntry = initText(mainText, 0);
    }
}
