/*
 * Moves a unit to a chosen cell. aimTarget returns 0, so scoring never proposes it. computeAction
 * rebuilds the reachable cells with computeActionTypeMove, traces the route back through
 * actionPrevIndices, writes the step directions into cursorUnitPath and issues menu action 27.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.KIAction;
import org.velnora.dsa01.Settings;

public class Move extends KIAction implements Settings {
  
  public int aimTarget(Game game, int party, int unit) {
    return 0;
  }

  public void computeAction(Game game, int party, int unit) {
    unit = (unit & 0x000FFF00)>>8;
    int from = Game.GetIndexOf(game.unitValues[224+party], game.unitValues[448+party]);
    if (from != unit) {
      game.computeActionTypeMove(from, 33771 + game.unitValues[0+party]*8, game.unitValues[6496+party], game.getUnitParty(party), false);
      for (int i=game.actions-1;i>=0;i--) {
        // Only an entry on the target cell whose actionPoints value is zero counts.
        if (game.actionIndices[i] == unit && game.actionPoints[i] == 0) {
          int len = 0;
          // The count stops where a cell is its own predecessor, which gives the number of steps.
          for (int j=i;j!=game.actionPrevIndices[j];j=game.actionPrevIndices[j]) {
            len++;
          }
          // With the cap, only the last 63 steps of a longer route are written.
          if (len >= 63) {
            len = 63;
          }
          // walk back through the predecessors and store each step's direction
          for (;len>0;len--) {
            int last = game.actionPrevIndices[i];
            int diff = game.actionIndices[i]-game.actionIndices[last];
            // One step right and then one down gives len 2: the +32 step stores 4 at index 1, then
            // the +1 step stores 3 at index 0.
            if (diff == -32) {
              game.cursorUnitPath[len-1] = 2;
            } else if (diff == -1) {
              game.cursorUnitPath[len-1] = 1;
            } else if (diff == 1) {
              game.cursorUnitPath[len-1] = 3;
            } else if (diff == 32) {
              game.cursorUnitPath[len-1] = 4;
            }
            i = last;
          }
          InfoArea.First = null;
          game.menuAction(27, party, unit);
          return;
        }
      }
    }
    // Same cell, or no matching route: the movement value is zeroed and menu action 4 is issued.
    game.unitValues[6496+party] = 0;
    game.menuAction(4, party, -1);
  }

  public int updateDisplay(Game game, int party, int unit, InfoArea infoArea) {
    return -1;
  }

}
