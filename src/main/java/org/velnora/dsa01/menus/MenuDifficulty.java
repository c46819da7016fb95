/*
 * Lets the player pick one of four difficulty levels and marks the current one. After a choice, it
 * closes itself once delay has counted up from -1500 to zero.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

public class MenuDifficulty extends UpDownOkBack
{

	private int delay = 0;

	public MenuDifficulty()
	{
		super(79);
		entries = new String[4];
		values  = new int[4];
		initMenu("TXT_MENU_DIFFICULTY_TITLE", true);			
		entries[0] = Texts.get("TXT_MENU_DIFFICULTY_0");
		entries[1] = Texts.get("TXT_MENU_DIFFICULTY_1");
		entries[2] = Texts.get("TXT_MENU_DIFFICULTY_2");
		entries[3] = Texts.get("TXT_MENU_DIFFICULTY_3");
		
		maxEntry = entries.length;
		
		// Maps option values -2..1 to entries 0..3; for example, Options[0] = -1 gives 1 & 3 = 1.
		// ChangeOptions later receives actEntry - 2, which maps back.
		actEntry = (Options[0] + 2) & 0x03;
		values[actEntry] = -1;
		colors = new int[4];
		colors[actEntry] = 2;
	}
	
	public void update(int timePassed)
	{
		delay += timePassed;
		// close the menu once the delay started in onSelect has run out
		if (delay >= 0 && delay < timePassed)
		{
			midlet.popState();
		}
	}

	protected boolean onSelect()
	{
		// While the countdown set below runs, delay is negative and further selections are
		// refused.
		if (delay <= 0)
		{
			return false;
		}
		int old = (Options[0] + 2) & 0x03;
		values[old] = 0;
		colors[old] = 0;
		ChangeOptions(0, actEntry - 2);
				
		delay = -1500;
		buttons[0] = -1;
		
		values[actEntry] = -1;
		colors[actEntry] = 2;
		return true;
	}

}
