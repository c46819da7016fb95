/*
 * Settles a finished repair. It finds the unit being repaired at posIndex and rolls six dice to
 * set its new value at offset 5376, kept at least one above the old value and at most the cap at
 * 11200. It then copies back four stored values and spends one point of the repairer's counter at
 * 10528. Finally it unwinds the state stack to the game and pushes an Animator that shows the gain
 * in red numbers.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Sprites;

public class UnitRepaired extends Action {

	public void perform(Game game, CLMIDlet midlet, int unit, int posIndex) {
		int repairedIdx = game.getUnitToRepair(posIndex, game.getUnitParty(unit));
	    int unittype = game.unitValues[0 + repairedIdx];
	    // six dice packed into one random number (6^6)
	    int dicehits = CLResourceManager.Random(46656);
	    // The start is 6 − 2 × (value at 5600) + current value. For example, 5600 = 2 and current
	    // 10 give 6 − 4 + 10 = 12, and the dice then add 0 to 30.
	    int topPoints = 6-(game.unitValues[5600 + repairedIdx] << 1)+game.unitValues[5376 + repairedIdx];
	    // Each pass takes one base-6 digit, 0..5, off the packed roll.
	    for (int i=5; i>=0; i--) {
	        topPoints+=dicehits%6;
	        dicehits/=6;
	    }
	    // The cap check runs second, so it wins whenever the cap is below current + 1.
	    if (topPoints<game.unitValues[5376 + repairedIdx]+1)
	        topPoints=game.unitValues[5376 + repairedIdx]+1;
	    if (topPoints>game.unitValues[11200 + repairedIdx])
	        topPoints=game.unitValues[11200 + repairedIdx];
	    // The change is stored as (old − new) << 8 and is negative for a gain: 10 → 14 gives −4 <<
	    // 8 = −1024.
	    game.battleDef=(game.unitValues[5376 + repairedIdx]-topPoints)<<8;
	    game.battleCol=Sprites.GFX_FONT_NUMBERS_RED;
	    game.unitValues[5376 + repairedIdx]=(byte)topPoints;
	    game.unitValues[4928 + repairedIdx]=
	        (byte)(game.unitValues[5152 + repairedIdx]);
	    // Restores three fields, 224 apart, from the slots 672 further on.
	    for (int i=0, ofs=3584 + repairedIdx; i<3; i++, ofs+=224)
	        game.unitValues[ofs]=
	            game.unitValues[ofs+672];
	    game.unitValues[10528+unit]--;
	    // If the repairer's type has flag 0x80 in Data, two of its values are cleared.
	    if ((Game.Data[40995+game.unitValues[0+unit]]&0x80)!=0) {
	        game.unitValues[6496 + unit]=0;
	        game.unitValues[6720 + unit]=0;
	    }
	    // Pops back to the game so the Animator sits directly above it.
	    while (midlet.getState()!=game)
	        midlet.popState();
	    game.playSoundRepair(posIndex);
	    game.status=5;
	    game.setCursor(Game.GetIndexOf(game.unitValues[224 + unit],game.unitValues[448 + unit]), false, true);
	    game.showCursor=false;
	    game.battleAttacker=repairedIdx;
	    game.battleNumTime=0;
	    game.battleNumCursor=game.cursorIndex;
	    game.computeNumberPositions(game.unitValues[224 + repairedIdx],game.unitValues[448 + repairedIdx],game.getUnitParty(repairedIdx));
	    midlet.pushState(new Animator(game, 28, unit, false));
	}
}
