/*
 * Lists the five save slots, naming occupied ones from their file names and filling the rest with
 * the empty label. It then either starts a save or asks before overwriting.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Texts;

public class MenuSave extends WaitUpDownOkBack {

	public MenuSave() {
		super(72);
	}

	@Override
	protected void worker() {
		entries = new String[5];
		options = new String[5];
		int slot = 1;
		String[] names = CLResourceManager.ListFiles();
		actEntry = 0;
		for (int i = names.length - 1; i >= 0; i--) {
			if (names[i].endsWith(".s")) {
				// Slot numbers 1 to 5 map to rows 0 to 4, and other slots are skipped. Together
				// the two checks below leave actEntry on the lowest occupied row: saves in slots 3
				// and then 2 set it to 2, then 1. With no saves it stays 0.
				slot = GetSaveGameNameSlot(names[i]) - 1;
				if (slot >= 0 && slot < 5) {
					entries[slot] = ConvertSaveGameName(names[i]);
					options[slot] = Texts.get("TXT_MENU_SAVE_LEFT1");
					if (entries[actEntry] == null)
						actEntry = slot;
					if (actEntry > slot)
						actEntry = slot;
				}
			}
		}
		maxEntry = 5;
		for (int i = maxEntry - 1; i >= 0; i--) {
			if (entries[i] == null) {
				entries[i] = Texts.get("TXT_MENU_SAVE_EMPTY");
				options[i] = Texts.get("TXT_MENU_SAVE_LEFT0");
			}
		}
		initMenu("TXT_MENU_SAVE_TITLE", true);
	}

	@Override
	protected boolean onSelect() {
		if (!entries[actEntry].equals(Texts.get("TXT_MENU_SAVE_EMPTY"))) {
			midlet.pushState(new MenuSaveAsk());
		} else {
			midlet.popStatePreserveKeys(true);
			midlet.popStatePreserveKeys(true);
			midlet.pushState(new MenuSaving(actEntry + 1));
		}

		return true;
	}

}
