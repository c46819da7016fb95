/*
 * Aims this action at a unit. aimTarget rebuilds the cells listed by
 * computeActionTypeBlitzDichFind, and when the target's cell is among them it returns code 8 with
 * that cell and the top score 0x7FF00000; otherwise it returns a move toward the target.
 * computeAction hands the cell to menu action 26.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.HeroSettings;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.KIAction;
import org.velnora.dsa01.Settings;

public class BlitzDichFind extends KIAction implements Settings, HeroSettings {

  public int aimTarget(Game game, int party, int unit) {
    byte px = game.unitValues[224+party];
    byte py = game.unitValues[448+party];
    // Clears the shared action list so that only the cells computed now are searched.
    game.actions = 0;
    game.computeActionTypeBlitzDichFind(party, null);
    int loc = Game.GetIndexOf(game.unitValues[224+(unit&255)], game.unitValues[448+(unit&255)]);
    for (int i=game.actions-1;i>=0;i--) {
      if (game.actionIndices[i] == loc) {
        // A zero in unitValues[6720+party] blocks the action even when the target is in range.
        return game.unitValues[6720+party] == 0 ? 0 : (0x0008 | (loc<<8) | 0x7FF00000);
      }
    }
    if (game.unitIsMovePossible(party) == 0) {
      return 0;
    }
    loc = game.kiComputeMove(party, loc, Game.Data[44479], -1, false, false);
    if (loc < 0 || loc == Game.GetIndexOf(px, py)) {
      return 0;
    }
    return 0x0001 | (loc<<8);
  }

  public void computeAction(Game game, int party, int unit) {
    InfoArea.First = null;
    // Multiplying by 32*32 places the party-based number above the target cell, which is added
    // into the low part of the argument.
    game.menuAction(26, (16128+party)*32*32 + ((unit & 0x000FFF00)>>8), -1);
  }

  public int updateDisplay(Game game, int party, int unit, InfoArea infoArea) {
    unit = (unit & 0x000FFF00)>>8;
    infoArea.fillEnemy(game.getUnit(unit), true, true, true, -1, false);
    infoArea.hide(255);
    return unit;
  }

}
