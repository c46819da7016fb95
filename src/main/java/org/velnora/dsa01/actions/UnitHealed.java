/*
 * Finishes a heal whose result is already in battleDef and MainMenu.SecondUnit. With no change it
 * goes straight to menu action 28. Otherwise it hides the cursor, places the floating numbers over
 * the healed unit and runs an Animator for action 28.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

public class UnitHealed extends Action {


    @Override
    public void perform(Game g, CLMIDlet m, int selectedIndex, int i) {
        if (g.battleDef==0) { // Nothing to add
            g.menuAction(28,selectedIndex,-1);
        } else {
            g.status=5;
            g.setCursor(g.cursorIndex,false,false);
            g.showCursor=false;
            g.battleAttacker=MainMenu.SecondUnit;
            g.battleNumTime=0;
            g.battleNumCursor=g.cursorIndex;
            g.computeNumberPositions(g.unitValues[224+MainMenu.SecondUnit],g.unitValues[448+MainMenu.SecondUnit],g.getUnitParty(MainMenu.SecondUnit));
            m.pushState(new Animator(g,28,selectedIndex,false));
        }
    }


}
