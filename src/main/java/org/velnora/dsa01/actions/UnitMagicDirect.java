/*
 * Opens the spell overlay for a unit directly. It previews the unit, fills the spell action list
 * and pushes overlay 17, which can act only while fewer than 32 actions are listed. The overlay
 * also gets the position of the unit stored at offset 10304, or -1 when that index is 224 or more
 * or its offset-0 value is not positive.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

public class UnitMagicDirect extends Action {


    @Override
    public void perform(Game g, CLMIDlet m, int selectedIndex, int i) {
        boolean canact;
        InfoArea infoArea;
        (infoArea=new InfoArea(g)).fillUnit(selectedIndex,true,-1,false);
        g.unitCanAnyMagic(selectedIndex);
        canact=(g.actions<32);
        int unit=g.unitValues[10304+selectedIndex]&0xFF;
        m.pushState(new Overlay(g,17,selectedIndex,canact,(unit<224 && g.unitValues[0+unit]>0)?Game.GetIndexOf((g.unitValues[224+unit]),(g.unitValues[448+unit])):-1,infoArea));
    }


}
