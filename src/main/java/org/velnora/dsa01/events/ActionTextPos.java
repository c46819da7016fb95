/*
 * Scrolls the view toward field (t[o+3], t[o+4]), puts the cursor there and pushes an Animator of
 * kind 34 with t[o+1]. Status is set to 1030 while the scroll runs. Bits of t[o+2] choose the
 * cursor target (0x80), whether eventsViewRect is set (0x40 clear) and the wait in seconds (low
 * six bits).
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

public class ActionTextPos extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 3) != 0 && (flags & 4) == 0)
		{
			if (g.status == 0 && (!isLoading) && g.actTurn % 2 == g.actPlayer && g.midlet != null && !(g.midlet.getState() instanceof MainMenu))
			{
				if (g.oldState != null)
				{
					g.oldState = null;
					g.menuAction(28, g.getUnit(g.cursorIndex), -1);
				}
				t[o] |= 0x80;
				g.status = 1030;
				int tx = t[o + 3];
				int ty = t[o + 4];
				g.scrollActTime = 0;
				g.scrollFromX = g.getScreenX();
				g.scrollFromY = g.getScreenY();

				g.cursorUserIndex = ((t[o + 2] & 0x80) != 0)?Game.GetIndexOf(tx, ty):g.cursorIndex;

				g.setCursor(Game.GetIndexOf(tx, ty), false, true);

				// The view's top-left sits 3 fields left and 5 up from the target, at 64 pixels
				// per field. eventsViewRect packs the top-left index in the low half and the field
				// 7 right and 10 down in the high half.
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
				// Time is 100 ms per 64 pixels of the longer axis: 10 fields is 640 pixels, which
				// gives 1000 ms.
				g.scrollMaxTime = ((tx < ty) ? ty : tx) * 100 / 64;
				if (g.scrollMaxTime > 2500)
				{
					g.scrollMaxTime = 2500;
				}
				// short distances jump directly
				if (g.scrollMaxTime < 500)
				{
					// 1030 >> 8 gives status 4; a 256-pixel move makes 400 ms and jumps.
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
