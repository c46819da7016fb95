/*
 * Checks on a worker step whether any save in a slot above 5 or any .h file exists. If one does,
 * this state is replaced by the MenuDeleteHero confirmation. If none does, it is replaced by
 * MenuMissionGoal after the level is loaded, or by MenuHeroLoad when a hero is to be downloaded.
 * The level branch prepares the first unknown hero the same way MenuDeleteHeroDelete does.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

class MenuDeleteHeroWait extends WaitEmpty
{
	
	private boolean found = false;
	private boolean downloadHero = false;
	private int level;

	protected MenuDeleteHeroWait(boolean downloadHero, int level)
	{
		super(46);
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
				found = true;
				// Returning at the first match skips loading the level; MenuDeleteHeroDelete loads
				// it once the files are removed.
				return;
			}
		}
		
		if (downloadHero == false)
		{
			// Load Level
			Hero.HeroValues = new byte[1536];
			OldHeroValues = null;
			String file = "/res/level/level" + Integer.toString(100 + level).substring(1) + ".dat";
			game = new Game();
			game.loadFromLevel(CLResourceManager.GetResource(file), level, true);
		}
	}
	
	public void update(int timePassed)
	{
		if (workerFinished)
		{
			if (found)
			{
				// Only this state is popped, so the states beneath it stay, unlike the full stack
				// rebuild after deletion.
				midlet.popState();
				midlet.pushState(new MenuDeleteHero(downloadHero, level));
			}
			else
			{
				if (downloadHero == false)
				{
					midlet.popState();
					midlet.pushState(new MenuMissionGoal());

					ActHero = game.getUnknownHero();
					if (ActHero >= 0)
					{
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
				else
				{
					midlet.popState();
					midlet.pushState(new MenuHeroLoad());
				}
			}
		}
	}

}
