/*
 * Lists the occupied extra-item slots of the active hero, keeping the same slot/colour split in
 * values as the armour list. Selecting a line opens MenuHeroInvExtra, or, with SecondHero set,
 * moves the item to that hero. An item the receiver cannot use goes through MenuHeroInvGiveUseless
 * instead. The off constructor argument restores the scroll position when MenuHeroInvExtra
 * rebuilds this list after an item is used.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInvExtras extends UpDownOkBack
{
	MenuHeroInvExtras(int off)
	{
		super(122);

		init();
		// Offset is set after init and then replayed as a zero-distance scroll, so the restored
		// position takes effect like a finished drag.
		offset = off;
		onScrollStart();
		onScroll(0, 0);
		onScrollEnd(0, 0);
	}

	private void init()
	{
		int base = ActHero * 384;
		entries = new String[32];
		// first half: extra slots, second half: text colour of each line
		values  = new int[64];
		options = new String[5];
		initMenu("TXT_MENU_HERO_INV_EXTRAS_TITLE0", true);

		maxEntry = 0;
		for (int i = 31; i >= 0; i--)
		{
			byte extra = Hero.HeroValues[base + 224 + i];
			if (extra == 0) continue;
			values[maxEntry] = i;
			if (SecondHero >= 0)
			{
				if (! Hero.HeroCanUseExtra(SecondHero, extra))
					values[maxEntry + 32] = 1;
				else
				if (! Hero.HeroCanUseExtra(ActHero, extra))
					values[maxEntry + 32] = 2;
			}
			entries[maxEntry++] = Texts.getIndexed("TXT_EXTRAS_00", extra);
		}
	}

	@Override
	protected boolean onSelect()
	{
		int base = ActHero * 384;
		if (SecondHero >= 0)
		{
			if (!Hero.HeroCanUseExtra(SecondHero, Hero.HeroValues[base + 224 + values[actEntry]]))
				midlet.pushState(new MenuHeroInvGiveUseless(values[actEntry], 2, Texts.get("TXT_MENU_HERO_INV_GIVE_USELESS_EXTRA")));
			else
			{
				Hero.HeroMoveExtra(ActHero, values[actEntry], SecondHero);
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
		} else
		{
			onHelp();
		}
		// Returns true in every branch, so a selection never plays the error sound.
		return true;
	}

	@Override
	protected void onHelp()
	{
		midlet.pushState(new MenuHeroInvExtra(Hero.HeroGetExtra(ActHero, values[actEntry]),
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
		int extra = Hero.HeroGetExtra(ActHero, values[index]);
		// Items with a nonzero value at 45228 all draw the ninth extras sprite instead of their
		// own.
		if (Game.Data[45228 + extra] != 0)
			extra = 9;
		screen.drawSprite(30, y, Sprites.GFX_EXTRAS, extra -1, 6);
		screen.drawText(30 + Sprites.GFX_EXTRAS.getWidth(extra -1) + 10, y, entries[index],
			values[index + 32], 6);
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
}
