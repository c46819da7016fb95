/*
 * Hub for one hero's equipment: the first three rows open the weapon, armour and item inventories,
 * and the panel below shows weight and encumbrance figures. Each row's colour comes from whether
 * the hero has gear of that kind for SecondHero. Going back during a game copies the hero values
 * back to their units, unwinds to the game and triggers menu action 28.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

//---------------------------------------------
public class MenuHeroExtrasMenu extends UpDownOkBack
{

	public MenuHeroExtrasMenu()
	{
		super(111);
		
		// Only the first three texts are rows, since maxEntry is 3; texts 3 to 6 label the lower
		// panel.
		entries = new String[7];
		values = new int[3];
		
		initMenu("TXT_MENU_HERO_EXTRAS_MENU_TITLE", true);
		entries[0] = Texts.get("TXT_MENU_HERO_EXTRAS_MENU_0");
		entries[1] = Texts.get("TXT_MENU_HERO_EXTRAS_MENU_1");
		entries[2] = Texts.get("TXT_MENU_HERO_EXTRAS_MENU_2");
		entries[3] = Texts.get("TXT_MENU_HERO_EXTRAS_MENU_3");
		entries[4] = Texts.get("TXT_MENU_HERO_EXTRAS_MENU_4");
		entries[5] = Texts.get("TXT_MENU_HERO_EXTRAS_MENU_5");
		entries[6] = Texts.get("TXT_MENU_HERO_EXTRAS_MENU_6");

		maxEntry = 3;

		// These results are used as the text colour in paintLine.
		values[0] = Hero.HeroHasWeaponsFor(ActHero, SecondHero);
		values[1] = Hero.HeroHasArmoursFor(ActHero, SecondHero);
		values[2] = Hero.HeroHasExtrasFor(ActHero, SecondHero);
	}


	protected boolean onSelect()
	{
		if (actEntry == 0)
		{
			// waffen
			midlet.pushState(new MenuHeroInvWeapons());
		}
		else if (actEntry == 1)
		{
			// rüstungen
			midlet.pushState(new MenuHeroInvArmours());
		}
		else if (actEntry == 2)
		{
			// gegenstände
			midlet.pushState(new MenuHeroInvExtras(0));
		}
		return true;
	}


	public void onBack()
	{
		midlet.popState();

		// The write-back happens only in a game that involves a second hero or unit.
		if (game != null && (SecondHero >= 0 || SecondUnit >= 0))
		{
			// heldenwerte an die einheiten zurückgeben
			if (SecondHero >= 0)
			{
				game.copyHeroValues(SecondHero, game.getHeroUnit(SecondHero), false);
			}
			
			game.copyHeroValues(ActHero, game.getHeroUnit(ActHero), false);
			
			// States are popped until the game is on top, so action 28 then runs on the active
			// hero's unit.
			while (midlet.getState() != game)
				midlet.popState();
			
			game.menuAction(28, game.getHeroUnit(ActHero), -1);
		}
	}

	

	protected int additionalAreaHeight()
	{
		// Panel lines sit at y+80 and then every 48 px, so the last one is at y+224 within the 272
		// px.
		return 272;
	}


	protected void paintLine(CLScreen g,int y,int at)
	{
		g.drawText(240, y, entries[at], values[at], 3);
	}




	protected void paintAdditionalArea(CLScreen g,int y)
	{
		// gewicht
		y+= 80;
		g.drawText(30, y, entries[3], 0, 20);
		String txt = "/" + String.valueOf(Hero.HeroMaxWeight(ActHero));
		int w = CLScreen.stringWidth(txt);
		// The maximum is right-aligned at 450, and the current weight sits just left of it so the
		// pair reads "weight/max". It uses colour 1 when the load weight is above 0.
		g.drawText(450, y, txt, 0, 24);
		
		// belastung
		int p = Hero.HeroGetWeight(ActHero);
		int b = Hero.HeroGetBEWeight(ActHero);
		g.drawText(450 - w - 1, y, String.valueOf(p), b > 0? 1 : 0, 24);

		// belastungsgrund
		y+= 48;
		g.drawText(30, y, entries[4], 0, 20);
		g.drawText(450, y, String.valueOf(b), 0, 24);

		// be effektiv
		p = Hero.HeroGetEffectiveBE(ActHero, true);
		y+= 48;
		g.drawText(30, y, entries[5], 0, 20);
		g.drawText(450, y, String.valueOf(p), 0, 24);

		// effektive be aufgeteilt
		y+= 48;
		g.drawText(30, y, entries[6], 0, 20);
		// Splits the effective encumbrance for heroes other than 3: p 5 shows "2/3", while hero 3
		// with 5 shows "0/5".
		b = ActHero != 3? p >> 1 : 0;
		p = ActHero != 3? p + 1 >> 1 : p;
		g.drawText(450, y, String.valueOf(b) + "/" + String.valueOf(p), 0, 24);
	}
	

	protected void paintTitle(CLScreen g)
	{
		super.paintTitle(g);

		g.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 2 | 4);

		if (SecondHero >= 0)
		{
			// The negative width mirrors the second hero's face, which is right-aligned at x 450.
			g.drawSpriteScaled(450, 40, -Sprites.GFX_FACES.getWidth(SecondHero), Sprites.GFX_FACES.getHeight(SecondHero), Sprites.GFX_FACES, SecondHero, 2 | 8);
		}
	}

	


}
