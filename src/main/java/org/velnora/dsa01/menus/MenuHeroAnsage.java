/*
 * Edits one hero value at index 380 to 383 with a stepper that runs from 0 to a computed maximum,
 * above a description wrapped from row 6. Taps on rows 1 and 2 step the value, and row 4 confirms.
 * Confirming first zeroes the values chosen by a bitmask, then stores the edited value.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

//---------------------------------------------
class MenuHeroAnsage extends UpDownLimitOkBack
{


	MenuHeroAnsage(String name, String descr, int attr)
	{
		super(132);
		int d = ActHero * 384;

		// Rows 0 to 5 form the header and the text starts at row 6 through initText. Rows 60 to 63
		// hold fixed labels.
		entries = new String[64];
		values = new int[64];

		initMenu(null, true);
		entries[0] = Texts.get("TXT_MENU_HERO_ANSAGE_TEXT");
		entries[1] = "";
		entries[2] = "";
		entries[3] = "";
		// Bit 4 centres only row 4.
		linesCentered = 0x00000010L;
		entries[4] = Texts.get("TXT_MENU_HERO_ANSAGE_LEFT0");
		entries[5] = "";
		entries[60] = Texts.get("TXT_MENU_HERO_ANSAGE_LEFT0");
		entries[61] = Texts.get("TXT_MENU_HERO_ANSAGE_LEFT1");
		entries[62] = Texts.get("TXT_MENU_HERO_ANSAGE_LEFT2");
		entries[63] = Texts.get("TXT_MENU_HERO_ANSAGE_LEFT3");

		this.title = name;
		maxEntry = initText(descr, 6);

		// attribut und maximal wert setzen
		values[1] = attr;
		// values[2] is the current value, values[3] the maximum and values[4] the mask cleared on
		// confirm. For attr 380 with byte 12 equal to 10, the maximum is 5 and mask 7 covers 380
		// to 382.
		values[2] = Hero.HeroValues[d + attr];
		// Any other attr leaves the maximum and mask at 0, so the value can only be decreased.
		if (attr == 380)
		{
			values[3] = Hero.HeroValues[d + 12] >> 1;
			values[4] = 7;
		}
		else if (attr == 381)
		{
			values[3] = Hero.HeroValues[d + 13] - 2;
			values[4] = 7;
		}
		else if (attr == 382)
		{
			values[3] = Hero.HeroValues[d + 21];
			values[4] = 15;
		}
		else if (attr == 383)
		{
			values[3] = Hero.HeroValues[d + 21];
			values[4] = 4;
		}
	}

	
	protected boolean onSelect()
	{
		int d = ActHero * 384;

		// Mask bits 1, 2, 4 and 8 map to 380 to 383. The edited attribute is written afterwards,
		// so it survives its own clearing.
		if ((values[4] & 1) != 0)
			Hero.HeroValues[d + 380] = 0;
		if ((values[4] & 2) != 0)
			Hero.HeroValues[d + 381] = 0;
		if ((values[4] & 4) != 0)
			Hero.HeroValues[d + 382] = 0;
		if ((values[4] & 8) != 0)
			Hero.HeroValues[d + 383] = 0;
		
		Hero.HeroValues[d + values[1]]= (byte)values[2];
			
		midlet.popState();
		return true;
	}



	protected void paintLine(CLScreen g,int y,int at)
	{
		if (at == 0)
		{
			// breite vom text
			int w = CLScreen.stringWidth("  00  ");

			// Row 0 draws the value centred, the maximum in parentheses at the right, and arrows
			// on either side of a gap as wide as "  00  ".
			g.drawText(240, y + 60, String.valueOf(values[2]), 0, 3);

			g.drawText(450,  y + 60, "(" + String.valueOf(values[3]) + ')', 0, 2 | 8);

			// The arrow frames change when the value reaches 0 or its maximum.
			int frame= values[2] == 0? 3 : 2;
			g.drawSprite(480 - w >> 1, y + 60, Sprites.GFX_MENU, frame, 2 | 8);

			frame = values[2] == values[3]? 1 : 0;
			g.drawSprite(480 + w >> 1, y + 60, Sprites.GFX_MENU, frame, 2 | 4);
		}

		int fx = 30;
		int fc = 6;

		// Each row's bit in linesCentered picks a centred draw at x 240 over a left draw at x 30,
		// and smallFont picks the font the same way.
		if ((((long)(linesCentered) >> at) & 1L) != 0L)
		{
			fx = 240;
			fc = 3;
		}

		if ((((long)(smallFont) >> at) & 1L) == 0L)
		{
			g.drawText(fx, y, entries[at], 0, fc);
		}
		else
		{
			g.drawSmallText(fx, y, entries[at], 0, fc);
		}
	}

	
	protected void paintTitle(CLScreen g)
	{
		super.paintTitle(g);

		g.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 2 | 4);
	}


	protected void onClickMain(int x,int y)
	{
		int yy,at;
		
		// Converts the tap to a 40 px row below y 82 with scrolling applied; for example, y 200 at
		// offset 0 gives yy 118, which is row 2.
		if ((yy = y - 81 - 1 + offset) < 0)
			return;
		
		at = yy / 40;
			
		// The stepper drawn 60 px below row 0 falls within rows 1 and 2.
		if (at != 1 && at != 2)
		{
			if (at == 4)
			{
				playSound(onSelect());
			}
			else
			{
				playSoundError();
			}

			return;
		}

		// eine edit zeile
		if (x > 240)
		{
			// inc
			if (values[2] < values[3])
			{
				++values[2];
				playSoundResponse();
			}
			else
			{
				playSoundError();
			}
		}
		else if (x < 240)
		{
			// dec
			if (values[2] > 0)
			{
				--values[2];
				playSoundResponse();
			}
			else
			{
				playSoundError();
			}
		}
	}

	
}
