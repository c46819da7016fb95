/*
 * Switches task t[o+1] on and marks the entry. When t[o+2] is 0 it switches the task off again and
 * sets to 0 every occupied unit's value at 12096 + slot that holds task + 1.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionKIOnOff extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 3) != 0 && (flags & 4) == 0)
		{
			int task = t[o + 1];
			g.tasks[task].setOn();
			t[o] |= 0x80;
			if (t[o + 2] == 0)
			{
				g.tasks[task].setOff();
				for (int i = 223; i >= 0; i--)
				{
					if (g.unitValues[i] != 0 && g.unitValues[12096 + i] == task + 1)
					{
						g.unitValues[12096 + i] = 0;
					}
				}
			}
		}
	}
}
