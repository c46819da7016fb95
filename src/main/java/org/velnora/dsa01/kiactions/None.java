/*
 * Fallback action that scores 0 and issues menu action 4 when carried out.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.KIAction;

public class None extends KIAction {
  public int aimTarget(Game game, int party, int code) {
    return 0;
  }

  public void computeAction(Game game, int party, int code) {
    game.menuAction(4, party, -1);
  }

  public int updateDisplay(Game game, int party, int code, InfoArea infoArea) {
    // Sends the party in bits 20 and up together with the code's sign bit and low 20 bits, so the
    // score bits 20 to 30 are dropped; returns -2 rather than a cell.
    game.menuAction(11, (party<<20) | (code&0x800FFFFF), -1);
    return -2;
  }
}
