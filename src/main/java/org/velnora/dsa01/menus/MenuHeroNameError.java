/*
 * Shows the hero name error text as a paged text menu. When addParms is set, values is allocated,
 * so onContinue calls addHeroName(true). onContinue pops this menu first and pushes
 * MenuHeroAddName only if addHeroName succeeds.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

/**
 * Shows the hero name error text.
 */

public class MenuHeroNameError extends UpDownLimitOkBack {

    public MenuHeroNameError(boolean addParms) {
        super(133);

        entries = new String[64];

        // info
        initMenu("TXT_MENU_HERO_NAME_ERROR_TITLE", true);
        maxEntry = initText(Texts.get("TXT_MENU_HERO_NAME_ERROR_TEXT"), 0);

        // possibility for parameters
        if (addParms) {
            // The array's content is never read here; only its being non-null matters.
            values = new int[maxEntry];
        }

        // set right button
        buttons[4] = 18;
    }

    protected boolean onSelect() {
        return false;
    }

    public void onBack() {
        midlet.popState();
    }

    protected void onContinue() {
        midlet.popState();

        if (addHeroName(values != null)) {
            midlet.pushState(new MenuHeroAddName(values));
        }
    }
   
}
