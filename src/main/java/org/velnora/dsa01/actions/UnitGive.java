/*
 * Starts a give action for the unit at selectedIndex. A call with negative i collects the possible
 * receivers, and a later call with the chosen i closes that choice. Both paths store the giving
 * and receiving heroes in MainMenu and open MenuHeroExtrasMenu.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Overlay;
import org.velnora.dsa01.menus.MenuHeroExtrasMenu;

public class UnitGive extends Action {


    @Override
    public void perform(Game g, CLMIDlet m, int selectedIndex, int i) {
        // With more than one receiver, the overlay takes over and this call returns; otherwise the
        // first listed receiver is used at once.
        if (i<0) {
            g.unitChangeTexts=0xF000;
            g.unitChangeText=null;
            InfoArea.First=null;
            g.computeActionTypeGive(Game.GetIndexOf((g.unitValues[224+selectedIndex]),(g.unitValues[448+selectedIndex])),Game.IsUnitTypeHero(g.unitValues[0+selectedIndex]));
            if (g.actions>1) {
                InfoArea infoArea;
                (infoArea=new InfoArea(g)).fillUnit(selectedIndex,true,-1,false);
                m.pushState(new Overlay(g,58,selectedIndex,true,-1,infoArea));
                return;
            } else
                i=g.actionIndices[0];
        } else {
            // Closes the overlay pushed by the first call and puts the cursor back on the giver.
            m.popState();
            g.setCursor(Game.GetIndexOf((g.unitValues[224+selectedIndex]),(g.unitValues[448+selectedIndex])),false,true);
        }
        MainMenu.ActHero=Game.IsUnitTypeHero(g.unitValues[0+selectedIndex]);
        MainMenu.SecondHero=Game.IsUnitTypeHero(g.unitValues[0+g.getUnit(i)]);
        MainMenu.SecondUnit=-1;
        m.pushState(new MenuHeroExtrasMenu());
    }


}
