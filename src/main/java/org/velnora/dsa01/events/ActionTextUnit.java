/*
 * Scrolls the view to a unit, puts the cursor on its field and pushes an Animator of kind 34 with
 * t[o+1]. Status is set to 1030 during the scroll. Bits of t[o+2] choose the cursor target (0x80),
 * whether eventsViewRect is set (0x40 clear) and the wait in seconds (low six bits).
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

public class ActionTextUnit extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		// t[o+5] caches the slot of the unit on field (t[o+3], t[o+4]). It is resolved even while
		// loading or when the flags don't fire. A result of -1 keeps the byte at -1, so it is
		// looked up again on the next call.
		if (t[o + 5] == -1)
		{
			t[o + 5] = (byte)g.getUnit(Game.GetIndexOf(t[o + 3], t[o + 4]));
		}
		if ((!isLoading) && (flags & 3) != 0 && (flags & 4) == 0)
		{
			if (g.status == 0 && t[o + 5] != -1 && g.actTurn % 2 == g.actPlayer && g.midlet != null && !(g.midlet.getState() instanceof MainMenu))
			{
				if (g.oldState != null)
				{
					g.oldState = null;
					g.menuAction(28, g.getUnit(g.cursorIndex), -1);
				}
				t[o] |= 0x80;
				g.status = 1030;
				// & 0xff recovers slots 128 to 223, which the byte holds as negative values.
				int tx = g.unitValues[224 + (t[o + 5] & 0xff)];
				int ty = g.unitValues[448 + (t[o + 5] & 0xff)];
				g.scrollActTime = 0;
				g.scrollFromX = g.getScreenX();
				g.scrollFromY = g.getScreenY();

				g.cursorUserIndex = ((t[o + 2] & 0x80) != 0)?Game.GetIndexOf(tx, ty):g.cursorIndex;

				g.setCursor(Game.GetIndexOf(tx, ty), false, true);

				tx -= 3;
				ty -= 5;
				g.scrollToX = tx * 64;
				g.scrollToY = ty * 64;
				if ((t[o + 2] & 0x40) == 0)
				{
					g.eventsViewRect = Game.GetIndexOf(tx, ty) | (Game.GetIndexOf(tx + 7, ty + 10) << 16);
				}
				g.showFOW();
				g.waitTimer = (t[o + 2] & 0x3f) * 1000;
				g.showCursor = false;

				tx = g.scrollToX - g.scrollFromX;
				ty = g.scrollToY - g.scrollFromY;
				if (tx < 0)
				{
					tx = -tx;
				}
				if (ty < 0)
				{
					ty = -ty;
				}
				// 100 ms per 64 pixels of the longer axis, capped at 2500 ms. Below 500 ms the
				// status becomes 1030 >> 8 = 4 and the screen jumps.
				g.scrollMaxTime = ((tx < ty) ? ty : tx) * 100 / 64;
				if (g.scrollMaxTime > 2500)
				{
					g.scrollMaxTime = 2500;
				}
				// short distances jump directly
				if (g.scrollMaxTime < 500)
				{
					g.status = g.status >> 8;
					g.setScreenXY(g.scrollToX, g.scrollToY);
				}
				g.midlet.pushState(new Animator(g, 34, t[o + 1], false));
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
