/*
 * Clears mission goal bit t[o+1], so 2 removes value 4, and flags stacked Animators as not
 * restorable. Without a midlet the entry is neither marked nor applied.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionNoGoal extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 3) != 0 && (flags & 4) == 0)
		{
			if (g.midlet != null)
			{
				t[o] |= 0x80;
				g.missionGoals &= ~(1 << t[o + 1]);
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
