/*
 * Plain data holder for one attack: attacker and defender combat values as package-visible int
 * fields, plus single-bit flag constants and two shift constants of 24.
 */
package org.velnora.dsa01;

class AttackValues
{
  /**
   * Each flag is a different power of two (bits 0 to 9), so several can be OR-ed into one int and
   * tested one by one with AND.
   */
  static final int ANSAGE_ATTACKER_FINTE = 0x0001;
  static final int ANSAGE_DEFENDER_MEISTERPARADE = 0x0002;
  static final int ANSAGE_ATTACKER_FAR_COMBAT = 0x0004;
  static final int ANSAGE_ATTACKER_WUCHTSCHLAG = 0x0008;
  static final int ANSAGE_ATTACKER_WUCHTSCHLAG_VALUE_SHIFT = 24;
  static final int ANSAGE_DEFENDER_ACTIVE_PLAYER = 0x0010;
  static final int ANSAGE_ATTACKER_ACTIVE_PLAYER = 0x0020;
  static final int ANSAGE_ATTACKER_HERO = 0x0040;
  static final int ANSAGE_DEFENDER_HERO = 0x0080;
  static final int ANSAGE_ATTACKER_SPEZIAL_EINHEIT = 0x0100;
  static final int ANSAGE_ATTACKER_SCHARFSCHUETZE = 0x0200;
  static final int ANSAGE_ATTACKER_SCHARFSCHUETZE_VALUE_SHIFT = 24;

  int attackerClass;
  int attackerAT;
  int attackerTP;
  int defenderClass;
  int defenderPA;
  int attackerTPW;
  int attackerWeaponTP;
  int attackerWeaponMaxTP;
  int attackerBF;
  int defenderRS;
  int defenderLE;
  int defenderBF;
  boolean defenderReattack;
  int defenderWS;
  int heroFactor;
  int defenderDifficulty;
  int ansage;
  int ansageValues;
}
