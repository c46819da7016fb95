/*
 * Records the outcome of a finished mission and shows the matching message: the tutorial's end,
 * the prompt to continue to the next mission, or the end of the campaign. The worker writes the
 * save first and then builds the text. onSelect and onBack then choose the next stack of screens,
 * with onSelect testing the same three conditions.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.SplashScreen;
import org.velnora.dsa01.Texts;

class MenuSaveResult extends WaitUpDownLimitOkBack {

	private String filename;

	public MenuSaveResult() {
		super(156);
	}

	@Override
	protected void worker() {
		entries = new String[64];
		if (game.missionVictoryNext >= 0 && game.missionId != Game.END_MISSION_ID) {
			// With a next mission, this writes the slot-6 save that MenuResult later loads.
			// Otherwise the campaign save's file name is kept for MenuFinalGameInfo.
			Game.Save(6, game.missionVictoryNext, game.missionVictoryExp, 0, game.minDifficulty);
		} else {
			filename = Game.SaveCampaign(0, 0, game.minDifficulty);
		}

		String[] names = CLResourceManager.ListFiles();
		String slot_0 = "";
		for (int i = names.length - 1; i >= 0; i--) {
			if (names[i].endsWith(".s")) {
				int slot = GetSaveGameNameSlot(names[i]);
				if (slot == 6) {
					// The slot-6 file's id plus one becomes the %m text in the continue message;
					// it stays empty when no slot-6 save exists.
					slot_0 = GetSaveGameNameId(names[i]) + 1 + "";
					break;
				}
			}
		}

		initMenu("TXT_MENU_SAVE_RESULT_TITLE", true);
		if (game.missionId == 1 && game.missionId < Game.START_MISSION_ID && Game.ACT_CAMPAIGN != 2) {
			names = CLResourceManager.ListFiles();
			for (int i = names.length - 1; i >= 0; i--) {
				// && binds tighter than ||, so this removes ".s" files with slot 6 or higher and
				// every ".h" file.
				if (names[i].endsWith(".s") && GetSaveGameNameSlot(names[i]) >= 6 || names[i].endsWith(".h")) {
					CLResourceManager.DeleteFile(names[i]);
				}
			}
			maxEntry = initText(Texts.get("TXT_MENU_SAVE_RESULT_TEXT_TUTORIAL_END_CMP" + Game.ACT_CAMPAIGN), 0);
			// -1L << maxEntry sets every bit from maxEntry upward; with three text lines the mask
			// is all ones except bits 0 to 2.
			linesCentered = -1L << maxEntry;
			entries[maxEntry++] = "";
			entries[maxEntry++] = Texts.get("TXT_MENU_SAVE_RESULT_TUTORIAL_RIGHT");
		} else if (game.missionVictoryNext >= 0 && game.missionId != Game.END_MISSION_ID) {
			maxEntry = initText(Texts.get(game.missionId < Game.START_MISSION_ID ? "TXT_MENU_SAVE_RESULT_TEXT_TUTORIAL_CONTINUE" : "TXT_MENU_SAVE_RESULT_TEXT_CONTINUE").replace("%m", slot_0), 0);
			linesCentered = -1L << maxEntry;
			entries[maxEntry++] = "";
			entries[maxEntry++] = Texts.get("TXT_MENU_SAVE_RESULT_LEFT").replace("%m", slot_0);
		} else {
			maxEntry = initText(Texts.get("TXT_MENU_SAVE_RESULT_TEXT_END_CMP" + Game.ACT_CAMPAIGN), 0);
			linesCentered = -1L << maxEntry;
			// Campaigns 0, 4 and 5 add a closing entry only when ShowNextURL holds and the
			// campaign is 5. Other campaigns always add the right-hand entry.
			if (Game.ACT_CAMPAIGN == 0 || Game.ACT_CAMPAIGN == 4 || Game.ACT_CAMPAIGN == 5) {
				if (SplashScreen.ShowNextURL() && Game.ACT_CAMPAIGN == 5) {
					entries[maxEntry++] = "";
					entries[maxEntry++] = Texts.get("TXT_MENU_SAVE_NEXT_URL_CMP" + Game.ACT_CAMPAIGN);
				}
			} else {
				entries[maxEntry++] = "";
				entries[maxEntry++] = Texts.get("TXT_MENU_SAVE_RESULT_RIGHT");
			}
		}
	}

	@Override
	protected boolean onSelect() {
		if (game.missionId == 1 && game.missionId < Game.START_MISSION_ID && Game.ACT_CAMPAIGN != 2) {
			midlet.popAllStates();
			midlet.pushState(new MenuMain());
			midlet.pushState(new MenuPlay());
			// invoke delete hero
			midlet.pushState(new MenuDeleteHeroWait(false, Game.START_MISSION_ID));
		} else if (game.missionVictoryNext >= 0 && game.missionId != Game.END_MISSION_ID) {
			midlet.pushState(new MenuResult());
		} else if (Game.ACT_CAMPAIGN == 0 || Game.ACT_CAMPAIGN == 4 || Game.ACT_CAMPAIGN == 5) {
			if (SplashScreen.ShowNextURL() && Game.ACT_CAMPAIGN == 5) {
				midlet.popAllStates();
				midlet.pushState(new MenuMain());
				midlet.screen.serviceRepaints();
				CLResourceManager.OpenURL(Texts.get("TXT_MENU_NEXT_URL_SMALL_CMP" + Game.ACT_CAMPAIGN).replace("~", ""));
			}
		} else {
			midlet.popAllStates();
			midlet.pushState(new MenuMain());
			midlet.pushState(new MenuFinalGameInfo(filename));
		}
		return true;
	}

	@Override
	public void onBack() {
		midlet.popAllStates();
		midlet.pushState(new MenuMain());
		midlet.pushState(new MenuPlay());
	}

	@Override
	public void onClickMain(int x, int y) {
		playSound((onSelect()));
	}

}
