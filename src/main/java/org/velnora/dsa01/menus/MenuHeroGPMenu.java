/*
 * Sets up the current hero's points from a packed table, then offers four entries. The first three
 * open the values, advances and attributes screens, and the fourth is refused until all three have
 * been opened. The two submenu screens shown hand control back through select.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

class MenuHeroGPMenu extends UpDownOkBack {
	public MenuHeroGPMenu() {
            super(90);
            int hv = ActHero * 384;

            
            // The first hero allocates the block for four heroes of 384 bytes, so heroes must be
            // set up starting with index 0.
            if(ActHero == 0) {
                Hero.HeroValues = new byte[1536];
            }
            
            // Unpack
            System.arraycopy(Game.Numerical, 0x0b06 + ActHero * 9, Hero.HeroValues, hv + 0, 9);
            // Byte 8 times 20 becomes the 16-bit point count, e.g. 15 becomes 300, stored as 0x2C
            // and 0x01.
            Hero.HeroValues [hv+19] = (byte)(Hero.HeroValues [hv+0+8] * 20);
            Hero.HeroValues [hv+20] = (byte)((Hero.HeroValues [hv+0+8] * 20) >> 8);
            // Byte 14 keeps byte 8 minus 10, which MenuHeroGPValues uses to cap the points it
            // shows.
            Hero.HeroValues [hv+14] = (byte)(Hero.HeroValues [hv+0+8] - 10 );
            Hero.HeroValues [hv+0+8] = 0;
            if (ActHero == 3) Hero.HeroValues [hv+15] |= 0x20;

            // The 16-bit value at 37 and 38 is zero when missionId is 0.
            int ap = (game.missionId == 0)?0:Hero.HeroInitialAP(ActHero);
            Hero.HeroValues[hv+37] = (byte)ap;
            Hero.HeroValues[hv+38]= (byte)(ap >> 8);

            // Menu
            entries = new String [4];
            values = new int[10];
            initMenu("TXT_MENU_HERO_GP_MENU_TITLE", true);
            entries [maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_MENU_0", 0);
            entries [maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_MENU_0", 1);
            entries [maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_MENU_0", 2);
            entries [maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_MENU_0", 3);
            buttons [2] = 6;
            // A negative value marks the guided pass; opening entries 0, 1 and 2 clears bits 0, 1
            // and 2.
            values[3] = -1;
            // Whole points minus 10, used by onHelp as the %GP text.
            values [9] = ((Hero.HeroValues [hv+19] & 0xff) | 
                         (Hero.HeroValues [hv+20] << 8)) / 20 - 10;
	}

	/**
	 * Called by a submenu's onContinue to run the next entry as if it had been chosen.
	 */
	void select(int n){
            actEntry = n; onSelect();
	}

	protected boolean onSelect() {
            if (actEntry == 0) {
                midlet.pushState(new MenuHeroGPValues());
                // Example: -1 goes to -2, then -4, then -8 once entries 1 and 2 are also opened.
                // Then the low three bits are zero, so the cursor moves to entry 3 and the marker
                // becomes 0.
                if (values[3] < 0) { values[3] &= ~1; if ((values[3] & 7) == 0) { actEntry = 3; values[3] = 0; } }
                else return true;
            } else if (actEntry == 1) {
                midlet.pushState(new MenuHeroGPAdvances());
                if (values[3] < 0) { values[3] &= ~2; if ((values[3] & 7) == 0) { actEntry = 3; values[3] = 0; } }
                else return true;
            } else if (actEntry == 2) {
                // Recomputes the derived values before the attributes screen reads them.
                Hero.HeroRecomputeLeAeMr(ActHero);
                midlet.pushState(new MenuHeroGPAttributes(94));
                if (values[3] < 0) { values[3] &= ~4; if ((values[3] & 7) == 0) { actEntry = 3; values[3] = 0; } }
                else return true;
            } else {
                // Returning false while the guided pass is open refuses entry 3.
                if (values[3] < 0) return false;
                midlet.pushState(new MenuHeroAPInfo());
            }
            return true;
	}

	protected void onHelp() {
            midlet.pushState(MenuInfo.Create(Texts.get("TXT_MENU_HERO_GP_INFO_TITLE"), 		// TEXT (GP)
                    Replace(Texts.get("TXT_MENU_HERO_GP_INFO_TEXT"), 
                    null, null, "%GP", String.valueOf(values[9]))));
	}

	protected void onMainHelp() {
            onHelp();
	}

	/**
	 * Back asks for confirmation instead of leaving directly.
	 */
	public void onBack() {
            midlet.pushState(new MenuHeroGPCancel());
	}
}
