/*
 * Runs the final step of naming a hero as a background worker: it reseeds the random source, sets
 * the hero id and, during a game, saves to slot 6 and copies the hero values. If SaveHeroData is
 * set, it also patches the hero bytes into the slot-6 save file. Once the worker finishes, update
 * unwinds the menu stack to the hero text, and in wizard mode it stacks more menus.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Texts;

class MenuHeroAddName extends WaitEmpty
{
	/**
	 * Only the nullness of params matters: an empty values array marks wizard mode for update.
	 */
	protected MenuHeroAddName(int[] params)
	{
		super(152);

		// mit parametern: wizzard
		values = params != null? new int[0] : null;
	}
	
	protected void worker()
	{
		// seed die random ..
		CLResourceManager.RandomSeed = (int)System.currentTimeMillis();
		Hero.SetHeroID(ActHero);

		if (game != null)
		{
			// slot #6 is für held'n
			Game.Save(6, game.missionId, 0, 0, game.minDifficulty);
			// den helden kopieren
			game.copyAllHeroValues(true);
		}
		if (SaveHeroData)
		{
			// heldenwerte in den spielstand von slot #6 schreiben
			String[] sna = CLResourceManager.ListFiles();
			// The file list is scanned from the end, and only the first ".s" file for slot 6 is
			// patched.
			for (int i = sna.length - 1; i >= 0; --i)
			{
				if (!sna[i].endsWith(".s") || GetSaveGameNameSlot(sna[i]) != 6)
					continue;
				try
				{
					byte[] data = CLResourceManager.ReadFile(sna[i]);
					// 1536 bytes span four 384-byte hero records and are written at offset 6 of
					// the file.
					System.arraycopy(Hero.HeroValues, 0, data, 6, 1536);
					CLResourceManager.WriteFile(sna[i], data);
					break;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					MainMenu.AddException(e);
					// A failure is recorded and stops the scan, so no other slot-6 file is tried.
					break;
				}
			}
		}
	}

	public void update(int took)
	{
		if (workerFinished)
		{
			// aufräumen
			midlet.popState();
			midlet.popState();
			// Outside wizard mode one extra state is popped.
			if (values == null)
			{
				midlet.popState();
			}
			
			// text über den helden
			midlet.popState();
			midlet.pushState(new MenuHeroText());
			
			if (values != null)
			{
				// wizzard
				midlet.pushState(new MenuHeroIncMenu(Texts.get("TXT_MENU_HERO_INC_MENU_RIGHT1")));
				midlet.pushState(new MenuHeroGPInfo4());
			}
		}
	}

}
