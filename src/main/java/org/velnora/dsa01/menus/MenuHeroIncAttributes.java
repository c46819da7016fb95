/*
 * Attributes screen built with type 106, which turns on table-based costs and caps. It can be
 * limited to one chosen attribute, and its title shows the stored count as is rather than divided
 * by 20.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;

class MenuHeroIncAttributes extends MenuHeroGPAttributes {
	MenuHeroIncAttributes(int entry) {
            super(106);
            // A non-negative entry keeps only that attribute as the single row and selects it; a
            // negative one keeps all rows.
            if (entry >= 0) {
                values[0] = entry;
                entries[0] = entries[entry];
                maxEntry = 1;
                actEntry = 0;
            }
	}

	protected void paintTitle(CLScreen g) {
       	    g.drawText(30, 80 - 32, title, entries[11] != null ? 1 : 3, 6);
            // Unlike the parent, the count is not divided by 20 before it is drawn.
            gp = Hero.HeroValues[384 * ActHero + 19] & 0xff | 
                    (Hero.HeroValues[384 * ActHero + 20] << 8);
            g.drawText(450, 80 - 32, 
                    ""+gp + entries[15], gp > 0 ? 2 : 1, 10);
	}
}
