package org.velnora.dsa01;

public class Game extends CLState {

	public int status;
	
	public CLMIDlet midlet;
	public CLState[] oldState;
	public Task[] tasks;
	
	public static byte[] Data;
	public int mapWidth, mapHeight;

	private int[] cursorIndices = new int[2];
	
	public int cursorIndex;
	public int actPlayer;
	public int actTurn;
	public int eventsViewRect;
	
	public int missionView;
	public int[] gold = new int[2];
	
	public int actions;
	
	// map-based data
	public byte[] mapValues = new byte[768*8];
	
	// unit-based data, 224 entries per attribute
	public byte[] unitValues = new byte[14*256*4];
	
	public int[] actionIndices = new int[2048];
	public int[] actionPrevIndices = new int[1024];
	
	public int[] actionPoints = new int[2048];
	
	/**
	 * One bit per unit slot (7*32 = 224). A set bit means a healer already healed the unit this
	 * turn, so each unit gets at most one such heal. nextTurn clears it first.
	 */
	private int[] nextTurnRegeneration = new int[7];
	
	public int battleRegenNum;
	/**
	 * Each entry packs a signed amount in bits 24-31, a kind in bits 8-11 (0x100, 0x200, 0x300)
	 * and the unit index 0..223 in the low byte. Healer entries also put healWounds in bits 20-23.
	 * 896 is four entries per unit slot.
	 */
	public int[] battleRegeneration = new int[896];
	
	public int battleNumCursor;
	private int battleDefX;
	private int battleDefY;
	private int battleDefDX;
	private int battleDefDY;
	
	public void nextTurn() {
		actTurn++;
		
		eventsViewRect = 0;
		
		for(int j = 6; j >= 0; j--) {
			nextTurnRegeneration[j] = 0;
		}
		int nextPlayer = actTurn % 2;
		
		battleRegenNum = 0;
		
		// 17 random bits, rotated once per living unit
		int rnd = CLResourceManager.Random(131072);
		 
		// Clears bit 0x80 of every entry in the region from 1024, 32 entries per map row.
		for(int i = 32*mapHeight-1; i >= 0; i--) {
			mapValues[1024+i] &= ~0x80;
		}
		
		initDoors(false);
		checkPoisoned(-1);
		
		for(int unit = 223; unit >= 0; unit--) {
			byte type = unitValues[unit];
			if(type > 0) {
				// Rotates right within 17 bits, moving bit 0 to bit 16, so each living unit reads
				// a different bit and the pattern repeats after 17 units.
				rnd = rnd >> 1 | (rnd & 1) << 16;
				unitValues[9632 + unit] = 0;
				unitValues[12768 + unit] = 0;
				unitValues[6496 + unit] = Data[33642 + type];
				unitValues[10528 + unit] = Data[39576 + type];
				if(unitValues[7392 + unit] != 0) {
					// The doubling follows the reset from Data, so the flag doubles the base value
					// every turn; its expiry below halves it again.
					unitValues[6496 + unit] <<= 1;
				}
				if(unitValues[7840 + unit] != 0) {
					unitValues[6496 + unit] = 0;
				}
				unitValues[6720 + unit] = Data[39318 + type];
				int hero = IsUnitTypeHero(type);
				unitValues[6944 + unit] = Data[39447 + type];
				if(unitValues[5376 + unit] > 0 && hero >= 0) {
					unitValues[3360 + unit] = -1;
				}
				// In 3360, -1 means not counting. A positive value drops by one per turn, and
				// reaching exactly 0 kills a non-hero or queues a hero entry. Negatives clamp back
				// to -1, so a hero with 5376 > 0, set to -1 above, never expires.
				unitValues[3360 + unit]--;
				if(unitValues[3360 + unit] < 0) {
					unitValues[3360 + unit] = -1;
				}
				if(unitValues[3360 + unit] == 0) {
					if(hero < 0) {
						unitDies(unit, false);
					} else {
						// Amount 1 (0x1000000) with kind 0x300.
						battleRegeneration[battleRegenNum++] = 0x1000000 | unit | 0x300;
					}
				} else {
					unitValues[8288 + unit] = (byte)setNextUntouchedUnitPriority(unit);
					// Parties are numbered from 1, while nextPlayer is 0 or 1. Units of the other
					// party only count down their 8736 and 7840 timers here.
					if(getUnitParty(unit) != nextPlayer + 1) {
						if(unitValues[8736 + unit] != 0) {
							unitValues[8736 + unit]--;
							if(unitValues[8736 + unit] == 0) {
								increaseAttack(unit, unitValues[8960 + unit]);
								increaseParade(unit, unitValues[9184 + unit]);
							}
						}
						if(unitValues[7840 + unit] != 0) {
							unitValues[7840 + unit]--;
						}
					} else {
						if(isUnconscious(unit) && !isKoma(unit) && unitValues[7840 + unit] == 0
								&& unitValues[10080 + unit] == 0) {
							int heal = Data[175 + mapValues[GetIndexOf(unitValues[224 + unit], unitValues[448 + unit])]];
							if(heal > 0 && hero >= 0 && (Hero.HeroValues[16 + hero*384] & 1) != 0) {
								heal++;
							}
							battleRegeneration[battleRegenNum++] = heal << 24 | unit;
						}
						if((rnd & 1) == 0) {
							unitValues[13216 + unit] = -1;
						}
						if(IsUnitTypeWorker(type) && !isUnconscious(unit) && unitValues[7840 + unit] == 0
								&& (mapValues[3072 + GetIndexOf(unitValues[224 + unit], unitValues[448 + unit])] & 0xf) == 1) {
							int goldForField = getGoldForField(unit, -1, -1);
							gold[nextPlayer] += goldForField;
							battleRegeneration[battleRegenNum++] = goldForField << 24 | unit | 0x200;
						}
						if(unitValues[10080 + unit] != 0) {
							int damage = CLResourceManager.Random(6) + 1;
							battleRegeneration[battleRegenNum++] = -damage << 24 | unit;
							unitValues[10080 + unit]--;
						}
						if(unitValues[7840 + unit] != 0) {
							battleRegeneration[battleRegenNum++] = -unitValues[8064 + unit] << 24 | unit;
						}
						if(unitValues[7392 + unit] != 0) {
							unitValues[7392 + unit]--;
							if(unitValues[7392 + unit] == 0) {
								decreaseParade(unit, 2);
								unitValues[6048 + unit] -= 2;
								unitValues[6496 + unit] >>= 1;
							}
						}
						if(unitValues[7616 + unit] != 0) {
							unitValues[7616 + unit]--;
							if(unitValues[7616 + unit] == 0) {
								decreaseAttack(unit, unitValues[13664 + unit]);
								unitValues[13664 + unit] = 0;
							}
						}
						if(unitValues[12320 + unit] != 0) {
							unitValues[12320 + unit]--;
							if(unitValues[12320 + unit] == 0) {
								byte bonus = unitValues[12544 + unit];
								// Splits bonus across three values so the parts add back to bonus,
								// e.g. bonus 5 gives attack 2, parade 2 and 1 off 6048.
								decreaseAttack(unit, (bonus + 2) / 3);
								decreaseParade(unit, (bonus + 1) / 3);
								unitValues[6048 + unit] -= bonus / 3;
								unitValues[12544 + unit] = 0;
							}
						}
						// the unit heals friendly units in range and line of sight
						if(Data[43833 + type] > 0) {
							byte x = unitValues[224 + unit];
							byte y = unitValues[448 + unit];
							int index = GetIndexOf(x, y);
							byte range = Data[43833 + type];
							for(int other = 223; other >= 0; other--) {
								byte otherType = unitValues[other];
								if(otherType > 0 && getUnitParty(other) == nextPlayer + 1 && Data[33255 + otherType] == 0
										&& (nextTurnRegeneration[other >> 5] & 1 << (other & 0x1f)) == 0 && !isKoma(other)) {
									int dx = x - unitValues[224 + other];
									int dy = y - unitValues[448 + other];
									// range is compared with the squared distance, so range 2
									// reaches orthogonal and diagonal neighbours but not a tile
									// two steps straight away.
									if(dx*dx + dy*dy <= range && checkLineOfSight1(index,
											GetIndexOf(unitValues[224 + other], unitValues[448 + other]), range, true, true) >= 0) {
										nextTurnRegeneration[other >> 5] |= 1 << (other & 0x1f);
										int dice = CLResourceManager.Random(36);
										// Random(36) holds two independent d6 digits: dice%6+1
										// plus dice/6+1 gives 2..12.
										int heal = dice % 6 + dice / 6 + 2;
										battleRegeneration[battleRegenNum++] = heal << 24 | healWounds(other, 2) << 20 | other;
										// IsUnitTypeHero is negative for non-heroes, so the
										// product stays negative and heroOffset >= 0 tests for a
										// hero.
										int heroOffset = IsUnitTypeHero(otherType) * 384;
										if(heroOffset >= 0 && (Hero.HeroValues[heroOffset + 16] & 1) != 0) {
											int bonusHeal = CLResourceManager.Random(6) + 1;
											// Adds to the amount byte of the entry just written.
											battleRegeneration[battleRegenNum - 1] += bonusHeal << 24;
										}
										if(unitValues[11424 + other] != 0) {
											int aeDice = CLResourceManager.Random(36);
											// Random(216) holds three base-6 digits; each set bit
											// of HeroValues[+15] consumes one digit as an extra
											// d6.
											int extraDice = CLResourceManager.Random(216);
											int astral = aeDice % 6 + aeDice / 6 + 2;
											if(heroOffset >= 0) {
												if((Hero.HeroValues[heroOffset + 15] & 1) != 0) {
													astral += extraDice % 6 + 1;
													extraDice /= 6;
												}
												if((Hero.HeroValues[heroOffset + 15] & 2) != 0) {
													astral += extraDice % 6 + 1;
													extraDice /= 6;
												}
												if((Hero.HeroValues[heroOffset + 15] & 4) != 0) {
													astral += extraDice % 6 + 1;
													extraDice /= 6;
												}
											}
											// Caps the value in 3136 at the maximum in 11424. Only
											// a nonzero gain gets an entry.
											if(unitValues[3136 + other] + astral > unitValues[11424 + other]) {
												astral = unitValues[11424 + other] - unitValues[3136 + other];
											}
											unitValues[3136 + other] += astral;
											if(astral != 0) {
												battleRegeneration[battleRegenNum++] = astral << 24 | other | 0x100;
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
		recomputeMapTypes();
		
		showFOW();
		
		if(nextPlayer == 0) {
			setCursor(cursorIndices[nextPlayer], false, true);
			decTurns();
			handleEvents(true, false);
			
			
			InfoArea info = new InfoArea(this);
			String txt = Texts.get(nextPlayer == 0? "TXT_INFOAREA_TURN_PLAYER" : "TXT_INFOAREA_TURN_ENEMY");
			// Both players advance actTurn, so the shown round is actTurn/2 + 1, e.g. actTurn 3
			// shows round 2.
			String txt2 = txt + ((actTurn >> 1) + 1);
			int split = txt2.indexOf((char)126);	
			info.reset(12);
			info.reset(13);
			if(split >= 0) {
				info.appendColoredText(12, nextPlayer == 0? 0 : 1, txt2.substring(0, split));
				info.appendColoredText(13, nextPlayer == 0? 0 : 1, txt2.substring(split+1));
			} else {
				info.appendColoredText(12, nextPlayer == 0? 0 : 1, txt2);
			}
			info.setFirst();
			
		} else {
			handleEvents(true, false);
			
			InfoArea info = new InfoArea(this);
			String txt = Texts.get(nextPlayer == 0? "TXT_INFOAREA_TURN_PLAYER" : "TXT_INFOAREA_TURN_ENEMY");
			String txt2 = txt + ((actTurn >> 1) + 1);
			int split = txt2.indexOf((char)126);	
			info.reset(12);
			info.reset(13);
			if(split >= 0) {
				info.appendColoredText(12, nextPlayer == 0? 0 : 1, txt2.substring(0, split));
				info.appendColoredText(13, nextPlayer == 0? 0 : 1, txt2.substring(split+1));
			} else {
				info.appendColoredText(12, nextPlayer == 0? 0 : 1, txt2);
			}
			info.setFirst();
			
			midlet.ownPainting = true;
			
			midlet.screen.serviceRepaints();
			
			// Tasks advance and are recomputed only when the turn passes to player 1.
			for(int j = tasks.length-1; j >= 0; j--) {
				tasks[j].nextTurn();
			}
			Task.Recompute(tasks);
		}
		
		int cx = GetXOf(cursorIndex);
		int cy = GetYOf(cursorIndex);
		
		// order the regeneration entries as a nearest-neighbour path starting at the cursor
		for (int i = battleRegenNum; i > 1; i--) {
			// Each pass moves the entry nearest to (cx, cy) among the first i to slot i-1, so the
			// path runs from the last slot down to slot 0. Reading from battleRegenNum-1 downward
			// visits the units in path order. Distances stay squared, and with fewer than two
			// entries nothing moves.
			int nearestIndex = 0; 
			int nearestValue = (unitValues[224 + (battleRegeneration[0] & 0xff)] - cx)*
					(unitValues[224 + (battleRegeneration[0] & 0xff)] - cx) +
					(unitValues[448 + (battleRegeneration[0] & 0xff)] - cy)*
					(unitValues[448 + (battleRegeneration[0] & 0xff)] - cy);
			for (int j = 1; j < i; j++) {
				if ((unitValues[224 + (battleRegeneration[j] & 0xff)] - cx)*
						(unitValues[224 + (battleRegeneration[j] & 0xff)] - cx) +
						(unitValues[448 + (battleRegeneration[j] & 0xff)] - cy)*
						(unitValues[448 + (battleRegeneration[j] & 0xff)] - cy) < nearestValue) {
					nearestValue = ((unitValues[224 + (battleRegeneration[j] & 0xff)] - cx)*
						(unitValues[224 + (battleRegeneration[j] & 0xff)] - cx) +
						(unitValues[448 + (battleRegeneration[j] & 0xff)] - cy)*
						(unitValues[448 + (battleRegeneration[j] & 0xff)] - cy));
					nearestIndex = j;
				}
			}
			int k = battleRegeneration[nearestIndex];
			cx = unitValues[224 + (k & 0xff)];
			cy = unitValues[448 + (k & 0xff)];
			
			// cx and cy already follow the chosen unit, so skipping the swap when it is in place
			// leaves the path unchanged.
			if (nearestIndex == i-1){
				continue;
			}
			battleRegeneration[nearestIndex] = battleRegeneration[i-1];
			battleRegeneration[i-1] = k;
		}
		
		
		menuAction(19, -1, -1);
	}
	
	
	public void computeNumberPositions(int x, int y, int party) {
		
		int index = status == 5 || status == 1286 ? battleNumCursor : cursorIndex;
		
		int summaryY = GetYOf(index) - 5;
		// Tiles are 64 pixels wide, so this is the tile centre, e.g. x 2 gives 160.
		battleDefX = x * 64 + 32;
		battleDefY = y * 64;
		battleDefDY = battleDefY - 32;
		// Shifts 10 pixels right when bit party-1 of missionView is set, else 10 left; party is
		// 1-based.
		battleDefDX = battleDefX + ( ((missionView >> (party-1)) & 1) * 2 - 1) * 10;
		// Both x positions are clamped to 21 pixels inside the map edges.
		if (battleDefX < 21) { battleDefX = 21; }
		if (battleDefDX < 21) { battleDefDX = 21; }
		if (battleDefX > mapWidth*64-21) { battleDefX = mapWidth*64-21; }
		if (battleDefDX > mapWidth*64-21) { battleDefDX = mapWidth*64-21; }
	}
	

	
	public CLMenu createUnitMenu(int unit, InfoArea info) {
		InfoArea menuInfo = info;
		int hero = IsUnitTypeHero(unitValues[unit]);
		info.fillUnit(unit, true, -1, false);
		CLMenu ret = new CLMenu(this, unit, unit);
		
		// nextTurn clears 9632 each turn. While its low 7 bits are nonzero, only the hero and undo
		// entries are offered.
		if((unitValues[9632 + unit] & 0x7f) != 0) {
			if(hero >= 0 && unitValues[11648 + unit] >= 12) {
				String txt = Texts.get("TXT_INFOAREA_BATTLE_WEAPON");
				int split = txt.indexOf((char)126);
				if(split >= 0) {
					info.appendColoredText(12, 1, txt.substring(0, split));
					info.appendColoredText(13, 1, txt.substring(split + 1));
				} else {
					info.appendColoredText(12, 1, txt);
				}
			}
			if(hero >= 0) {
				if(!isUnconscious(unit)) {
					ret.add(10, Texts.get("TXT_ACTION_UNIT_HERO"), 56, info);
				} else {
					info.fillUnit(unit, false, -1, false);
					ret.add(138, Texts.get("TXT_ACTION_UNIT_HERO"), -1, info);
					// The entries after this use a separate info filled with flag true, while the
					// hero entry keeps the one filled with false.
					menuInfo = new InfoArea(this);
					menuInfo.fillUnit(unit, true, -1, false);
				}
			} 
			if(oldState != null) {
				ret.add(31, Texts.get("TXT_ACTION_UNIT_UNDO_MOVE"), 64, menuInfo);
			}
		} else {
			if(!isUnconscious(unit)) {
				if (unitCanAttack(unit)) {
					ret.add(0, Texts.get("TXT_ACTION_UNIT_ATTACK"), 0, info);
				}
				if (unitCanMove(unit)) {
					ret.add(1, Texts.get("TXT_ACTION_UNIT_MOVE"), 2, info);
				} else if(unitIsMovePossible(unit) == 1) {
					ret.add(129, Texts.get("TXT_ACTION_UNIT_MOVE"), -1, info);
				}
				
				byte magicType = Data[42027 + unitValues[unit]];
				if(magicType != 0 && unitValues[6720 + unit] > 0) {
					if(magicType == 65) {
						// Type 65 offers the spell menu only if one of the 13 spells matches mask
						// 0x41, has ZfP and passes unitCanMagic with id s+68.
						for (int s = 12; s >= 0; s--) {
							if ((Data[44514 + s] & 0x41) != 0 &&
									getUnitZfP(unit, s) != 0 && unitCanMagic(unit, s+68, null)) {
								ret.add(2, Texts.get("TXT_ACTION_UNIT_MAGIC_MENU"), 33, info);
								break;
							}
						}
					} else {
						for (int s = 12; s >= 0; s--) {
							if ((Data[44514 + s] & magicType) != 0 &&
									getUnitZfP(unit, s) != 0) {
								ret.add(2, Texts.get("TXT_ACTION_UNIT_MAGIC_MENU"), 1, info);
								break;
							}
						}
					}
				}
				if (IsUnitTypeWorker(unitValues[unit])) {
					if(unitValues[10528 + unit] > 0) {
						int j;
						for(j = 0; j < 128; j++) {
							if(unitCanProduce(unit, j, true)) {
								ret.add(12, Texts.get("TXT_ACTION_UNIT_BUILD"), 13, info);
								break;
							}
						}
						// j reaches 128 only when no type passed unitCanProduce.
						if(j >= 128 && ! partyCanProduce(unit)) {
							InfoArea noUnitsInfo = new InfoArea(this);
							
							noUnitsInfo.copyFrom(info);
							noUnitsInfo.resetGround(1);
							noUnitsInfo.reset(0);
							noUnitsInfo.reset(1);
							noUnitsInfo.reset(2);
							noUnitsInfo.reset(3);
							
							{
							String txt = Texts.get("TXT_INFOAREA_NOUNITS"); 
							int split = txt.indexOf((char)126);
							if(split >= 0) {
								noUnitsInfo.appendColoredText(12, 1, txt.substring(0, split));
								noUnitsInfo.appendColoredText(13, 1, txt.substring(split+1));		
							} else {
								noUnitsInfo.appendColoredText(12, 1, txt);		
							}
							}
							
							ret.add(140, Texts.get("TXT_ACTION_UNIT_BUILD"), -1, noUnitsInfo);
						}
					}
					if(unitCanRepair(unit)) {
						ret.add(13, Texts.get("TXT_ACTION_UNIT_REPAIR"), 49, info);
					}
					if(unitCanDestroy(unit)) {
						ret.add(14, Texts.get("TXT_ACTION_UNIT_DESTROY"), 48, info);
					}				
				} else { 
					int sort = 38;
					for(int j = 127; j >= 0; j--) {
						if(unitCanProduce(unit, j, false)) {
							InfoArea subinfo = new InfoArea(this);
							subinfo.fillProduction(unit, j);
							subinfo.fillUnit(unit, true, -1, false);
							
							boolean able = unitCanProduce(unit, j, true);
							// Bit 128 marks a type that fails unitCanProduce with the strict flag.
							// Such entries get sort key -1 and the others get consecutive keys
							// from 38, so the menu is sorted only if at least one got a key.
							int icon = CLMenu.GetUnitProduceIcon(j) | (able? 0 : 128);
							ret.addSorted(icon,
									Texts.getIndexed("TXT_UNIT_001", j - 1), able? sort++ : -1, subinfo, j);
							menuInfo = new InfoArea(this);
							menuInfo.fillUnit(unit, true, -1, false);
						}
					}
					if (sort != 38) ret.sort();
				}
				
				if(hero >= 0) {
					if(Hero.HeroHasExtraLE(hero) >= 0 && unitValues[6720 + unit] != 0) {
						computeActionTypeHeal(GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]));
						if(actions > 0) {
							InfoArea araInfo = new InfoArea(this);
							araInfo.copyFrom(menuInfo);
							araInfo.reset(12);
							araInfo.reset(13);
							araInfo.addMarkers(actionIndices, actions);
							if(actions == 1) {
								araInfo.fillEnemy(actionPrevIndices[0], false, false, false, -1, false);
							}
							ret.add(0x1000003, Texts.get("TXT_ACTION_UNIT_HEAL"), 59, araInfo);
						}
					}
					if(Hero.HeroHasExtraAE(hero) >= 0 && unitValues[3136 + unit] < unitValues[11424 + unit] &&
							unitValues[6720 + unit] != 0) {
						InfoArea araInfo = new InfoArea(this);
						araInfo.copyFrom(menuInfo);
						araInfo.reset(12);
						araInfo.reset(13);
						araInfo.fillEnemy(unit, false, false, false, -1, false);
						araInfo.reset(3);
						araInfo.appendSymbol(3, 3);
						araInfo.appendChar(3, ' ');
						araInfo.appendInt(3, unitValues[3136 + unit]);
						araInfo.appendChar(3, '/');
						araInfo.appendInt(3, unitValues[11424 + unit]);
						ret.add(0x4000003, Texts.get("TXT_ACTION_UNIT_ASTRAL"), 15, araInfo);
					}
					computeActionTypeTake(GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]), actPlayer + 1, -1, -1);
					if(actions > 0) {
						InfoArea araInfo = new InfoArea(this);
						araInfo.copyFrom(menuInfo);
						araInfo.reset(12);
						araInfo.reset(13);
						araInfo.addMarkers(actionIndices, actions);
						if(actions == 1) {
							araInfo.fillExtra(actionPrevIndices[0]);
						}
						ret.add(5, Texts.get("TXT_ACTION_UNIT_TAKE"), 57, araInfo);
					}

					computeActionTypeTake(GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]), actPlayer + 1, hero, unit);
					if(actions > 0) {
						InfoArea araInfo = new InfoArea(this);
						araInfo.copyFrom(menuInfo);
						araInfo.reset(12);
						araInfo.reset(13);
						araInfo.addMarkers(actionIndices, actions);
						if(actions == 1) {
							araInfo.fillExtra(actionPrevIndices[0]);
						}
						ret.add(6, Texts.get("TXT_ACTION_UNIT_USE"), 18, araInfo);
					}
					if(Hero.HeroHasObjects(hero)) {
						computeActionTypeGive(GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]), hero);
						if(actions > 0) {
							InfoArea araInfo = new InfoArea(this);
							araInfo.copyFrom(menuInfo);
							araInfo.reset(12);
							araInfo.reset(13);
							for(int j = actions-1; j >= 0; j--) {
								// Packs the map index with the points shifted above bit 12.
								araInfo.addMarker(actionIndices[j] | (actionPoints[j]<<12));
							}
							if(actions == 1) {
								araInfo.fillEnemy(actionPrevIndices[0], false, false, false, -1, false);
								araInfo.reset(2);
								araInfo.appendColoredText(2, 0, Hero.HeroGetName(IsUnitTypeHero(unitValues[actionPrevIndices[0]])));
							}
							ret.add(7, Texts.get("TXT_ACTION_UNIT_GIVE"), 58, araInfo);
						}
					}
					
					ret.add(10, Texts.get("TXT_ACTION_UNIT_HERO"), 56, menuInfo);
				}
				
				if(oldState != null) {
					ret.add(31, Texts.get("TXT_ACTION_UNIT_UNDO_MOVE"), 64, menuInfo);
				}
			} else {
				if(hero >= 0) {
					info.fillUnit(unit, false, -1, false);
					ret.add(138, Texts.get("TXT_ACTION_UNIT_HERO"), -1, info);
					new InfoArea(this).fillUnit(unit, true, -1, false);
				}
			}
		}
		return ret;
	
	}

}
