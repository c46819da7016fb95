/*
 * Entry 0 switches all sounds on or off through CLSound.NoSounds. Entries 1 to 3 each flip one bit
 * of Options[1], where a cleared bit means that sound is on. Those bits cannot be changed while
 * all sounds are off. paintLine uses a different sprite pair while sounds are off.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.CLSound;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuOptionsSound extends UpDownOkBack {
	public MenuOptionsSound() {
		super(180);
		entries = new String[20];
		options = new String[20];
		values = new int[20];

		initMenu("TXT_MENU_OPTIONS_SOUND_TITLE", true);
		maxEntry = 0;

		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_0");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_1");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_2");
		entries[maxEntry++] = Texts.get("TXT_MENU_OPTIONS_3");
	}

	/*
	 * Toggle all sounds or a single sound option bit
	 */
	protected boolean onSelect() {
		if (actEntry == 0) {
			CLSound.NoSounds = !CLSound.NoSounds;
			return true;
		}

		if (actEntry < 5) 
		{
				if( CLSound.NoSounds )
					return false;
				int mask=1;				
				// Shift binds tighter than XOR, so entry 2 flips bit 2 (value 4) of Options[1].
				ChangeOptions(1, Options[1] ^ mask << actEntry);
				return true;
		}

		return false;
	}

	protected void paintLine(CLScreen screen, int i, int id) {
		int xoffset = 30;

		screen.drawText(xoffset + Sprites.GFX_MENU.getWidth(0) + 10, i, entries[id],
				0, 6);

		if (id < 5) {
			boolean b2 = false;
			boolean b = false;

			if (id == 0) {
				b = !CLSound.NoSounds;
			} else {
				b2 = CLSound.NoSounds;
					// A cleared bit counts as on, so the switch shows as set when the bit is 0.
					b = (Options[1] >> id & 1) == 0;
			}
			// While NoSounds is true the 13/15 pair is drawn instead of 12/14, with the higher
			// number meaning on.
			screen.drawSprite(xoffset, i, Sprites.GFX_MENU, b2 ? b ? 15 : 13
					: b ? 14 : 12, 6);		}
	}
}
