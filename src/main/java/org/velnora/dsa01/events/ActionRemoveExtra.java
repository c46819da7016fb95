/*
 * Takes one weapon, armour piece or extra away from hero t[o+2], choosing the list by the unsigned
 * item byte. Each list is searched with a 1-based id, so 0x45 looks for armour 6. The entry is
 * marked whether or not the item was found.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventAction;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;

public class ActionRemoveExtra extends EventAction
{
	public void handle(Game g, byte[] t, int o, int flags, boolean isLoading, boolean canBeDelayed, int idx)
	{
		if ((flags & 3) != 0 && (flags & 4) == 0)
		{
			int ext = t[o + 1] & 0xff;
			int pos;
			// 0x00..0x3f weapons, 0x40..0x7f armour, rest extras
			if (ext < 0x40)
			{
				pos = Hero.HeroSearchWeapon(t[o + 2], (ext + 0) + 1);
				if (pos >= 0)
				{
					Hero.HeroRemoveWeapon(t[o + 2], pos);
				}
			}
			else if (ext < 0x80)
			{
				ext -= 0x40;
				pos = Hero.HeroSearchArmour(t[o + 2], ext + 1);
				if (pos >= 0)
				{
					Hero.HeroRemoveArmour(t[o + 2], pos);
				}
			}
			else
			{
				pos = Hero.HeroSearchExtra(t[o + 2], (ext - 0x80) + 1);
				if (pos >= 0)
				{
					Hero.HeroRemoveExtra(t[o + 2], pos);
				}
			}
			t[o] |= 0x80;
		}
	}
}
