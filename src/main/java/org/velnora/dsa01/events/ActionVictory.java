/*
 * Handles a victory trigger by setting levelFinished. On the acting player's turn it also closes
 * the states above the game, decodes the next mission number and pushes the victory text as a face
 * or plain screen, optionally summing experience.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.menus.MenuIngameText;

public class ActionVictory extends EventAction {

	@Override
	public void handle(final Game game, byte[] event, final int eventOff, int eventRes,
			boolean all, boolean loading, int turnOff) {

		if ((eventRes & 3) == 0
				|| (eventRes & 4) != 0
				|| game.midlet == null)
			return;

		// Set before the all and turn checks, so even a pass over all events marks the level
		// finished.
		game.levelFinished = 1;

		if (all)
			return;

		if ((game.actTurn % 2) != game.actPlayer)
			return;

		if (game.midlet.getState() instanceof MainMenu)
			return; // already back in the menu

		game.stopAmbientSound();
		game.playSoundVictory();

		event[eventOff] |= 0x80;
		game.cursorUserIndex = game.cursorIndex;

		final String text = MainMenu.Replace(game.missionStrings[event[eventOff+1]], Game.TextCodes, Game.TextReplacements, 
				null, null);

		while (game.midlet.getState() != game) 
			game.midlet.popState(); // close all states above the game

		// Big-endian int from bytes 2 to 5: 0,0,1,2 gives 258, and a high bit in byte 2 makes it
		// negative.
		game.missionVictoryNext =    (event[eventOff+5] & 0xFF)
								| (((event[eventOff+4] & 0xFF) ) <<  8)
								| (((event[eventOff+3] & 0xFF) ) << 16)
								| (((event[eventOff+2] & 0xFF) ) << 24);

		// For ##number:message, numbers at or past the face frame count go through getEventUnit.
		// If parsing fails, unit stays -1, and with no ':' the whole text is shown.
		if (text.startsWith("##")) {
			// look for event unit...
			int unit = -1;
			int index = text.indexOf(':');
			try {
				unit = Integer.parseInt(text.substring(2, index));
				if (unit >= Sprites.GFX_FACES.getFrames())
					unit = game.getEventUnit(unit-Sprites.GFX_FACES.getFrames());
			} 
			catch (Exception e) {
				e.printStackTrace();
				MainMenu.AddException(e);
			}
			game.midlet.pushState(MenuIngameText.CreateFace(text.substring(index + 1),
					unit, (game.missionVictoryNext >= 0 || game.missionId == Game.END_MISSION_ID), 0));
		}
		else {
			game.midlet.pushState(MenuIngameText.CreateSub(text, 
				(game.missionVictoryNext >= 0 || game.missionId == Game.END_MISSION_ID), 0));
		}
		game.oldState = null;
		// Sums unitValues[9408 + i] over units whose Data[33513] entry equals actPlayer + 1.
		if ((game.missionVictoryNext >= 0 || game.missionId == Game.END_MISSION_ID) && game.missionTakeExperience) {
			// keep experience
			for (int i=223; i>=0; i--)
				if (game.unitValues[0 + i] != 0 && Game.Data[33513 + game.unitValues[0 + i]] == game.actPlayer + 1) 
					game.missionVictoryExp += game.unitValues[9408 + i];
		}
	}
}
