/*
 * Text screens for a hero's info, built from a body that initText breaks into rows. They can have
 * a trailing action row, and selecting that row either closes the screen or asks to confirm an
 * ability purchase. linesCentered doubles as the flag that an action row exists: onSelect and
 * clicks do nothing while it is zero.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Texts;

class MenuHeroInfoInfo extends UpDownLimitOkBack
{
	static MenuHeroInfoInfo Create(String headline, String body)
	{
		MenuHeroInfoInfo res = new MenuHeroInfoInfo(131);
		res.entries = new String[64];
		res.values = new int[64];
		res.initMenu(null, true);
		res.title = headline;
		res.maxEntry = res.initText(body, 0);
		// Sets every bit from index maxEntry upward, flagging the blank row and the label row
		// appended next.
		res.linesCentered = -1l << res.maxEntry;

		res.entries[res.maxEntry++] = "";
		res.entries[res.maxEntry++] = Texts.get("TXT_MENU_HERO_INFO_INFO_LEFT0");

		return res;
	}

	/**
	 * mangel carries the webHelp flags from MenuHeroInfoAttributes.onHelp. Without an action
	 * nothing is appended and linesCentered stays as initMenu left it.
	 */
	static MenuHeroInfoInfo CreateWithAction(String headline, String body, String action, int mangel)
	{
		MenuHeroInfoInfo res = new MenuHeroInfoInfo(131);
		res.entries = new String[64];
		res.values = new int[64];
		res.initMenu(null, true);
		res.title = headline;
		res.maxEntry = res.initText(body, 0);
		// one flag bit per text line, counted from the last line upwards
		int i = res.maxEntry-1;
		while (mangel != 0)
		{
			res.values[i] = mangel & 1;
			i--;
			mangel >>= 1;
		}

		if (action != null)
		{
			res.linesCentered = -1l << res.maxEntry;
			res.entries[res.maxEntry++] = "";
			res.entries[res.maxEntry++] = action;
		}

		return res;
	}

	protected MenuHeroInfoInfo(int title)
	{
		super(title);
	}

	protected boolean onSelect()
	{
		int heroPos = ActHero * 384;
		// No action row, so there is nothing to confirm.
		if (linesCentered == 0) return false;

		MainMenu oneBefore = (MainMenu) midlet.getStateBefore(this);
		int actValue = oneBefore.getActValue();
		// The cost table must match MenuHeroInfoAttributes.onHelp and MenuHeroInfoInfoOk.onSelect:
		// 100 for id 13, 150 for 15, 450 for 17, 300 for 9, 16 and 18, 1000 for 19, 200 otherwise.
		if (oneBefore instanceof MenuHeroInfoAttributes && // we come from an attribute advance?
			(Hero.HeroValues[heroPos + 15 + (actValue >> 3)] & (1 <<( actValue & 7))) == 0) // is not yet upgraded??
		{
			String headline = oneBefore.getTitle();
			int i = 200;
			if (actValue == 13)
			{
				i = 100;
			}
			else if (actValue == 15)
			{
				i = 150;
			}
			else if (actValue == 17)
			{
				i = 450;
			}
			else if (actValue == 16 || actValue == 9 || actValue == 18)
			{
				i = 300;
			}
			else if (actValue == 19)
			{
				i = 1000;
			}
			midlet.pushState(new MenuHeroInfoInfoOk(headline, Texts.get("TXT_MENU_HERO_INFO_INFO_OK_TEXT0") + i + Texts.get("TXT_MENU_HERO_INFO_INFO_OK_TEXT1")));
		}
		else
		{
			midlet.popState();
		}
		return true;
	}

	/**
	 * Pops this screen, and pops a second time unless an advances menu is now on top.
	 */
	public void onBack()
	{
		midlet.popState();
		if (!(midlet.getState() instanceof MenuHeroInfoAttributes) &&
			!(midlet.getState() instanceof MenuHeroAPAdvances) &&
			!(midlet.getState() instanceof MenuHeroGPAdvances))
		{
			midlet.popState();
		}
	}

	public void onClickMain(int x, int y)
	{
		int mouseY = y - 81 - 1;
		mouseY += offset;
		if (mouseY >= 0 && linesCentered != 0)
		{
			// Rows here are a fixed 40 pixels high; only the last row, the action label, triggers
			// onSelect.
			int i = mouseY / 40;
			if (i == maxEntry-1)
			{
				playSound(onSelect());
			}
			else playSoundError();
		}
	}
}
