/*
 * Targets a unit for menu action 51. aimTarget returns 0, so scoring never proposes it. Bits 8 to
 * 19 hold the unit index, and computeAction and updateDisplay turn it into the unit's cell from
 * the x and y entries at offsets 224 and 448.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.KIAction;

public class Repair extends KIAction {

  public int aimTarget(Game game, int party, int unit) {
    return 0;
  }

  public void computeAction(Game game, int party, int unit) {
    unit = (unit & 0x000FFF00)>>8;
    InfoArea.First = null;
    game.menuAction(51, party, Game.GetIndexOf(game.unitValues[224+unit], game.unitValues[448+unit]));
  }

  public int updateDisplay(Game game, int party, int unit, InfoArea infoArea) {
    unit = (unit & 0x000FFF00)>>8;
    // Fills the panel for the target unit, calls hide(255) and returns the unit's cell.
    infoArea.fillEnemy(unit, true, false, true, -1, false);
    int loc = Game.GetIndexOf(game.unitValues[224+unit], game.unitValues[448+unit]);
    infoArea.hide(255);
    return loc;
  }

}
