/*
 * Shows the detail view for one armour slot of the active hero. The constructor fills label/value
 * pairs, then appends the names of the heroes the armour's bitmask allows, then optionally a final
 * throw-away line. That line is the only clickable one. Clicking it pushes MenuHeroInvThrow with
 * the slot index stored in values[9].
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInvArmour extends MenuHeroInvWeapon
{
	MenuHeroInvArmour(int act, String name, int armour)
	{
		super(123);
		entries = new String[10];
		options = new String[10];
		values  = new int[10];

		object = act;
		initMenu(null, true);
		for (int i = 0; i < 8; i++)
		{
			entries[i] = Texts.getIndexed("TXT_MENU_HERO_INV_ARMOUR_0", i);
		}
		maxEntry = 4;
		values[9] = -1;
		title = name;

		// z becomes the number of occupied armour slots when act's mask includes the active hero,
		// otherwise 0; more than one occupied slot allows throwing away a usable armour.
		int z = 0;
		// each hero owns a block of 384 values
		int base = ActHero * 384;
		for (int i = 31; i >= 0; i--)
		{
			if (Hero.HeroValues[base + 128 + i] == 0)
				continue;
			if ((Game.Data[45164 + act] & (1 << ActHero)) != 0)
				z++;
		}
		// Here armour is a slot index, so 160 + armour reads the slot-parallel value beside the
		// slot's armour id at 128 + armour.
		options[0] = String.valueOf(Hero.HeroValues[base + 160 + armour]);
		if (Hero.HeroValues[base + 160 + armour] < 
			Game.Data[45068 + Hero.HeroValues[base + 128 + armour]])
		{
			values[0] = -1;
		}

		options[1] = String.valueOf(Game.Data[45100 + act]);
		int baseWeight = Game.Data[45132 + act] * 5;
		if (ActHero == 1)
		{
			// three quarters of the weight, rounded to a multiple of 5
			baseWeight = (3 * baseWeight >> 2) + 4;
			// Example: a stored weight of 7 gives 35, then (105 >> 2) + 4 = 30, which is already a
			// multiple of 5.
			baseWeight -= baseWeight % 5;
		}
		options[3] = String.valueOf(baseWeight);

		int b = Game.Data[45100 + act];
		options[2] = String.valueOf(Hero.HeroGetEffectiveBE(ActHero, false));

		// Only when other heroes share the mask: bits of heroes whose value 40 is zero are
		// cleared, then names fill options from index 4 upward, active hero first, then heroes 3
		// down to 0.
		if (Game.Data[45164 + act] != (1 << ActHero))
		{
			b = Game.Data[45164 + act];
			for (int i = 3; i >= 0; i--)
			{
				if ((b & (1 << i)) != 0 && Hero.HeroValues[i * 384 + 40] == 0)
					b ^= (1 << i);
			}
			if ((b & (1 << ActHero)) != 0)
			{
				options[4] = Hero.HeroGetName(ActHero);
				b ^= (1 << ActHero);
				if (b != 0) maxEntry++;
			}
			for (int i = 3; i >= 0; i--)
			{
				if ((b & (1 << i)) != 0)
				{
					options[maxEntry] = Hero.HeroGetName(i);
					maxEntry++;
				}
			}
		}

		if (ActHero == 3)
		{
			maxEntry--;
			for (int i = 2; i < maxEntry; i++)
			{
				entries[i] = entries[i +1];
				options[i] = options[i +1];
			}
		}

		// Leaving here keeps values[9] at -1, so onSelect refuses to throw this armour away.
		if (game != null && game.missionDontThrow == act + 64)
			return;
		if (z > 1
			|| (Game.Data[45164 + act] & (1 << ActHero)) == 0)
		{
			linesCentered  = 0xFFFFFFFFFFFFFFFFL << maxEntry;
			entries[maxEntry++] = "";
			entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INV_ARMOUR_LEFT0");
			values[9] = armour;
		}
	}

	@Override
	protected boolean onSelect()
	{
		if (values[9] >= 0)
		{
			midlet.pushState(new MenuHeroInvThrow(1, values[9], Texts.get("TXT_MENU_HERO_INV_THROW_ARMOUR")));
			return true;
		}
		return false;
	}

	@Override
	protected void paintSymbols(CLScreen screen)
	{
		screen.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
		screen.drawSprite(450, 40, Sprites.GFX_ARMORS, object -1, 10);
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
