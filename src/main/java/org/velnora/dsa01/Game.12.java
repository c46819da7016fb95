package org.velnora.dsa01;

public class Game extends CLState
{
    public static byte[] Data;
    public static byte[] Numerical;
    public int actPlayer;
    public int actions;
    public int battleComputeParades;
    public String unitChangeText;
    public int unitChangeTexts;
    private int[] difficulty = new int[2];
    public int[] minDifficulty = new int[2];
    public byte[] mapValues = new byte[64 * 32 * 3];
    public byte[] unitValues = new byte[14336];
    public int[] actionIndices = new int[2048];
    public int[] actionPrevIndices = new int[1024];
    public int[] actionPoints = new int[2048];
    public byte[] unitChangeAttacker = new byte[2624];
    public byte[] unitChangeDefender = new byte[2624];
    
    private boolean computeAttackValues(int attacker, AttackValues p, int atAttack,
                    int atDefense, int tpAttack, int random)
    {
        // With a non-negative random this is two 0..5 values plus 2, so 2..12.
        int tpAt = ((random >> 8) % 6) + ((random >> 12) % 6) + 2;
        
        if (p.attackerAT <= 0)
        {
            // Returns before any counter changes. An AT of 0 or less means nothing happens this
            // half-turn.
            return false;
        }

        // Values of 19 and above become 18, matching the cap in fillAttackValues.
        if (p.defenderPA >= 19)
        {
            p.defenderPA = 18;
        }

        while (p.attackerTPW > 0)
        {
            p.attackerTP += (random % 6) + 1;
            p.attackerTPW--;
            // Rotates the base-6 digits of random: the lowest digit, just used for one die, moves
            // to the 6^10 (36^5) place, so each pass reads the next digit. A value below 6^11
            // stays below it.
            random = (random / 6) + (random % 6) * 36 * 36 * 36 * 36 * 36;
        }

        int szAnsage = (int) ((p.ansage & 8) != 0 ? p.ansage >> 24 : 0);
        // Takes 1.5 times the value, rounded half up: 4 gives (12 + 1) >> 1 = 6, and 3 gives 5.
        // fillAttackValues ORs both hero values into bits 24 and up, so with flags 8 and 512 both
        // set this reads their bitwise OR.
        int szAnsage2 = (int) (((p.ansage & 512) != 0 ? p.ansage >> 24
                        : szAnsage) * 3 + 1) >> 1;

        // Example: TP 10, no bonus, AT 10, PA 8 and heroFactor 100 give 10 * 10 * 19 * 11 * 100 /
        // 100 = 20900. PA was capped at 18, so (19 - PA) is at least 1.
        int tpa = ((p.attackerTP + (szAnsage2)) * p.attackerAT * 19 * (19 - p.defenderPA) * (p.heroFactor)) / 100;

        
        // Little-endian 16-bit read. Only the low byte is masked, so the high byte keeps its sign.
        int tpa20 = (((int) Data[10]) & 0xff) | ((int) Data[11]) << 8;
        
        if ((p.ansage & 4) != 0)
        {
            tpa20 = (((int) Data[12]) & 0xff) | ((int) Data[13]) << 8;
            if ((p.ansage & 256) == 0)
            {
                // Applies with flag 4 unless the attacker has a class (flag 256). The divisor
                // grows by 200 per AT point above 8 and shrinks below 8.
                tpa20 += (p.attackerAT - 8) * 200;
            }
        }
        
        // Rounded division: tpa 20900 over tpa20 2000 gives (20900 + 1000) / 2000 = 10.
        int s = (tpa + (tpa20 >> 1)) / tpa20;

        String str = null;
        int strp = 0;
        
        
        if (p.defenderPA > 0)
        {
            
            if (atAttack == 1 && atDefense < 20
                            && atDefense > ((p.defenderPA + 1) >> 1)
                            && tpAttack <= p.attackerAT)
            {
                s += 11;
                strp = 0x6000;
                str = "TXT_INFOAREA_BATTLE_AT1";
                if ((p.ansage & 32) != 0)
                {
                    strp += 0x10000;
                    str = "TXT_INFOAREA_BATTLE_AT1_";
                }
            }
            if (atAttack == 1 && atDefense == 20 && tpAttack <= p.attackerAT)
            {
                s += 18;

                strp = 0x4000;
                str = "TXT_INFOAREA_BATTLE_AT1PA20";
                if ((p.ansage & 32) != 0)
                {
                    // With flag 32 the nibble drops by one (4 to 3), so this text outranks its
                    // flag-free variant. The same holds for 0x17000 below.
                    strp = 0x13000;
                }
            }
            if (atAttack > 1 && atAttack <= p.attackerAT && atDefense == 20)
            {
                s += 7;
                strp = 0x8000;
                str = "TXT_INFOAREA_BATTLE_PA20";
                if ((p.ansage & 32) != 0)
                {
                    strp = 0x17000;
                }
            }
            if (atAttack == 1 && atDefense == 1 && tpAttack <= p.attackerAT)
            {
                unitChangeDefender[attacker + 32] += 40;
                // Flag 16 is set only when the attacker belongs to the active player, so this text
                // appears for the other side's attacks.
                if ((p.ansage & 16) == 0)
                {
                    strp = 0x9000;
                    str = "TXT_INFOAREA_BATTLE_AT1PA1";
                }
            }
            if (atAttack == 1 && atDefense > p.attackerAT)
            {
                unitChangeAttacker[attacker + 32] += 20;
            }
            if (atAttack > 1 && atAttack <= p.attackerAT && atDefense == 1)
            {
                unitChangeDefender[attacker + 32] += 10;
            }
            if ((p.ansage & 1) != 0 && atAttack > p.attackerAT
                            && atDefense <= p.defenderPA)
            {
                unitChangeAttacker[attacker + 24]--;
            }
            if ((p.ansage & 2) != 0 && atAttack <= p.attackerAT
                            && atDefense > p.defenderPA)
            {
                unitChangeDefender[attacker + 24]--;
            }
            if ((p.ansage & 8) != 0 && atAttack > p.attackerAT
                            && atDefense <= p.defenderPA)
            {
                unitChangeAttacker[attacker + 24] -= (int) p.ansage >> 24;
            }
        }
        unitChangeDefender[attacker + 32]++;
        unitChangeAttacker[attacker + 32]++;
        // The lower nibble in bits 12 to 15 wins. computeAttackResults starts at 0xF000, so any
        // text here replaces the initial state. Bit 0x10000 lies outside the compared mask.
        if (str != null && (strp & 0xf000) < (unitChangeTexts & 0xf000))
        {
            // Stores the block number minus one in bits 24 and up. Slot 64 * (2t + 1) gives 2t,
            // and a reattack slot gives 2t + 1.
            unitChangeTexts = strp | ((attacker / 64 - 1) << 24);
            unitChangeText = str;
        }
        // Compound assignment on a byte narrows silently, so totals outside -128..127 wrap.
        unitChangeDefender[attacker + 53] += s;

        // At most RS. With flag 4 it is the attack roll divided by 6 instead.
        int sInfoAdd = s < p.defenderRS ? s : p.defenderRS;
        if ((p.ansage & 4) != 0)
        {
            sInfoAdd = atAttack / 6;
        }
        if (atAttack <= p.ansageValues)
        {
            sInfoAdd += (atAttack + 1) >> 1;
        }
        unitChangeAttacker[attacker + 58] += sInfoAdd;
        p.attackerWeaponTP += sInfoAdd;
        if ((p.ansage & 64) != 0)
        {
            // Once weapon TP reaches its maximum, the counter loses the whole accumulated value. A
            // tpAt at or below BF adds 12 to the +52 counter. A higher tpAt adds 1, and a negative
            // BF adds nothing.
            if (p.attackerWeaponTP >= p.attackerWeaponMaxTP)
            {
                unitChangeAttacker[attacker + 58] -= p.attackerWeaponTP;
                if (tpAt <= p.attackerBF)
                {
                    unitChangeAttacker[attacker + 52] += 12;
                } else if (p.attackerBF >= 0)
                {
                    unitChangeAttacker[attacker + 52]++;
                }
            }
        }

        // Difficulty is in tenths: 10 leaves s unchanged, and 15 turns 12 into 18.
        if (p.defenderDifficulty != 10)
        {
            s = (s * p.defenderDifficulty) / 10;
        }
        s -= p.defenderRS;
        if (s < 0)
            s = 0;
        // Damage past WS costs 2 per whole WS: s 9 with WS 4 gives l = 4. With WS 0 the cost stays
        // 2.
        if (s > p.defenderWS)
        {
            int l = 2;
            if (p.defenderWS > 0)
            {
                l *= (s / p.defenderWS);
            }
            unitChangeDefender[attacker + 22] -= l;
            for (int i = 2; i >= 0; i--)
            {
                unitChangeDefender[attacker + i + 16] -= l;
            }
        }
        // The defender's block loses the full s. The attacker's +32 credit below is clamped to LE
        // and, for a classed attacker, halved rounding up (5 becomes 3).
        unitChangeDefender[attacker + 24] -= s;
        s = (p.defenderLE < s) ? p.defenderLE : s;
        if (p.attackerClass != 0)
        {
            s = (s + 1) >> 1;
        }

        unitChangeAttacker[attacker + 32] += s;

        // True only when the defender has a nonzero PA. The caller records this as the parade bit.
        return p.defenderPA != 0;
    }

    private boolean computeAttackValuesRandom(int attacker, AttackValues p)
    {
        int w = CLResourceManager.Random(8000);
        int d = CLResourceManager.Random(362797056);

        // With w in 0..7999 (20 * 20 * 20), its three base-20 digits give three separate 1..20
        // rolls: the top digit for attack, the lowest for defense, the middle one for the roll
        // passed as tpAttack.
        return computeAttackValues(attacker, p, w / 400 + 1, w % 20 + 1, w/20 % 20 + 1, d);
    }
    
    public boolean checkParadeVersusArcher(int att, int def, int attackerIndex, int defenderIndex)
    {
        int att3, def3;

        // Only the four neighbours at index distance 1 and 32 qualify. Each mask pair tests the
        // wall bit on the attacker's side and the opposite bit on the defender's side.
        if (defenderIndex == attackerIndex + 1)
        {
            att3 = 64;
            def3 = 16;
        } else
        if (defenderIndex == attackerIndex - 1)
        {
            att3 = 16;
            def3 = 64;
        } else
        if (defenderIndex == attackerIndex + 32)
        {
            att3 = 128;
            def3 = 32;
        } else
        if (defenderIndex == attackerIndex - 32)
        {
            att3 = 32;
            def3 = 128;
        } else
            return false;

        byte unitAttacker = unitValues[0 + att];
        byte unitDefender = unitValues[0 + def];
        
        // Same >1 test that sets flag 4 in fillAttackValues. A classed unit on either side also
        // rules the parade out.
        if (Data[38931 + unitDefender] > 1 || Data[33255 + unitDefender] != 0 || Data[33255 + unitAttacker] != 0)
            return false;
        
        int s = getWallMask(GetXOf(attackerIndex), GetYOf(attackerIndex), attackerIndex) & att3;
        int d = getWallMask(GetXOf(defenderIndex), GetYOf(defenderIndex), defenderIndex) & def3;
        
        return (s | d) == 0;
    }
    
    AttackValues fillAttackValues(int att, int def, int attackerIndex, int defenderIndex)
    {
        byte unitAttacker = unitValues[0 + att];
        byte unitDefender = unitValues[0 + def];
        
        int heroAttacker = IsUnitTypeHero(unitAttacker);
        int heroDefender = IsUnitTypeHero(unitDefender);
        
        int ansage = 32;
        int ansageValues = 0;
        
        byte attackerWeaponTP = unitValues[12992 + att];
        int attackerWeaponMaxTP = 100;

        byte defenderLE = unitValues[5376 + def];
        int defenderParty = (int) getUnitParty(def);
        // Refreshes difficulty[0] from the options on every call. Party 0 always uses index 2.
        difficulty[0] = MainMenu.Options[0] + 2;
        int b = defenderParty == 0 ? 2 : difficulty[defenderParty - 1];
        byte defenderDifficulty = Data[23 + b];
        
        if (getUnitParty(att) == (actPlayer + 1))
        {
            // 32 ^ 0x30 is 16. This clears flag 32 and sets flag 16 for the active player's units.
            ansage = 32 ^ 0x30;
        }
    
        int attackerClass, defenderClass;
        attackerClass = Data[33255 + unitAttacker];
        defenderClass = Data[33255 + unitDefender];
        if (attackerClass != 0) ansage |= 0x100;
        // Scaled by 224, the per-field stride of unitValues, so the AT read below comes from the
        // block for the defender's class. p.attackerClass keeps the scaled value, which is zero
        // exactly when the class is.
        defenderClass *= 224;
        attackerClass *= 224;
        
        byte defenderRS = unitValues[5600 + def];
        int defenderPA = unitValues[4928 + def];
        if ((Data[40995 + unitDefender] & 0x10) != 0)
        {
            defenderPA -= defenderRS;
        }
        if (heroDefender >= 0)
        {
            ansage |= 0x80;
            int at = 384 * heroDefender;
            if ((Hero.HeroValues[at + 16] & 0x2) != 0)
            {
                defenderPA += 3;
            }
            if ((Hero.HeroValues[at + 16] & 0x4) != 0)
            {
                defenderPA += 3;
            }
            if ((Hero.HeroValues[at + 16] & 0x8) != 0)
            {
                defenderPA += 3;
            }
            if (defenderPA > Hero.HeroValues[at + 381])
            {
                defenderPA -= Hero.HeroValues[at + 381];
                if (Hero.HeroValues[at + 381] != 0)
                {
                    ansage |= 2;
                }
            }
        }
        if (unitValues[6944 + def] == 0)
        {
            defenderPA = 0;
        }
        if (unitValues[7840 + def] != 0)
        {
            defenderPA = 0;
        }
        if (unitValues[7392 + att] != 0)
        {
            defenderPA -= 2;
        }
        if (Data[38931 + unitAttacker] > 1)
        {
            defenderPA = 0;
            ansage |= 4;
        }
        if (isUnconscious(def))
        {
            defenderPA = 0;
        }

        if (defenderPA < 0)
        {
            defenderPA = 0;
        }
        
        int attackerAT = unitValues[3584 + att + defenderClass];
        int attackerTP = unitValues[6048 + att];
        byte attackerTPW = unitValues[6272 + att];
        byte defenderWS = unitValues[2688 + def];
        if (heroAttacker >= 0)
        {
            ansage |= 0x40;
            int at = 384 * heroAttacker;
            if (Hero.HeroValues[at + 4] > 10)
            {
                attackerWeaponMaxTP = 100 + (Hero.HeroValues[at + 4] - 10) * 10;
            }
            if (unitValues[4928 + att] > Hero.HeroValues[at + 381])
            {
                attackerAT += Hero.HeroValues[at + 381];
            }
            if (attackerAT > Hero.HeroValues[at + 380])
            {
                attackerAT -= Hero.HeroValues[at + 380];
                defenderPA -= Hero.HeroValues[at + 380];
                if (Hero.HeroValues[at + 380] != 0)
                {
                    ansage |= 1;
                }
                if (defenderPA <= 0)
                {
                    defenderPA = 0;
                }
            }
            if (attackerAT > Hero.HeroValues[at + 383])
            {
                attackerAT -= Hero.HeroValues[at + 383];
                attackerTP += Hero.HeroValues[at + 383];
                if (Hero.HeroValues[at + 383] != 0)
                {
                    ansage |= 8 + ((int)Hero.HeroValues[at + 383] << 24);
                }
            }
            if (attackerAT > Hero.HeroValues[at + 382])
            {
                attackerAT -= Hero.HeroValues[at + 382];
                attackerTP += Hero.HeroValues[at + 382];
                if (Hero.HeroValues[at + 382] != 0)
                {
                    ansage |= 512 + ((int)Hero.HeroValues[at + 382] << 24);
                }
            }
            // Summed hero values. An attack roll at or below this sum adds half the roll, rounded
            // up, to the weapon TP counter.
            ansageValues += (int)Hero.HeroValues[at + 381];
            ansageValues += (int)Hero.HeroValues[at + 380];
            ansageValues += (int)Hero.HeroValues[at + 383];
            ansageValues += (int)Hero.HeroValues[at + 382];
            attackerAT += Data[39705 + unitAttacker + 129 * Data[33255 + unitDefender]]
                            - Data[39705 + unitAttacker];
        }

        // Scales the maximum by Data[17] percent: 120 at 50 gives 60.
        attackerWeaponMaxTP = (attackerWeaponMaxTP * Data[17]) / 100;
        
        int heroFactor = 100 + isUnitSupported(att);
        
        
        // Only a positive PA gets terrain modifiers, and they never push it below 1. A PA already
        // forced to 0 stays 0.
        if (defenderPA > 0)
        {
            int modPA1 = Data[35835 + (mapValues[1024 * 3 + defenderIndex] & 15) + unitDefender * 8];
            int modPA2 = Data[37899 + (mapValues[1024 * 3 + attackerIndex] & 15) + unitDefender * 8];
            
            if (heroDefender >= 0 && (Hero.HeroValues[heroDefender * 384 + 16] & 0x20) != 0)
            {
                // The right shift rounds toward minus infinity, so a modifier of -3 becomes -2.
                if ((mapValues[1024 * 3 + defenderIndex] & 15) == 5) modPA1 >>= 1;
                if ((mapValues[1024 * 3 + attackerIndex] & 15) == 5) modPA2 >>= 1;
            }
            
            defenderPA = defenderPA + modPA1 + modPA2;

            if (defenderPA < 1)
            {
                defenderPA = 1;
            }
        }

        if (defenderPA > 19)
        {
            defenderPA = 18;
        }
        
        if (attackerAT > 0)
        {
            int modAT1 = Data[36867 + (mapValues[1024 * 3 + defenderIndex] & 15) + unitAttacker * 8];
            int modAT2 = Data[34803 + (mapValues[1024 * 3 + attackerIndex] & 15) + unitAttacker * 8];
            
            if (heroAttacker >= 0 && (Hero.HeroValues[heroAttacker * 384 + 16] & 0x20) != 0)
            {
                if ((mapValues[1024 * 3 + defenderIndex] & 15) == 5) modAT1 >>= 1;
                if ((mapValues[1024 * 3 + attackerIndex] & 15) == 5) modAT2 >>= 1;
            }
            
            attackerAT = attackerAT + modAT1 + modAT2;
            
            if (Data[38931 + unitAttacker] > 1)
            {
                if (testForBlindShotMalus(attackerIndex, defenderIndex, unitAttacker, unitDefender))
                {
                    attackerAT -= Data[15];
                }
                // A difference of 2 or more in the low 5 bits of this layer adds or subtracts
                // Data[16]. A difference of 1 changes nothing.
                int d0 = mapValues[1024 + attackerIndex] & 31;
                int d1 = mapValues[1024 + defenderIndex] & 31;
                
                if (d0 >= d1 + 2)
                {
                    attackerAT += Data[16];
                } else
                if (d0 <= d1 - 2)
                {
                    attackerAT -= Data[16];
                }
            }
            // The floor of 1 applies only to a positive AT. A value of 0 or less passes through,
            // and computeAttackValues then returns false.
            if (attackerAT < 1)
            {
                attackerAT = 1;
            }
        }
        
        AttackValues p = new AttackValues();
        
        p.attackerAT = attackerAT;
        p.defenderPA = defenderPA;
        p.attackerTP = attackerTP;
        p.attackerTPW = attackerTPW;
        p.defenderRS = defenderRS;
        p.defenderWS = defenderWS;
        p.attackerClass = attackerClass;
        p.defenderClass = defenderClass;
        p.attackerBF = unitValues[11648 + att];
        p.defenderBF = unitValues[11648 + def];
        p.ansage = ansage;
        p.ansageValues = ansageValues;
        p.heroFactor = heroFactor;
        
        p.attackerWeaponTP = attackerWeaponTP;
        p.attackerWeaponMaxTP = attackerWeaponMaxTP;
        
        p.defenderLE = defenderLE;
        p.defenderDifficulty = defenderDifficulty;
        
        p.defenderReattack = (Data[40995 + unitValues[0 + def]] & 32) != 0;
        p.defenderReattack &= unitValues[7840 + def] == 0;
        p.defenderReattack &= unitValues[6944 + def] > 0;
        // Same conditions as the reattack test in computeAttackResults, without the
        // unconsciousness check.
        p.defenderReattack &= Data[38931 + unitAttacker] <= 1 || checkParadeVersusArcher(att, def, attackerIndex, defenderIndex);
        
        return p;
    }
    
    private boolean fillAttackValuesTurn(int slot, int att, int def, int attackerIndex, int defenderIndex)
    {
        boolean attacked = computeAttackValuesRandom(slot, fillAttackValues(att, def, attackerIndex, defenderIndex));
        applyAttackValues(slot, att, def, false);
        return attacked;
    }
    
    public boolean computeAttackResults(int att, int def, int attackerIndex)
    {
        difficulty[0] = MainMenu.Options[0] + 2;
        minDifficulty[0] = Math.min(minDifficulty[0], difficulty[0]);
        
        byte unitAttacker = unitValues[0 + att];
     
        // Paired with resetAttackValues below. The loop only breaks, so that call is always
        // reached.
        copyAttackValues(att, def);
        
        unitChangeTexts = 60 * 1024; // prio
        unitChangeText = null;
        
        int slot = 64;
        
        if (attackerIndex < 0)
        {
            attackerIndex = (int) GetIndexOf(unitValues[224 + att], unitValues[448 + att]);
        }
        int defenderIndex = (int) GetIndexOf(unitValues[224 + def], unitValues[448 + def]);
        
        boolean attacked = false;
        
        battleComputeParades = 0;
        int turns = Data[39189 + unitAttacker];
        
        int heroAttacker;
        if ((heroAttacker = IsUnitTypeHero(unitAttacker)) >= 0 && (Hero.HeroValues[17 + heroAttacker * 384] & 8) != 0)
        {
            turns++;
        }
            
        // Caps turns so the highest block, 64 * 40 plus its largest offset 58, stays inside the
        // 2624-byte (41 * 64) unitChange arrays.
        if (turns > 20) turns = 20;
        
        int turn = 0;
        while (turn < turns)
        {
            if (!isUnconscious(att) && unitValues[7840 + att] == 0)
            {
                // Equals 64 * (2 * turn + 1). Each half-turn owns its own 64-byte block: odd
                // blocks for the attacker, even ones for the defender's reattack.
                slot = 14336 * ((turn + turn + 1)) / 224;
                if (fillAttackValuesTurn(slot, att, def, attackerIndex, defenderIndex))
                {
                    attacked = true;
                    battleComputeParades |= 1 << (turn + turn + 1);
                }
            }
            
            if (unitValues[5376 + def] <= 0)
            {
                break;
            }
            
            if ((Data[40995 + unitValues[0 + def]] & 0x20) != 0 // defender has reattack
                            && ! isUnconscious(def)
                            && unitValues[6944 + def] > 0
                            && unitValues[7840 + def] == 0
                            && (Data[38931 + unitAttacker] <= 1 || checkParadeVersusArcher(att, def, attackerIndex, defenderIndex))
            )
            {
                // defender can attack back
                slot = 14336 * ((turn + turn + 2)) / 224;
                if (fillAttackValuesTurn(slot, def, att, defenderIndex, attackerIndex))
                {
                    battleComputeParades |= 1 << (turn + turn + 2);
                }
                // A reattack counts as an attack even when it reports no parade.
                attacked = true;
                
                if (unitValues[5376 + att] <= 0)
                {
                    break;
                }
            }
            
            
            turn++;
        }
        
        resetAttackValues(att, def);
        
        if (!attacked) return false;
        
        // the parity of slot / 64 tells whether the last slot was an attacker or a defender turn
        
        boolean attacker = ((slot / 64) & 1) == 0;
                        
        if (attacker)
        {
            unitChangeAttacker[slot + 31]--;
        } else
        {
            unitChangeDefender[slot + 31]--;
        }            

        return true;
    }
    
    private int computeAttackPriority(int att, int def, int attackerIndex)
    {
        
        int priority;
        int damageAt = 0;
        int damagePa = 0;
        byte unitAttacker = unitValues[0 + att];
        byte unitDefender = unitValues[0 + def];
        
        byte attackerClass, defenderClass;
        attackerClass = Data[33255 + unitAttacker];
        defenderClass = Data[33255 + unitDefender];
        
        if (attackerIndex < 0)
        {
            attackerIndex = (int) GetIndexOf(unitValues[224 + att], unitValues[448 + att]);
        }

        // Gives -2000 when getUnitAttacking does not pick this defender from the attacker's
        // position.
        if (def != getUnitAttacking(GetIndexOf(unitValues[224 + def], unitValues[448 + def]), GetXOf(attackerIndex), GetYOf(attackerIndex), Data[38931 + unitAttacker], getUnitParty(att), attackerClass == 1))
        {
            priority = -2000;
        } else
        {
            int copies = 3;
            
            while (copies > 0)
            {
                computeAttackResults(att, def, attackerIndex);
                int transferAt = 0, transferDef = 0;
                // Odd blocks are the attacker's half-turns and even ones the reattacks. Each sum
                // therefore gathers the +24 changes that land on one unit, whichever side acted,
                // over blocks 1..40.
                for (int i = 1; i <= 40; i += 2)
                {
                    transferAt += unitChangeAttacker[i * 64 + 24];
                    transferDef += unitChangeDefender[i * 64 + 24];
                    transferAt += unitChangeDefender[(i + 1) * 64 + 24];
                    transferDef += unitChangeAttacker[(i + 1) * 64 + 24];
                }
                int limitAt = attackerClass == 0 ? 5 : 0;
                // Ending at LE 5 or less (0 or less for a classed unit) adds an extra penalty: 10
                // for the attacker, 40 for the defender.
                if (transferAt + (int)unitValues[5376 + att] <= limitAt)
                {
                    transferAt -= 10;
                }
                int limitDef = defenderClass == 0 ? 5 : 0;
                if (transferDef + (int)unitValues[5376 + def] <= limitDef)
                {
                    transferDef -= 40;
                }
                damageAt += transferAt;
                damagePa += transferDef;
                copies--;
            }
            
            // A type value of 0 for the defender halves its damage weight, and a value above 1
            // quadruples it.
            if (Data[38931 + unitDefender] == 0)
            {
                damagePa >>= 1;
            } else
            if (Data[38931 + unitDefender] > 1)
            {
                damagePa <<= 2;
            }
            
            byte b = 0;
            for (int i = 2; i >= 0; i--)
            {
                if (b <= Data[39705 + unitAttacker + 129 * i])
                {
                    b = Data[39705 + unitAttacker + 129 * i];
                }
            }
            byte bClass = Data[39705 + unitAttacker + 129 * defenderClass];
            
            // When the row for the defender's class is not the attacker's best and is below 8, the
            // attack is kept only if the runs cost the defender more than 3 (more than 0 for a
            // type above 1).
            if (b != bClass && bClass < 8)
            {
                if (-damagePa <= ((Data[38931 + unitAttacker] <= 1) ? 3 : 0))
                {
                    return -1000;
                }
            } else
            {
                damageAt += 10;
                if (damageAt < 0) damageAt = 0;
            }
            
            if ((int)unitValues[3584 + att + 224 * defenderClass] <= 0)
            {
                priority = -2000;
            } else
            {
                // The damage sums are negative, so hurting the defender raises the priority and
                // taking damage lowers it.
                priority = damageAt * 2 - damagePa * 3;
            }
        }
        
        return priority;
    }
    
    private void computeActionTypeIgnifaxius(int att, InfoArea infoArea)
    {
        if (infoArea != null) infoArea.fillUnitAstral(att, 1, 54, 0);

        if ((int)unitValues[3136 + att] >= 1)
        {
            int party = (int)getUnitParty(att);
            
            byte unitx = unitValues[224 + att];
            byte unity = unitValues[448 + att];
            int attackerIndex = (int) GetIndexOf(unitx, unity);

            byte dimension = Data[44475];
            
            String text = Texts.get("TXT_INFOAREA_MAGIC_NO_ENEMY");
            
            for (int i = 223; i >= 0; i--)
            {
                // Parties 1 and 2 sum to 3, so only units of the opposing party qualify. Party 0
                // units and empty slots never do.
                if (unitValues[0 + i] == 0 || getUnitParty(i) + party != 3 || isKoma(i))
                    continue;
                int dx = unitx - unitValues[224 + i];
                int dy = unity - unitValues[448 + i];
                if (dx * dx + dy * dy > Numerical[100 + dimension])
                {
                    continue;
                }

                int ix = (int) GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
                
                // Visibility bit per party: 4 for party 1, 8 for party 2.
                if ((mapValues[2048 + ix] & (4 << (party - 1))) == 0)
                {
                    continue;
                }
                // The text switches to NO_SIGHT once any visible enemy lies this close, even if
                // another target passes the line-of-sight check. It is shown only when no target
                // was added.
                if (dx * dx + dy * dy <= dimension)
                {
                    text = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");
                }
                if (checkLineOfSight1(attackerIndex, ix, dimension, true, true) < 0)
                {
                    continue;
                }
                
                // Appends after any existing entries, since actions is not reset here.
                actionIndices[actions] = ix;
                actionPrevIndices[actions] = i;
                actionPoints[actions] = 0;
                actions++;
            }
            
            if (infoArea != null && actions <= 0)
            {
                infoArea.reset(3);
                infoArea.appendObject(3, text);
            }
        }
        
    }
}
