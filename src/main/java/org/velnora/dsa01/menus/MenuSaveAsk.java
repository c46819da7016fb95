/*
 * Asks before overwriting a used slot and, on confirmation, saves into the row chosen in the save
 * menu below it.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Texts;

class MenuSaveAsk extends UpDownLimitOkBack {

	public MenuSaveAsk() {
		super(74);
		entries = new String[64];
		initMenu("TXT_MENU_SAVE_ASK_TITLE", true);
		maxEntry = initText(Texts.get("TXT_MENU_SAVE_ASK_TEXT"), 0);
		linesCentered = -1L << maxEntry;
		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_SAVE_ASK_RIGHT");

	}

	@Override
	protected boolean onSelect() {
		midlet.popStatePreserveKeys(true);
		// The save menu under this dialog is read after the first pop and before it is popped
		// itself, so its selected row survives to become the slot index + 1.
		MainMenu state = (MainMenu) midlet.getState();
		midlet.popStatePreserveKeys(true);
		midlet.popStatePreserveKeys(true);
		midlet.pushState(new MenuSaving(state.getActIndex() + 1));
		return true;
	}

	@Override
	public void onClickMain(int x, int y) {
		int clickY = y - 81 - 1;
		clickY += offset;
		if (clickY >= 0)
			if (clickY / 40 == maxEntry - 1)
				playSound((onSelect()));
			else
				playSoundError();
	}
}
