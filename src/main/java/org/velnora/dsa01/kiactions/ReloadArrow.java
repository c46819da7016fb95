/*
 * Acts like None, except that updateDisplay returns -1 and issues no menu action 11.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;

public class ReloadArrow extends None {
  public int updateDisplay(Game game, int party, int code, InfoArea infoArea) {
    return -1;
  }
}
