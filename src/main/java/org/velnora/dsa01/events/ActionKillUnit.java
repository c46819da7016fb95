/*
 * Kills a unit named by slot or by field, or starts a battle animation against it when the entry's
 * fourth byte is 0x40 or more. Field references scan unit slots from 223 down, matching x at 224 +
 * slot and y at 448 + slot, and the first unit of the wanted party wins. Afterwards states above
 * the game are flagged and, when needed, popped.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMenu;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionKillUnit extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 4) == 0)
		{
			int s = t[o + 1] & 0xff;
			// 250..252: resolve to the unit of the matching party on the given field
			if ((s >= 250) && (s <= 252))
			{
				boolean ok = true;
				int tx = t[o + 2];
				int ty = t[o + 3] & 0x3f;
				for (int i = 223; ok && i >= 0; i--)
				{
					if (tx == g.unitValues[224 + i] && ty == g.unitValues[448 + i])
					{
						int type = g.unitValues[i];
						if (type != 0)
						{
							int party = Game.Data[33513 + type];
							if ((s != 251 || party == 0) && (s != 250 || party == 1))
							{
								t[o + 1] = (byte)i;
								s = i;
								ok = false;
							}
						}
					}
				}
			}
			// A battle entry is skipped while status 7 is already running.
			if ((flags & 3) != 0 && (!(t[o + 3] >= 0x40 && g.status == 7)))
			{
				if (s >= 224)
				{
					boolean ok = true;
					int tx = t[o + 2];
					int ty = t[o + 3] & 0x3f;
					for (int i = 223; ok && i >= 0; i--)
					{
						if (tx == g.unitValues[224 + i] && ty == g.unitValues[448 + i])
						{
							int type = g.unitValues[i];
							if (type != 0)
							{
								int party = Game.Data[33513 + type];
								// Read as signed bytes, -2 (254) needs party 1 and -3 (253) needs
								// party 2; any other value above 223 accepts any party.
								if ((t[o + 1] != -2 || party == 1) && (t[o + 1] != -3 || party == 2))
								{
									s = i;
									ok = false;
								}
							}
						}
					}
					if (s >= 224)
					{
						return;
					}
				}

				g.setLastEventUnit(s);
				boolean scroll = false;
				if (t[o + 3] >= 0x40)
				{
					g.cursorDeltaX = 0;
					g.cursorDeltaY = 0;
					g.status = 7;
					g.battleAttacker = s;
					g.battleDefender = o;
					g.battleProjectile = Game.Data[44510];
					g.battleProjectileDir = 0;
					g.battleProjectileAnim = 0;
					g.battleTime = 750;
					g.battleMaxTime = 750;
					g.cursorUnit = -1;
					scroll = true;
				}
				else
				{
					g.unitDies(s, t[o + 3] >= 0);
					// A direct kill marks the entry here. The battle path marks it when its animation
					// ends: Game's status 7 reads the entry's offset from battleDefender.
					t[o] |= 0x80;
				}
				if (g.midlet == null)
				{
					return;
				}
				CLState o1;
				for (o1 = g.midlet.getState(); o1 != g; o1 = g.midlet.getStateBefore(o1))
				{
					if (o1 instanceof Animator)
					{
						((Animator)o1).isRestorable = false;
					}
					// Finding a menu for the dying unit makes the next step pop every state back
					// to the game.
					if (o1 instanceof CLMenu)
					{
						if (((CLMenu)o1).unit == s)
						{
							break;
						}
					}
				}
				if (o1 != g || scroll)
				{
					o1 = g.midlet.getState();
					while (o1 != g)
					{
						g.midlet.popState();
						o1 = g.midlet.getState();
					}
				}
				if (scroll)
				{
					g.midlet.pushState(new Animator(g, 10, s, false));
				}
			}
		}
	}
}
