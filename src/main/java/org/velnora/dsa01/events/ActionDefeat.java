/*
 * Sets levelFinished to 2 whenever it fires with a midlet, even while skipping. Only on the active
 * player's turn and outside the main menu does it stop the ambient sound, play the defeat sound
 * and mark the event done. It then unwinds to the game and pushes the mission text followed by
 * TXT_LEVEL_DEFEAT.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;
import org.velnora.dsa01.menus.MenuIngameText;

public class ActionDefeat extends EventAction {

	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((user&3)!=0) {
			if((user&4)==0 && game.midlet!=null) {
				game.levelFinished=2;
				if(!skipNow) {
					if(game.actTurn%2==game.actPlayer && game.midlet!=null && !(game.midlet.getState() instanceof MainMenu)) {
						game.stopAmbientSound();
						game.playSoundDefeat();
						event[ptr] |= 0x80;

						game.cursorUserIndex=game.cursorIndex;
						// Passing null for the extra code and value applies only the shared text
						// codes.
						String text = MainMenu.Replace(game.missionStrings[event[ptr+1]], Game.TextCodes, Game.TextReplacements, null, null);
						text += Texts.get("TXT_LEVEL_DEFEAT");
						// Pops back to the game so the defeat text sits directly above it.
						while(game.midlet.getState()!=game) {
							game.midlet.popState();
						}
						// With "##n:", n picks the face, and numbers at or above the frame count
						// map to event units.
						if(text.startsWith("##")) {
							int idx = text.indexOf(':');
							int face = -1;
							try {
								face = Integer.parseInt(text.substring(2, idx));
								if(face>=Sprites.GFX_FACES.getFrames()) {
									face = game.getEventUnit(face-Sprites.GFX_FACES.getFrames());
								}
							} catch(Exception ex) {
								ex.printStackTrace();
								MainMenu.AddException(ex);
							}
							text = text.substring(idx+1);
							game.midlet.pushState(MenuIngameText.CreateFace(text, face, true, 1));
						} else {
							game.midlet.pushState(MenuIngameText.CreateSub(text, true, 1));
						}
						// oldState is cleared after the defeat text is pushed.
						game.oldState=null;
					}
				}
			}
		}
	}

}
