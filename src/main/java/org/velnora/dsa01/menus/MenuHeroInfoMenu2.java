/*
 * Builds the hero information menu for the current hero, with up to eight entries, each tagged
 * with a code from 111 to 117 that onSelect maps to the submenu it pushes. Heroes 0 and 1 lose
 * entry 6, so their menu has seven entries. The title area shows the hero's face, name and a
 * 16-bit AP value read from the shared hero byte table.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInfoMenu2 extends UpDownOkBack
{
	protected MenuHeroInfoMenu2(int type)	{ super(type); init(); }
	private void init() {
        final int INFORMATION_MENU_ENTRIES = 8;

        // Bytes 378 (low, masked so it is not sign-extended) and 379 (high) of the hero's 384-byte
        // record form a little-endian 16-bit count.
        System.out.println("Punkte schon gesammelt im Level " + Hero.HeroGetName(ActHero) + ": " + ((Hero.HeroValues[ActHero*384+378]&0xff) + (Hero.HeroValues[ActHero*384+379]<<8)));

		/* prepare entries */
		entries = new String[INFORMATION_MENU_ENTRIES];
		values	= new int   [INFORMATION_MENU_ENTRIES];

		/* create the menu */
		initMenu(null, true);

		/* set menu title */
		title = Hero.HeroGetName(ActHero);

		/* create entries */
		entries[0]	= Texts.get("TXT_MENU_HERO_INFO_MENU_0");	values[0] = 111;
		entries[1]	= Texts.get("TXT_MENU_HERO_INFO_MENU_1");	values[1] = 112;
		entries[2]	= Texts.get("TXT_MENU_HERO_INFO_MENU_2");	values[2] = 113;
		entries[3]	= Texts.get("TXT_MENU_HERO_INFO_MENU_3");	values[3] = 114;
		entries[4]	= Texts.get("TXT_MENU_HERO_INFO_MENU_4");	values[4] = 115;
		entries[5]	= Texts.get("TXT_MENU_HERO_INFO_MENU_5");	values[5] = 116;
		// Entries 5 and 6 share code 116, so onSelect tells them apart by actEntry.
		entries[6]	= Texts.get("TXT_MENU_HERO_INFO_MENU_6");	values[6] = 116;
		entries[7]	= Texts.get("TXT_MENU_HERO_INFO_MENU_7");	values[7] = 117;
		maxEntry	= INFORMATION_MENU_ENTRIES;

		// Entry 7 moves into slot 6 and maxEntry drops to 7, so slot 7 stays filled but can no
		// longer be reached.
		if(ActHero < 2)
		{
			/* heroes 0 and 1: drop entry 6, move the last entry up */
			values[6] =	values[7];
			entries[6] = entries[7];
			maxEntry--;
		}		
	}
	@Override
	protected void paintTitle(CLScreen screen) {
		/* paint hero face */
		screen.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
		screen.drawText(30 + Sprites.GFX_FACES.getWidth(ActHero)+10,48, title, 3, 6);
		// The AP count is bytes 37 (low) and 38 (high) of the hero's record, e.g. 0xF4 and 0x01
		// give 244 + 256 = 500.
		int ap = (Hero.HeroValues[ActHero*384+37]&0xff) | (Hero.HeroValues[ActHero*384+38]<<8);
		screen.drawText(450,48, ""+ap + Texts.get("TXT_MENU_INGAME_RESULT_AP"), 3, 10);
	}
	@Override
	protected boolean onSelect() {
		// Clears any second-hero choice, so MenuHeroInfoMenu.onBack, which only copies SecondHero
		// when it is non-negative, skips it.
		SecondHero	= -1;
		SecondUnit	= -1;

		int c = values[actEntry];
		if(c == 111)
			midlet.pushState(new MenuHeroExtrasMenu());
		else if(c == 112)
			midlet.pushState(new MenuHeroIncMenu(null));
		else if(c == 113)
			midlet.pushState(new MenuHeroInfoValues());
		else if(c == 114)
			midlet.pushState(new MenuHeroInfoValues2());
		else if(c == 115)
			midlet.pushState(new MenuHeroInfoAttributes());
		else if(c == 117)
			midlet.pushState(new MenuHeroGPAdvances2());
		else if(c == 116) {
			// Entry 5 opens the advances view with no name and entry 6 passes the hero's name; for
			// heroes 0 and 1 slot 6 holds code 117, so only entry 5 reaches this branch.
			if(actEntry == 5)
				midlet.pushState(new MenuHeroInfoAdvances(null));
			else
				midlet.pushState(new MenuHeroInfoAdvances(Hero.HeroGetName(ActHero)));
		}
		return true;
	}
}
