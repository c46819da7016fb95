/*
 * Finds the highest unit slot on the entry's field whose party is 2 and runs menuAction 26 for it
 * with KI_ALL set. The entry is marked only if such a unit exists. It needs both canBeDelayed and
 * a midlet.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionOgerRuf extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 4) == 0 && (flags & 3) != 0 && g.midlet != null && canBeDelayed)
		{
			int tx = t[o + 2];
			int ty = t[o + 3] & 0x3f;
			for (int i = 223; i >= 0; i--)
			{
				if (tx == g.unitValues[224 + i] && ty == g.unitValues[448 + i])
				{
					int type = g.unitValues[i];
					if (type != 0)
					{
						int party = Game.Data[33513 + type];
						if (party == 2)
						{
							// KI_ALL stays set after the call. MAGIC_SUCCESS is true only during
							// the call, and only when t[o+1] is -2.
							Game.KI_ALL = true;
							if (t[o + 1] == -2)
							{
								Game.MAGIC_SUCCESS = true;
							}
							g.menuAction(26, i * 32 * 32 + 18350080, -1);
							if (t[o + 1] == -2)
							{
								Game.MAGIC_SUCCESS = false;
							}
							t[o] |= 0x80;
							for (CLState o1 = g.midlet.getState(); o1 != g; o1 = g.midlet.getStateBefore(o1))
							{
								if (o1 instanceof Animator)
								{
									((Animator)o1).isRestorable = false;
								}
							}
							return;
						}
					}
				}
			}
		}
	}
}
