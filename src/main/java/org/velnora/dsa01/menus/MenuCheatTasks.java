/*
 * Builds a read-only text of the cheat operation summary, then every task with its number, a sign
 * and its own text, and finally gold[1].
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Operation;

public class MenuCheatTasks extends UpDownLimitOkBack
{		
	
	public MenuCheatTasks()
	{
		super(159);
		
		entries = new String[256];
		StringBuffer output = new StringBuffer();
		output.append("Operations: ").append(Operation.GetCheatText()).append("~~");
		for (int nr = 0; nr < game.tasks.length; nr++)
		{
			output.append(nr + 1).append(". ");
			// A task whose type has bit 0x40 set is prefixed with '-'; every other task gets '+'.
			output.append((game.tasks[nr].getType() & 0x40) != 0 ? '-' : '+');
			game.tasks[nr].toText(output);
			output.append('~');
		}
		output.append("free gold: ").append(game.gold[1]);
		
				
		initMenu(null, true);
		title = "Tasks";
		maxEntry = initTextRepeated(output.toString(), 0, 256);
	}
	
	protected boolean onSelect()
	{
		return false;
	}

}
