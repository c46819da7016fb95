/*
 * Lists 21 built-in levels, followed by stored files ending in .l taken from the end of the file
 * list, in a menu filled on a worker step.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;

class MenuCampagne extends WaitUpDownOkBack
{
	public MenuCampagne()
	{
		super(43);
	}
	
	protected void worker()
	{
		entries = new String[40];
		options = new String[40];
		values = new int[40];
		int i = 0;
		for (int j = 0; j < 21; j++)
		{
			values[i] = j;
			entries[i++] = "Level " + (j+1);
		}
		String[] list = CLResourceManager.ListFiles();
		// Files are added until all 40 slots are full. Their options hold the file name, and their
		// values stay 0.
		for (int j = list.length - 1; j >= 0 && i < entries.length; j--)
		{
			if (list[j].endsWith(".l"))
			{
				options[i] = list[j];
				entries[i++] = list[j];
			}
		}
		maxEntry = i;
		
		initMenu("TXT_MENU_CAMPAGNE_TITLE", true);
	}
	
	protected boolean onSelect()
	{
		
		midlet.pushState(new MenuLevelLoad());
		return true;
	}

}
