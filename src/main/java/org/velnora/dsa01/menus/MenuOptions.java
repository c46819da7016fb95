/*
 * Lists the three option groups (sound, language and animation) and opens the matching submenu,
 * chosen by the entry's position.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

/*
 * Show menu to change the options
 */
class MenuOptions extends UpDownOkBack {
	public MenuOptions() {
		super(3);
		entries = new String[20];
		options = new String[20];
		values = new int[20];

		initMenu("TXT_MENU_OPTIONS_TITLE", true);
		maxEntry = 0;

		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_SOUND_TITLE");
		entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_TITLE");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_ANIMATION_TITLE");
	}

	/*
	 * Open the selected options submenu
	 */
	protected boolean onSelect() {
		// Positions 0 to 2 match the entries added in order; any other position returns false.
		if (actEntry == 0) {
			midlet.pushState(new MenuOptionsSound());
			return true;
		} else if (actEntry == 1) {
			midlet.pushState(new MenuOptionsLanguage());
			return true;
		} else if (actEntry == 2) {
			midlet.pushState(new MenuOptionsAnimation());
			return true;
		}

		return false;
	}
}
