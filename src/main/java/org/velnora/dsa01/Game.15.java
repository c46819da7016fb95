package org.velnora.dsa01;

/**
 * Unit state lives in unitValues as blocks of 224 bytes, one byte per unit slot, so field k of
 * unit u is at k*224 + u (224 = X, 448 = Y). A slot whose type byte at offset 0 is 0 is free.
 */
public class Game extends CLState {

    public static byte[] Data;
    
    public static boolean MAGIC_SUCCESS = false;
    
    public Task[] tasks;
    
    public byte[] mapValues = new byte[6144];
    /**
     * 14336 bytes hold 64 such 224-byte fields.
     */
    public byte[] unitValues = new byte[14336];
    
    public byte[] missionGoldFields = new byte[48];

    public int actTurn;

    public int missionHeros;
    public int missionAllExperience;

    public int battleLEAnim;
    public int battleProjectile;
    public int battleProjectileAnim;
    public int battleProjectileDX;
    public int battleProjectileDY;
    public int battleProjectileSX;
    public int battleProjectileSY;

    private byte[] ogerPos = new byte[6];

    private int[] unitVal = new int[224];

    /**
     * Returns true only if computeMagic gives a non-negative result. A failed cast costs the
     * caster half the rolled amount, and a successful one costs the full amount unless
     * MAGIC_SUCCESS is set.
     */
    public boolean computeOgerruf(int index) {
        int dmg;
        boolean ok;
        int val;
        dmg = 0;
        InfoArea info = new InfoArea(this);
        if (!MAGIC_SUCCESS) {
            info.setFirst();
        }
        battleProjectileAnim = 0;
        // The projectile starts and ends at the caster's tile centre on a 64-pixel grid. For
        // example, X = 3 gives 32 + 192 = 224.
        battleProjectileSX = 32 + 64 * unitValues[224 + index]; // X
        battleProjectileSY = 32 + 64 * unitValues[448 + index]; // Y
        battleProjectileDX = battleProjectileSX;
        battleProjectileDY = battleProjectileSY;
        battleProjectile = Data[44513];
        
        dmg = CLResourceManager.Random(36);
        // A roll r becomes r%6 + r/6 + 2. For example, r = 20 gives 2 + 3 + 2 = 7. The second roll
        // below is added the same way.
        dmg = dmg % 6 + dmg / 6 + 2;
        val = CLResourceManager.Random(36);
        dmg += val % 6 + val / 6 + 2;
        val = 0;
        int res = this.computeMagic(0x8c0, 0x620, 0x700, 6, false, index, -1, 12);
        if (res < 0) {
            // Field 0xc40 (3136) pays the cost first. Any shortfall is taken from field 0x1500
            // (5376), val keeps the excess and 0xc40 is left at 0.
            unitValues[0xc40 + index] = (byte)(unitValues[0xc40 + index] - (dmg >> 1));
            if (unitValues[0xc40 + index] < 0) {
                // Packs 0x5dc in the high bits, the old 0x1500 value in bits 8 and up, and the
                // unit index in the low byte. It must be built before 0x1500 is reduced.
                this.battleLEAnim = 0x5dc0000 | (unitValues[0x1500 + index] << 8) | index;
                unitValues[0x1500 + index] = (byte)(unitValues[0x1500 + index] + unitValues[0xc40 + index]);
                val = 0 - unitValues[0xc40 + index];
                unitValues[0xc40 + index] = 0;
            }
            info.fillUnitAE(index, dmg >> 1, true, val);
            ok = false;
        } else {
            if (!MAGIC_SUCCESS) {
                unitValues[0xc40 + index] = (byte)(unitValues[0xc40 + index] - dmg);
                if (unitValues[0xc40 + index] < 0) {
                    this.battleLEAnim = 0x5dc0000 | (unitValues[0x1500 + index] << 8) | index;
                    unitValues[0x1500 + index] = (byte)(unitValues[0x1500 + index] + unitValues[0xc40 + index]);
                    val = 0 - unitValues[0xc40 + index];
                    unitValues[0xc40 + index] = 0;
                }
            }
            
            // ogerPos holds three x,y pairs. A type-30 unit is created only on the positions that
            // getUnit reports as empty.
            int pos1 = this.ogerPos[0];
            int pos2 = this.ogerPos[1];
            int pos3 = this.ogerPos[2];
            int pos4 = this.ogerPos[3];
            int pos5 = this.ogerPos[4];
            int pos6 = this.ogerPos[5];
            
            int unitIndex = this.getUnit(GetIndexOf(pos1, pos2));
            
            if (unitIndex < 0) {
                this.createUnit(pos1, pos2, 30, 0, 0, false);
            }
            
            unitIndex = this.getUnit(GetIndexOf(pos3, pos4));
            if (unitIndex < 0) {
                this.createUnit(pos3, pos4, 30, 0, 0, false);
            }
            
            unitIndex = this.getUnit(GetIndexOf(pos5, pos6));
            if (unitIndex < 0) {
                this.createUnit(pos5, pos6, 30, 0, 0, false);
            }
            
            showFOW();
            
            // Experience grows with computeMagic's result, e.g. 4 gives 12.
            addUnitExperience(index, 3 * res);
            
            info.fillUnitAE(index, dmg, false, val);
                        
            ok = true;
        }
        return ok;
    }


    /**
     * Erzeugt eine Einheit im Spiel
     *@return den Index der Einheit ODER -1, wenn kein freier Platz
     * vorhanden war
     */
    public int createUnit( int x, int y, int typ, int dir, int power, boolean noShow) {
        int pos,id2;
        pos=-1;
        // Slots are searched from 223 downward, so the highest free slot is taken, and the loop
        // stops after filling one. If every slot is taken, the method returns -1 and changes
        // nothing.
        for (id2=223;id2 >=0;id2--)
        {
            if (unitValues[0 + id2] != 0) {
                continue;
            }
            unitValues[0 + id2] = (byte) typ;
            unitValues[224 + id2] = (byte) x;
            unitValues[448 + id2] = (byte) y;
            unitValues[672 + id2] = (byte) dir;
            for (int i2=2;i2>=0;i2--)
            {
                // The three values at 3584 + i*224 are current values and those at 4256 + i*224
                // are their maxima. Both start from the same table entry, in rows 129 apart per i.
                unitValues[3584 + id2 + i2*224] = (byte) Data[39705+typ+i2*129];
                unitValues[4256 + id2 + i2*224] = (byte) Data[39705+typ+i2*129];
            }
            unitValues[4928 + id2] = (byte) Data[39963+129+typ];
            unitValues[5152 + id2] = (byte) Data[39963+129+typ];
            unitValues[6048 + id2] = (byte) Data[40221+typ];
            unitValues[6272 + id2] = (byte) Data[40350+typ];
            unitValues[6496 + id2] = (byte) Data[33642+typ];
            unitValues[6720 + id2] = (byte) Data[39318+typ];
            unitValues[6944 + id2] = (byte) Data[39447+typ];
            unitValues[5376 + id2] = (byte) Data[40479+typ];
            unitValues[5600 + id2] = (byte) Data[40866+typ];
            unitValues[3360 + id2] = (byte)Data[41769+typ];
            unitValues[3136 + id2] = (byte)Data[41898+typ];
            unitValues[11200 + id2] = (byte)Data[40479+typ];
            unitValues[11424 + id2] = (byte)Data[41898+typ];
            unitValues[896 + id2] = (byte) Data[42156+typ];
            unitValues[1120 + id2] = (byte) Data[42285+typ];
            unitValues[1344 + id2] = (byte) Data[42414+typ];
            unitValues[1568 + id2] = (byte) Data[42543+typ];
            unitValues[1792 + id2] = (byte) Data[42672+typ];
            unitValues[2016 + id2] = (byte) Data[42801+typ];
            unitValues[2240 + id2] = (byte) Data[42930+typ];
            unitValues[2464 + id2] = (byte) Data[43059+typ];
            unitValues[8512 + id2] = (byte) Data[43188+typ];
            unitValues[2688 + id2] = (byte) Data[43317+typ];
            unitValues[2912 + id2] = (byte) Data[43446+typ];
            unitValues[7392 + id2] = 0;
            unitValues[7616 + id2] = 0;
            unitValues[13664 + id2] = 0;
            unitValues[7840 + id2] = 0;
            unitValues[8064 + id2] = 0;
            unitValues[8736 + id2] = 0;
            unitValues[8960 + id2] = 0;
            unitValues[9184 + id2] = 0;
            unitValues[10080 + id2] = 0;

            unitValues[9408 + id2] = (byte) power;
            // Power bonuses are applied after the base values are copied, because increaseAttack
            // and increaseParade add only where the type's table entry is positive.
            this.increaseAttack(id2, Data[19]*power);
            this.increaseParade(id2, Data[18]*power);
            if (unitValues[2912 + id2] > 0) {
                unitValues[2912 + id2]+=Data[22]*power;
            }
            if (unitValues[11424 + id2] > 0) {
                unitValues[11424 + id2]+=Data[21]*power;
                unitValues[3136 + id2]+=Data[21]*power;
            }

            unitValues[11200 + id2]+=Data[20]*power;
            unitValues[5376 + id2]+=Data[20]*power;

            unitValues[9632 + id2] = 0;
            unitValues[10304 + id2] = -1;
            unitValues[13440 + id2] = 0;
            unitValues[10528 + id2] = (byte) Data[39576+typ];
            // Derived from the direction, e.g. dir 2 gives 32 + 16 = 48.
            unitValues[10752 + id2] = (byte) (32+((dir&3)<<3));
            for (int i2=0;i2<7;i2++)
            {
                unitValues[11648+id2+i2*224]=0;
            }
            unitValues[13216 + id2] = -1;
            unitValues[8288 + id2] = (byte) this.setNextUntouchedUnitPriority(id2);
            this.unitVal[id2] = -1;
            if (Data[41253+typ] != 0) {
                mapValues[1024+this.GetIndexOf(unitValues[224 + id2], unitValues[448 + id2])] |= 64;
            }
            pos=id2;
            // Each power level grants 50 experience. For types whose Data[33513] entry is 1,
            // missionAllExperience is reduced by the same amount.
            int f = power*50;
            unitValues[5824 + id2] = 0;
            unitValues[10976 + id2] = 0;
            addUnitExperience(id2, f);
            if (Data[33513+typ] == 1) {
                this.missionAllExperience -= f;                
            }

            
            // id2 is reused here as the hero index, and pos keeps the slot that gets returned.
            // Each hero sets its own bit in missionHeros.
            id2=this.IsUnitTypeHero(typ);
            if (id2 >= 0) {
                this.copyHeroValues(id2, pos, true);
                Hero.HeroValues[378+id2*384] = 0;
                Hero.HeroValues[379+id2*384] = 0;
                missionHeros |= 1 << id2;
            }
            // With noShow, map types and fog of war are not refreshed; the caller has to do that.
            if (!noShow) {
                recomputeMapTypes();
                showFOW();
            }
            
            break;
        }
        return pos;
    }
    
    private void increaseAttack( int id, int val) {
        
        int i;
        int typ;

        typ = this.unitValues[0 + id];
        for (i=2;i>=0;i--) {
            if (Data[39705+typ+i*129]>0) {
                
                unitValues[3584 + id + i*224]+=val;
                unitValues[4256 + id + i*224]+=val;
            }
        }
    }
    
    /**
     * Never lowers a value below 1 and always returns val, even when it was clamped.
     */
    private int decreaseAttack( int id, int val) {
        
        int i;
        int typ;

        typ = this.unitValues[0 + id];
        for (i=2;i>=0;i--) {
            if (Data[39705+typ+i*129]>0) {
                
                if (unitValues[3584 + id + i*224] > val) {
                    unitValues[3584 + id + i*224]-=val;
                } else {
                    unitValues[3584 + id + i*224]=1;
                }                
                if (unitValues[4256 + id + i*224] > val) {
                    unitValues[4256 + id + i*224]-=val;
                } else {
                    unitValues[4256 + id + i*224]=1;
                }
            }
        }
        return val;
    }
    
    private void increaseParade( int id, int val) {
        
        int typ;

        typ = this.unitValues[0 + id];
        if (Data[ 40092+typ]>0) {
            unitValues[4928 + id]+=val;
            unitValues[5152 + id]+=val;
        }
    }
    
    /**
     * Returns how much the maximum at 5152 really dropped. For example, with a maximum of 4 and
     * val 10 it returns 3 and leaves 1.
     */
    private int decreaseParade( int id, int val) {
        
        int typ;
        int ret = 0;

        typ = this.unitValues[0 + id];
        if (Data[ 40092+typ]>0) {
            
            if (this.unitValues[4928 + id]>val) {
                this.unitValues[4928 + id]-=val;
            } else {
                this.unitValues[4928 + id]=1;
            }
            if (this.unitValues[5152 + id]>val) {
                this.unitValues[5152 + id]-=val;
                ret = val;
            } else {
                ret = this.unitValues[5152 + id]-1;
                this.unitValues[5152 + id]=1;
            }
        }
        return ret;
    }
    
    /**
     * Wounds are the largest gap between a maximum and its current value, across parade and the
     * three attack values.
     */
    public int getWounds(int id) {
        
        int i;
        
        int ret = this.unitValues[5152 + id]-this.unitValues[4928 + id];
        int val;
        for (i=2; i>=0; i--) {
            val = this.unitValues[4256 + id + i*224] - this.unitValues[3584 + id + i*224];
            if (val > ret) {
                ret = val;
            }
        }
        return ret;
    }
    
    /**
     * Restores up to 2*val points, capped at the current wounds, and returns half of that rounded
     * up. For example, val 3 with 5 wounds heals 5 and returns 3. A parade value above its maximum
     * raises the maximum, while attack values are clamped to theirs.
     */
    public int healWounds(int id, int val) {
        
        int i,val_parade;
        
        val_parade=val<<1;
        
        val = this.getWounds(id);
        
        if (val_parade > val) {
            val_parade = val;
        }
        
        this.unitValues[4928 + id]+=val_parade;
        if (this.unitValues[4928 + id] > this.unitValues[5152 + id]) {
            this.unitValues[5152 + id] = this.unitValues[4928 + id];
        }
        for (i=2; i>=0; i--) {
            this.unitValues[3584 + id + i*224]+=val_parade;
            if (this.unitValues[3584 + id + i*224]>this.unitValues[4256 + id + i*224]) {
                this.unitValues[3584 + id + i*224]=this.unitValues[4256 + id + i*224];
            }
        }
        return (val_parade+1)>>1;
    }
    
    /**
     * A unit index of 0 or more overrides xp and yp with that unit's position.
     */
    int getGoldForField(int unit, int xp, int yp) {
        int i;
        if (unit >= 0) {
            xp = this.unitValues[224 + unit];
            yp = this.unitValues[448 + unit];
        }

        // check, if field belongs to previous gold-fields:
        for (i=missionGoldFields.length-3;i>=0;i-=3) {
            // missionGoldFields holds 16 triples of x, y and gold, scanned from the last one. If
            // no triple matches, Data[14] is used.
            if (xp==missionGoldFields[i] && yp==missionGoldFields[i+1]) {
                return missionGoldFields[i+2];
            }
        }

        return Data[14];
    }

    private boolean initDoors( boolean isBegin) {        
        int id2;
        // Party numbers are 1 or 2, so the party to move is cy + 1.
        int cy = this.actTurn % 2;
        int typ;
        
        for (id2=223;id2>=0;id2--) {
            typ = this.unitValues[0 + id2];
            if (typ > 0 && this.IsUnitTypeDoor(typ)) { 
                this.GetIndexOf(unitValues[224 + id2], unitValues[448 + id2]);
                if (isBegin || this.getUnitParty(id2) == cy+1) {
                    // open closed doors unless a task keeps them shut
                    int task = Task.SearchForDoor(this.tasks, id2);
                    // A closed door type is its open type + 1. A door is opened unless a task is
                    // found for it whose data is 0.
                    if (IsUnitTypeClosedDoor(typ) && (task < 0 || this.tasks[task].data != 0)) {
                        unitValues[0 + id2] = (byte) (typ - 1);
                    }
                } else {
                    // doors of the other party get closed
                    if (!IsUnitTypeClosedDoor(typ)) {
                        // Only doors of the party not moving are closed.
                        unitValues[0 + id2] = (byte) (typ + 1);
                    }
                }
            }
        }
        return false;
    }


    /**
     * Clears field 10080 on units of the moving party that lie within Data[43833] squared distance
     * and line of sight of a unit of that party whose entry is non-zero, which can be the unit
     * itself. For example, a reach of 9 covers (2,2) because 8 <= 9.
     */
    public void checkPoisoned( int unit) {
        
        int cy = 1 + this.actTurn % 2;
        
        // For one unit, nothing happens if it is unflagged, if its type's Data[33255] entry is
        // non-zero, or if it is not of the moving party.
        if (unit >= 0) {
            if (unitValues[10080 + unit]==0) {
                return;
            }
            int typ = unitValues[0 + unit];
            if (Data[33255+typ] != 0 || cy != Data[33513+typ]) {
                return;
            }
        }
            
        for (  int id2=223;id2>=0;id2--) {
                        
            int typ = unitValues[0 + id2];
            if (typ> 0 && cy== Data[33513+typ]) {
                
                int p = Data[43833+typ];
                
                if (p!=0) {
                    
                    int xp = unitValues[224 + id2];
                    int yp = unitValues[448 + id2];
                    
                    int pn = GetIndexOf(xp, yp);
                    
                    if (unit >= 0) {
                        int dx = xp - unitValues[224 + unit];
                        int dy = yp - unitValues[448 + unit];
                        if (dx * dx + dy * dy <= p) {
                            if (this.checkLineOfSight1(pn, GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]), p, true, true) >= 0) {
                                unitValues[10080 + unit]=0;
                                // The first unit found in reach is enough for this single unit.
                                break;
                            }
                        }
                    } else {
                        // With unit < 0, every flagged unit of the moving party is checked,
                        // skipping types whose Data[33255] entry is non-zero.
                        for (  int u2=223;u2>=0;u2--) {
                                        
                            typ = unitValues[0 + u2];
                            if (typ> 0 && cy== Data[33513+typ]) {
                                if (Data[33255+typ] != 0)
                                {
                                    continue;
                                }
                                if (unitValues[10080 + u2]==0)
                                {
                                    continue;
                                }
                                int dx = xp - unitValues[224 + u2];
                                int dy = yp - unitValues[448 + u2];
                                if (dx * dx + dy * dy <= p) {
                                    if (this.checkLineOfSight1(pn, GetIndexOf(unitValues[224 + u2], unitValues[448 + u2]), p, true, true) >= 0) {
                                        unitValues[10080 + u2]=0;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

}
