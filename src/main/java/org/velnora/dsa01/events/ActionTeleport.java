/*
 * Moves the hero standing on field (t[o+5], t[o+6]) to the first field that preparePlaceForNewUnit
 * accepts. The fields form the rectangle from (t[o+1], t[o+2]) to (t[o+3], t[o+4]), scanned with x
 * outer and y inner. It needs both low flag bits and status 0; if no field fits, nothing changes
 * and the entry stays unmarked.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionTeleport extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 3) == 3)
		{
			if (g.status == 0)
			{
				int unit = g.getUnit(Game.GetIndexOf(t[o + 5], t[o + 6]));
				if (unit >= 0 && Game.IsUnitTypeHero(g.unitValues[unit]) >= 0)
				{
					for (int tx = t[o + 1]; tx <= t[o + 3]; tx++)
					{
						for (int ty = t[o + 2]; ty <= t[o + 4]; ty++)
						{
							if (g.preparePlaceForNewUnit(g.unitValues[unit], tx, ty, false))
							{
								int val;
								while (g.midlet != null && g.midlet.getState() != g)
								{
									g.midlet.popState();
								}
								g.oldState = null;
								g.unitValues[224 + unit] = (byte)tx;
								g.unitValues[448 + unit] = (byte)ty;
								g.showFOW();
								val = Game.GetIndexOf(tx, ty);
								g.setCursor(val, true, true);
								g.mapShowField(val);
								t[o] |= 0x80;
								return;
							}
						}
					}
				}
			}
		}
	}
}
