/*
 * Lists saved campaigns, labelling each by the timestamp in its file name. Selecting an entry
 * opens that campaign's screen, and select(filename) lets callers jump straight to one file.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;

class MenuFinalGames extends UpDownOkBack
{
	public MenuFinalGames()
	{
		super(160);

		initMenu("TXT_MENU_FINAL_GAMES_TITLE", true);

		entries = new String[Game.Campaigns.length];
		values = new int[Game.Campaigns.length];

		for (int i = 0; i < entries.length; i++)
		{
			values[i] = i;
			
			// third part of the name is the timestamp, followed by a two-character extension
			String s = Game.Campaigns[i].split("_")[2];
			// Drops the two-character extension, parses the rest as milliseconds and converts it
			// to seconds. For example, "12000.s" gives 12.
			entries[i] = TimeStampToString(Long.parseLong(s.substring(0, s.length() - 2)) / 1000L);
		}

		maxEntry = entries.length;
	}

	@Override
	protected boolean onSelect()
	{
		midlet.pushState(new MenuFinalGame(entries[actEntry], Game.Campaigns[values[actEntry]]));
		return true;
	}
	
	void select(String filename)
	{
		// If no campaign name matches, the selection is left unchanged and no screen is pushed.
		for (int i = 0; i < maxEntry; i++)
		{
			if (Game.Campaigns[i].equals(filename))
			{
				actEntry = i;
				onSelect();
				break;
			}
		}
	}
}
