/*
 * Scoring never proposes it. computeAction reads a type from the code's low byte and a cell from
 * bits 8 to 19, and updateDisplay returns that cell.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.KIAction;
import org.velnora.dsa01.Settings;

public class Produce extends KIAction implements Settings {
  
  public int aimTarget(Game game, int party, int unit) {
    return 0;
  }

  public void computeAction(Game game, int party, int unit) {
    // A low byte of 130 gives type 2 and the argument party+448; a low byte under 128 gives a
    // negative type, which turns KI off and runs kiComputeAll when KI_ALL is set.
    int type = (unit & 255)-128;
    if (type < 0) {
      game.KI = false;
      if (game.KI_ALL) {
        game.kiComputeAll();
      }
    } else {
      InfoArea.First = null;
      game.menuAction(52, party+224*type, (unit & 0x000FFF00)>>8);
    }
  }

  public int updateDisplay(Game game, int party, int code, InfoArea infoArea) {
    return (code & 0x000FFF00)>>8;
  }

}
