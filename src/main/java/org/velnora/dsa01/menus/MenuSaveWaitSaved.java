/*
 * Redraws the save slots after a successful save, marks the saved row, and closes itself once a
 * short timer runs out. The row index arrives encoded in type as 62 + index and is recovered in
 * the worker.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Texts;

class MenuSaveWaitSaved extends WaitUpDownOkBack {

	private int slot;

	MenuSaveWaitSaved(int type) {
		super(62 + type);
	}

	@Override
	protected void worker() {
		slot = type - 62;
		entries = new String[5];
		options = new String[5];
		String[] names = CLResourceManager.ListFiles();
		actEntry = 0;
		for (int i = names.length - 1; i >= 0; i--) {
			if (names[i].endsWith(".s")) {
				// This local shadows the field, which keeps the saved row index.
				int slot = GetSaveGameNameSlot(names[i]) - 1;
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
		initMenuOld("TXT_MENU_SAVE_TITLE", null, "TXT_MENU_SAVE_RIGHT", null, 0);
		leftText = options[0];
		values = new int[10];
		// values[9] is the countdown, reduced by delta on each update. With a delta of 50 it
		// reaches 0 after 30 updates and goes negative on the 31st, which pops the screen.
		values[9] = 1500;
		values[slot] = -1;
		colors = new int[10];
		colors[slot] = 1;
		title = Texts.get("TXT_MENU_SAVE_SAVED_TITLE");
		leftText = null;
		rightText = null;
		actEntry = -1;
	}

	@Override
	public void update(int delta) {
		if (workerFinished) {
			// colors[slot] moves from 1, set in the worker, to 2 once updates begin.
			colors[slot] = 2;
			values[9] -= delta;
			if (values[9] >= 0)
				updateDefault(delta);
			else
				midlet.popStatePreserveKeys(true);
		}
	}

	@Override
	protected void paintTitle(CLScreen g) {
		g.drawText(240, 48, title, 2, 3);
	}

	@Override
	protected void onUp() {
	}

	@Override
	protected void onDown() {
	}

	@Override
	protected boolean onSelect() {
		return false;
	}
}
