/*
 * Shows the current hero's advances as a scrolling list and lets each one be learned or forgotten
 * against a point pool. Each hero owns a 384-byte slice of Hero.HeroValues. Advance n is bit n&7
 * of byte 15+(n>>3). Bytes 19 and 20 hold a low/high total, and that total divided by 20 is the
 * pool. The constructor fills the rows, paintTitle works out the pool into gp, paintLine uses gp
 * to price and grey each row, and onSelect or a tap changes the bits and the pool.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroGPAdvances extends UpDownOkBack {

    public MenuHeroGPAdvances() {
        super(93);
        entries = new String[17];
        values = new int[13];
        
        initMenu("TXT_MENU_HERO_GP_ADVANCES_TITLE1", true);

        // Hero 0 is offered advances 4 to 8, hero 1 advances 5 to 8, and any other hero advances
        // 0, 1, 2 and 4 to 8. values[i] holds the advance number for row i, so row and advance
        // differ once 3 is skipped.
        if (ActHero == 0) {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_3", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_3", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_3", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_3", 3);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_3", 4);
            values[0] = 4;
            values[1] = 5;
            values[2] = 6;
            values[3] = 7;
            values[4] = 8;
        } else if (ActHero == 1) {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_4", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_4", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_4", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_4", 3);
            values[0] = 5;
            values[1] = 6;
            values[2] = 7;
            values[3] = 8;
        } else {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", 3);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", 4);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", 5);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", 6);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_GP_ADVANCES_0", 7);
            values[0] = 0;
            values[1] = 1;
            values[2] = 2;
            values[3] = 4;
            values[4] = 5;
            values[5] = 6;
            values[6] = 7;
            values[7] = 8;
        }
        // Fixed slots past the list hold labels; slot 15 is the unit suffix appended to every
        // point figure in paintTitle and paintLine.
        entries[12] = Texts.get("TXT_MENU_HERO_GP_ADVANCES_LEFT3");
        entries[15] = Texts.get("TXT_MENU_HERO_GP_ADVANCES_TITLE2");
        entries[10] = Texts.get("TXT_MENU_HERO_GP_ADVANCES_LEFT2");
        entries[9] = Texts.get("TXT_MENU_HERO_GP_ADVANCES_LEFT1");
        buttons[4] = 18;
    }

    /**
     * Returns false and changes nothing when the hero cannot pay, or when hero 3 picks advance 5;
     * otherwise toggles the advance and writes the new pool back.
     */
    protected boolean onSelect() {
        int actHero = ActHero * 384;
        int val = values[actEntry];
        int cost;
        int gpExperience;

        // Base costs are 6 for advance 4, 5 for 5, 7 for 6, 3 for 7, and 4 for advances 0, 1, 2
        // and 8.
        cost = 4;
        if (val == 8)
            cost = 4;
        if (val == 4)
            cost = 6;
        if (val == 7)
            cost = 3;
        if (val == 6)
            cost = 7;
        if (val == 5) {
            cost = 5;
            if (ActHero == 3)
                return false;
        }
        // A clear bit means the advance is learned here; a set bit means it is forgotten.
        if ((Hero.HeroValues[actHero + 15 + (val >> 3)] & (1 << (val & 7))) == 0) {
            // lernen
            gpExperience = -cost + ((Hero.HeroValues[ActHero * 384 + 19] & 255) | (Hero.HeroValues[ActHero
                    * 384 + 20] << 8)) / 20;
            // Pool after paying the base cost: for example, a stored total of 200 gives 10 points,
            // so learning advance 7 leaves 7 before any prerequisite.
            if (gpExperience < 0)
                return false;
            // Advance 7 needs advance 6 (bit 64), which is bought along for 7 more, so learning 7
            // from scratch costs 10; with 200 stored this leaves 0.
            if (val == 7) {
                if ((Hero.HeroValues[actHero + 15] & 64) == 0) {
                    gpExperience -= 7;
                    if (gpExperience < 0)
                        return false;
                    Hero.HeroValues[actHero + 15] ^= 64;
                }
                Hero.HeroValues[actHero + 15] ^= 128;
            } else if (val == 1) {
                // Advance 1 needs advance 0 (bit 1), which is bought along for 4 more, making 8 in
                // total.
                if ((Hero.HeroValues[actHero + 15] & 1) == 0) {
                    gpExperience -= 4;
                    if (gpExperience < 0)
                        return false;
                    Hero.HeroValues[actHero + 15] ^= 1;
                }
                Hero.HeroValues[actHero + 15] ^= 2;
            } else if (val == 2) {
                // Advance 2 needs 0 and 1: with neither it costs 8 more (12 in total), with only 0
                // it costs 4 more (8 in total).
                if ((Hero.HeroValues[actHero + 15] & 1) == 0) {
                    gpExperience -= 8;
                    if (gpExperience < 0)
                        return false;
                    Hero.HeroValues[actHero + 15] ^= 1;
                    Hero.HeroValues[actHero + 15] ^= 2;
                } else if ((Hero.HeroValues[actHero + 15] & 2) == 0) {
                    gpExperience -= 4;
                    if (gpExperience < 0)
                        return false;
                    Hero.HeroValues[actHero + 15] ^= 2;
                }
                Hero.HeroValues[actHero + 15] ^= 4;
            }
            else
                Hero.HeroValues[actHero + 15 + (val >> 3)] ^= 1 << (val & 7);
        } else {
            // vergessen
            gpExperience = cost + ((Hero.HeroValues[ActHero * 384 + 19] & 255) | (Hero.HeroValues[ActHero
                    * 384 + 20] << 8)) / 20;
            // Forgetting refunds the base cost and also drops dependents with a refund: forgetting
            // 6 removes 7 (+3), forgetting 0 removes 1 (+4), and forgetting 0 or 1 removes 2 (+4).
            if (val == 6 && (Hero.HeroValues[actHero + 15] & 128) != 0) {
                gpExperience += 3;
                Hero.HeroValues[actHero + 15] ^= 128;
            }
            if (val == 0 && (Hero.HeroValues[actHero + 15] & 2) != 0) {
                gpExperience += 4;
                Hero.HeroValues[actHero + 15] ^= 2;
            }
            if ((val == 0 || val == 1) && (Hero.HeroValues[actHero + 15] & 4) != 0) {
                gpExperience += 4;
                Hero.HeroValues[actHero + 15] ^= 4;
            }
            Hero.HeroValues[actHero + 15 + (val >> 3)] ^= 1 << (val & 7);
        }
        // The pool is stored back times 20 as low and high bytes, so any remainder below 20 in the
        // old total is not kept.
        Hero.HeroValues[ActHero * 384 + 19] = (byte) (gpExperience * 20);
        Hero.HeroValues[ActHero * 384 + 20] = (byte) ((gpExperience * 20) >> 8);
        return true;
    }

    protected void onContinue() {
        // The state beneath must be a MenuHeroGPMenu for this cast; its entry 2 is selected on
        // return.
        midlet.popState();
        ((MenuHeroGPMenu) midlet.getState()).select(2);
    }

    protected void onHelp() {
        // The info text is chosen by advance number, not by row; actEntry & 0xF keeps the index
        // below 16.
        midlet.pushState(MenuInfo.Create(entries[actEntry & 0xF], Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_SF00",
                values[actEntry & 0xF])));
    }
    
    /**
     * Pool in whole points, set by paintTitle and read by paintLine to price and grey the rows.
     */
    private int gp;
    
    protected void paintTitle(CLScreen g) {
        int actHero = ActHero * 384;
        g.drawText(30, 48, title, (entries[16]!=null)?1:3, 6);
        gp = ((Hero.HeroValues[ActHero * 384 + 19] & 255) | (Hero.HeroValues[ActHero * 384 + 20] << 8)) / 20;
        // When type is 92, the pool shown is capped at the hero's byte 14.
        if (type == 92 && gp > Hero.HeroValues[actHero + 14])
            gp = Hero.HeroValues[actHero + 14];
        int baseGP = (Hero.HeroValues[ActHero * 384 + 37] & 255) | (Hero.HeroValues[ActHero * 384 + 38] << 8);
        // The pool figure is drawn in style 2 when positive and in style 1 when zero or below.
        g.drawText(450, 48, "" + gp + entries[15], gp > 0 ? 2 : 1, 10);
    }

    protected void paintLine(CLScreen g, int line, int i) {
        // Each row is 160 pixels high: the name is drawn 40 above the given y, and the sprite and
        // cost 40 below, matching the two 80-pixel halves that onClickMain tests.
        line -= 40;
        int actHero = ActHero * 384;
        g.drawText(240, line, entries[i], 0, 3);
        line += 80;
        int val = values[i];
        int frame = 8;
        int costs = 1;
        // A learned advance shows frame 10 and is priced at 0, so it never greys; an unlearned one
        // shows frame 8. Either moves one frame up when gp is below the cost.
        if ((Hero.HeroValues[actHero + 15 + (val >> 3)] & (1 << (val & 7))) != 0) {
            frame = 8 + 2;
            costs = 0;
        }
        // Prices repeat onSelect's totals including prerequisites: advance 7 costs 10 without 6,
        // and advance 2 costs 12 with neither 0 nor 1, 8 with only 0, and 4 once 1 is held.
        if (val == 7) {
            int cost;
            if ((Hero.HeroValues[actHero + 15] & 64) != 0) {
                cost = costs * 3;
            } else {
                cost = costs * 10;
            }
            if (gp < cost)
                frame++;
            g.drawText(450, line, "+3" + entries[15], gp < cost ? 1 : 0, 10);
        } else if (val == 0) {
            int cost = costs * 4;
            if (gp < cost)
                frame++;
            g.drawText(450, line, "4" + entries[15], gp < cost ? 1 : 0, 10);
        } else if (val == 1) {
            int cost;
            if ((Hero.HeroValues[actHero + 15] & 1) != 0) {
                cost = costs * 4;
            } else {
                cost = costs * 8;
            }
            if (gp < cost)
                frame++;
            g.drawText(450, line, "+4" + entries[15], gp < cost ? 1 : 0, 10);
        } else if (val == 2) {
            int cost;
            if ((Hero.HeroValues[actHero + 15] & 2) != 0) {
                cost = costs * 4;
            } else if ((Hero.HeroValues[actHero + 15] & 1) != 0) {
                cost = costs * 8;
            } else {
                cost = costs * 12;
            }
            if (gp < cost)
                frame++;
            g.drawText(450, line, "+4" + entries[15], gp < cost ? 1 : 0, 10);
        } else if (val == 4) {
            int cost = costs * 6;
            if (gp < cost)
                frame++;
            g.drawText(450, line, "6" + entries[15], gp < cost ? 1 : 0, 10);
        } else if (val == 5) {
            int cost = costs * 5;
            // Hero 3 can never take advance 5, so that row is always greyed and labelled 0.
            if ((gp < cost) || (ActHero == 3))
                frame++;
            g.drawText(450, line, ((ActHero == 3) ? "0" : "5") + entries[15], gp < cost ? 1 : 0, 10);
        } else if (val == 8) {
            int cost = costs * 4;
            if (gp < cost)
                frame++;
            g.drawText(450, line, "4" + entries[15], gp < cost ? 1 : 0, 10);
        } else if (val == 6) {
            int cost = costs * 7;
            if (gp < cost)
                frame++;
            g.drawText(450, line, "7" + entries[15], gp < cost ? 1 : 0, 10);
        }
        g.drawSprite(240, line, Sprites.GFX_MENU, frame, 3);
    }

    protected int getLineHeight() {
        return 80+80;
    }
    
    /**
     * For example, a tap at y 300 with offset 0 gives 218, which is row 1 at 58 pixels in, so row
     * 1's help opens. A tap at y 400 gives 318, which is row 1 at 158 pixels in, so row 1 is
     * selected.
     */
    protected void onClickMain(int x, int y) {
        y -= (81 + 1);
        y += offset;
        if (y >= 0) {
            int line = y / getLineHeight();
            int pos = y % getLineHeight();
            if (line < maxEntry) {
                if (pos < 80) {
                    actEntry = line;
                    onHelp();
                    playSoundResponse();
                } else {
                    actEntry = line;
                    playSound(onSelect());
                }
            }
        }
    }    
    
}
