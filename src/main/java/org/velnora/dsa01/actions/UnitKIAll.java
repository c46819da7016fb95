/*
 * Pops states until the game itself is on top, sets Game.KI, then has the game choose and run the
 * unit's next action.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class UnitKIAll extends Action {


    @Override
    public void perform(Game g, CLMIDlet m, int selectedIndex, int i) {
        while (m.getState()!=g) {
            m.popState();
        }
        Game.KI=true;
        g.kiComputeAction(selectedIndex,g.kiComputeNextUnitAction(selectedIndex));
    }


}
