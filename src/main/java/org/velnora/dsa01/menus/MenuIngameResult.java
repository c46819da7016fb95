package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

/**
 * Here, we present the rewards after success and hand out AP to the heroes
 * that took part in the mission.
 */

class MenuIngameResult extends WaitUpDownOkBack {
    public MenuIngameResult() {
        super(141);
    }

    /**
     * The rows are the text in row 0, one row per mission hero, then the exit row. values[k] holds
     * the hero of row k+1, and options[row] its AP text.
     */
    protected void worker() {
        entries = new String[6];
        values = new int[6];
        options = new String[6];

        options[0] = "";
        entries[0] = Texts.get("TXT_MENU_INGAME_RESULT_TEXT");
        maxEntry = 1;

        // add experience of all units
        int nBonuses = 0;

        for (int i = 223; i >= 0; i--)
        {
            final byte nUnitTyp = game.unitValues[0+i];

            // does unit count?
            if (Game.Data[33513+nUnitTyp] == 1) {
                // just add experience of all units together
                game.missionAllExperience += game.getUnitExperience(i);

                // bonus for non-hero units with hit points
                if (Game.Data[33255+nUnitTyp] == 0 &&
                    Game.IsUnitTypeHero(nUnitTyp) < 0 &&
                    game.unitValues[11200+i] > 0) {
                    // The bonus is v*factor/divisor + v. For v=10, factor 5 and divisor 20 this
                    // gives 2+10=12. The divisor check above avoids a division by zero.
                    nBonuses += ((int)game.unitValues[5376+i]*(int)Game.Data[40737+nUnitTyp])/game.unitValues[11200+i]+game.unitValues[5376+i];
                }
            }
        }

        // heroes that took part in the mission
        if ((game.missionHeros >> 0 & 0x01) != 0)
        {
            entries[maxEntry] = Hero.HeroGetName(0);
            // maxEntry++ - 1 stores the first hero at values[0], one behind its row. The order 0,
            // 3, 1, 2 matches the hero list.
            values[maxEntry++ - 1] = 0;
        }
        if ((game.missionHeros >> 3 & 0x01) != 0)
        {
            entries[maxEntry] = Hero.HeroGetName(3);
            values[maxEntry++ - 1] = 3;
        }
        if ((game.missionHeros >> 1 & 0x01) != 0)
        {
            entries[maxEntry] = Hero.HeroGetName(1);
            values[maxEntry++ - 1] = 1;
        }
        if ((game.missionHeros >> 2 & 0x01) != 0)
        {
            entries[maxEntry] = Hero.HeroGetName(2);
            values[maxEntry++ - 1] = 2;
        }

        // spread apBoni here, just add and truncate!
        int apPool = game.missionExperience+
                    ((game.missionAllExperience+2)>>2)+nBonuses;

        // A quarter of all experience is rounded, so 10 becomes 3. The pool is then scaled by the
        // difficulty factor in tenths.
        apPool = (apPool*(int)Game.Data[27+game.minDifficulty[0]])/10;

        // run through hero list backwards
        for (int i = maxEntry-2; i >= 0; i--)
        {
            // Adding i spreads the remainder, so a pool of 10 over 3 heroes gives 4, 3 and 3 with
            // nothing lost. With no hero the loop does not run, so there is no division by zero.
            final int apBoni = (apPool+i)/(maxEntry-1);

            // give hero a share of the experience pool
            Hero.HeroAddAP(values[i], apBoni);

            options[i+1] = "+"+apBoni+Texts.get("TXT_MENU_INGAME_RESULT_AP");
        }

        // add exit
        initMenu(null, false);
        // The exit row has no AP text.
        options[maxEntry] = "";
        entries[maxEntry++] = Texts.get("TXT_MENU_INGAME_RESULT_RIGHT");

        title = game.missionStrings[0];
    }

    protected boolean onSelect() {
        // check if x-th entry pressed and leave state
        if (actEntry == maxEntry-1) {
            midlet.pushState(new MenuSaveResult());

            return true;
        }

        // user may choose to change the heros between two levels
        else if (actEntry > 0)
        {
            // Hero rows are one ahead of values, see the worker.
            ActHero = values[actEntry-1];
            midlet.pushState(new MenuHeroInfoMenu2(119));
            return true;
        }

        return false;
    }

    /**
     * Back is ignored, so only the exit row leaves the results.
     */
    public void onBack() {}

    protected void paintLine(CLScreen scr, int yLine, int i) {
        // add values[] to selection
        if (i != 0 && i != maxEntry -1) {
            scr.drawSprite(30, yLine, Sprites.GFX_FACES, values[i-1], 6);
            scr.drawText(30+Sprites.GFX_FACES.getWidth(values[i-1])+10, yLine, entries[i], 0, 6);
            scr.drawText(450, yLine, options[i], 0, 10);
        } else scr.drawText(240, yLine, entries[i], 0, 3);
    }

}
