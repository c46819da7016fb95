package org.velnora.dsa01;

public class Game extends CLState {
	public static boolean CHEAT;
	public static byte[] Data;
	public int actPlayer;//party index
	public int actions;
	public int battleRegenNum;
	public int cursorDeltaX;
	public int cursorDeltaY;
	public int cursorUnitDeltaX;
	public int cursorUnitDeltaY;
	public int cursorUserIndex;
	public int missionAllExperience;
	private int missionDeadHeros;
	public int missionHeros;
	public int status;
	public int[] gold = new int[2];
	/**
	 * Six layers of 1024 fields each, one per tile of a 32-by-32 map.
	 */
	public byte[] mapValues = new byte[6144];
	/**
	 * 64 fields of 224 bytes each; field j of unit u is at u + 224*j, as the attack copy loops
	 * assume.
	 */
	public byte[] unitValues = new byte[14336];
	/**
	 * One bit per unit type, 128 types: type 10 is byte 1, bit 2.
	 */
	public byte[] missionRejectUT = new byte[16]; //bit
	public int cursorUnit = -1;
	public int[] actionIndices = new int[2048];
	public int[] actionPrevIndices = new int[1024];
	public int[] actionPoints = new int[2048];
	/**
	 * Slots of 64 bytes, one change per unit field; slot 0 holds the snapshot taken by
	 * copyAttackValues.
	 */
	public byte[] unitChangeAttacker = new byte[64 * 41];
	public byte[] unitChangeDefender = new byte[64 * 41];
	public boolean showCursor = true;
	public int[] battleRegeneration = new int[128 * 7];
	/**
	 * Each check overwrites actions, so after a true result the list belongs to the check that
	 * succeeded; the final magic check leaves the list of magic targets.
	 */
	public boolean unitCanAct(int u) {
		showFOWHelper(unitValues[224 + u], unitValues[448 + u], Data[33384 + unitValues[u]], getUnitParty(u));
		if(unitCanAttack(u)){
			return true;
		}else if(this.unitIsMovePossible(u) == 1){
			return true;
		}else if(this.unitCanRepair(u)){
			return true;
		}else if(unitCanDestroy(u)){
			return true;
		}else{
			int hA = IsUnitTypeHero(unitValues[u]);
			if(hA >= 0){
				int p1 = GetIndexOf(unitValues[224 + u],unitValues[448 + u]);
				if(Hero.HeroHasExtraLE(hA)>=0){
					if(unitValues[6720 + u] != 0){
						computeActionTypeHeal(p1);
						if(actions > 0){
							return true;
						}
					}
				}
				if(Hero.HeroHasExtraAE(hA)>=0){
					if(unitValues[6720 +u] != 0 && unitValues[3136 + u] < unitValues[11424 + u]){
						return true;
					}
				}
				computeActionTypeTake(p1, actPlayer + 1,-1,-1);
				if(actions > 0 ){
					return true;
				}
				if(Hero.HeroHasObjects(hA)){
					computeActionTypeGive(p1, hA);
					if(actions > 0 ){
						return true;
					}
				} 
			}
			// Every unit type is tried with complete set, so space, cost and free tiles all count.
			for(int i = 127; i >= 0; i--){
				if(unitCanProduce(u,i, true)){
					return true;
				} 
			}
		}
		return unitCanAnyMagic(u);
	}
	boolean unitCanAttack(int u) {
		if(unitValues[6720 + u] == 0)return false;
		if(unitValues[7840 +u] != 0)return false;
		int p = this.getUnitParty(u)-1;
		if(p < 0){return false;}//neutral units can not attack
		int ut = unitValues[u];
		byte rang = Data[38931+ut];
		// Only targets with zero action points count as attackable now.
		this.computeActionTypeAttack(GetIndexOf(unitValues[224 + u],unitValues[448 + u]), rang, Data[39060 + ut], p+1, rang <= 1 || Data[33255 + ut] == 1);
		for(int i = actions -1; i >= 0; i--){
			if(actionPoints[i] == 0){
				return true;
			}  
		}
		return false;
	}
	
	public boolean unitCanAttackDest(int s, int d){
		int p = this.getUnitParty(s)-1;
		if(p < 0){return false;}//neutral units can not attack
		if(unitValues[5376 + d] > 0){
			int ut = unitValues[s];
			byte rang = Data[38931+ut];
			int i = GetIndexOf(unitValues[224 + s],unitValues[448 + s]); 
			this.computeActionTypeAttack(i, rang, Data[39060 + ut], p+1, rang <= 1 || Data[33255 + ut] == 1);
			for(int j = actions-1; j >= 0; j--){
				// Target d is found through actionPrevIndices; the attack position comes from
				// actionIndices at the same slot.
				if(actionPrevIndices[j] == d){
					return checkLineOfSight1(i, actionIndices[j], rang, rang == 1 || Data[33255 + ut] == 1, false) >= 0;
				}
			}
		}
		return false;
	}
	
	private boolean unitCanAttackFrom(int u, int i, int d){
		int p = this.getUnitParty(u)-1;
		if(p < 0){return false;}//neutral units can not attack
		if(unitValues[5376 + d] > 0){
			int ut = unitValues[u];
			byte rang = Data[38931+ut];
			this.computeActionTypeAttack(i, rang, Data[39060 + ut], p+1, rang <= 1 || Data[33255 + ut] == 1);
			for(int j = actions-1; j >= 0; j--){
				if(actionPrevIndices[j] == d){
					return checkLineOfSight1(i, actionIndices[j], rang, rang == 1 || Data[33255 + ut] == 1, false) >= 0;
				}  
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 or 2, never 1.
	 */
	public int unitIsAttackPossible(int u) {
		if(unitValues[7840 +u] != 0){
			return 0;
		}else if(unitValues[6720 + u] == 0){
			return 0;
		}else{
			return 2;
		}
	}
	
	public boolean unitCanMagic(int u, int j, InfoArea ia) {
		if(unitValues[6720 + u] == 0)return false;
		if(unitValues[7840 +u] != 0)return false;
		if(getUnitParty(u) == 0){return false;}
		computeActionTypeMagic(u, j, ia );
		for(int i = actions-1; i >= 0; i--){
			if(actionPoints[i] == 0){
				return true;
			} 
		}
		return false;
	}
	
	public boolean unitCanAnyMagic(int u) {
		// Cleared first so every early false leaves an empty action list.
		actions = 0;
		if(unitValues[6720 + u] == 0)return false;
		if(unitValues[7840 + u] != 0)return false;
		if(getUnitParty(u) == 0)return false;
		int q = Data[42027 +unitValues[u]];
		if(q == 0)return false;//not magical unit
		// collect the distinct targets of all spells behind index 1024, then move them to the front
		int i = 1024;
		for(int j = 12; j >=0; j--){
			if((q & Data[44514 + j]) != 0){
				if(unitCanMagic(u, 68 + j, null)){
					for(int k = actions-1; k >= 0; k--){
						if(actionPoints[k] == 0){
							int x = actionIndices[k];
							actionIndices[i] = x;
							// actionPoints carries the target temporarily; it is moved to
							// actionPrevIndices after the loop.
							actionPoints[i] = actionPrevIndices[k];
							i++;
							for(int p = i-2; p >= 1024; p--){
								if(actionIndices[p] == x){
									i--;
									break;
								}
							}
						} 
					}
				} 
			} 
		}
		actions = i-1024;
		System.arraycopy(actionIndices,1024, actionIndices, 0, actions);
		System.arraycopy(actionPoints,1024, actionPrevIndices, 0, actions);
		// All merged entries are marked reachable so callers filtering on zero points see every
		// target.
		for(int k = actions-1; k >= 0; k--){
			actionPoints[k] = 0;
		}
		return actions != 0;
	}
	
	boolean partyCanProduce(int p){
		// A slot is free when its unit type is 0; all 224 slots are checked whatever the party.
		for(int i = 223; i >= 0; i--){
			if(unitValues[i] == 0)return true; 
		}
		System.out.println("the maximum of units is reached: 224");
		return false;
	}
	
	public boolean unitCanProduce(int u, int ut, boolean complete) {
		if(unitValues[7840 + u] != 0){
			return false;
		}else if((missionRejectUT[ut >>3]&(1<<(ut&7)))!=0)return false; //unit type rejected by the mission
		else if(unitValues[10528 + u]<=0){
			return false;
		}else{
			int p = unitValues[u]; 
			if(Data[40608 +ut] != p){
				return false;
			}else{
				//a hero can exist only once
				int ah = IsUnitTypeHero(ut);
				if(ah >= 0){
					// A hero is producible only when its bit is set in missionHeros and no unit of
					// its type exists.
					if((missionHeros & (1<<ah)) == 0)return false;
					for(int i = 223; i >= 0; i--){
						if(unitValues[i] == ut){
							return false;
						}	 
					}
				}
				// Without complete, space, free tiles and gold are not checked.
				if(!complete){
					return true;
				}else{
					if(!partyCanProduce(u)) return false;
					computeActionTypeProduce(getUnitPos(u), ut);
					return (actions != 0) && Data[40737+ut] <=gold[getUnitParty(u)-1];
				}
			}
		}
	}
	
	private boolean unitCanRepair(int u) {
		if(unitValues[7840 + u] != 0){
			return false;
		}else if(unitValues[10528 + u]<=0){
			return false;
		}else{
			int px = GetIndexOf(unitValues[224 + u],unitValues[448 + u]);
			this.computeActionTypeRepair(px, getUnitParty(u));
			return actions > 0;
		}
	}
	
	private boolean unitCanDestroy(int u) {
		if(unitValues[7840 + u] != 0){
			return false;
		}else if(unitValues[10528 + u]<=0){
			return false;
		}else{
			int px = GetIndexOf(unitValues[224 + u],unitValues[448 + u]);
			this.computeActionTypeDestroy(px, getUnitParty(u));
			return actions > 0;
		}
	}
	
	// moves the cursor unit a step; returns the time not used by this step
	private int moveUnit(int timeElapsed){
		if(timeElapsed <= 0)return 0;
		boolean move = false;
		int p;
		int p2 = p = GetIndexOf(unitValues[224+cursorUnit],unitValues[448+cursorUnit]);
		int d = timeElapsed;
		boolean stop = false;
		// The target tile is taken from the sign of the current sub-tile offset, 32 tiles per map
		// row; when both tiles have the actor's bit and the 0x80 bit clear, the move stops.
		if((mapValues[2048+p] & (4<<actPlayer)) == 0 && (mapValues[1024 + p] & 0x80) == 0){
			if(cursorUnitDeltaX < 0)p--;
			if(cursorUnitDeltaY < 0)p-=32;
			if(cursorUnitDeltaX > 0) p++;
			if(cursorUnitDeltaY > 0) p+= 32;
			if((mapValues[2048 + p] & (4<<actPlayer)) == 0&& (mapValues[1024 + p] & 0x80) == 0){
				if(!Game.CHEAT){
					// 410 gives 65 sub-steps, so the unit finishes crossing the tile in this one
					// call.
					d = 410;
				}
				stop = true;
				unitValues[12768 + cursorUnit] = 0;
			}
		}
		if(!stop){
			this.mapShowField(p2);
			this.mapShowField(p);
		}
		// 400 time units move a unit one full tile of 64 sub-steps, so 100 units give 16; at least
		// 1 sub-step is taken so a small time slice never stalls the move.
		int s = (d * 64)/400;
		int e = 0;
		if(s <=0){
			s = 1;
		}
		byte b = unitValues[672 + cursorUnit];
		if(b == 0){
			cursorUnitDeltaX -= s;
			if(cursorUnitDeltaX <= -64){
				// The overshoot past the tile is turned back into time: 8 sub-steps past the edge
				// returns 50, which the caller can spend on the next step.
				e = (-64-cursorUnitDeltaX)*400/64;
				cursorUnitDeltaX = 0;
				unitValues[224 + cursorUnit]--;
				move = true;
			}
		}else if(b == 2){
			cursorUnitDeltaX += s;
			if(cursorUnitDeltaX >= 64){
				e = (cursorUnitDeltaX-64)*400/64;
				cursorUnitDeltaX = 0;
				unitValues[224 + cursorUnit]++;
				move = true;
			}
		}else{
			s = (d * 64)/400;
			if(s <=0){
				s = 1;
			}
			if(b == 1){
				cursorUnitDeltaY -= s;
				if(cursorUnitDeltaY <= -64){
					e = (-64-cursorUnitDeltaY)*400/64;
					cursorUnitDeltaY = 0;
					unitValues[448 + cursorUnit]--;
					move = true;
				}
			}else{
				cursorUnitDeltaY += s;
				if(cursorUnitDeltaY >= 64){
					e = (cursorUnitDeltaY-64)*400/64;
					cursorUnitDeltaY = 0;
					unitValues[448 + cursorUnit]++;
					move = true;
				}
			}
		}
		if(move){
			handleEvents(false,false);
		}
		// After a stop outside cheat mode, the whole time slice is reported as unused.
		return !Game.CHEAT && stop ? timeElapsed : e;
	}
	
	public void unitDies(int i, boolean f) {
		killUnit(i);
		//clear all references to unit i
		for(int j = 223; j >= 0; j--){
			// Only the low byte is compared, so stored references to unit i are matched whatever
			// their sign.
			if((unitValues[13216 +j]&0xff)==i){
				unitValues[13216 +j]=-1;
			} 
		}
		for(int j = battleRegenNum-1; j >= 0; j--){
			if((battleRegeneration[j]&0xff) == i){
				// The entry stays but loses its top byte; the low byte still names unit i.
				battleRegeneration[j] &= 0x00ffffff;
			}
		}
		byte u = unitValues[i];
		int heroID = IsUnitTypeHero(u);
		if(heroID >= 0){
			missionDeadHeros |= 1<<heroID;
		} else {
			if(getUnitParty(i) == 1){
				missionAllExperience += getUnitExperience(i);
			}
		}
		if(cursorUnit == i){
			cursorUnit = -1;
			this.setCursor(cursorUserIndex, false, true);
			cursorDeltaY = cursorDeltaX = 0;
			status = 0;
			this.unitsClose();
			showCursor = true;
			showFOW();
		}
		// A hero whose field at 3360 is negative is kept in its slot with its field at 5376 at
		// zero instead of being removed, unless f is set.
		if(heroID >= 0 && f==false&&unitValues[3360 + i] < 0){
			unitValues[3360 + i]  = 5;
			unitValues[5376 + i] = 0;
			if((Hero.HeroValues[384*heroID+15]&0x80) != 0){
				unitValues[3360 + i] = 9;
			}
		}else{
			byte x = unitValues[224 + i];
			byte y = unitValues[448 + i];
			if(Data[41640+u]>0&&f == false){
				// Other units of the replacement type on the same tile die first, so the slot is
				// converted without a duplicate there.
				for(int j = 223; j >= 0; j--){
					if(x ==unitValues[224 + j] &&y ==unitValues[448 + j]&& j != i && unitValues[j] ==Data[41640+u]){
						this.unitDies(j, false);
					}
				}
				// The slot is reused in place as the replacement type with its battle fields
				// reset.
				unitValues[i] = Data[41640+u];
				unitValues[10752 + i] = 32;
				unitValues[3360 + i] = Data[41769 +unitValues[i]];
				unitValues[5376 + i] = 0;
				unitValues[11200 + i] = 0;
				unitValues[5824 + i] = 0;
				unitValues[10976+i]=0;
				unitValues[9408+i]=0;
				unitValues[7392 + i] = 0;
				unitValues[7616 + i] = 0;
				unitValues[7840 + i] = 0;
				unitValues[8736 + i] = 0;
				unitValues[12320 + i] = 0;
				unitValues[10080 + i] = 0;
			}else{
				unitValues[i] = 0;
			}
			recomputeMapTypes();
			if(Data[41253+u] != 0){
				mapValues[1024+GetIndexOf(x,y)]&=~0x40;
				showFOW();
			}
		}
	}
	
	private void applyAttackValues(int st, int a, int d, boolean battleFinished){
		for(int j = 64-1; j >= 0; j--){
			unitValues[a + 224*j] += unitChangeAttacker[st+j];
			unitValues[d + 224*j] += unitChangeDefender[st+j];
		}
		if(battleFinished){
			byte aU = unitValues[a];
			byte dU = unitValues[d];
			if(unitValues[11648 + a] > 12)unitValues[11648 + a] = 12;
			if(unitValues[11648 + d] > 12)unitValues[11648 + d] = 12;
			if(unitValues[5376 + a] < 0)unitValues[5376 +a] = 0;
			if(unitValues[5376 + d] < 0)unitValues[5376+d] = 0;
			int heroID = IsUnitTypeHero(aU);
			int l;
			if(heroID >= 0){
				l = 384*heroID;
				if(Hero.HeroValues[4+l]>10){
					l = 8*Hero.HeroValues[4+l];
				}else{
					l = 80;
				}
				// Unit values are written back to the hero record before HeroRecompute, then
				// copied to the unit again.
				Hero.HeroValues[96+Hero.HeroValues[39+384*heroID]+384*heroID]=unitValues[11648 + a];
				Hero.HeroValues[256+Hero.HeroValues[39+384*heroID]+384*heroID]=unitValues[12992 + a];
				// The threshold is 8 times the hero value above 10, else 80: a value of 15 gives
				// 120. The counter is read unsigned, and each threshold passed lowers the field at
				// 5600, never below 1.
				while((unitValues[11872 + a]&0xff)>=l){
					unitValues[11872 + a]-=l;
					unitValues[5600 + a]-=1;
					if(unitValues[5600 + a]<1){
						unitValues[5600 + a]=1;
					}
				}
				Hero.HeroValues[160+Hero.HeroValues[63+384*heroID]+384*heroID]=unitValues[5600 + a];
				Hero.HeroValues[192+Hero.HeroValues[63+384*heroID]+384*heroID]=unitValues[11872 + a];
				Hero.HeroRecompute(heroID);
				copyHeroValues(heroID, a, false);
			}
			if(unitValues[4928+a] < 0)unitValues[4928 + a] = 0;
			if(unitValues[4032+a] < 0)unitValues[4032 + a] = 0;
			if(unitValues[3808+a] < 0)unitValues[3808 + a] = 0;
			if(unitValues[3584+a] < 0)unitValues[3584 + a] = 0;
			heroID = IsUnitTypeHero(dU);
			if(heroID >= 0){
				l = 384*heroID;
				if(Hero.HeroValues[4+l]>10){
					l = 8*Hero.HeroValues[4+l];
				}else{
					l = 80;
				}
				Hero.HeroValues[96+Hero.HeroValues[39+384*heroID]+384*heroID]=unitValues[11648 + d];
				Hero.HeroValues[256+Hero.HeroValues[39+384*heroID]+384*heroID]=unitValues[12992 + d];
				while((unitValues[11872 + d]&0xff)>=l){
					unitValues[11872 + d]-=l;
					unitValues[5600 + d]-=1;
					if(unitValues[5600 + d]<1){
						unitValues[5600 + d]=1;
					}
				}
				Hero.HeroValues[160+Hero.HeroValues[63+384*heroID]+384*heroID]=unitValues[5600 + d];
				Hero.HeroValues[192+Hero.HeroValues[63+384*heroID]+384*heroID]=unitValues[11872 + d];
				Hero.HeroRecompute(heroID);
				copyHeroValues(heroID, d, false);
			}
			if(unitValues[4928+d] < 0)unitValues[4928 + d] = 0;
			if(unitValues[4032+d] < 0)unitValues[4032 + d] = 0;
			if(unitValues[3808+d] < 0)unitValues[3808 + d] = 0;
			if(unitValues[3584+d] < 0)unitValues[3584 + d] = 0;
			// A change of 1 in field 32 grants no experience; 3 grants 2.
			if(unitChangeAttacker[32+st]>1){
				this.addUnitExperience(a, unitChangeAttacker[32+st]-1);
			}
			if(unitChangeDefender[32+st]>1){
				this.addUnitExperience(d, unitChangeDefender[32+st]-1);
			}
		}
	}
	
	boolean testAttackValues(int st){
		for(int j = 64-1; j>=0; j--){
			if(unitChangeAttacker[st+j] != 0)return true;
			if(unitChangeDefender[st+j] != 0)return true;
		}
		return false;
	}
	
	private void clearAttackValues(int st) {
		for(int j =64-1; j >= 0; j--){
			unitChangeAttacker[st + j] = 0;
			unitChangeDefender[st + j] = 0;
		}
	}
	
	private void copyAttackValues(int a, int d){
		for(int j =64-1; j >= 0; j--){
			unitChangeAttacker[j] = unitValues[a + 224*j];
			unitChangeDefender[j] = unitValues[d + 224*j];
		}
		// Only slot 0 keeps the snapshot; later slots start empty for the next battle steps.
		for(int j =64; j < 2560; j++){
			unitChangeAttacker[j] = 0;
			unitChangeDefender[j] = 0;
		}
	}
	/**
	 * Restores both units from the slot 0 snapshot taken by copyAttackValues.
	 */
	private void resetAttackValues(int a, int d){
		for(int j =64-1; j >= 0; j--){
			unitValues[a + 224*j] = unitChangeAttacker[j];
			unitValues[d + 224*j] = unitChangeDefender[j];
		}
	}
}
