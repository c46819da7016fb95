/*
 * Unwinds to the game and shows a mission string after code replacement, as plain text or, when it
 * starts with ##, as speech with a face.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.menus.MenuIngameSpeech;
import org.velnora.dsa01.menus.MenuIngameText;

public class Text extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// text
		while (midlet.getState() != g)
			midlet.popState();

		String strng = MainMenu.Replace(g.missionStrings[arg], Game.TextCodes, Game.TextReplacements, null, null);
		MenuIngameText text;

		if (strng.startsWith("##")) {
			// text with speaker
			String str = null;
			int speaker = -1;
			int colon = strng.indexOf(':');
			try {
				// In "##12:Hi" the number picks the face; numbers at or past the face frame count
				// pick an event unit, counted from there.
				speaker = Integer.parseInt(strng.substring(2, colon));
				if (speaker >= Sprites.GFX_FACES.getFrames())
					speaker = g.getEventUnit(speaker - Sprites.GFX_FACES.getFrames());
			} catch (final Exception e) {
				e.printStackTrace();
				MainMenu.AddException(e);
			}
			str = strng.substring(colon + 1);
			text = new MenuIngameSpeech(str, speaker);
		} else
			text = MenuIngameText.CreateSimple(strng);

		midlet.pushState(text);
		g.showCursor = false;
	}
}
