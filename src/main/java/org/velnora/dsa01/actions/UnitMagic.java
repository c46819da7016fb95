/*
 * Drives spell casting for a unit: selectedIndex holds the unit plus 224 times a spell number, and
 * i names the target. Spell 0 finds which spell the chosen target entry stands for, derives an
 * action type from the unit's values, and calls menuAction with the spell part set to 68 plus the
 * entry's previous index. Spells 68, 69 and 70 build a CLMenu of strength levels with cost
 * previews; any other spell goes to action 26. Payloads pack the value times 1024 plus i, which
 * keeps i separable only while it is below 1024.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLMenu;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Texts;

public class UnitMagic extends Action {


    // selectedIndex: unit index + 224 * spell

    @Override
    public void perform(Game g, CLMIDlet m, int selectedIndex, int i) {
        int unitIndex=selectedIndex%224;
        // Target unit for the previews, resolved from i before the spell branches.
        int unit=g.getUnit(i);
        int spell=selectedIndex/224;
        if (spell==0) {
            // Fills g.actions and the action lists with the unit's castable spells, so the entry
            // matching target i can be found.
            g.unitCanAnyMagic(unitIndex);
            for (int j=g.actions-1;j>=0;j--) {
                if (i==g.actionIndices[j]) {
                    int typ=26;
                    switch (g.actionPrevIndices[j]) {
                        case 0:
                        case 1:
                        case 3:
                            // Cases 0, 1 and 3 give type 20 plus the value at offset 9408, capped
                            // at 22; other cases keep 26.
                            typ=20+(g.unitValues[9408+unitIndex]);
                            if (typ>22)
                                typ=22;
                            break;
                        case 2:
                            typ=22+(g.unitValues[9408+unitIndex]);
                            if (typ>24)
                                typ=24;
                            // Lowers the type while (typ-19) squared exceeds the unit's astral
                            // points. With astral 10, type 24 needs 25 and 23 needs 16, so the
                            // type stops at 22.
                            while ((typ-20+1)*(typ-20+1)>g.unitValues[3136+unitIndex]) {
                                typ--;
                            }
                            break;
                    }
                    // Spell is 0 here, so selectedIndex is just the unit and the new spell part
                    // becomes 68 plus the previous index.
                    g.menuAction(typ,(selectedIndex+224*(g.actionPrevIndices[j]+68))*1024+i,-1);
                    return;
                }
            }
            // If target i is not among the listed actions, nothing happens.
            return;
        }
        if (spell==68) {
            // Every level menu carries the same packed payload, selectedIndex times 1024 plus i,
            // together with the unit index.
            CLMenu menu=new CLMenu(g,selectedIndex*32*32+i,unitIndex);
            int astral=g.unitValues[3136+unitIndex];
            int zfp=g.unitValues[9408+unitIndex];
            int hero=Game.IsUnitTypeHero(g.unitValues[0+unitIndex]);
            // For a hero, the level bound comes from the hero's own values instead of offset 9408;
            // a value of 9 gives 2.
            if (hero>=0)
                zfp=Hero.HeroValues[hero*384+22+0]/3-1;
            InfoArea infoArea;
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,astral>3?3:astral,18,0);
            infoArea.fillEnemy(unit,false,false,false,-1,false);
            menu.add(783,Texts.get("TXT_ACTION_IGNIFAXIUS_LOW"),20,infoArea);
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,astral>6?6:astral,36,0);
            if (zfp>=1) {
                infoArea.fillEnemy(unit,false,false,false,-1,false);
                menu.add(1551,Texts.get("TXT_ACTION_IGNIFAXIUS_MIDDLE"),21,infoArea);
            } else {
                infoArea.reset(3);
                infoArea.appendInt(3,6);
                infoArea.appendObject(3,Texts.get("TXT_INFOAREA_MAGIC_LOW_ZFP"));
                menu.add(1679,Texts.get("TXT_ACTION_IGNIFAXIUS_MIDDLE"),-1,infoArea);
            }
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,astral>9?9:astral,54,0);
            if (zfp>=2) {
                infoArea.fillEnemy(unit,false,false,false,-1,false);
                menu.add(2319,Texts.get("TXT_ACTION_IGNIFAXIUS_HIGH"),22,infoArea);
            } else {
                infoArea.reset(3);
                infoArea.appendInt(3,9);
                infoArea.appendObject(3,Texts.get("TXT_INFOAREA_MAGIC_LOW_ZFP"));
                menu.add(2447,Texts.get("TXT_ACTION_IGNIFAXIUS_HIGH"),-1,infoArea);
            }
            (infoArea=new InfoArea(g)).fillUnit(unitIndex,true,-1,false);
            // Each level menu ends with a close entry using code 11 and id 55.
            menu.add(11,Texts.get("TXT_ACTION_CLOSE"),55,infoArea);

            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,1,54,0);
            infoArea.fillEnemy(unit,false,false,false,-1,false);
            menu.setInfoArea(infoArea);
            m.pushState(menu);
        } else if (spell==69) {
            StringBuffer sb=new StringBuffer();
            CLMenu menu=new CLMenu(g,selectedIndex*32*32+i,unitIndex);
            InfoArea infoArea;
            int astral=g.unitValues[3136+unitIndex];
            // Life points the target lacks, taken from offsets 11200 and 5376. Each level heals
            // the smallest of its step, this gap and the caster's astral points.
            int lpmissing=g.unitValues[11200+unit]-g.unitValues[5376+unit];
            int lpheal=10;
            if (lpheal>lpmissing) lpheal=lpmissing;
            if (lpheal>astral) lpheal=astral;
            int aktion;
            // A level that cannot close the gap is labelled with its amount and packs it as
            // 0x11|lpheal<<8; one that can becomes the complete variant, code 18. With 25 missing
            // and 40 astral, the levels heal 10 and 20 partly and then 25 completely.
            if (lpmissing>10 || lpmissing>astral) {
                Texts.append(sb.append(lpheal),"TXT_ACTION_BALSAM");
                aktion=0x11|lpheal<<8;
            } else {
                Texts.append(sb,"TXT_ACTION_BALSAM_COMPLETE");
                aktion=18;
            }
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,lpheal,lpheal,1);
            infoArea.fillEnemy(unit,false,false,false,-1,false);
            menu.add(aktion,sb.toString(),20,infoArea);

            // Clears the buffer so the next label starts empty.
            sb.setLength(0);
            // The second and third levels appear only when both the gap and the astral points
            // exceed the previous step.
            if (lpmissing>10 && astral>10) {
                lpheal=20;
                if (lpheal>lpmissing) lpheal=lpmissing;
                if (lpheal>astral) lpheal=astral;
                if (lpmissing>20 || lpmissing>astral) {
                    Texts.append(sb.append(lpheal),"TXT_ACTION_BALSAM");
                    aktion=0x11|lpheal<<8;
                } else {
                    Texts.append(sb,"TXT_ACTION_BALSAM_COMPLETE");
                    aktion=18;
                }
                (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,lpheal,lpheal,1);
                infoArea.fillEnemy(unit,false,false,false,-1,false);
                menu.add(aktion,sb.toString(),21,infoArea);

                sb.setLength(0);
                if (lpmissing>20 && astral>20) {
                    lpheal=30;
                    if (lpheal>lpmissing) lpheal=lpmissing;
                    if (lpheal>astral) lpheal=astral;
                    if (lpmissing>30 || lpmissing>astral) {
                        Texts.append(sb.append(lpheal),"TXT_ACTION_BALSAM");
                        aktion=0x11|lpheal<<8;
                    } else {
                        Texts.append(sb,"TXT_ACTION_BALSAM_COMPLETE");
                        aktion=18;
                    }
                    (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,lpheal,lpheal,1);
                    infoArea.fillEnemy(unit,false,false,false,-1,false);
                    menu.add(aktion,sb.toString(),22,infoArea);

                    sb.setLength(0);
                }
            }
            (infoArea=new InfoArea(g)).fillUnit(unitIndex,true,-1,false);
            menu.add(11,Texts.get("TXT_ACTION_CLOSE"),55,infoArea);

            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,1,30,1);
            infoArea.fillEnemy(unit,false,false,false,-1,false);
            menu.setInfoArea(infoArea);

            m.pushState(menu);
        } else if (spell==70) {
            CLMenu menu=new CLMenu(g,selectedIndex*32*32+i,unitIndex);
            InfoArea infoArea;
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,1,1,2);
            infoArea.fillEnemy(unit,false,false,false,-1,false);
            menu.add(275,Texts.get("TXT_ACTION_ARMATRUTZ_1"),20,infoArea);
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,4,4,2);
            infoArea.fillEnemy(unit,false,false,false,-1,false);
            menu.add(0x13|((g.unitValues[3136+unitIndex]>=4)?512:640),Texts.get("TXT_ACTION_ARMATRUTZ_2"),(g.unitValues[3136+unitIndex]>=4)?21:-1,infoArea);
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,9,9,2);
            infoArea.fillEnemy(unit,false,false,false,-1,false);
            menu.add(0x13|((g.unitValues[3136+unitIndex]>=9)?768:896),Texts.get("TXT_ACTION_ARMATRUTZ_3"),(g.unitValues[3136+unitIndex]>=9)?22:-1,infoArea);
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,16,16,2);
            // Levels 4 and 5 also need the value at offset 9408 to reach 1 or 2. Otherwise they
            // become a disabled entry with a note, as in the spell 68 menu.
            if (g.unitValues[9408+unitIndex]>=1) {
                infoArea.fillEnemy(unit,false,false,false,-1,false);
                menu.add(0x13|((g.unitValues[3136+unitIndex]>=16)?1024:1152),Texts.get("TXT_ACTION_ARMATRUTZ_4"),(g.unitValues[3136+unitIndex]>=16)?23:-1,infoArea);
            } else {
                infoArea.reset(3);
                infoArea.appendInt(3,6);
                infoArea.appendObject(3,Texts.get("TXT_INFOAREA_MAGIC_LOW_ZFP"));
                menu.add(1171,Texts.get("TXT_ACTION_ARMATRUTZ_4"),-1,infoArea);
            }
            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,25,25,2);
            if (g.unitValues[9408+unitIndex]>=2) {
                infoArea.fillEnemy(unit,false,false,false,-1,false);
                menu.add(0x13|((g.unitValues[3136+unitIndex]>=25)?1280:1408),Texts.get("TXT_ACTION_ARMATRUTZ_5"),(g.unitValues[3136+unitIndex]>=25)?24:-1,infoArea);
            } else {
                infoArea.reset(3);
                infoArea.appendInt(3,9);
                infoArea.appendObject(3,Texts.get("TXT_INFOAREA_MAGIC_LOW_ZFP"));
                menu.add(1427,Texts.get("TXT_ACTION_ARMATRUTZ_5"),-1,infoArea);
            }
            (infoArea=new InfoArea(g)).fillUnit(unitIndex,true,-1,false);
            menu.add(11,Texts.get("TXT_ACTION_CLOSE"),55,infoArea);

            (infoArea=new InfoArea(g)).fillUnitAstral(unitIndex,1,25,2);
            infoArea.fillEnemy(unit,false,false,false,-1,false);
            menu.setInfoArea(infoArea);

            m.pushState(menu);
        } else {
            // Spells without a level menu go straight to action 26 with the same packed payload.
            g.menuAction(26,selectedIndex*32*32+i,-1);
        }
    }


}
