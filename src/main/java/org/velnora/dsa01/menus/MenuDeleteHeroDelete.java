/*
 * Deletes save files in slots above 5 and every .h file on a worker step. Unless a hero is to be
 * downloaded, it then loads the chosen level into a new Game. Once the worker finishes, update
 * rebuilds the state stack from MenuMain upward and, when a level is started, prepares the first
 * unknown hero.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

class MenuDeleteHeroDelete extends WaitEmpty
{
	
	private boolean downloadHero = false;
	private int level;

	protected MenuDeleteHeroDelete(boolean downloadHero, int level)
	{
		super(150);
		this.downloadHero = downloadHero;
		this.level = level;
	}
	
	protected void worker()
	{
		String[] list = CLResourceManager.ListFiles();
		for (int i = list.length - 1; i >= 0; i--)
		{
			if ((list[i].endsWith(".s") && GetSaveGameNameSlot(list[i]) > 5) || list[i].endsWith(".h"))
			{
				CLResourceManager.DeleteFile(list[i]);
			}
		}
		
		if (downloadHero == false)
		{
			// Load Level
			Hero.HeroValues = new byte[1536];
			OldHeroValues = null;
			// The level number is padded to two digits: level 7 gives "107".substring(1) = "07",
			// and so the file level07.dat.
			String file = "/res/level/level" + Integer.toString(100 + level).substring(1) + ".dat";
			game = new Game();
			game.loadFromLevel(CLResourceManager.GetResource(file), level, true);
		}
	}
	
	public void update(int timePassed)
	{
		if (workerFinished)
		{
			midlet.popAllStates();
			midlet.pushState(new MenuMain());
			midlet.pushState(new MenuPlay());
			if (downloadHero)
			{
				midlet.pushState(new MenuHeroLoad());
			}
			else
			{
				midlet.pushState(new MenuMissionGoal());

				ActHero = game.getUnknownHero();
				if (ActHero >= 0)
				{
					// A hero is generated, given the example name and saved automatically only
					// before START_MISSION_ID and outside campaigns 2 and 5. Otherwise
					// MenuHeroInfo is shown and SaveHeroData is cleared.
					if (game.missionId < Game.START_MISSION_ID && Game.ACT_CAMPAIGN != 2 && Game.ACT_CAMPAIGN != 5)
					{
						Hero.HeroValues = new byte[1536];

						Hero.HeroGenerate(ActHero, true);
						Hero.HeroSetName(midlet, ActHero, Texts.get("TXT_MENU_HERO_NAME_EXAMPLE" + "00"));

						CLResourceManager.RandomSeed = (int)System.currentTimeMillis();
						Hero.SetHeroID(ActHero);
						if (ActHero == 0)
						{
							Game.Save(6, 0, 0, 0, game.minDifficulty);
						}
						if (game != null) game.copyAllHeroValues(true);
					}
					else
					{
						midlet.pushState(new MenuHeroInfo());
						SaveHeroData = false;
					}
				}

			}
		}
	}

}
