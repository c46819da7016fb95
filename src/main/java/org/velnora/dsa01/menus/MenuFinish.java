/*
 * The worker deletes every ".s" file whose save slot is 8. When it finishes, update either
 * replaces three screens with the ingame result or, if the main menu below has options, rebuilds
 * the stack as main then play.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.MainMenu;

class MenuFinish extends WaitEmpty
{
	protected MenuFinish()
	{
		super(145);
	}

	@Override
	protected void worker()
	{
		String[] files = CLResourceManager.ListFiles();
		for (int i = files.length - 1; i >= 0; i--)
		{
			if (files[i].endsWith(".s"))
				if (GetSaveGameNameSlot(files[i]) == 8)
					CLResourceManager.DeleteFile(files[i]);
		}
	}

	@Override
	public void update(int delta)
	{
		if (workerFinished)
		{
			// The state below this one must be a MainMenu, or the cast fails.
			if (!((MainMenu)midlet.getStateBefore(this)).hasOptions())
			{
				midlet.popStatePreserveKeys(true);
				midlet.popStatePreserveKeys(true);
				midlet.popStatePreserveKeys(true);

				midlet.pushState(new MenuIngameResult());
			}
			else
			{
				midlet.popAllStates();
				midlet.pushState(new MenuMain());
				midlet.pushState(new MenuPlay());
			}
		}
	}
}
