/*
 * Does nothing besides setting bit 0x80 in the entry's first byte under the usual flag test.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;

public class ActionNone extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 3) != 0 && (flags & 4) == 0)
		{
			t[o] |= 0x80;
		}
	}
}
