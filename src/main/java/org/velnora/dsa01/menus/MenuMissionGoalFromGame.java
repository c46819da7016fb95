/*
 * Shows the current mission goal during play, wrapped into at most 64 lines under the mission
 * title; selecting it pops back to the previous state.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

public class MenuMissionGoalFromGame extends UpDownLimitOkBack {

	public MenuMissionGoalFromGame() {
		super(71);
		entries = new String[64];
		initMenu(null, true);
		title = game.missionStrings[0];
		maxEntry=initText(MainMenu.Replace(game.getMissionGoal(), Game.TextCodes, Game.TextReplacements, null, null), 0);
	}

	@Override
	protected boolean onSelect() {
		midlet.popStatePreserveKeys(true);
		return true;
	}

	protected void onMainHelp() {
	}

}
