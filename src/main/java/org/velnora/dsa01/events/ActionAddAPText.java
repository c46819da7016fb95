/*
 * Awards AP like the plain AP action, but only when not skipping, on the active player's turn and
 * outside the main menu. It shows the mission text with "#AP" replaced by the amount. A leading
 * "##n:" shows the text as speech with face n, and any other text as a simple text menu. The
 * Animators above the game are then marked not restorable.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.menus.MenuIngameSpeech;
import org.velnora.dsa01.menus.MenuIngameText;

public class ActionAddAPText extends EventAction {

	public void handle(Game game, byte[] event, int ptr, int user, boolean skipNow, boolean sound, int param) {
		if((!skipNow)&&((user&3)!=0)) {
			if((user&4)==0) {
				// The turn belongs to the active player when actTurn % 2 equals actPlayer.
				if(game.actTurn%2==game.actPlayer && game.midlet!=null && !(game.midlet.getState() instanceof MainMenu)) {
					int apadd = (((int)event[ptr+1])<<8)|(event[ptr+2]&0xFF);
					Hero.HerosDistributeAP(apadd);
					event[ptr] |= 0x80;

					String text = MainMenu.Replace(game.missionStrings[event[ptr+3]], Game.TextCodes, Game.TextReplacements, "#AP", String.valueOf(apadd));
					game.cursorUserIndex=game.cursorIndex;
					// Face numbers at or above the frame count refer to event units: with 20
					// frames, "##22:" uses getEventUnit(2).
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
						game.midlet.pushState(new MenuIngameSpeech(text, face));
					} else {
						game.midlet.pushState(MenuIngameText.CreateSimple(text));
					}
					// handle other consequencies
					CLState temp = game.midlet.getState();
					while(temp!=game) {
						if(temp instanceof Animator) {
							((Animator)temp).isRestorable=false;
						}
						temp = game.midlet.getStateBefore(temp);
					}
				}
			}
		}
	}

}
