/*
 * Needs no target. aimTarget offers code 5 with the top score unless unitValues[6720+party] is
 * zero, and computeAction issues menu action 26 with the party-based number times 32*32 and no
 * cell added.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.KIAction;

public class OgerRuf extends KIAction {
  
  public int aimTarget(Game game, int party, int unit) {
    return game.unitValues[6720+party] == 0 ? 0 : (0x0005 | 0x7FF00000);
  }

  public void computeAction(Game game, int party, int unit) {
    InfoArea.First = null;
    game.menuAction(26, (17920+party)*32*32, -1);
  }

  public int updateDisplay(Game game, int party, int unit, InfoArea infoArea) {
    return -1;
  }

}
