/*
 * Lists the non-empty weapon slots of hero ActHero and either picks one (no second hero set) or
 * hands one over to SecondHero. The constructor fills entries with weapon names and splits values
 * into two halves: slot indices in 0..31 and a colour mark per row in 32..63. onSelect, onGive and
 * onHelp act on values[actEntry], and onClickMain chooses between them. paintLine and onSelect
 * apply the same two per-weapon table checks, so a greyed row is one that onSelect refuses.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

/**
 * Inventory menu listing the weapons of the active hero. With a second hero
 * set, a weapon can be given to that hero.
 */

class MenuHeroInvWeapons extends UpDownOkBack {

    public MenuHeroInvWeapons() {
        super(120);

        // Each hero owns a block of 384 bytes in Hero.HeroValues, so hero 2 starts at 768; its
        // weapon bytes sit at offset+64 to offset+95.
        final int offset = ActHero*384;

        entries = new String[32];
        values = new int[64];

        initMenu("TXT_MENU_HERO_INV_WEAPONS_TITLE", true);

        maxEntry = 0;

        // Walks the slots from 31 down to 0, so rows appear in descending slot order; a zero byte
        // marks an empty slot and is skipped.
        for (int i = 32-1; i >= 0; i--) {
            if (Hero.HeroValues[offset+64+i] != 0) {
                final byte w = Hero.HeroValues[offset+64+i];
                values[maxEntry] = i;

                // Without a second hero the mark stays 0. Otherwise it is 1 when SecondHero cannot
                // use the weapon, and 2 when SecondHero can but ActHero cannot.
                if (SecondHero >= 0) {
                    if (!Hero.HeroCanUseWeapon(SecondHero, w))
                        values[maxEntry+32] = 1;
                    else if (!Hero.HeroCanUseWeapon(ActHero, w))
                        values[maxEntry+32] = 2;
                }
                entries[maxEntry++] = Texts.getIndexed("TXT_WEAPON_00", w);
            }
        }
        // mark the only weapon when giving to a second hero
        if (maxEntry == 1 && SecondHero >= 0) values[32] = 1;
    }

    /**
     * Returns true only when the selection changes: the slot must differ from the one at
     * offset+39, the table at 44924 must name ActHero for this weapon, and the hero byte at
     * offset+7 must reach the weapon's value at 44972.
     */
    protected boolean onSelect() {
        final int offset = ActHero*384;
        final int w = Hero.HeroGetWeapon(ActHero, values[actEntry]);

        if (values[actEntry] != Hero.HeroValues[offset+39] &&
            Game.Data[44924+w] == ActHero && Hero.HeroValues[offset+7] >= Game.Data[44972+w])
        {
            Hero.HeroSetActWeapon(ActHero, values[actEntry]);
            return true;
        } else return false;
    }

    /**
     * Has three outcomes: a dialog for the slot at offset+39, a dialog when the table at 44924
     * does not name SecondHero, or the actual move.
     */
    private boolean onGive() {
        if (values[actEntry] < 0) return false;

        final int offset = ActHero*384;

        if (values[actEntry] == Hero.HeroValues[offset+39]) {
            // The last remaining weapon cannot be given this way, so the call returns false.
            if (maxEntry == 1) return false;
            midlet.pushState(new MenuHeroInvGiveAct(values[actEntry], 0, Texts.get("TXT_MENU_HERO_INV_GIVE_ACT_WEAPON")));
        }
        else if (SecondHero != (int)Game.Data[44924+Hero.HeroGetWeapon(ActHero, values[actEntry])]) {
            midlet.pushState(new MenuHeroInvGiveUseless(values[actEntry], 0, Texts.get("TXT_MENU_HERO_INV_GIVE_USELESS_WEAPON")));
        }
        // give!
        else {
            Hero.HeroMoveWeapon(ActHero, values[actEntry], SecondHero);

            // Removes the given row by shifting both halves of values and the entries one place
            // left. For example, with 3 rows and actEntry 0, rows 1 and 2 become rows 0 and 1.
            maxEntry--;

            for (; actEntry < maxEntry; actEntry++) {
                entries[actEntry] = entries[actEntry+1];
                values[actEntry] = values[actEntry+1];
                values[actEntry+32] = values[actEntry+32+1];
            }
            actEntry = 0;

            // Leaves the menu when nothing is left to list.
            if (maxEntry == 0) midlet.popState();
        }
        return true;
    }

    protected void onHelp() {
        // show weapon info
        midlet.pushState(MenuHeroInvWeapon.Create(
            Hero.HeroGetWeapon(ActHero, values[actEntry]), values[actEntry], true));
    }

    public void onBack() {
        midlet.popStatePreserveKeys(true);
    }

    public void paintLine(CLScreen scr, int yLine, int i) {
        final int offset = ActHero*384;

        // draw weapon symbol
        final int w = Hero.HeroGetWeapon(ActHero, values[i]);
        // Sprite frames are indexed from zero, one below the weapon id.
        scr.drawSprite(30, yLine, Sprites.GFX_WEAPONS, w-1, 6);

        // no second hero: show selectable state
        if (SecondHero < 0)
        {
            // draw weapon name
            scr.drawText(30+Sprites.GFX_WEAPONS.getWidth(w-1)+Sprites.GFX_MENU.getWidth(0)+20, yLine,
                        entries[i], values[i+32], 6);

            // draw cursor
            int sprite = 16;

            // The cursor frame is 16, plus 2 for the slot at offset+39, plus 1 when onSelect would
            // refuse the weapon; a refused weapon in that slot draws frame 19.
            if (values[i] == Hero.HeroValues[offset+39])
                sprite += 2;

            // status: normal, greyed out
            if (Game.Data[44924+Hero.HeroValues[offset+64+values[i]]] != ActHero ||
                Hero.HeroValues[offset+7] < Game.Data[44972+Hero.HeroValues[offset+64+values[i]]])
            {
                sprite += 1;
            }

            scr.drawSprite(30+Sprites.GFX_WEAPONS.getWidth(w-1)+10, yLine, Sprites.GFX_MENU, sprite, 6);
        }

        // second hero present: colour marks who can use the weapon
        else
        {
            // No cursor is drawn here, so the name sits closer to the icon and takes its colour
            // from the mark.
            scr.drawText(30+Sprites.GFX_WEAPONS.getWidth(w-1)+10, yLine, entries[i], values[i+32], 6);
        }
    }

    protected void paintTitle(CLScreen scr) {
        super.paintTitle(scr);

        // active hero
        scr.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);

        // mirrored second hero if present
        if (SecondHero >= 0)
            scr.drawSpriteScaled(450, 
                                40, -Sprites.GFX_FACES.getWidth(SecondHero), Sprites.GFX_FACES.getHeight(SecondHero),
                                Sprites.GFX_FACES, SecondHero, 10);
    }

    /**
     * Rows are 80 pixels high below an 82-pixel header, shifted by the inherited offset field;
     * with offset 0, y=250 gives 168 and row 2.
     */
    protected void onClickMain(int x, int y) {
        // handle mouse clicking in entry area
        y = y-81-1+offset;

        // check y
        if (y >= 0) {
            int i = y/80;

            // check bounds
            if (i < maxEntry) {
                actEntry = i;
            } else return;

            // With a second hero set, any click on a row tries to give that weapon.
            if (SecondHero >= 0) playSound(onGive());

            // left part of the line selects, the rest shows help
            else if (x < 30+Sprites.GFX_WEAPONS.getWidth(0)+Sprites.GFX_MENU.getWidth(0)+20) playSound(onSelect());
            else {
                // The split point uses frame 0's width for every row.
                playSoundResponse();
                onHelp();
            }
        }
    }
}
