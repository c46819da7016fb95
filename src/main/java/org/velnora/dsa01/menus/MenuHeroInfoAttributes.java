/*
 * Lists the special abilities the active hero can buy with AP, and shows for each one whether it
 * is bought. values maps each row to an ability id, and that id picks a flag bit in the hero's
 * record. A Back press is held once if the hero data changed since the last snapshot. Clicking the
 * icon column buys or opens an ability; clicking elsewhere opens a help screen with its
 * requirements and cost. That help screen can go on to MenuHeroInfoInfoOk, which writes the
 * purchase into Hero.HeroValues.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInfoAttributes extends UpDownOkBack
{
	public MenuHeroInfoAttributes()
	{
		super(115);
		// Snapshot of every hero record, taken each time this menu is built; onBack compares
		// against it to see whether anything changed meanwhile.
		if (OldHeroValues == null) OldHeroValues = new byte[Hero.HeroValues.length];
		System.arraycopy(Hero.HeroValues, 0, OldHeroValues,0,OldHeroValues.length);
		entries = new String[16];
		values = new int[16];
		initMenu(null, true);

		// Each hero owns a 384-byte record in Hero.HeroValues, so hero 2 starts at byte 768.
		int heroPos = ActHero * 384;

		// Hero 3 gets ids 9, 10, 11, 18 and 19, hero 2 gets 12, 13, 14 and 20, and every other
		// hero gets those four plus 15, 16 and 17; row n shows entries[n] and stands for ability
		// values[n].
		if (ActHero == 3)
		{
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 0);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 1);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 2);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 3);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 4);
		
			values[0] = 9;
			values[1] = 10;
			values[2] = 11;
			values[3] = 18;
			values[4] = 19;
		}
		else if (ActHero == 2)
		{
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 0);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 1);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 2);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 3);
		
			values[0] = 12;
			values[1] = 13;
			values[2] = 14;
			values[3] = 20;
		}
		else
		{
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 0);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 1);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 2);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 3);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 4);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 5);
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 6);
		
			values[0] = 12;
			values[1] = 13;
			values[2] = 14;
			values[3] = 20;
			values[4] = 15;
			values[5] = 16;
			values[6] = 17;
		}

		// These go at indices 10 to 12, past the seven list rows at most, so maxEntry never counts
		// them as rows.
		entries[10] = Texts.get("TXT_MENU_HERO_INFO_ATTRIBUTES_LEFT0");
		entries[11] = Texts.get("TXT_MENU_HERO_INFO_ATTRIBUTES_LEFT1");
		entries[12] = Texts.get("TXT_MENU_HERO_INFO_ATTRIBUTES_LEFT2");

		title = Hero.HeroGetName(ActHero);
	}

	/**
	 * Returns whether the ability in the current row is bought. For ids 12, 14, 18 and 20 it also
	 * opens MenuHeroAnsage on the hero byte 380, 381, 382 or 383.
	 */
	protected boolean onSelect()
	{
		int heroPos = ActHero * 384;

		int act = values[actEntry];

		String headline = Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_SF00", act);
		// Bought flags start at record byte 15, eight ids per byte: id 12 tests byte 16, mask
		// 0x10, and id 20 tests byte 17, mask 0x10.
		if ((Hero.HeroValues[heroPos + 15 + (act >> 3)] & (1 << (act & 7))) != 0)
		{
			if (act == 12)
			{
				midlet.pushState(new MenuHeroAnsage(entries[actEntry], headline, 380));
			}
			else if (act == 14)
			{
				midlet.pushState(new MenuHeroAnsage(entries[actEntry], headline, 381));
			}
			else if (act == 18)
			{
				midlet.pushState(new MenuHeroAnsage(entries[actEntry], headline, 382));
			}
			else if (act == 20)
			{
				midlet.pushState(new MenuHeroAnsage(entries[actEntry], headline, 383));
			}
			return true;
		}
		return false;
	}

	/**
	 * Opens the info screen for the current row. For an unbought ability the body holds
	 * '~'-separated parts: each requirement as "threshold (current value)", then the AP cost and
	 * the hero's AP. webHelp collects the unmet checks: bit 1 for AP, bit 2 and bit 4 for the
	 * first and second requirement.
	 */
	protected void onHelp()
	{
		int heroPos = ActHero * 384;
		int estAP; // required attribute value
		int APinc = 200;
		int webHelp = 0;

		int act = values[actEntry];

		sb.setLength(0);
		String headline = Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_SF00", act);
		String action = null;
		if ((Hero.HeroValues[heroPos + 15 + (act >> 3)] & (1 << (act & 7))) == 0) // not bought yet
		{
			Texts.append(sb.append(headline), "TXT_MENU_HERO_INFO_INFO_SF");
			// AP is two bytes, low byte first; masking the low byte keeps a value such as 0xC8 at
			// 200 instead of negative.
			int ap = (Hero.HeroValues[heroPos + 19] & 0xFF) + (Hero.HeroValues[heroPos + 20] << 8);
			// Cost defaults to 200 unless a branch sets it. Example, id 13: the cost is 100 and
			// record byte 5 must reach 12, so byte 5 at 11 sets bit 2 while 150 AP leaves bit 1
			// clear.
			if (act == 9)
			{
				APinc = 300;
				estAP = 10;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_GE");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 5]).append(')');
				if (Hero.HeroValues[heroPos + 5] < estAP)
				{
					webHelp |= 2;
				}
			}
			else if (act == 10)
			{
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_00");
				// Mask 2 on byte 16 is the bought flag of id 9, so id 10 needs id 9 first;
				// likewise id 11 needs id 10 through mask 4.
				if ((Hero.HeroValues[heroPos + 16] & 2) == 0)
				{
					webHelp |= 2;
				}
			}
			else if (act == 11)
			{
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_01");
				if ((Hero.HeroValues[heroPos + 16] & 4) == 0)
				{
					webHelp |= 2;
				}
			}
			else if (act == 12)
			{
				estAP = 12;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_GE");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 5]).append(')');
				if (Hero.HeroValues[heroPos + 5] < estAP)
				{
					webHelp |= 2;
				}
			}
			else if (act == 13)
			{
				APinc = 100;
				estAP = 12;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_GE");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 5]).append(')');
				if (Hero.HeroValues[heroPos + 5] < estAP)
				{
					webHelp |= 2;
				}
			}
			else if (act == 14)
			{
				estAP = 8;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_PA");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 13]).append(')');
				if (Hero.HeroValues[heroPos + 13] < estAP)
				{
					webHelp |= 2;
				}
			}
			else if (act == 15)
			{
				APinc = 150;
				estAP = 10;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 7]).append(')');
				if (Hero.HeroValues[heroPos + 7] < estAP)
				{
					webHelp |= 2;
				}
			}
			else if (act == 16)
			{
				APinc = 300;
				estAP = 12;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_14");
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 7]).append(')');
				if (Hero.HeroValues[heroPos + 7] < estAP)
				{
					webHelp |= 2;
				}
				// Mask 0x80 on byte 16 is id 15's flag, and byte 17 mask 1 below is id 16's, so
				// these advances need their predecessor bought.
				if ((Hero.HeroValues[heroPos + 16] & 0x80) == 0)
				{
					webHelp |= 4;
				}
			}
			else if (act == 17)
			{
				APinc = 450;
				estAP = 15;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_15");
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 7]).append(')');
				if (Hero.HeroValues[heroPos + 7] < estAP)
				{
					webHelp |= 2;
				}
				if ((Hero.HeroValues[heroPos + 17] & 1) == 0)
				{
					webHelp |= 4;
				}
			}
			else if (act == 18)
			{
				APinc = 300;
			}
			else if (act == 19)
			{
				APinc = 1000;
				estAP = 12;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_FF");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 4]).append(')');
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 7]).append(')');
				if (Hero.HeroValues[heroPos + 7] < estAP)
				{
					webHelp |= 2;
				}
				if (Hero.HeroValues[heroPos + 4] < estAP)
				{
					webHelp |= 4;
				}
			}
			else if (act == 20)
			{
				estAP = 12;
				Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
				sb.append(estAP).append(' ').append('(').append(Hero.HeroValues[heroPos + 7]).append(')');
				if (Hero.HeroValues[heroPos + 7] < estAP)
				{
					webHelp |= 2;
				}
			}
			// The AP part always comes last, which puts the AP flag (bit 1) on the last line when
			// CreateWithAction spreads webHelp over the lines.
			sb.append('~').append(APinc);
			Texts.append(sb, "TXT_MENU_HERO_INFO_INFO_AP");
			sb.append(ap).append(')');
			if (ap < APinc)
			{
				webHelp |= 1; // no ap -> show that
			}
			headline = sb.toString();
			// An action line is offered only when no requirement or AP flag is set; otherwise
			// action stays null and the info screen offers nothing to select.
			if (webHelp == 0)
			{
				if ((Hero.HeroValues[heroPos + 15 + (act >> 3)] & (1 << (act & 7))) != 0) // active enabled?
				{
					action = Texts.get("TXT_MENU_HERO_INFO_INFO_LEFT2");
				}
				else
				{
					action = Texts.get("TXT_MENU_HERO_INFO_INFO_LEFT1");
				}
			}
		}
		// For a bought ability, headline is still just the ability name text, action is null and
		// webHelp is 0.
		midlet.pushState(MenuHeroInfoInfo.CreateWithAction(entries[actEntry], headline, action, webHelp));
	}

	/**
	 * If any byte differs from the snapshot, this press only re-takes the snapshot and stays here;
	 * the next Back with no change meanwhile leaves through super.onBack().
	 */
	public void onBack()
	{
		if (OldHeroValues != null)
		{
			// Covers indices 0 to 1535, the four 384-byte hero records.
			for (int i=1535; i>=0 ; i--)
			{
				if (OldHeroValues[i] != Hero.HeroValues[i])
				{
					System.arraycopy(Hero.HeroValues, 0, OldHeroValues,0,OldHeroValues.length);
					return;
				}
			}
		}
		super.onBack();
	}
	protected void paintTitle(CLScreen g)
	{
		// Draws the hero face and name, then the two-byte value at record offsets 37 and 38
		// labelled with the AP text.
		g.drawSprite(30,40, Sprites.GFX_FACES, ActHero, 6);
		g.drawText(30 + Sprites.GFX_FACES.getWidth(ActHero) + 10, 48, title, 3, 6);
		int ap = (Hero.HeroValues[ActHero * 384 + 37]&0xFF) | (Hero.HeroValues[ActHero * 384 + 38] << 8);
		g.drawText(450, 48, ""+ ap +Texts.get("TXT_MENU_INGAME_RESULT_AP"), 3, 10);
	}

	/**
	 * Draws one row. The icon is frame 8 or 10 for a bought ability and absent when unbought. Ids
	 * 12, 14, 18 and 20 also show their counter byte (380 to 383) when it is non-zero.
	 */
	protected void paintLine(CLScreen g, int y, int line)
	{
		int heroPos = ActHero * 384;
		int ap = (Hero.HeroValues[ActHero * 384 + 37]&0xFF) | (Hero.HeroValues[ActHero * 384 + 38] << 8);

		int picOffset = 8;

		int width = Sprites.GFX_MENU.getWidth(0);
		int act = values[line];

		if ((Hero.HeroValues[heroPos + 15 + (act >> 3)] & (1 << (act & 7))) == 0) // not bought yet
		{
			// -1 suppresses the icon below. A bought id 12 whose byte 380 is 0 keeps frame 8, and
			// it moves to frame 10 once that byte is set.
			picOffset = -1;
		}
		else
		{
			if (act == 12)
			{
				if (Hero.HeroValues[heroPos + 380] != 0)
				{
					picOffset += 2;
				}
			}
			else if (act == 14)
			{
				if (Hero.HeroValues[heroPos + 381] != 0)
				{
					picOffset += 2;
				}
			}
			else if (act == 20)
			{
				if (Hero.HeroValues[heroPos + 383] != 0)
				{
					picOffset += 2;
				}
			}
			else if (act == 18)
			{
				if (Hero.HeroValues[heroPos + 382] != 0)
				{
					picOffset += 2;
				}
			}
			else
			{
				picOffset += 2;
			}
			
			
		}

		g.drawText(30 + width + 10, y, entries[line], 0, 6);
		if (picOffset >= 0)
		{

			g.drawSprite(30, y, Sprites.GFX_MENU, picOffset, 6);
		}
		if (values[line] == 12 && Hero.HeroValues[heroPos + 380] != 0)
		{
			g.drawText(450, y,  Integer.toString(Hero.HeroValues[heroPos + 380]) , 0, 10);
		}
		else if (values[line] == 14 && Hero.HeroValues[heroPos + 381] != 0)
		{
			g.drawText(450, y,  Integer.toString(Hero.HeroValues[heroPos + 381]) , 0, 10);
		}
		else if (values[line] == 20 && Hero.HeroValues[heroPos + 383] != 0)
		{
			g.drawText(450, y,  Integer.toString(Hero.HeroValues[heroPos + 383]) , 0, 10);
		}
		else if (values[line] == 18 && Hero.HeroValues[heroPos + 382] != 0)
		{
			g.drawText(450, y,  Integer.toString(Hero.HeroValues[heroPos + 382]) , 0, 10);
		}
	}

	/**
	 * The row is (y - 82 + scroll offset) / line height. A click left of the text column runs
	 * onSelect with its sound; any other x on a valid row opens the help screen.
	 */
	protected void onClickMain(int x, int y)
	{
		int mouseY = y - 81 - 1;
		mouseY += offset;
		if (mouseY >= 0)
		{
			int i = mouseY / getLineHeight();
			if (i < maxEntry)
			{
				if (x < 30 + Sprites.GFX_MENU.getWidth(0) + 10)
				{
					actEntry = i;
					playSound(onSelect());
				}
				else
				{
					actEntry = i;
					onHelp();
					playSoundResponse();
				}
			}
		}
	}
}
