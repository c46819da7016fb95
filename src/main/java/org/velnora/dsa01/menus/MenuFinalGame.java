/*
 * Loads a saved game on a worker step, keeps a copy of Hero.HeroValues, and lists each living hero
 * with face, name and AP, followed by a save entry. Hero rows open MenuHeroInfoMenu2 for that
 * hero. update keeps the save entry at value -1 until some hero byte differs from the copy, and
 * waits until the worker has set title to newTitle before comparing.
 */
package org.velnora.dsa01.menus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuFinalGame extends WaitUpDownOkBack
{
	private int heros;
	private byte[] oldValues;
	private String newTitle, file;

	MenuFinalGame(String title, String file)
	{
		super(161);
		this.newTitle = title;
		this.file = file;
	}
	
	protected void worker()
	{
		try
		{
			byte[] saveGameLoad = CLResourceManager.ReadFile(file);
			ByteArrayInputStream is = new ByteArrayInputStream(saveGameLoad);
			DataInputStream dis = new DataInputStream(is);
			game = new Game();
			game.loadFromStream(dis);
			oldValues = new byte[Hero.HeroValues.length];
			System.arraycopy(Hero.HeroValues, 0, oldValues, 0, oldValues.length);
		}
		catch (Exception e)
		{
			// A failed load is recorded and leaves oldValues null, so update skips its comparison.
			// The list is still built from the current hero values.
			e.printStackTrace();
			MainMenu.AddException(e);
		}

		entries = new String[6];
		values = new int[6];

		// only heroes that are still alive are listed
		if (Hero.HeroValues[40] != 0)
		{
			// Each check reads byte 40 of one hero's 384-byte block: offsets 40, 424, 808 and 1192
			// belong to heroes 0 to 3, which are listed in the order 0, 3, 1, 2.
			entries[maxEntry] = Hero.HeroGetName(0);
			values[maxEntry] = 0;
			maxEntry++;
		}
		if (Hero.HeroValues[1192] != 0)
		{
			entries[maxEntry] = Hero.HeroGetName(3);
			values[maxEntry] = 3;
			maxEntry++;
		}
		if (Hero.HeroValues[424] != 0)
		{
			entries[maxEntry] = Hero.HeroGetName(1);
			values[maxEntry] = 1;
			maxEntry++;
		}
		if (Hero.HeroValues[808] != 0)
		{
			entries[maxEntry] = Hero.HeroGetName(2);
			values[maxEntry] = 2;
			maxEntry++;
		}

		heros = maxEntry;
		initMenu(null, true);			
		entries[maxEntry] = Texts.get("TXT_MENU_FINAL_GAME_SAVE");
		values[maxEntry++] = -1;

		title = newTitle;
	}
	
	protected boolean onSelect()
	{
		if (actEntry < heros)
		{
			ActHero = values[actEntry];
			midlet.pushState(new MenuHeroInfoMenu2(119));
			return true;
		}
		// Past the hero rows, an entry opens MenuFinalGameInfo only when its value is not
		// negative, so the save entry works only after update has enabled it.
		if (values[actEntry] >= 0)
		{
			midlet.pushState(new MenuFinalGameInfo(file));
			return true;
		}
		return false;
	}
	
	public void update(int timePassed)
	{
		super.update(timePassed);
		if (oldValues == null || values == null || title.equals(newTitle) == false) return;
		// the save entry is enabled only after the hero values have changed
		values[heros] = -1;
		for (int i = 0; i < oldValues.length; i++)
		{
			if (oldValues[i] != Hero.HeroValues[i])
			{
				values[heros] = 0;
				break;
			}
		}
		values[heros + 1] = -Hero.HeroValues[369];
	}
	
	protected void paintLine(CLScreen screen, int y, int index)
	{
		if (index >= heros)
		{
			// Rows with a negative value, such as the disabled save entry, are drawn with style 1.
			screen.drawText(240, y, entries[index], (values[index] < 0 ? 1 : 0), 3);
		}
		else
		{
			// AP is a 16-bit value stored at bytes 19 and 20 of the hero's block, low byte first:
			// 0x2C and 0x01 give 44 + 256 = 300.
			int ap = ((Hero.HeroValues[values[index] * 384 + 19] & 0xFF) + (Hero.HeroValues[values[index] * 384 + 20] << 8));
			
			screen.drawSprite(30, y, Sprites.GFX_FACES, values[index], 6);
			screen.drawText(30 + Sprites.GFX_FACES.getWidth(values[index]) + 10, y, entries[index], 0, 6);
			screen.drawText(450, y, "" + ap + Texts.get("TXT_MENU_INGAME_RESULT_AP"), 0, 10);
	}

	}
	
}
