/*
 * Opens the hero info menu for the unit's hero, after clearing the stored unit-change text state
 * and InfoArea.First.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.menus.MenuHeroInfoMenu;

public class UnitHero extends Action {


    @Override
    public void perform(Game g, CLMIDlet m, int selectedIndex, int i) {
        MainMenu.ActHero=Game.IsUnitTypeHero(g.unitValues[0+selectedIndex]);
        g.unitChangeTexts=0xF000;
        g.unitChangeText=null;
        InfoArea.First=null;
        m.pushState(new MenuHeroInfoMenu());
    }


}
