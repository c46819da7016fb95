/*
 * Runs the adventure-point step of hero setup: shows up to four choices and reads the hero's total
 * AP from two bytes of the hero record. Each row stores an action code in values, so the code
 * still works when a row is removed. The spend choices push sub-menus, and "weiter" either asks
 * for a name or unwinds the menu stack.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

//---------------------------------------------
class MenuHeroAPMenu extends UpDownOkBack
{


	public MenuHeroAPMenu()
	{
		super(100);

		entries = new String[4];
		// Slots 0 to 3 hold the row action codes, and slot 9 holds the total AP that the help text
		// shows.
		values = new int[10];

		initMenu("TXT_MENU_HERO_AP_MENU_TITLE", true);
		entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_MENU_0", 0);
		entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_MENU_0", 1);
		entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_MENU_0", 2);
		entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_MENU_0", 3);

		values[0] = 0;
		values[1] = 1;
		values[2] = 2;
		values[3] = 3; // weiter

		// total ap
		values[9]= (Hero.HeroValues[ActHero * 384 + 19] & 255) | (Hero.HeroValues[ActHero * 384 + 20] << 8);
		
		maxEntry = 4;
		// Heroes 0 and 1 lose row 2. The "weiter" code 3 moves up into row 2, so only three rows
		// remain and slot 3 goes unused.
		if (ActHero < 2)
		{
			// eintrag 2 entfällt, der letzte rückt nach
			values[2] = 3;
			entries[2]= entries[3];
			--maxEntry;
		}

		buttons[2] = 6;
	}


	protected boolean onSelect()
	{
		int d = ActHero * 384;

		// Dispatches on the action code, not on actEntry, because the rows shift for heroes 0 and
		// 1.
		if (values[actEntry] == 3)
		{
			// weiter
			if (Hero.HeroValues[d+40] == 0)
			{
				// dann erst name auswählen
				midlet.pushState(new MenuHeroNameSelect(null));
			}
			else
			{
				// Three states are popped back out of hero creation; with a running game one more
				// is dropped and MenuPlay replaces it.
				midlet.popState();
				midlet.popState();
				midlet.popState();
				if (game != null)
				{
					midlet.popState();
					midlet.pushState(new MenuPlay());
				}
			}
		}
		else if (values[actEntry] == 0)
		{
			midlet.pushState(new MenuHeroAPAdvances(true));
		}
		else if (values[actEntry] == 1)
		{
			// individuel eigenschaften
			midlet.pushState(MenuHeroAPAttributes.CreateContinue(true));
		}
		else
		{
			midlet.pushState(MenuHeroAPAttributes.CreateAll(true, Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TITLE3")));
		}

		return true;
	}


	protected void onHelp()
	{
		// The help key is chosen by campaign and hero index, and %AP is replaced by the total from
		// values[9].
		midlet.pushState(MenuInfo.Create(Texts.get("TXT_MENU_HERO_AP_INFO_TITLE"),
			Replace(Texts.getIndexed("TXT_MENU_HERO_AP_INFO_CMP" + Game.ACT_CAMPAIGN + "_TEXT0", ActHero),
			null, null, "%AP", String.valueOf(values[9]))));
	}
	

	protected void onMainHelp()
	{
		onHelp();
	}
	

	public void onBack()
	{
		midlet.pushState(new MenuHeroGPCancel());
	}


}
