package org.velnora.dsa01;

/**
 * Spell resolution for battle units. Each compute method returns true only when the cast succeeds.
 * A failed cast still costs the caster half of the points at 3136 and returns false. Results for
 * display go into the battle fields instead of being returned.
 */
public class Game extends CLState {

  public static byte[]  Data;

  /**
   * Per-unit table laid out as 64 slices of 224 bytes (14 * 1024 = 64 * 224). A unit's value in
   * slice k sits at k * 224 + unit, so unit indices must stay in 0..223. Values are bytes,
   * -128..127.
   */
  public byte[]         unitValues             = new byte[14 * 1024];

  private int           battleMagicValue;

  public boolean        battleParade;

  public int            battleLEAnim;

  public int            battleDef;

  public int            battleProjectile;

  public int            battleProjectileAnim;

  public int            battleProjectileSX;
  public int            battleProjectileSY;
  public int            battleProjectileDX;
  public int            battleProjectileDY;

  public int            battleDefender;

  private int           battleTransversalis;

  public int            battleNumTime;

  /**
   * Damage spell. The caster pays the rolled power, and the target may parry part of it. The
   * target's 5600 and 2688 then weaken it further.
   */
  public boolean computeIgnifaxius(int sourceUnit, int targetUnit, int targetOffset) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    // Tile to pixel gives the centre of a 64-pixel tile, e.g. tile 3 gives 3 * 64 + 32 = 224.
    battleProjectileSX = unitValues[224 + sourceUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + sourceUnit] * 64 + 32;
    battleProjectileDX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileDY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectile = Game.Data[44501];

    // Zufallsmodifikator
    int randomNumber = CLResourceManager.Random(6 * 6 * 6 * 6 * 6 * 6 * 6 * 6 * 6);
    int ignifaxiusPower = 0;
    // Each base-6 digit of the random number gives one 1..6 roll, three rolls per targetOffset. If
    // Random stays below its argument, the nine digits cover targetOffset up to 3. Past that the
    // digits are zero and each further roll adds only 1.
    for (int i = targetOffset * 3; i > 0; i--) {
      ignifaxiusPower += randomNumber % 6 + 1;
      randomNumber /= 6;
    }

    // Probe ablegen
    int skillValue = computeMagic(896, 1120, 1344, 0, false, sourceUnit, -1, 0);
    // Failure halves the power and never takes more than the caster has, so 3136 cannot go below
    // zero.
    if (skillValue < 0) {
      ignifaxiusPower = ignifaxiusPower >> 1;
      if (ignifaxiusPower > unitValues[3136 + sourceUnit]) {
        ignifaxiusPower = unitValues[3136 + sourceUnit];
      }
      unitValues[3136 + sourceUnit] -= ignifaxiusPower;
      info.fillUnitAE(sourceUnit, ignifaxiusPower, true, 0);
    } else {
      // On success, a power the caster cannot afford is cut to what is left, which empties 3136.
      if (unitValues[3136 + sourceUnit] >= ignifaxiusPower) {
        unitValues[3136 + sourceUnit] -= ignifaxiusPower;
      } else {
        ignifaxiusPower = unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, ignifaxiusPower, false, 0);
      // A parry needs a positive value at 4928 and a use left at 6944. Example: 4928 = 15 and a
      // d20 of 4 give 15 - 9 = 6, so power drops by 12 and one use is spent.
      if (unitValues[4928 + targetUnit] > 0 && unitValues[6944 + targetUnit] > 0) {
        randomNumber = CLResourceManager.Random(20) + 1;
        skillValue = unitValues[4928 + targetUnit] - (randomNumber + 5);
        if (skillValue > 0) {
          ignifaxiusPower = ignifaxiusPower - skillValue * 2;
          battleParade = true;
          unitValues[6944 + targetUnit]--;
        }
      }
      // Power may be zero or negative after the parry. The target then takes nothing, but the cast
      // still counts.
      if (ignifaxiusPower > 0) {
        // 5600 first loses a tenth of the power, floored at 0, and what remains is subtracted from
        // the power. Example: power 25 with 5600 = 5 leaves 5600 at 3 and power at 22.
        unitValues[5600 + targetUnit] -= ignifaxiusPower / 10;
        if (unitValues[5600 + targetUnit] < 0) {
          unitValues[5600 + targetUnit] = 0;
        }
        ignifaxiusPower -= unitValues[5600 + targetUnit];
        if (ignifaxiusPower > 0) {
          // Packs 0x05DC in the top half, the target's 5376 before the hit in bits 8..15, and the
          // unit index in the low byte. The index fits because units stay below 224.
          battleLEAnim = 0x05DC0000 | unitValues[5376 + targetUnit] << 8 | targetUnit;
          byte protection = unitValues[2688 + targetUnit];
          skillValue = 0;
          // Power above 2688 lowers 4928 and the three slices from 3584 by twice power /
          // protection. It uses 2 when protection is 0 or less, which avoids dividing by zero.
          // Example: power 22 and protection 5 give 8, reported as 4. All four values stay at
          // least 1.
          if (ignifaxiusPower > protection) {
            int attackReduction = protection > 0 ? 2 * (ignifaxiusPower / protection) : 2;
            int paradeReduction = (attackReduction >> 1);
            int atl = attackReduction;
            int atnl = paradeReduction;
            unitValues[4928 + targetUnit] -= atl;
            if (unitValues[4928 + targetUnit] <= 0) {
              unitValues[4928 + targetUnit] = 1;
            }
            for (int i = 2; i >= 0; i--) {
              unitValues[3584 + targetUnit + i * 224] -= atl;
              if (unitValues[3584 + targetUnit + i * 224] <= 0) {
                unitValues[3584 + targetUnit + i * 224] = 1;
              }
            }
            skillValue = atnl;
          }
          // A hit that takes all of 5376 reports no reduction.
          if (ignifaxiusPower >= unitValues[5376 + targetUnit]) {
            ignifaxiusPower = unitValues[5376 + targetUnit];
            skillValue = 0;
          }
          unitValues[5376 + targetUnit] -= ignifaxiusPower;
          // Damage goes in bits 8 and up, the reduction in the low four bits. Power 22 with
          // reduction 4 gives 0x1604.
          battleDef = ignifaxiusPower << 8 | skillValue & 0xF;
          computeNumberPositions(unitValues[224 + targetUnit], unitValues[448 + targetUnit], getUnitParty(targetUnit));
          battleNumTime = -1600;
        }
      }
      validMove = true;
    }
    return validMove;
  }

  /**
   * Healing spell. It restores the target's 5376 from the caster's 3136 and also heals wounds for
   * every full 10 points.
   */
  public boolean computeBalsamSalabunde(int sourceUnit, int targetUnit, int targetOffset) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44502];

    // The amount is capped first by the gap between 11200 and 5376, then by the caster's 3136, so
    // neither goes past its bound. A failure spends half of the capped amount.
    int balsamAmount = targetOffset * Game.Data[44489];
    if (balsamAmount > unitValues[11200 + targetUnit] - unitValues[5376 + targetUnit]) {
      balsamAmount = unitValues[11200 + targetUnit] - unitValues[5376 + targetUnit];
    }
    if (balsamAmount > unitValues[3136 + sourceUnit]) {
      balsamAmount = unitValues[3136 + sourceUnit];
    }
    int skillValue = computeMagic(896, 1568, 1792, 0, false, sourceUnit, -1, 1);
    if (skillValue < 0) {
      balsamAmount = balsamAmount >> 1;
      unitValues[3136 + sourceUnit] -= balsamAmount;
      info.fillUnitAE(sourceUnit, balsamAmount, true, 0);
    } else {
      battleLEAnim = 0x05DC0000 | unitValues[5376 + targetUnit] << 8 | targetUnit;
      unitValues[3136 + sourceUnit] -= balsamAmount;
      unitValues[5376 + targetUnit] += balsamAmount;
      // A negative amount in the upper bits marks a gain. The count returned by healWounds goes
      // into bits 4..7, so only 0..15 survive the mask.
      battleDef = (-balsamAmount << 8);
      computeNumberPositions(unitValues[224 + targetUnit], unitValues[448 + targetUnit], getUnitParty(targetUnit));
      battleNumTime = -1600;
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, balsamAmount, false, 0);
      byte unitType = unitValues[targetUnit];
      // Wound healing needs at least 10 points, e.g. 27 points try to heal 2.
      int heal = balsamAmount / 10;
      if (heal > 0) {
        heal = healWounds(targetUnit, heal);
        battleDef |= ((heal << 4) & 0xF0);
      }
      validMove = true;
    }
    return validMove;
  }

  /**
   * Cost grows with the square of targetOffset. A value of 3 costs 9 points and raises the
   * caster's 5600 by 3; a failure costs 4 (9 >> 1).
   */
  public boolean computeArmatrutz(int sourceUnit, int targetOffset) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + sourceUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + sourceUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44503];

    int skillValue = computeMagic(1568, 2016, 1344, 0, false, sourceUnit, -1, 2);
    if (skillValue < 0) {
      unitValues[3136 + sourceUnit] -= (byte) (targetOffset * targetOffset >> 1);
      info.fillUnitAE(sourceUnit, (targetOffset * targetOffset) >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= (byte) (targetOffset * targetOffset);
      unitValues[5600 + sourceUnit] += targetOffset;
      info.fillUnitAE(sourceUnit, (targetOffset * targetOffset), false, 0);
      validMove = true;
    }
    return validMove;
  }

  public boolean computeAxxeleratus(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44504];

    // Here a result of 0 already counts as failure, as in BlitzDichFind, Corpofrigo, FalkenAuge
    // and Brazoragh. The other spells fail only below 0.
    int skillValue = computeMagic(896, 2016, 1344, 0, false, sourceUnit, -1, 3);
    if (skillValue <= 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44491] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44491] >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= Game.Data[44491];
      increaseParade(targetUnit, 2);
      unitValues[6048 + targetUnit] += 2;
      unitValues[6496 + targetUnit] <<= 1;
      // The low 16 bits hold the unit's index in the slice at 7392, and the upper bits hold the
      // skill. In Java, + binds before <<, and << before |. Since 7392 + 223 stays below 65536,
      // the two fields do not overlap.
      battleMagicValue = targetUnit + 7392 | skillValue << 16;
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44491], false, 0);
      // A target that can neither attack nor move gets 1 added to the upper field.
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeBlitzDichFind(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44505];

    int skillValue = computeMagic(896, 1568, 2016, 0, true, sourceUnit, targetUnit, 4);
    if (skillValue <= 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44492] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44492] >> 1, true, 0);
    } else {
      // Capped at 15, so the halved field packed below is at most 8.
      if (skillValue > 15) {
        skillValue = 15;
      }
      unitValues[3136 + sourceUnit] -= Game.Data[44492];
      // The upper field is the skill halved and rounded up, e.g. 7 gives 4.
      battleMagicValue = targetUnit + 8736 | skillValue + 1 >> 1 << 16;
      // Units whose entry at 38931 is above 1 lose the full skill on attack; others lose half,
      // rounded up. Parade always loses half, rounded down. 8960 and 9184 keep the amounts
      // returned by decreaseAttack and decreaseParade.
      int atl = decreaseAttack(targetUnit, Game.Data[38931 + unitValues[0 + targetUnit]] > 1 ? skillValue : (skillValue + 1) >> 1);
      int atnl = decreaseParade(targetUnit, (skillValue >> 1));
      unitValues[8960 + targetUnit] = (byte) atl;
      unitValues[9184 + targetUnit] = (byte) atnl;
      byte unitType = unitValues[targetUnit];
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44492], false, 0);
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeCorpofrigo(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + sourceUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + sourceUnit] * 64 + 32;
    battleProjectileDX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileDY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectile = Game.Data[44506];

    int skillValue = computeMagic(1792, 2016, 1344, 5, true, sourceUnit, targetUnit, 5);
    if (skillValue <= 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44493] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44493] >> 1, true, 0);
    } else {
      // Experience and the packed field use the skill before doubling. The damage and 8064 use the
      // doubled value. Example: skill 5 gives a field of 3 and damage 10, capped at what 5376
      // holds.
      int expValue = skillValue * 3;
      unitValues[3136 + sourceUnit] -= Game.Data[44493];
      battleMagicValue = targetUnit + 7840 | skillValue + 1 >> 1 << 16;
      skillValue = skillValue << 1;
      unitValues[8064 + targetUnit] = (byte) skillValue;
      battleLEAnim = 0x05DC0000 | unitValues[5376 + targetUnit] << 8 | targetUnit;
      if (unitValues[5376 + targetUnit] <= skillValue) {
        skillValue = unitValues[5376 + targetUnit];
      }
      unitValues[5376 + targetUnit] -= skillValue;
      battleDef = (skillValue << 8);
      computeNumberPositions(unitValues[224 + targetUnit], unitValues[448 + targetUnit], getUnitParty(targetUnit));
      battleNumTime = -1600;
      byte unitType = unitValues[targetUnit];
      addUnitExperience(sourceUnit, expValue);
      info.fillUnitAE(sourceUnit, Game.Data[44493], false, 0);
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeFalkenAuge(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44507];

    int skillValue = computeMagic(1568, 1120, 2016, 0, false, sourceUnit, -1, 6);
    if (skillValue <= 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44494] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44494] >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= Game.Data[44494];
      increaseAttack(targetUnit, skillValue);
      battleMagicValue = targetUnit + 7616 | skillValue + 1 >> 1 << 16;
      unitValues[13664 + targetUnit] = (byte) skillValue;

      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44494], false, 0);
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeFulminictus(int sourceUnit, int targetUnit) {
    // Zauber vorbereiten
    int fulminictusPower;
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44508];

    // Two 1..6 rolls, 2..12 in total.
    fulminictusPower = CLResourceManager.Random(6) + 1 + (CLResourceManager.Random(6) + 1);
    int skillValue = computeMagic(1568, 2016, 1344, 0, false, sourceUnit, -1, 7);
    if (skillValue < 0) {
      fulminictusPower = (fulminictusPower >> 1);
      if (fulminictusPower > unitValues[3136 + sourceUnit]) {
        fulminictusPower = unitValues[3136 + sourceUnit];
      }
      unitValues[3136 + sourceUnit] -= fulminictusPower;
      info.fillUnitAE(sourceUnit, fulminictusPower, true, 0);
    } else {
      // Experience uses the bare skill. Damage is the skill plus the roll, limited by the caster's
      // 3136.
      int expValue = skillValue * 3;
      skillValue += fulminictusPower;
      if (unitValues[3136 + sourceUnit] >= skillValue) {
        unitValues[3136 + sourceUnit] -= skillValue;
      } else {
        skillValue = unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      battleLEAnim = 0x05DC0000 | unitValues[5376 + targetUnit] << 8 | targetUnit;
      // 5376 may go negative here. It is clamped to 0 below, and then no reduction is reported.
      unitValues[5376 + targetUnit] -= skillValue;
      byte protection = unitValues[2688 + targetUnit];
      fulminictusPower = 0;
      if (skillValue > protection) {
        int attackReduction = protection > 0 ? 2 * (skillValue / protection) : 2;
        int paradeReduction = (attackReduction >> 1);
        int atl = attackReduction;
        int atnl = paradeReduction;
        unitValues[4928 + targetUnit] -= atl;
        if (unitValues[4928 + targetUnit] <= 0) {
          unitValues[4928 + targetUnit] = 1;
        }
        for (int i = 2; i >= 0; i--) {
          unitValues[3584 + targetUnit + i * 224] -= atl;
          if (unitValues[3584 + targetUnit + i * 224] <= 0) {
            unitValues[3584 + targetUnit + i * 224] = 1;
          }
        }
        fulminictusPower = atnl;
      }
      if (unitValues[5376 + targetUnit] <= 0) {
        unitValues[5376 + targetUnit] = 0;
        fulminictusPower = 0;
      }
      battleDef = skillValue << 8 | fulminictusPower & 0xF;
      computeNumberPositions(unitValues[224 + targetUnit], unitValues[448 + targetUnit], getUnitParty(targetUnit));
      battleNumTime = -1600;
      byte unitType = unitValues[targetUnit];
      addUnitExperience(sourceUnit, expValue);
      info.fillUnitAE(sourceUnit, skillValue, false, 0);
      validMove = true;
    }
    return validMove;
  }

  public boolean computeSkelettarius(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44509];

    int skillValue = computeMagic(2240, 2240, 1792, 3, false, sourceUnit, -1, 8);
    if (skillValue < 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44496] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44496] >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= Game.Data[44496];
      // Party 1 summons type 7, and any other party summons type 41. The target's type is cleared,
      // then the new unit is placed on its tile with its 672 value. battleDefender keeps the new
      // index.
      int unitType = getUnitParty(sourceUnit) == 1 ? 7 : 41;
      unitValues[0 + targetUnit] = 0;
      battleDefender = createUnit(unitValues[224 + targetUnit], unitValues[448 + targetUnit], unitType, unitValues[672 + targetUnit], 0, false);
      showFOW();
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44496], false, 0);
      validMove = true;
    }
    return validMove;
  }

  public boolean computeTransversalis(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + sourceUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + sourceUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44510];

    int skillValue = computeMagic(896, 1568, 1344, 0, false, sourceUnit, -1, 9);
    if (skillValue < 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44497] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44497] >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= Game.Data[44497];
      // Flag 0x01 goes in bits 24 and up, the caster in bits 16..23, and the target in the low 16
      // bits.
      battleTransversalis = 0x01000000 | sourceUnit << 16 | targetUnit;
      showFOW();
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44497], false, 0);
      validMove = true;
    }
    return validMove;
  }

  public boolean computeBrazoragh(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    int brazoraghPower;
    int lewt;
    int randomNumber = CLResourceManager.Random(6 * 6 * 6 * 6);
    // Three base-6 digits give 3d6, 3..18. The fourth digit (randomNumber / 216, 0..5) adds a
    // fourth 1..6 roll only when casting on another unit.
    brazoraghPower = randomNumber % 6 + randomNumber / 36 % 6 + randomNumber / 6 % 6 + 3;
    if (sourceUnit != targetUnit) {
      brazoraghPower += randomNumber / 216 + 1;
    }
    // Zauber vorbereiten
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44511];

    int skillValue = computeMagic(896, 1568, 1792, 0, false, sourceUnit, -1, 10);
    if (skillValue <= 0) {
      // The cost is paid even beyond 3136. Any shortfall comes out of the caster's 5376 and is
      // passed on as lewt. Example: 4 points and a cost of 7 leave 3136 at -3, so 5376 drops by 3,
      // lewt is 3 and 3136 is reset to 0.
      unitValues[3136 + sourceUnit] -= brazoraghPower >> 1;
      lewt = 0;
      if (unitValues[3136 + sourceUnit] < 0) {
        battleLEAnim = 0x05DC0000 | unitValues[5376 + sourceUnit] << 8 | sourceUnit;
        unitValues[5376 + sourceUnit] += unitValues[3136 + sourceUnit];
        lewt = 0 - unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      info.fillUnitAE(sourceUnit, brazoraghPower >> 1, true, lewt);
    } else {
      unitValues[3136 + sourceUnit] -= brazoraghPower;
      lewt = 0;
      if (unitValues[3136 + sourceUnit] < 0) {
        battleLEAnim = 0x05DC0000 | unitValues[5376 + sourceUnit] << 8 | sourceUnit;
        unitValues[5376 + sourceUnit] += unitValues[3136 + sourceUnit];
        lewt = 0 - unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      // The three gains add up to the skill: 7 gives 3 attack, 2 parade and 2 at 6048.
      increaseAttack(targetUnit, (skillValue + 2) / 3);
      increaseParade(targetUnit, (skillValue + 1) / 3);
      unitValues[6048 + targetUnit] += skillValue / 3;
      battleMagicValue = targetUnit + 12320 | skillValue << 16;
      unitValues[12544 + targetUnit] = (byte) skillValue;
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, brazoraghPower, false, lewt);
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeTairach(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    int tairachPower;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    int randomNumber = CLResourceManager.Random(6 * 6 * 6);
    // Random(216) holds three base-6 digits. The top one is taken by / 36 without % 6 because it
    // is already below 6. The result is 3..18.
    tairachPower = randomNumber % 6 + randomNumber / 36 + randomNumber / 6 % 6 + 3;
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44512];

    int lewt = 0;
    int skillValue = computeMagic(2240, 1568, 1792, 3, false, sourceUnit, -1, 11);
    if (skillValue < 0) {
      // Same shortfall rule as Brazoragh: points missing from 3136 come out of 5376 and are
      // reported as lewt.
      unitValues[3136 + sourceUnit] -= tairachPower >> 1;
      if (unitValues[3136 + sourceUnit] < 0) {
        battleLEAnim = 0x05DC0000 | unitValues[5376 + sourceUnit] << 8 | sourceUnit;
        unitValues[5376 + sourceUnit] += unitValues[3136 + sourceUnit];
        lewt = 0 - unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      info.fillUnitAE(sourceUnit, tairachPower >> 1, true, lewt);
    } else {
      unitValues[3136 + sourceUnit] -= tairachPower;
      if (unitValues[3136 + sourceUnit] < 0) {
        battleLEAnim = 0x05DC0000 | unitValues[5376 + sourceUnit] << 8 | sourceUnit;
        unitValues[5376 + sourceUnit] += unitValues[3136 + sourceUnit];
        lewt = 0 - unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      // Same summoning as Skelettarius, but the new unit's index is not kept.
      int unitType = (getUnitParty(sourceUnit) == 1 ? 7 : 41);
      unitValues[0 + targetUnit] = 0;
      createUnit(unitValues[224 + targetUnit], unitValues[448 + targetUnit], unitType, unitValues[672 + targetUnit], 0, false);
      showFOW();
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, tairachPower, false, lewt);
      validMove = true;
    }
    return validMove;
  }

}
