/*
 * Shows the mission briefing before a mission starts, and can draw a face portrait named by a
 * "##n:" prefix in the text. Selecting it unwinds the state stack to the play menu, pushes the
 * game and starts its event handling. While the game reports an unknown hero, update shows that
 * hero's info screen instead.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

public class MenuMissionGoal extends UpDownLimitOkBack {

	public MenuMissionGoal() {
		super(70);

		// Holds 64 wrapped text lines plus a final slot for the left-button text taken from
		// leftText.
		entries = new String[64+1];

		initMenu("TXT_MENU_MISSION_GOAL_LEFT", false);
		entries[entries.length-1] = leftText;
		leftText = null;
		title = game.missionStrings[0];
		String ms = MainMenu.Replace(game.missionStrings[1], Game.TextCodes, Game.TextReplacements, null, null);
		// test for face
		if(ms.startsWith("##"))
		{
			// For "##12:Go north", idx is 4 and substring(2,4) gives "12", so face becomes 12; if
			// parsing fails, face stays -1.
			int idx = ms.indexOf(':');
			int idxv = -1;
			try{
				idxv = Integer.parseInt(ms.substring(2,idx));
			} catch (Exception exc) {
				exc.printStackTrace();
				MainMenu.AddException(exc);
			}
			values = new int[1];
			face = idxv;
			// Narrow the usable line width by the portrait width so the wrapped text does not
			// overlap the face.
			maxl -= Sprites.GFX_FACES.getWidth(face);

			ms = ms.substring(idx+1);
			// A "([" prefix is dropped up to and including its first colon.
			if(ms.startsWith("(["))
			{
				ms = ms.substring(ms.indexOf(':')+1);				
			}			
		} else if(ms.startsWith("(["))
		{
			ms = ms.substring(ms.indexOf(':')+1);
		}

		setText(ms);
		buttons[2] = 6;
	}
	
	public void setText(String s) {
		maxEntry=initText(s, 0);
		
		// Sets every bit from maxEntry upward: with 3 text lines, bits 3 to 63 cover the blank
		// line and the button line added below.
		linesCentered = -1L << maxEntry;
		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_MISSION_GOAL_LEFT");
	}
	
	@Override
	protected boolean onSelect() {
		MainMenu state=(MainMenu) midlet.getState();
		// Pop states until the play menu is on top, so that the game is pushed above it.
		while(!(state instanceof MenuPlay))
		{
			midlet.popStatePreserveKeys(true);
			state=(MainMenu) midlet.getState();
			// If the stack runs empty, rebuild main menu and play menu so the game still has them
			// beneath it.
			if(state==null)
			{
				midlet.pushState(new MenuMain());
				midlet.pushState(new MenuPlay());
				break;
			}			
		}
		// Events are reset and then handled only after the game is on the stack.
		midlet.pushState(game);
		game.resetEvents();
		game.handleEvents(false, false);
		return true;
	}

	protected void onMainHelp() {
		midlet.pushState(new MenuDifficulty());
	}

	@Override
	public void update(int timeElapsed) {
		if (game.getUnknownHero() >= 0) {
			ActHero = game.getUnknownHero();
			midlet.pushState(new MenuHeroInfo());
		} else
			super.update(timeElapsed);
	}
	public void onClickMain(int x, int y) {
		playSound(onSelect());
	}
}
