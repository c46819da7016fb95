/*
 * Heals a target unit on behalf of the unit in the low 16 bits of selectedIndex. A negative i
 * lists the heal targets and may show an overlay, and a later call carries on with the chosen
 * target. Without bit 30 it opens the inventory menu so the item can be picked there. With bit 30
 * it uses up the given extra, rolls dice, raises the target's values and plays the floating-number
 * animation.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Overlay;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.menus.MenuHeroInvLE;

public class UnitHeal extends Action {


    // selectedIndex: low 16 bits unit, bit30 use extra, bit16-23 extra index

    @Override
    public void perform(Game g, CLMIDlet m, int selectedIndex, int i) {
        if (i<0) {
            g.computeActionTypeHeal(Game.GetIndexOf((g.unitValues[224+(selectedIndex&0xFFFF)]),(g.unitValues[448+(selectedIndex&0xFFFF)])));
            if (g.actions>1) {
                InfoArea infoArea;
                (infoArea=new InfoArea(g)).fillUnit(selectedIndex&0xFFFF,true,-1,false);
                m.pushState(new Overlay(g,59,selectedIndex,true,-1,infoArea));
                return;
            } else
                i=g.actionIndices[0];
        } else {
            m.popState();
            g.setCursor(Game.GetIndexOf((g.unitValues[224+(selectedIndex&0xFFFF)]),(g.unitValues[448+(selectedIndex&0xFFFF)])),false,true);
        }
        g.battleDef=0;
        g.battleCol=Sprites.GFX_FONT_NUMBERS_RED;
        MainMenu.SecondUnit=g.getUnit(i);
        if ((selectedIndex&(1<<30))==0) {
            MainMenu.ActHero=Game.IsUnitTypeHero(g.unitValues[0+selectedIndex]);
            MainMenu.SecondHero=-1;
            m.pushState(new MenuHeroInvLE(129));
        } else {
            int hero=Game.IsUnitTypeHero(g.unitValues[0+(selectedIndex&0xFFFF)]);
            int extra=Hero.HeroGetExtra(hero,(selectedIndex>>16)&0xFF);
            Hero.HeroRemoveExtra(hero,(selectedIndex>>16)&0xFF);
            int val=Game.Data[45292+extra];
            // Draws one number below 6^8 and reads its base-6 digits as up to eight dice. With
            // base 2, two dice and rnd 13, the dice are 2 and 3, so val becomes 7.
            int rnd=CLResourceManager.Random(6*6*6*6*6*6*6*6);
            int unit=MainMenu.SecondUnit;
            // roll the extra's number of six-sided dice
            for (int j=Game.Data[45324+extra]-1;j>=0;j--) {
                val+=(rnd%6)+1;
                rnd/=6;
            }
            // peasants comes from the roll before any clamping. Both gains are then cut so the
            // current values never pass the caps at offsets 11200 and 5152.
            int peasants=val/10;
            if (g.unitValues[5376+unit]+val>g.unitValues[11200+unit])
                val=g.unitValues[11200+unit]-g.unitValues[5376+unit];
            if (g.unitValues[4928+unit]+peasants>g.unitValues[5152+unit])
                peasants=g.unitValues[5152+unit]-g.unitValues[4928+unit];

            // Packs the negated gain above bit 8 and peasants into bits 4 to 7 for the animation.
            // Only the low four bits of peasants survive the mask.
            g.battleDef=((-val)<<8)|((peasants<<4)&0xF0);

            g.unitValues[5376+unit]+=val;
            g.unitValues[4928+unit]+=(byte)peasants;
            for (int j=2;j>=0;j--) {
                g.unitValues[3584+unit+j*224]+=(byte)peasants;
            }
            unit=selectedIndex&0xFFFF;
            // The healer earns half the gain rounded up, 4 for a gain of 7, except when it treated
            // itself.
            if (MainMenu.SecondUnit!=unit)
                g.addUnitExperience(unit,(val+1)>>1);
            g.unitValues[6720+unit]=0;
            if ((Game.Data[40995+g.unitValues[0+unit]]&2)!=0)
                g.unitValues[6496+unit]=0;
            if (g.battleDef==0) { // Nothing to add
                g.menuAction(28,unit,-1);
            } else {
                g.status=5;
                g.setCursor(g.cursorIndex,false,false);
                g.showCursor=false;
                g.battleAttacker=MainMenu.SecondUnit;
                g.battleNumTime=0;
                g.battleNumCursor=g.cursorIndex;
                g.computeNumberPositions(g.unitValues[224+MainMenu.SecondUnit],g.unitValues[448+MainMenu.SecondUnit],g.getUnitParty(MainMenu.SecondUnit));
                m.pushState(new Animator(g,28,unit,false));
            }
        }
    }


}
