package org.velnora.dsa01.menus;

/**
 * Menu showing a title and an informational text.
 */

public class MenuInfo extends UpDownLimitOkBack {

    /**
     * Create info menu with text for information.
     */

    public static MenuInfo Create(String title, String mainText) {
        // State 16 is fixed here. MenuInfoC reuses the protected constructor to build the same
        // menu under state 17.
        MenuInfo i = new MenuInfo(16);

        i.entries = new String[64];

        // text is set as the only menu item.
        i.initMenu(null, true);
        i.title = title;

        // The text is split into at most the 64 entry lines allocated above.
        i.maxEntry = i.initText(mainText, 0);

        return i;
    }

    // hidden constructor
    protected MenuInfo(int nState) {
        super(nState);
    }

    protected boolean onSelect() {
        return false;
    }
}
