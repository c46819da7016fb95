/*
 * Values screen for the points step. It draws the title with the whole point count capped by byte
 * 14, and on continue returns to the menu below and moves on to its advances entry.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;

class MenuHeroGPValues extends MenuHeroIncValues {
	public MenuHeroGPValues() {
		super (92, -1);
		buttons [4] = 18;
	}

	protected void paintTitle(CLScreen g) {
            int hv = ActHero * 384;

            g.drawText(30, 80 - 32, title, entries[16] != null ? 1 : 3, 6);
            gp = Hero.HeroValues[384 * ActHero + 19] & 0xff |
                    (Hero.HeroValues[384 * ActHero + 20] << 8);
            gp /= 20;
            // Displayed GP are capped by the value at offset 14
            if (gp>Hero.HeroValues [hv+14]) gp = Hero.HeroValues [hv+14];

            g.drawText(450, 80 - 32,
                    ""+gp + entries[15], gp > 0 ? 2 : 1, 10);

	}

	/**
	 * Pops itself and calls select(1) on the new top state, which must be a MenuHeroGPMenu or the
	 * cast throws ClassCastException.
	 */
	protected void onContinue() {
            midlet.popState();
            ((MenuHeroGPMenu)midlet.getState()).select(1);
	}
}
