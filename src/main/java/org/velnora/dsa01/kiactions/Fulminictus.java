/*
 * Aims this action at a unit. It returns code 9 with the target's cell and the top score when
 * computeActionTypeFulminictus lists that cell, or otherwise a move toward it. computeAction
 * passes the cell to menu action 26, and updateDisplay returns the cell without filling any panel.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.HeroSettings;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.KIAction;
import org.velnora.dsa01.Settings;

public class Fulminictus extends KIAction implements Settings, HeroSettings {

  public int aimTarget(Game game, int party, int unit) {
    byte px = game.unitValues[224+party];
    byte py = game.unitValues[448+party];
    game.actions = 0;
    game.computeActionTypeFulminictus(party, null);
    int loc = Game.GetIndexOf(game.unitValues[224+(unit&255)], game.unitValues[448+(unit&255)]);
    for (int i=game.actions-1;i>=0;i--) {
      if (game.actionIndices[i] == loc) {
        // A zero in unitValues[6720+party] blocks the action even when the target is in range.
        return game.unitValues[6720+party] == 0 ? 0 : (0x0009 | (loc<<8) | 0x7FF00000);
      }
    }
    if (game.unitIsMovePossible(party) == 0) {
      return 0;
    }
    loc = game.kiComputeMove(party, loc, Game.Data[44482], -1, false, false);
    if (loc < 0 || loc == Game.GetIndexOf(px, py)) {
      return 0;
    }
    return 0x0001 | (loc<<8);
  }
  
  public void computeAction(Game game, int party, int unit) {
    InfoArea.First = null;
    // The product with 32*32 keeps the party-based number above the added target cell.
    game.menuAction(26, (16800+party)*32*32 + ((unit & 0x000FFF00)>>8), -1);
  }

  public int updateDisplay(Game game, int party, int unit, InfoArea infoArea) {
    return (unit & 0x000FFF00)>>8;
  }

}
