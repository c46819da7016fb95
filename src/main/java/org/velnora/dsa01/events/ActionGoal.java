/*
 * Sets one mission goal bit and shows a mission string as text or as a speech with a face. This
 * happens only outside loading, on the turn whose parity matches actPlayer, and when no MainMenu
 * is on top. The shown state is pushed above the game, then every stacked Animator loses
 * isRestorable.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.menus.MenuIngameSpeech;
import org.velnora.dsa01.menus.MenuIngameText;

public class ActionGoal extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if (!isLoading && (flags & 3) != 0 && (flags & 4) == 0)
		{
			if (g.actTurn % 2 == g.actPlayer && g.midlet != null && !(g.midlet.getState() instanceof MainMenu))
			{
				t[o] |= 0x80;
				// t[o+2] is the bit number, so 3 sets bit value 8.
				g.missionGoals |= 1 << t[o + 2];
				g.cursorUserIndex = g.cursorIndex;
				String s = MainMenu.Replace(g.missionStrings[t[o + 1]], Game.TextCodes, Game.TextReplacements, null, null);
				// "##<face>:<text>" shows a speech with a face
				if (s.startsWith("##"))
				{
					int idx2 = s.indexOf(':');
					int face = -1;
					try
					{
						face = Integer.parseInt(s.substring(2, idx2));
						// Numbers at or past the face frame count name an event unit: with 20
						// frames, "##22:" asks getEventUnit for 2.
						if (face >= Sprites.GFX_FACES.getFrames())
						{
							face = g.getEventUnit(face - Sprites.GFX_FACES.getFrames());
						}
					}
					catch (Exception x)
					{
						x.printStackTrace();
						MainMenu.AddException(x);
					}
					s = s.substring(idx2 + 1);
					g.midlet.pushState(new MenuIngameSpeech(s, face));
				}
				else
				{
					g.midlet.pushState(MenuIngameText.CreateSimple(s));
				}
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
