/*
 * Lets the game choose the next action for the unit at selectedIndex and carry it out.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class UnitKI extends Action {


    @Override
    public void perform(Game g, CLMIDlet m, int selectedIndex, int i) {
        g.kiComputeAction(selectedIndex,g.kiComputeNextUnitAction(selectedIndex));
    }


}
