/*
 * Shows the save-failure text with scrolling disabled; any selection just closes it, returning to
 * the screen beneath.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

class MenuSaveError extends UpDownLimitOkBack {

	public MenuSaveError() {
		super(78);
		entries = new String[64];
		initMenu("TXT_MENU_SAVE_ERROR_TITLE", true);
		maxEntry = initText(Texts.get("TXT_MENU_SAVE_ERROR_TEXT"), 0);
	}

	@Override
	protected void onUp() {
	}

	@Override
	protected void onDown() {
	}

	@Override
	protected boolean onSelect() {
		midlet.popStatePreserveKeys(true);
		return true;
	}

}
