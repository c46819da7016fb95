/*
 * Shows one extra item with its bonus values, where act is the item id and volatileIndex its slot.
 * Items with the first data pair show one bonus line. Items with the second pair show the other
 * bonus line, plus, for heroes 0 and 1, which of heroes 2 and 3 is named. When the unit's flag at
 * 6720 is set and the target unit is below its maximum for the matching bonus, a final use line is
 * added. onSelect applies the bonus by rolling d6 dice, clears the flag and removes the item. It
 * then rebuilds the item list at the same scroll offset.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInvExtra extends MenuHeroInvWeapon
{
	MenuHeroInvExtra(int act, String name, int volatileIndex)
	{
		super(125);
		entries = new String[9];
		options = new String[9];
		values  = new int[10];

		object = act;
		initMenu(null, true);
		title  = name;
		values[9] = volatileIndex;

		if (Game.Data[45292 + act] + Game.Data[45324 + act] != 0)
		{
			entries[0] = Texts.get("TXT_MENU_HERO_INV_EXTRA_0");
			entries[1] = Texts.get("TXT_MENU_HERO_INV_EXTRA_2");
			if (Game.Data[45324 + act] != 0)
			{
				// Text is plus, dice count, dice suffix, then any fixed part; e.g. 2 dice and 3
				// fixed read "+2", suffix, "+3".
				options[0] = "+" + Game.Data[45324 + act] +
					Texts.get("TXT_ACTION_IGNIFAXIUS_DICE");
				if (Game.Data[45292 + act] != 0)
					options[0] += "+" + Game.Data[45292 + act];
			} else
				options[0] = "+" + Game.Data[45292 + act];
			options[1] = String.valueOf(Game.Data[45420 + act]);
			maxEntry = 2;
		} else
		if (Game.Data[45356 + act] + Game.Data[45388 + act] != 0)
		{
			entries[0] = Texts.get("TXT_MENU_HERO_INV_EXTRA_1");
			entries[1] = Texts.get("TXT_MENU_HERO_INV_EXTRA_2");
			if (Game.Data[45388 + act] != 0)
			{
				options[0] = "+" + Game.Data[45388 + act] +
					Texts.get("TXT_ACTION_IGNIFAXIUS_DICE");
				if (Game.Data[45356 + act] != 0)
					options[0] += "+" + Game.Data[45356 + act];
			} else
				options[0] = "+" + Game.Data[45356 + act];
			options[1] = String.valueOf(Game.Data[45420 + act]);
			maxEntry = 2;

			if (ActHero < 2)
			{
				entries[2] = Texts.get("TXT_MENU_HERO_INV_EXTRA_3");
				// value 40 in the blocks of heroes 2 and 3
				if (Hero.HeroValues[808] != 0)
					options[2] = Hero.HeroGetName(2);
				else
				if (Hero.HeroValues[1192] != 0)
					options[2] = Hero.HeroGetName(3);
				else
					options[2] = "";
				maxEntry++;
			}
		} else
		{
			entries[0] = Texts.get("TXT_MENU_HERO_INV_EXTRA_2");
			options[0] = String.valueOf(Game.Data[45420 + act]);
			maxEntry = 1;
		}

		int unit = game.getHeroUnit(ActHero);
		// The bonus goes to SecondUnit when one is chosen, else to the hero's own unit.
		int u = SecondUnit >= 0 ? SecondUnit : unit;

		int extra = Hero.HeroGetExtra(ActHero, volatileIndex);
		// The same test guards onSelect, so the use line appears only when using the item will
		// succeed.
		if (game.unitValues[6720 + unit] != 0 &&
			(
			(game.unitValues[5376 + u] < game.unitValues[11200 + u] &&
				Game.Data[45292 + extra] + Game.Data[45324 + extra] != 0) ||
			(game.unitValues[3136 + u] < game.unitValues[11424 + u] &&
				Game.Data[45356 + extra] + Game.Data[45388 + extra] != 0)
			)
		   )
		{
			linesCentered  = 0xFFFFFFFFFFFFFFFFL << maxEntry;
			entries[maxEntry++] = "";
			if (Game.Data[45292 + extra] + Game.Data[45324 + extra] != 0)
				entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INV_EXTRAS_TITLE1") + game.unitValues[5376 + u] +
					'/' + game.unitValues[11200 + u];
			else
				entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INV_EXTRAS_TITLE2") + game.unitValues[3136 + u] +
					'/' + game.unitValues[11424 + u];
			entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INV_EXTRAS_LEFT1");
		}
	}

	@Override
	protected boolean onSelect()
	{
		int unit = game.getHeroUnit(ActHero);
		if (game.unitValues[6720 + unit] != 0)
		{
			int u = SecondUnit >= 0 ? SecondUnit : unit;
			int extra = Hero.HeroGetExtra(ActHero, values[9]);
			if ((game.unitValues[5376 + u] < game.unitValues[11200 + u] &&
					Game.Data[45292 + extra] + Game.Data[45324 + extra] != 0) ||
				(game.unitValues[3136 + u] < game.unitValues[11424 + u] &&
					Game.Data[45356 + extra] + Game.Data[45388 + extra] != 0)
			   )
			{
				game.unitValues[6720 + unit] = 0;
				if ((Game.Data[40995 + game.unitValues[0 + unit]] & 2) != 0)
					game.unitValues[6496 + unit] = 0;
				Hero.HeroRemoveExtra(ActHero, values[9]);
				int i = Game.Data[45292 + extra];
				// 6^8: one random number supplies up to eight d6 rolls
				int z = CLResourceManager.Random(1679616);
				// Each die takes one base-6 digit of z; e.g. z 13 with two dice adds 13 % 6 + 1 =
				// 2, then 2 % 6 + 1 = 3.
				for (int j = Game.Data[45324 + extra] - 1; j >= 0; j--)
				{
					i += z % 6 +1;
					z /= 6;
				}
				// num comes from the uncapped total, so a roll of 23 yields 2 before the cap
				// lowers i.
				int num = i / 10;
				// Caps the gain at the maximum; e.g. current 18, maximum 25, roll 10 adds only 7.
				if (game.unitValues[5376 + u] + i > game.unitValues[11200 + u])
					i = game.unitValues[11200 + u] - game.unitValues[5376 + u];
				num = game.healWounds(u, num);
				// Packs the negated gain above bit 8 and four bits of the healing result in bits 4
				// to 7, e.g. gain 7 and num 2 give (-7 << 8) | 0x20.
				game.battleDef = (-i << 8) | ((num << 4) & 0xf0);

				game.unitValues[5376 + u] += i;
				if (u != unit)
					game.addUnitExperience(unit, (i +1) >> 1);

				i = Game.Data[45356 + extra];
				z = CLResourceManager.Random(1679616);
				for (int j = Game.Data[45388 + extra] - 1; j >= 0; j--)
				{
					i += z % 6 +1;
					z /= 6;
				}
				if (game.unitValues[3136 + u] + i > game.unitValues[11424 + u])
					i = game.unitValues[11424 + u] - game.unitValues[3136 + u];
				game.unitValues[3136 + u] += i;
				// The second bonus replaces battleDef only when it added something, and carries no
				// healing bits.
				if (i != 0)
					game.battleDef = -i << 8;
				// Both this detail view and the list beneath are popped, and a rebuilt list at the
				// old scroll offset replaces them so the removed item is gone.
				midlet.popState();
				midlet.popState();
				midlet.pushState(new MenuHeroInvExtras(offset));
				return true;
			}
		}
		return false;
	}

	@Override
	protected void paintSymbols(CLScreen screen)
	{
		screen.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
		screen.drawSprite(450, 40, Sprites.GFX_EXTRAS, object -1, 10);
	}

	@Override
	public void onClickMain(int x, int y)
	{
		int i = y - 81 - 1;
		i += offset;
		if (i >= 0)
		{
			if ((i / getLineHeight()) == maxEntry -1)
			{
				playSound(onSelect());
			} else playSoundError();
		}
	}
}
