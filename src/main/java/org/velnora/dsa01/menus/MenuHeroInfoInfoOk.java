/*
 * Confirmation step of an ability purchase. Accepting it closes this screen and the info screen,
 * charges the cost and sets the bought flag. It then replays keys on the attributes menu beneath,
 * so that menu reacts to the purchase.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Texts;

class MenuHeroInfoInfoOk extends MenuHeroInfoInfo
{
	MenuHeroInfoInfoOk(String headline, String body)
	{
		super(136);
		entries = new String[64];
		initMenu(null, true);
		title = headline;
		entries[0] = body;
		maxEntry = 1;
		linesCentered = -1l << maxEntry;

		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INFO_INFO_OK_LEFT");
	}

	/**
	 * Needs the attributes menu directly under the info screen. AP is not checked here, because
	 * the action row leading here only exists when onHelp found enough AP.
	 */
	protected boolean onSelect()
	{
		int heroPos = ActHero * 384;
		midlet.popState(); //this confirmation
		midlet.popState(); //the info

		MainMenu attro = (MainMenu) midlet.getState();
		int att = attro.getActValue();

		// Example: 1300 AP minus 1000 for id 19 leaves 300, stored as low byte 44 and high byte 1.
		int ap = (Hero.HeroValues[heroPos + 19]&0xFF) + (Hero.HeroValues[heroPos + 20] << 8);


		if (att == 13)
		{
			ap -= 100;
		}
		else if (att == 15)
		{
			ap -= 150;
		}
		else if (att == 17)
		{
			ap -= 450;
		}
		else if (att == 16 || att == 9 || att == 18)
		{
			ap -= 300;
		}
		else if (att == 19)
		{
			ap -= 1000;
		}
		else
		{
			ap -= 200;
		}

		// Setting this bit is what every other screen tests to treat the ability as bought.
		Hero.HeroValues[heroPos + 15 + (att >> 3)] |= (1 << (att & 7));

		Hero.HeroValues[heroPos + 19] = (byte) (ap&0xFF);
		Hero.HeroValues[heroPos + 20] = (byte) (ap >> 8);

		// Keys 1 and 6 are replayed on the attributes menu, plus key 8 for the four ids whose
		// selection opens MenuHeroAnsage.
		attro.keyPressed(1);
		attro.keyReleased(1);
		attro.keyPressed(6);
		attro.keyReleased(6);


		if (att == 12 || att == 14 || att == 18 || att == 20)
		{
			attro.keyPressed(8);
			attro.keyReleased(8);
		}
		return true;
	}

	public void onBack()
	{
		midlet.popStatePreserveKeys(true);
	}

	protected void paintTitle(CLScreen g)
	{
		g.drawText(30, 48, title, 3, 6);
		int ap = (Hero.HeroValues[ActHero * 384 + 19]&0xFF) | (Hero.HeroValues[ActHero * 384 + 20] << 8);
		int ret = (Hero.HeroValues[ActHero * 384 + 37]&0xFF) | (Hero.HeroValues[ActHero * 384 + 38] << 8);
		int sel = 1;
		// The AP figure uses style 2 when positive and style 1 at zero or below.
		if (ap > 0) sel = 2;
		g.drawText(450, 48, ""+ ap +Texts.get("TXT_MENU_INGAME_RESULT_AP"), sel, 10);
	}
}
