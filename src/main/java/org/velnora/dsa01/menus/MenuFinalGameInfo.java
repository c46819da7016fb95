/*
 * Shows a final-game info text, chosen by whether hero byte 368 is zero, while a background worker
 * saves the campaign. Once saving has finished, a select or tap opens the upload request for the
 * saved file name.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

class MenuFinalGameInfo extends WaitUpDownLimitOkBack
{
	private String filename;
	
	MenuFinalGameInfo(String filename)
	{
		super(163);
		
		this.filename = filename;
		
		entries = new String[64];

		initMenu("TXT_MENU_FINAL_GAME_INFO_TITLE", true);

		if (Hero.HeroValues[368] == 0)
		{
			maxEntry = initText(Texts.get("TXT_MENU_FINAL_GAME_INFO_NEW"), 0);
		}
		else
		{
			maxEntry = initText(Texts.get("TXT_MENU_FINAL_GAME_INFO_OVERWRITE"), 0);
		}
		linesCentered = -1L << maxEntry;

		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_FINAL_GAME_INFO_CONTINUE");
	}

	@Override
	protected void worker()
	{
		Hero.HeroValues[369] = 0;
		filename = Game.SaveCampaign(0, game.gold[0], game.minDifficulty);
    }

	@Override
	protected boolean onSelect()
	{
		// Input is ignored until the worker has finished, so filename always holds the name
		// returned by the save.
		if (workerFinished)
		{
			midlet.pushState(new MenuAccountUploadRequest(filename));
			return true;
		}
		return false;
	}

	@Override
	public void onClickMain(int x, int y)
	{
		playSound(onSelect());
	}
}
