/*
 * Decides whether a unit attacks an enemy, moves toward it or does nothing. aimTarget packs its
 * decision into one int: an action code in the low byte (2 attack, 1 move, 0 nothing), an enemy or
 * cell in bits 8 to 19, and a score from bit 20 up. computeAction and updateDisplay read bits 8 to
 * 19 as the enemy index, so they fit the attack result.
 */
package org.velnora.dsa01.kiactions;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.KIAction;
import org.velnora.dsa01.Settings;

public class Attack extends KIAction implements Settings {
  
  public int aimTarget(Game game, int party, int unit) {
    int en = unit & 255;
    int type = game.unitValues[0+party];
    byte px = game.unitValues[224+party];
    byte py = game.unitValues[448+party];
    // The chosen enemy is stored before any check, so it is kept even when 0 is returned.
    game.unitValues[13216+party] = (byte)en;
    if (game.unitIsAttackPossible(party) != 0) {
      // The score comes from bits 21 and up of the input, capped at 1023; adding 1024 gives at
      // most 2047, which shifted by 20 is 0x7FF00000.
      int ap = unit>>21;
      if (ap > 1023) {
        ap = 1023;
      }
      if (Game.Data[38931+type] > 1) {
        ap += 1024;
      }
      if (game.unitCanAttackDest(party, en)) {
        return (0x0002 | (en<<8) | (ap<<20));
      }
      if (game.unitIsMovePossible(party) == 0) {
        return 0;
      }
      // Not in reach, so ask kiComputeMove for a cell toward the enemy's cell; a negative result
      // ends with no action.
      unit = game.kiComputeMove(party, Game.GetIndexOf(game.unitValues[224+en], game.unitValues[448+en]), Game.Data[38931+type], -1, false, false);
      if (unit < 0) {
        return 0;
      }
      // Already standing on the chosen cell: no action code, but the score is kept.
      if (unit == Game.GetIndexOf(px, py)) {
        return ap<<20;
      }
      return 0x0001 | (unit<<8) | (ap<<20);
    }
    if (game.unitIsMovePossible(party) == 0) {
      return 0;
    }
    // With no attack possible, the unit moves only when not already in reach, and the move carries
    // no score.
    if (game.unitCanAttackDest(party, en)) {
      return 0;
    }
    unit = game.kiComputeMove(party, Game.GetIndexOf(game.unitValues[224+en], game.unitValues[448+en]), Game.Data[38931+type], -1, false, false);
    if (unit < 0 || unit == Game.GetIndexOf(px, py)) {
      return 0;
    }
    return 0x0001 | (unit<<8);
  }

  public void computeAction(Game game, int party, int unit) {
    int en = (unit & 0x000FFF00)>>8;
    InfoArea.First = null;
    game.menuAction(29, party, Game.GetIndexOf(game.unitValues[224+en], game.unitValues[448+en]));
  }

  public int updateDisplay(Game game, int party, int unit, InfoArea infoArea) {
    int en = (unit & 0x000FFF00)>>8;
    infoArea.fillEnemy(en, true, false, true, -1, false);
    infoArea.fillAttacker(party, en);
    infoArea.fillDefender(party, en);
    return Game.GetIndexOf(game.unitValues[224+en], game.unitValues[448+en]);
  }

}
