/*
 * Builds the play menu from the saves on disk and the active campaign, then turns the chosen row
 * into the next screen on the stack. The worker scans the file list and fills parallel arrays of
 * labels and action codes. onSelect reads the code of the selected row and pushes the matching
 * state, after first resetting ActHero.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Texts;

public class MenuPlay extends WaitUpDownOkBack {

	public MenuPlay() {
		super(8);
	}

	@Override
	protected void worker() {
		// Each ".s" file adds 1 and a slot-8 save adds a further 128, so a slot-8 save always
		// pushes count past 128. Two ordinary saves plus one slot-8 save give 3 + 128 = 131.
		int count = 0;
		String[] names = CLResourceManager.ListFiles();
		for (int i = names.length - 1; i >= 0; i--) {
			if (names[i].endsWith(".s")) {
				count++;
				int slot = GetSaveGameNameSlot(names[i]);
				if (slot == 8) {
					count += 128;
				}
			}
		}

		entries = new String[6];
		values = new int[6];
		initMenu("TXT_MENU_PLAY_TITLE", true);

		// A finished level with status 2 offers the redo entry instead of continue, so the two
		// never appear together.
		if (game != null && game.levelFinished == 2) {
			entries[maxEntry] = Texts.get("TXT_MENU_PLAY_6");
			values[maxEntry++] = 154;
		} else if (count > 128) {
			entries[maxEntry] = Texts.get("TXT_MENU_PLAY_0");
			values[maxEntry++] = 155;
		}
		if (count != 0) {
			entries[maxEntry] = Texts.get("TXT_MENU_PLAY_1");
			values[maxEntry++] = 11;
		}
		if (Game.ACT_CAMPAIGN > 2) {
			entries[maxEntry] = Texts.get("TXT_MENU_PLAY_9");
			values[maxEntry++] = 8234 + 4;
		}
		if (Game.ACT_CAMPAIGN != 5) {
			entries[maxEntry] = Texts.get("TXT_MENU_PLAY_3");
			values[maxEntry++] = 46;
		}
		if (Game.ACT_CAMPAIGN > 2 && Game.ACT_CAMPAIGN < 5) {
			entries[maxEntry] = Texts.get("TXT_MENU_PLAY_8");
			values[maxEntry++] = 4142;
		}
	}

	@Override
	protected boolean onSelect() {
		int value = values[actEntry];
		if (value == 0) {
			midlet.popStatePreserveKeys(true);
		} else {
			ActHero = 0;
			if (value == 154) {
				midlet.pushState(new MenuPlayRedo());
			} else if (value == 155) {
				midlet.pushState(new MenuPlayContinue());
			} else if (value == 11) {
				midlet.pushState(new MenuLoad());
			} else if (value == 79) {
				midlet.pushState(new MenuDifficulty());
			} else if (value == 46) {
				midlet.pushState(new MenuDeleteHeroWait(false, Game.ACT_CAMPAIGN != 2 ? Game.START_MISSION_ID : 0));
			} else if (value == 4142) {
				midlet.pushState(new MenuDeleteHeroWait(true, 0));
			} else if (value == 8238) {
				midlet.pushState(new MenuDeleteHeroWait(false, 0));
			} else if (value == 13) {
				midlet.pushState(new MenuCampagne());
			}
		}

		return true;
	}

}
