package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;

class MenuFinalGameSave extends WaitEmpty
{
	private String filename;
	private int time = 0;

	protected MenuFinalGameSave()
	{
		super(162);
	}

	@Override
	public void update(int delta)
	{
		time += delta;
		// switch only after saving is done and at least 500 ms have passed
		if (workerFinished && time >= 500)
		{
			// close the previous three screens
			midlet.popState();
			midlet.popState();
			midlet.popState();

			MenuFinalGames ms = new MenuFinalGames();

			midlet.pushState(ms);

			// Must run after pushState so the detail screen for the new save lands on top of the
			// list.
			ms.select(filename);
		}
	}
	
	@Override
	protected void worker()
	{
		// Cleared before saving, so the saved campaign stores it as zero.
		Hero.HeroValues[369] = 0;
		filename = Game.SaveCampaign(0, game.gold[0], game.minDifficulty);
    }
}
