/*
 * Offers two ways to set up the current hero after wiping its 384-byte slot: generating it and
 * picking a name, or opening three GP screens.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

class MenuHero extends UpDownOkBack
{
	public MenuHero()
	{
		super(42);

		entries = new String[2];

		initMenu("TXT_MENU_HERO_TITLE", true);

		entries[0] = Texts.get("TXT_MENU_HERO_0");
		entries[1] = Texts.get("TXT_MENU_HERO_1");

		maxEntry = entries.length;
	}

	@Override
	protected boolean onSelect()
	{
		int offset = ActHero * 384;

		if (ActHero == 0)
		{
			// Hero 0 reallocates the whole table, which has room for four 384-byte heroes.
			Hero.HeroValues = new byte[1536];
		}
		else
		{
			for (int i = 383; i >= 0; i--)
			{
				Hero.HeroValues[i + offset] = 0;
			}
		}

		OldHeroValues = null;

		if (actEntry == 0)
		{
			Hero.HeroGenerate(ActHero, game.missionId == 0);

			midlet.pushState(new MenuHeroNameSelect(new int[64]));
		}
		else
		{
			midlet.pushState(new MenuHeroGPMenu());
			// Pushed in reverse, so GPInfo shows first and GPMenu is reached last.
			midlet.pushState(new MenuHeroGPInfo3());
			midlet.pushState(new MenuHeroGPInfo());
		}

		return true;
	}
}
