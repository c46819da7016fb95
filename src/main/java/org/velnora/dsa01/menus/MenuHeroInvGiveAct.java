/*
 * Asks for confirmation before giving away the weapon or armour the active hero is using, given by
 * slot values[64] and type values[65]. The text is wrapped into lines ending in one action line,
 * the only one that reacts to clicks. Confirming moves the item to SecondHero, pops this dialog,
 * and makes the MainMenu underneath drop its selected line.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Texts;

class MenuHeroInvGiveAct extends UpDownLimitOkBack
{
	MenuHeroInvGiveAct(int object, int type, String text)
	{
		super(127);
		entries = new String[64];
		values  = new int[66];
		initMenu("TXT_MENU_HERO_INV_GIVE_ACT_TITLE", true);
		values[64] = object;
		values[65] = type;
		// initText's result is taken as the number of text lines; the two parameters live at 64
		// and 65, past the 64 text slots.
		maxEntry = initText(text, 0);
		linesCentered = 0xFFFFFFFFFFFFFFFFL << maxEntry;
		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INV_GIVE_ACT_RIGHT");
	}

	@Override
	protected boolean onSelect()
	{
		// type 0: weapon, otherwise armour
		if (values[65] == 0)
			Hero.HeroMoveWeapon(ActHero, values[64], SecondHero);
		else
			Hero.HeroMoveArmour(ActHero, values[64], SecondHero);
		midlet.popState();
		((MainMenu)midlet.getState()).removeActEntry();
		return true;
	}

	@Override
	public void onClickMain(int x, int y)
	{
		int i = y - 81 - 1;
		i += offset;
		if (i >= 0)
		{
			// Rows are a fixed 40 pixels here rather than getLineHeight().
			if ((i / 40) == maxEntry -1)
			{
				playSound(onSelect());
			} else playSoundError();
		}
	}
}
