/*
 * Places a unit of type t[o+1] on field (t[o+2] & 0x3f, t[o+3] & 0x3f) when preparePlaceForNewUnit
 * allows it. The entry is marked only if createUnit returns a slot. The top two bits of t[o+3]
 * pass as createUnit's fifth argument.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionUnits extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 3) != 0 && (flags & 4) == 0)
		{
			if (g.preparePlaceForNewUnit(t[o + 1] & 0xff, t[o + 2] & 0x3f, t[o + 3] & 0x3f, true))
			{
				// default direction from the mission view of the unit's party
				int dir = (g.missionView << 1 >> Game.Data[33513 + (t[o + 1] & 0xff)] & 1) << 1;
				if ((t[o + 2] >> 6) != 0)
				{
					dir = (4) - ((t[o + 2] >> 5) & 6);
				}
				if (g.createUnit(t[o + 2] & 0x3f, t[o + 3] & 0x3f, t[o + 1] & 0xff, dir, (t[o + 3] >> 6) & 3, false) >= 0)
				{
					t[o] |= 0x80;
					if (g.midlet != null)
					{
						for (CLState o1 = g.midlet.getState(); o1 != g; o1 = g.midlet.getStateBefore(o1))
						{
							if (o1 instanceof Animator)
							{
								((Animator)o1).isRestorable = false;
							}
						}
					}
				}
			}
		}
	}
}
