/*
 * Shows up to three attribute rows for the current hero and lets the player raise or lower each
 * one by spending or refunding points. The points are a 16-bit little-endian count at offsets 19
 * and 20 of the hero's 384-byte slice of Hero.HeroValues. paintTitle and paintLine only read that
 * count, while setHeroGPAttributesText changes it together with the attribute byte and a
 * per-attribute counter. Each row is 160 pixels tall. Tapping its upper band opens an info screen,
 * and tapping the lower band left or right of centre lowers or raises the value.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

public class MenuHeroGPAttributes extends UpDownOkBack {
	protected int gp;

	/**
	 * Builds the rows through init; menu id 94 also overrides button slot 4.
	 */
	protected MenuHeroGPAttributes(int menu_id) {
            super(menu_id);
            init();
            if(menu_id == 94) {
                buttons[4] = 18;
            }
        }

        private void init() {
            int hv = ActHero * 384;
            entries = new String [17];
            // Maps row index to attribute index 0 to 2; MenuHeroIncAttributes rewrites values[0]
            // to show one chosen attribute in the first row.
            values = new int [3];
            values[0] = 0; values[1] = 1; values[2] = 2;

            initMenu("TXT_MENU_HERO_GP_ATTRIBUTES_TITLE1", true);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ATTRIBUTES_0", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ATTRIBUTES_0", 1);
            // The third row is only added for heroes with index 2 or higher.
            if (ActHero >= 2) {
                entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ATTRIBUTES_0", 2);
            }
            
            // Slot 15 holds the suffix appended to every point count drawn in paintTitle and
            // paintLine.
            if (type == 106)
                entries[15] = Texts.get("TXT_MENU_HERO_GP_ATTRIBUTES_TITLE3"); 
            else
                entries[15] = Texts.get("TXT_MENU_HERO_GP_ATTRIBUTES_TITLE2"); 
            entries[10] = Texts.get("TXT_MENU_HERO_GP_ATTRIBUTES_LEFT1");
            entries[9] = Texts.get("TXT_MENU_HERO_GP_ATTRIBUTES_LEFT2");
            entries[12] = title;

            // With refresh false nothing is written and the result is dropped.
            setHeroGPAttributesText(false);
        }

	protected boolean onSelect() {
            // Masks off the 0x100 flag that onClickMain sets for a decrease tap, leaving the row
            // index.
            int base = actEntry & 0xff;
            if (base == 0)
                midlet.pushState(MenuInfo.Create(entries[base], Texts.get("TXT_MENU_HERO_INFO_INFO_LE"))); // TEXT (LE)
            else if (base == 1)
                midlet.pushState(MenuInfo.Create(entries[base], Texts.get("TXT_MENU_HERO_INFO_INFO_MR"))); // TEXT (MR)
            else if (base == 2)
                midlet.pushState(MenuInfo.Create(entries[base], Texts.get("TXT_MENU_HERO_INFO_INFO_AE"))); // TEXT (AE)
            // Returns true even for a row without info text, so the success sound plays.
            return true;
	}

	protected void onContinue() {
            midlet.popState();
	}

	protected void paintTitle(CLScreen g) {
            int hv = ActHero * 384;
            g.drawText(30, 80 - 32, title, entries[16] != null ? 1 : 3, 6);
            // The low byte is masked to stop sign extension; for example bytes 0x2C and 0x01 give
            // 300.
            gp = Hero.HeroValues[384 * ActHero + 19] & 0xff |
                    (Hero.HeroValues[384 * ActHero + 20] << 8);
            // The stored count is in twentieths, so 300 is shown as 15.
            gp /= 20;
            g.drawText(450, 80 - 32,
                    "" + gp + entries[15], gp > 0 ? 2 : 1, 10);
	}


	protected void paintLine(CLScreen g, int y, int item) {
            y -= 40;
            int str;

            int hv = ActHero * 384;
            int pw = CLScreen.stringWidth(" + "), w = CLScreen.stringWidth("  00 + 00  ");

            g.drawText(30, y, entries[item], 0, 6);

            // Default step cost from bit 1 of the attribute index: attributes 0 and 1 cost 2,
            // attribute 2 costs 1.
            int inc = 2 - ((values[item] & 2) >> 1);
            // For type 106 the cost is the table entry for the next level, with column 6 for
            // attributes 0 and 1 and column 4 for attribute 2.
            if (type == 106)
                inc = Game.NumTable(6 - (values[item] & 2), Hero.HeroValues[hv + 60 + values[item]] + 1);

            // Inc
            str = 2;
            // Left sprite frame is 2, or 3 when there is nothing to take back: the counter at 57
            // is zero for cheap steps, or the counter at 60 is at or below its snapshot for costly
            // ones.
            if (inc <= 2) {
                if (Hero.HeroValues[hv + 57 + values[item]] <= 0) str++;
            } else {
                if (OldHeroValues != null) {
                    if (Hero.HeroValues[hv + 60 + values[item]] <= OldHeroValues[hv + 60 + values[item]]) str++;
                }
            }
            g.drawSprite((480-w)/2, y + 80, Sprites.GFX_MENU, str, 10);

            // Dec
            str = 0;
            // Right sprite frame is 0, or 1 when the points do not cover the cost or the counter
            // at 60 has reached its cap.
            if (gp < inc) str++;
            else {
                if (inc > 2 && (values[item] == 0) && (Hero.HeroValues[hv + 60] >= ((Hero.HeroValues[hv + 6] + 1) >> 1))) str++;
                else if (inc > 2 && (values[item] == 1) && (Hero.HeroValues[hv + 61] >= ((Hero.HeroValues[hv + 0] + 1) >> 1))) str++;
                else if (inc > 2 && (values[item] == 2) && (Hero.HeroValues[hv + 62] >= (Hero.HeroValues[hv + 3]))) str++;
            }
            g.drawSprite((480+w)/2, y + 80, Sprites.GFX_MENU, str, 6);

            // Values & PRICE
            if (inc > 2) {
                // Left number is the base value, attribute byte minus the added counter; right
                // number is the added counter.
                g.drawText((480-pw)/2, y + 80, String.valueOf(
                    Hero.HeroValues[384 * ActHero + values[item] + 8 ] - 
                    Hero.HeroValues[384 * ActHero + values[item] + 60]), 0, 10);
                g.drawText((480+pw)/2, y + 80, String.valueOf(
                    Hero.HeroValues[384 * ActHero + values[item] + 60]), 0, 6);
            } else {
                g.drawText((480-pw)/2, y + 80, String.valueOf(
                    Hero.HeroValues[384 * ActHero + values[item] + 8 ] - 
                    Hero.HeroValues[384 * ActHero + values[item] + 57]), 0, 10);
                g.drawText((480+pw)/2, y + 80, String.valueOf(
                    Hero.HeroValues[384 * ActHero + values[item] + 57]), 0, 6);
            }
            g.drawText(480/2, y + 80, "+", 0, 3);
            // The cost is drawn in colour 1 when it exceeds the available points.
            g.drawText(450, y, String.valueOf(inc) + entries[15], (inc > gp) ? 1 : 0, 10);
	}

        /**
         * Applies one raise or lower step to the selected attribute and returns true only if a
         * value changed.
         */
        private boolean setHeroGPAttributesText(boolean refresh) {
            int helparg1, helparg2, dec;
            boolean res = false;
            int hv = ActHero * 384;

            // Raise cost and lower refund start equal, 2 or 1 from bit 1 of actEntry, which the
            // 0x100 flag does not touch.
            dec = helparg2 = 2 - ((actEntry & 2) >> 1);
            int attr = values[actEntry & 0xff], min = 0, max = 127;

            // For type 106, raising costs the next level's table entry and lowering refunds the
            // current level's entry. The floor is the snapshot in OldHeroValues, and the cap is
            // half of byte 6 rounded up, half of byte 0 rounded up, or byte 3.
            if (type == 106) {
                helparg2 = Game.NumTable(6 - (attr & 2), Hero.HeroValues[hv + 60 + attr] + 1);
                dec = Game.NumTable(6 - (attr & 2), Hero.HeroValues[hv + 60 + attr]);
                min = OldHeroValues[hv + 60 + attr];
                max = (attr == 0) ? (Hero.HeroValues[hv + 6] + 1) >> 1 : (attr == 1) ? (Hero.HeroValues[hv + 0] + 1) >> 1 : Hero.HeroValues[hv + 3];
            }

            // Stored points are scaled by 20 when the step cost is at most 2
            helparg1 = Hero.HeroValues[hv + 19] & 0xff | (Hero.HeroValues[hv + 20] << 8);
            if(helparg2 <= 2)
                helparg1 /= 20;
            // Example: 300 stored and cost 2 gives 15 points, which is at least 2, so the step
            // goes ahead and leaves 13.
            if(refresh && (actEntry & 0x100) == 0 && helparg1 >= helparg2 && Hero.HeroValues[hv + 60 + attr] < max) {
                 // The attribute byte and its counter move together, so the base value shown by
                 // paintLine stays the same.
                 Hero.HeroValues[hv + 8 + attr]++;
                 if(helparg2 > 2)
                     Hero.HeroValues[hv + 60 + attr]++;
                 else
                     Hero.HeroValues[hv + 57 + attr]++;
                 helparg1 -= helparg2;
                 res = true;
            }

            // A decrease refunds dec and stops at the floor, which is 0 unless type is 106.
            if(refresh && (actEntry & 0x100) != 0)
                if(helparg2 > 2) {
                    if(Hero.HeroValues[hv + 60 + attr] > min) {
                        Hero.HeroValues[hv + 8 + attr]--;
                        Hero.HeroValues[hv + 60 + attr]--;
                        helparg1 += dec;
                        res = true;
                    }
                } else
                if(Hero.HeroValues[hv + 57 + attr] > min) {
                    Hero.HeroValues[hv + 8 + attr]--;
                    Hero.HeroValues[hv + 57 + attr]--;
                    helparg1 += dec;
                    res = true;
                }
            // Writes the count back rescaled, e.g. 13 becomes 260; only the low 16 bits survive.
            if(refresh) {
                if(helparg2 <= 2)
                    helparg1 *= 20;
                Hero.HeroValues[hv + 19] = (byte) helparg1;
                Hero.HeroValues[hv + 20] = (byte) (helparg1 >> 8);
                int ap_dec;
                if(helparg2 <= 2) {
                    ap_dec = helparg1 / 20;
                } else {
                    ap_dec = Game.NumTable(6 - (attr & 2), Hero.HeroValues[hv + 60 + attr] + 1);
                }

            }
            return res;
        }
	protected void onClickMain(int x, int y) {
		// Turns the tap into a content offset below the 82-pixel header, adding the scroll offset.
		y = y - 81 - 1 + this.offset;
		if (y >= 0) {
			int i, yy;

			i = y % getLineHeight();
			yy = (y / getLineHeight());
			if (yy < maxEntry) {
				if (i < 80) {
					actEntry = yy;
					playSound(onSelect());
				} else {
					// Exactly x 240 matches neither half and gives the error sound.
					if (x < 240) {
						actEntry = yy | 0x100;
						playSound(setHeroGPAttributesText(true));
					} else if (x > 240) {
						actEntry = yy;
						playSound(setHeroGPAttributesText(true));
					} else playSoundError();
				}
			}
		} 
	}
	/**
	 * 160 matches paintLine's two 80-pixel bands: the label at y minus 40 and the buttons at y
	 * plus 40.
	 */
	protected int getLineHeight() { 
		return 160; 
	}
}
