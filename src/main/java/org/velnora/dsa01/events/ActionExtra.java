/*
 * Puts a unit of type 81 on a field and marks the entry. The field comes from the entry, or from a
 * referenced mission event when the entry's x byte is negative. A unit already there is killed
 * first, unless its party is above 0. Stacked Animators then lose isRestorable, and if a hero's
 * unit menu ending in action 4 is on top, it is closed and reopened through menuAction 28.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMenu;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionExtra extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 3) != 0 && (flags & 4) == 0)
		{
			t[o] |= 0x80;
			// Skips 63 - idx entries from the start of missionEvents, each as long as EventLength
			// of its low five bits. With idx 60 it walks three entries and copies the fourth
			// entry's x and y.
			int k = 0;
			// negative position: take the position of the referenced mission event
			if (t[o + 2] < 0)
			{
				for (int i = 63 - idx; i > 0; i--)
				{
					k += g.EventLength[g.missionEvents[k] & 0x1f];
				}
				t[o + 2] = g.missionEvents[k + 2];
				t[o + 3] = g.missionEvents[k + 3];
			}
			int j = g.GetIndexOf(t[o + 2], t[o + 3]);
			if (g.getExtraUnit(j) < 0 && g.getBorderDoorUnit(j) < 0)
			{
				k = g.getUnit(j);
				if (k >= 0)
				{
					int p = g.getUnitParty(k);
					if (p > 0)
					{
						return;
					}
					g.unitDies(k, false);
				}
				g.createUnit(t[o + 2], t[o + 3], 81, t[o + 1] & 0xff, 0, false);
				if (g.midlet != null)
				{
					CLState o1;
					for (o1 = g.midlet.getState(); o1 != g; o1 = g.midlet.getStateBefore(o1))
					{
						if (o1 instanceof Animator)
						{
							((Animator)o1).isRestorable = false;
						}
					}
					o1 = g.midlet.getState();
					if (o1 instanceof CLMenu)
					{
						CLMenu menu = (CLMenu)o1;
						if (menu.entries >= 2 && menu.actions[menu.entries - 1] == 4)
						{
							if (menu.userValue >= 0 && menu.userValue < 0x00e0 && Game.IsUnitTypeHero(g.unitValues[menu.userValue]) >= 0)
							{
								g.midlet.popState();
								g.menuAction(28, menu.userValue, -1);
							}
						}
					}
				}
			}
		}
	}
}
