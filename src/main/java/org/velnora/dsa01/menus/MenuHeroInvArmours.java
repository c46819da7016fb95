/*
 * Lists every occupied armour slot of the active hero, storing slot indices in values[0..31] and a
 * text colour per line in values[32..63]. Without a second hero, a click on the icon area equips
 * the armour and a click on the name opens MenuHeroInvArmour. With SecondHero set, clicks hand the
 * armour over through onGive instead. Handing over a worn armour needs MenuHeroInvGiveAct, and an
 * armour the receiver cannot use needs MenuHeroInvGiveUseless.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInvArmours extends UpDownOkBack
{
	public MenuHeroInvArmours()
	{
		super(120);

		int base = ActHero * 384;
		entries = new String[32];
		// first half: armour slots, second half: text colour of each line
		values  = new int[64];
		initMenu("TXT_MENU_HERO_INV_ARMOURS_TITLE", true);

		maxEntry = 0;
		// Slots are scanned from 31 down, so the list shows them in reverse slot order and skips
		// empty ones.
		for (int i = 31; i >= 0; i--)
		{
			byte armour = Hero.HeroValues[base + 128 + i];
			if (armour == 0) continue;
			values[maxEntry] = i;
			// Colour 1 means the receiver cannot use it, 2 means only the giver cannot, 0 means
			// both can.
			if (SecondHero >= 0)
			{
				if (! Hero.HeroCanUseArmour(SecondHero, armour))
					values[maxEntry + 32] = 1;
				else
				if (! Hero.HeroCanUseArmour(ActHero, armour))
					values[maxEntry + 32] = 2;
			}
			entries[maxEntry++] = Texts.getIndexed("TXT_ARMOUR_00", armour);
		}
		// A lone armour in the give view is always drawn in colour 1.
		if (maxEntry == 1 && SecondHero >= 0)
		{
			values[32] = 1;
		}
	}

	@Override
	protected boolean onSelect()
	{
		int base = ActHero * 384;
		int armour = Hero.HeroGetArmour(ActHero, values[actEntry]);
		// Value 63 of the hero block holds the worn slot; re-equipping it or an armour whose mask
		// lacks this hero returns false, which plays the error sound.
		if (values[actEntry] != Hero.HeroValues[base + 63] &&
			(Game.Data[45164 + armour] & (1 << ActHero)) != 0)
		{
			Hero.HeroSetActArmour(ActHero, values[actEntry]);
			return true;
		}
		return false;
	}

	private boolean onGive()
	{
		boolean success = false;
		int base = ActHero * 384;
		if (values[actEntry] >= 0)
		{
			success = true;
			// The worn armour is never given directly: with no other armour it is refused,
			// otherwise the confirmation dialog does the move.
			if (values[actEntry] == Hero.HeroValues[base + 63])
			{
				if (maxEntry == 1)
					return false;
				midlet.pushState(new MenuHeroInvGiveAct(values[actEntry], 1, Texts.get("TXT_MENU_HERO_INV_GIVE_ACT_ARMOUR")));
			} else
			if ((Game.Data[45164 + Hero.HeroGetArmour(ActHero, values[actEntry])]
				& (1 << SecondHero)) == 0)
				midlet.pushState(new MenuHeroInvGiveUseless(values[actEntry], 1, Texts.get("TXT_MENU_HERO_INV_GIVE_USELESS_ARMOUR")));
			else
			{
				Hero.HeroMoveArmour(ActHero, values[actEntry], SecondHero);
				// Removes the given line by shifting names, slots and colours down one place from
				// actEntry, then returns the cursor to the top and closes the menu when nothing is
				// left.
				maxEntry--;
				while (actEntry < maxEntry)
				{
					entries[actEntry] = entries[actEntry +1];
					values[actEntry] = values[actEntry +1];
					values[actEntry +32] = values[actEntry +32 + 1];
					actEntry++;
				}
				actEntry = 0;
				if (maxEntry == 0)
					midlet.popState();
			}
		}
		return success;
	}

	@Override
	protected void onHelp()
	{
		midlet.pushState(new MenuHeroInvArmour(Hero.HeroGetArmour(ActHero, values[actEntry]),
			entries[actEntry], values[actEntry]));
	}

	@Override
	public void onBack()
	{
		midlet.popStatePreserveKeys(true);
	}

	@Override
	public void paintLine(CLScreen screen, int y, int index)
	{
		int base = ActHero * 384;
		int armour = Hero.HeroGetArmour(ActHero, values[index]);
		screen.drawSprite(30, y, Sprites.GFX_ARMORS, armour -1, 6);
		if (SecondHero < 0)
		{
			screen.drawText(30 + Sprites.GFX_ARMORS.getWidth(armour -1) + Sprites.GFX_MENU.getWidth(0) + 20,
				y, entries[index], values[index + 32], 6);
			// Status icon index: 16 plus 2 when worn plus 1 when this hero cannot use it, e.g.
			// worn and unusable gives 19.
			int i = 16;
			if (values[index] == Hero.HeroValues[base + 63])
				i += 2;
			if ((Game.Data[45164 + Hero.HeroValues[base + 128 + values[index]]] & (1 << ActHero)) == 0)
				i++;
			screen.drawSprite(30 + Sprites.GFX_ARMORS.getWidth(armour -1) + 10, y, Sprites.GFX_MENU,
				i, 6);
		} else
		{
			screen.drawText(30 + Sprites.GFX_ARMORS.getWidth(armour -1) + 10, y, entries[index],
				values[index + 32], 6);
		}
	}

	@Override
	protected void paintTitle(CLScreen screen)
	{
		super.paintTitle(screen);
		screen.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
		if (SecondHero >= 0)
		{
			screen.drawSpriteScaled(450, 40,
				-Sprites.GFX_FACES.getWidth(SecondHero), Sprites.GFX_FACES.getHeight(SecondHero),
				Sprites.GFX_FACES, SecondHero, 10);
		}
	}

	@Override
	protected void onClickMain(int x, int y)
	{
		int i = y - 81 - 1;
		i += offset;
		if (i >= 0)
		{
			// Rows are 80 pixels high here; clicks below the last entry are ignored.
			i /= 80;
			if (i < maxEntry)
			{
				actEntry = i;
				if (SecondHero >= 0)
				{
					playSound(onGive());
				} else
				if (x < 30 + Sprites.GFX_ARMORS.getWidth(0) + Sprites.GFX_MENU.getWidth(0) + 20)
				{
					playSound(onSelect());
				} else
				{
					onHelp();
					playSoundResponse();
				}
			}
		}
	}
}
