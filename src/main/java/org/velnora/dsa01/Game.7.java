package org.velnora.dsa01;

public class Game extends CLState {
	/**
	 * Pixel rows of the three energy-bar strips (start and end of each) relative to the unit's top
	 * edge.
	 */
	private int[] energyBarPositionsNormal = { 0, 1, 2, 4, 5, 6 };
	private int[] energyBarPositionsTop = { 0, 0, 1, 2, 3, 3 };
	private int[] energyBarPositionsBottom = { 4, 4, 5, 6, 7, 7 };
	public static boolean CHEAT = false;
	public static boolean KI = false;
	public static boolean KI_ALL = false;
	public static String[] TextReplacements;
	public static byte[] Data;
	static ISprite GfxMagic;
	public int missionId;
	public int status, actTurn, actPlayer;
	public int mapWidth, mapHeight;
	/**
	 * Layers of 1024 cells at offsets 0, 1024, 2048 and 3072; a cell index is y * 32 + x.
	 */
	public byte[] mapValues = new byte[768 * 8];
	/**
	 * 64 fields of 224 units each: field k of unit u sits at k * 224 + u.
	 */
	public byte[] unitValues = new byte[64 * 224];
	public int cursorIndex;
	public int cursorUnit = -1;
	public int cursorUnitDeltaX, cursorUnitDeltaY;
	private int battleTransversalis;
	public int battleAttacker, battleDefender, battleProjectile;
	public int battleTime, battleMaxTime;
	private int[] cursorIndices = new int[2];
	public boolean cursorSetsScreen = true;
	int screenDeltaX, screenDeltaY;
	public InfoArea infoArea = new InfoArea(this);
	public boolean showEndOfTurnButton = false, blinkNextUnitButton = false, blinkNextTurnButton = false;
	public int missionView;
	public CLState oldState[];
	
	private void paintUnit(CLScreen s, int unit) {
		// The unit sits in bits 16 to 23 and the mode in the top byte. In modes 3 and 4 this unit
		// is drawn elsewhere.
		if ((battleTransversalis >> 16 & 0xff) == unit && (battleTransversalis >> 24 == 3 || battleTransversalis >> 24 == 4)) {
			// ** hide if agressor
			return;
		}
		int index = GetIndexOf(unitValues[1 * 224 + unit], unitValues[2 * 224 + unit]);

		// A unit on a cell the current player cannot see is drawn only while it is the cursor unit
		// stepping into a visible neighbour. The map stride is 32 cells per row.
		if (!CHEAT && (mapValues[2048 + index] & 1 << actPlayer + 2) == 0 && unitValues[12768 + unit] == 0) {
			if (unit != cursorUnit) {
				return;
			}
			if (cursorUnitDeltaX < 0)
				index--;
			if (cursorUnitDeltaY < 0)
				index -= 32;
			if (cursorUnitDeltaX > 0)
				index++;
			if (cursorUnitDeltaY > 0)
				index += 32;
			if ((mapValues[2048 + index] & 1 << actPlayer + 2) == 0)
				return;
		}

		int xp = unitValues[1 * 224 + unit];
		int xa = 0;
		int xpi = xp * 64 - screenDeltaX + 16;
		if (unit == cursorUnit) {
			xpi += cursorUnitDeltaX;
			if (cursorUnitDeltaX < 0) {
				xp--;
				// Step progress as a percentage of a 64-pixel cell: a delta of 32 gives 50. It is
				// capped at 100.
				xa = Math.min(-cursorUnitDeltaX * 100 / 64, 100);
			} else if (cursorUnitDeltaX > 0) {
				xp++;
				xa = Math.min(cursorUnitDeltaX * 100 / 64, 100);
			}
		}
		// Skip units entirely outside the view: 16 pixels of margin on both axes, plus a 128-pixel
		// area at the bottom.
		if (xpi + 64 < 16 || xpi >= 480 - 16)
			return;

		int yp = unitValues[2 * 224 + unit];
		int ya = 0;
		int ypi = yp * 64 - screenDeltaY + 16;
		if (unit == cursorUnit) {
			ypi += cursorUnitDeltaY;
			if (cursorUnitDeltaY < 0) {
				yp--;
				ya = Math.min(-cursorUnitDeltaY * 100 / 64, 100);
			} else if (cursorUnitDeltaY > 0) {
				yp++;
				ya = Math.min(cursorUnitDeltaY * 100 / 64, 100);
			}
		}
		if (ypi + 64 < 16 || ypi >= 800 - 16 - 128)
			return;

		int f = 0;
		int tInd = mapValues[3072 + GetIndexOf(unitValues[1 * 224 + unit], unitValues[2 * 224 + unit])] & 0xf;
		int tTar = mapValues[3072 + GetIndexOf(xp, yp)] & 0xf;

		// Terrain 5 fades the sprite: leaving it gives 100 - progress, entering it gives the
		// progress, and staying on it gives 100. For example, half a cell into type 5 gives f =
		// 50, passed on as 12 and 6.
		if (tInd == 5 && tTar == 5)
			f = 100;
		else if (tInd == 5)
			f = 100 - xa - ya;
		else if (tTar == 5)
			f = xa + ya;
		
		int type = unitValues[0 * 224 + unit];
		boolean dark = (unit == battleDefender && Game.Data[33255 + type] == 0)
				|| (unit == battleAttacker && Game.Data[33255 + type] != 0x02);

		if (unit == battleDefender && (battleProjectile == Game.Data[44509] || battleProjectile == Game.Data[44512])) {
			if (battleMaxTime - battleTime < 900) {
				// For the last 900 time units the unit is drawn as type 34, with p falling from
				// 100 to 0. Before that, p rises with battleTime over battleMaxTime - 900.
				int p = (battleMaxTime - battleTime) * 100 / 900;
				paintUnitTypeWithOffset(s, xpi, ypi, 34, 0, missionView, false, 1, p);
			} else {
				int p = battleTime * 100 / (battleMaxTime - 900);
				paintUnitTypeWithOffset(s, xpi, ypi, type, unitValues[10 * 224 + unit] & 0xff, missionView, false, 1, p);
			}
		} else
			paintUnitTypeWithOffset(s, xpi, ypi, type, unitValues[10 * 224 + unit] & 0xff, missionView, dark, f >> 2, f >> 3);
		int le = unitValues[11200 + unit];
		// status modifiers

		if (unitValues[10080 + unit] != 0) {
			// frightened sprite hiding in the ground
			s.drawSprite(xpi, ypi, Game.GfxMagic, 0, 0x14);
		}
		if (unitValues[7392 + unit] != 0) {
			// poisoned
			s.drawSprite(xpi, ypi, Game.GfxMagic, 1, 0x14);
		}
		if (unitValues[7616 + unit] != 0) {
			// diseased
			s.drawSprite(xpi, ypi, Game.GfxMagic, 2, 0x14);
		}
		if (unitValues[7840 + unit] != 0) {
			// seasick
			s.drawSprite(xpi, ypi, Game.GfxMagic, 3, 0x14);
		}
		if (unitValues[8736 + unit] != 0) {
			// petrified
			s.drawSprite(xpi, ypi, Game.GfxMagic, 4, 0x14);
		}
		if (unitValues[12320 + unit] != 0) {
			// silenced
			s.drawSprite(xpi, ypi, Game.GfxMagic, 9, 0x14);
		}

		int alive = getAnimatedLE(unit);
		if (alive >= 0) {
			if (alive != le) {
				int color1 = -42406;
				int color2 = -1305580;
				int color3 = -5898240;
				// Colour sets by remaining fraction: above two thirds, above one third, else the
				// last set. For example, 21 of 30 gives 63 > 60, the first set.
				if (alive * 3 > le * 2) {
					color1 = -8913056;
					color2 = -13514470;
					color3 = -16743680;
				} else if (alive * 3 > le) {
					color1 = -136;
					color2 = -6862;
					color3 = -4612352;
				}

				// shift the energy bar when a unit sharing the cell shows its own bar
				int ebp[] = energyBarPositionsNormal;
				// The le > 0 check keeps the divisions below from dividing by zero. Full width is
				// 53 + 5 = 58, matching the black backdrop. At 15 of 30 the bar ends at 31.
				if (le > 0) {
					// When a cell holds both a border/door unit and another unit with bars
					// showing, the ordinary unit uses rows 0 to 3 and the border/door unit uses
					// rows 4 to 7.
					if (!isUnitBorder(unit) && !isUnitDoor(unit)) {
						int hUnit = getBorderDoorUnit(index);
						if (hUnit != unit) {
							int ohAlive = getAnimatedLE(hUnit);
							int hLe = unitValues[11200 + hUnit];
							if (ohAlive < hLe) {
								ebp = energyBarPositionsTop;
							}
						}
					} else {
						int uUnit = getUnit(index);
						if (uUnit != unit) {
							int uAlive = getAnimatedLE(uUnit);
							int uLe = unitValues[11200 + uUnit];
							if (uAlive < uLe) {
								ebp = energyBarPositionsBottom;
							}
						}
					}

					s.drawFilledRect(xpi + 5, ypi + ebp[0], xpi + 64 - 5 - 1, ypi + ebp[5], -16777216);
					if (alive > 0) {
						s.drawFilledRect(xpi + 5, ypi + ebp[0], xpi + alive * 53 / le + 5, ypi + ebp[1], color1);
						s.drawFilledRect(xpi + 5, ypi + ebp[2], xpi + alive * 53 / le + 5, ypi + ebp[3], color2);
						s.drawFilledRect(xpi + 5, ypi + ebp[4], xpi + alive * 53 / le + 5, ypi + ebp[5], color3);
					}
				}
			}
		}

		int hS = unitValues[9408 + unit];
		if (hS != 0) {
			// Capped so only sprites 5 to 7 are used.
			hS = hS > 3 ? 3 : hS;
			s.drawSprite(xpi, ypi, Game.GfxMagic, 4 + hS, 0x14);
		}

		if (isUnitSupported(unit) > 0) {
			// "support" sprite
			s.drawSprite(xpi, ypi, Game.GfxMagic, 8, 0x14);
		}

		if (Game.CHEAT && (getUnitParty(unit) == 2)) {
			if (unitValues[12096 + unit] != 0) {
				String s1 = Integer.toString(unitValues[12096 + unit]);
				s.drawText(xpi, ypi, s1, 0, 0x14);
			}
		}
	}


	public void setCursor(int hIndex, boolean dontCheckKI, boolean resetScreen) {
		int hUnit = getUnit(hIndex);
		// On computer-controlled turns the cursor stays put unless the cell has an own-party unit
		// with field 12768 set, has flag 0x80, or is visible.
		if ((KI_ALL || actTurn % 2 != 0) && !dontCheckKI) {
			if ((hUnit < 0 || getUnitParty(hUnit) != 1 || unitValues[12768 + hUnit] == 0) && (mapValues[1024 + hIndex] & 0x80) == 0
					&& (mapValues[2048 + hIndex] & 1 << actPlayer + 2) == 0)
				return;
		}

		showEndOfTurnButton = blinkNextUnitButton = blinkNextTurnButton = false;
		cursorIndex = hIndex;
		if (!KI_ALL) {
			cursorIndices[actTurn % 2] = hIndex;
		}
		boolean imDone = false;
		if (resetScreen && cursorSetsScreen) {
			// Places the cursor cell 3 columns from the left and 5 rows from the top: cell (10,12)
			// gives 448, 448. There is no clamping.
			int x = (GetXOf(hIndex) - 3) * 64;
			int y = (GetYOf(hIndex) - 5) * 64;

			screenDeltaX = x;
			screenDeltaY = y;
		}
		int side = actTurn % 2;
		infoArea = new InfoArea(this);
		// Units on cells hidden from the current player are treated as absent, so no unit details
		// are shown.
		if ((mapValues[2048 + cursorIndex] & 1 << actPlayer + 2) == 0)
			hUnit = -1;

		if (status == 0) {
			if ((mapValues[2048 + cursorIndex] & 1 << actPlayer) != 0) {
				boolean canGetNextUnit = isNextUntouchedUnit(true);
				if (missionId == 0 && actTurn == 0) {
					if (hUnit >= 0) {
						if (unitValues[6496 + hUnit] != 0) {
							if (unitValues[0 * 224 + hUnit] == 9) {
								imDone = true;
								infoArea.appendColoredText(12, 0, Texts.get("TXT_TUTORIAL_HERO_CURSOR"));
								infoArea.appendColoredText(13, 0x01000000, Texts.get("TXT_TUTORIAL_SELECT2"));
							} else if (unitValues[0 * 224 + hUnit] == 2) {
								imDone = true;
								infoArea.appendColoredText(12, 0, Texts.get("TXT_TUTORIAL_WARRIOR_CURSOR"));
								infoArea.appendColoredText(13, 0x01000000, Texts.get("TXT_TUTORIAL_SELECT"));
							}
						} else {
							if (oldState != null) {
								imDone = true;
								infoArea.appendColoredText(12, 0, Texts.get("TXT_TUTORIAL_MOVED"));

							}
						}
					}
					if (!imDone) {
						if (canGetNextUnit) {
							int hh = getHeroUnit(0);
							if (hh >= 0) {
								int aa = -1;
								// Picks the highest-indexed unit of type 2.
								for (int i = 223; i >= 0; i--) {
									if (unitValues[i + 0 * 224] == 2) {
										aa = i;
										break;
									}
								}
								if (aa >= 0) {
									if (unitValues[6496 + hh] != 0) {
										if (unitValues[6496 + aa] == 0) {
											blinkNextUnitButton = true;
											infoArea.appendColoredText(12, 0, Texts.get("TXT_TUTORIAL_HERO_SELECT"));
											infoArea.appendColoredText(3, 0x01000000, Texts.get("TXT_TUTORIAL_NEXT"));
										} else {
											infoArea.appendColoredText(12, 0, Texts.get("TXT_TUTORIAL_HERO_SELECT"));
											infoArea.appendColoredText(13, 0x01000000, Texts.get("TXT_TUTORIAL_CURSOR"));
										}

									} else {
										blinkNextUnitButton = true;
										infoArea.appendColoredText(12, 0, Texts.get("TXT_TUTORIAL_WARRIOR_SELECT"));
										infoArea.appendColoredText(3, 0x01000000, Texts.get("TXT_TUTORIAL_NEXT"));
									}
								}
							}
						} else {
							showEndOfTurnButton = blinkNextTurnButton = true;
							infoArea.appendColoredText(3, 0, Texts.get("TXT_TUTORIAL_END_OF_TURN"));
						}
					}
				} else if (missionId == 0 && actTurn < 6 && !canGetNextUnit) {

					showEndOfTurnButton = blinkNextTurnButton = true;
					infoArea.appendColoredText(3, 0, Texts.get("TXT_TUTORIAL_END_OF_TURN"));
				} else if (hUnit >= 0 && getUnitParty(hUnit) == actPlayer + 1) {
					infoArea.fillUnit(hUnit, false, getBorderDoorUnit(cursorIndex), true);
					if (!KI && !KI_ALL) {

						if (setNextUntouchedUnitPriority(hUnit) >= 5 && oldState == null) {
							if (!isUnconscious(hUnit)) {
								infoArea.reset(4);
							}
							infoArea.reset(5);
							infoArea.reset(8);
							infoArea.reset(9);
							infoArea.reset(16);
							infoArea.reset(17);
							showEndOfTurnButton = !canGetNextUnit;
							infoArea.appendColoredText(3, 0x01000000, Texts.get(canGetNextUnit ? "TXT_INFOAREA_NEXT_UNIT" : "TXT_INFOAREA_END_OF_TURN"));
						}
					}
				} else {
					if (hUnit < 0) {
						if (!canGetNextUnit) {
							showEndOfTurnButton = true;

							infoArea.appendColoredText(12, 0, Texts.get("TXT_INFOAREA_NO_ACTIVE"));
							infoArea.appendColoredText(3, 0x01000000, Texts.get("TXT_INFOAREA_END_OF_TURN"));

						} else if (side != 0) {

							String turnLocalized = Texts.get("TXT_INFOAREA_TURN_ENEMY");
							turnLocalized += Integer.toString((actTurn >> 1) + 1);
							int p = turnLocalized.indexOf('~');
							infoArea.reset(12);
							infoArea.reset(13);
							if (p >= 0) {
								infoArea.appendColoredText(12, 1, turnLocalized.substring(0, p));
								infoArea.appendColoredText(13, 1, turnLocalized.substring(p + 1));
							} else {
								infoArea.appendColoredText(12, 1, turnLocalized);
							}
						} else {
							infoArea.fillGround(cursorIndex);
						}
					} else {
						if (isUnitExtra(hUnit)) {
							infoArea.fillExtra(hUnit);
						} else {
							infoArea.fillEnemy(hUnit, false, false, false, getBorderDoorUnit(cursorIndex), true);
						}
					}
				}
			}
		}
	}

	public int getHeroUnit(int id) {
		// Returns the highest-indexed unit whose type maps to this hero, or -1.
		for (int j = 224 - 1; j >= 0; j--) {
			if (IsUnitTypeHero(unitValues[j + 0 * 224]) == id)
				return j;
		}
		return -1;
	}

	public void copyHeroValues(int id, int index, boolean fullInit) {
		TextReplacements[id] = Hero.HeroGetName(id);
		id *= 384;

		unitValues[32 * 28 + index] = (byte) Hero.HeroValues[1 + id];
		unitValues[32 * 35 + index] = (byte) Hero.HeroValues[4 + id];
		unitValues[32 * 42 + index] = (byte) Hero.HeroValues[6 + id];
		unitValues[32 * 49 + index] = (byte) Hero.HeroValues[2 + id];
		unitValues[32 * 56 + index] = (byte) Hero.HeroValues[3 + id];
		unitValues[32 * 63 + index] = (byte) Hero.HeroValues[5 + id];
		unitValues[32 * 70 + index] = (byte) Hero.HeroValues[0 + id];
		unitValues[32 * 77 + index] = (byte) Hero.HeroValues[7 + id];
		unitValues[32 * 266 + index] = (byte) Hero.HeroValues[9 + id];
		unitValues[32 * 84 + index] = (byte) Hero.HeroValues[11 + id];
		unitValues[32 * 189 + index] = (byte) Hero.HeroValues[33 + id];
		unitValues[32 * 196 + index] = (byte) Hero.HeroValues[34 + id];
		if (unitValues[6496 + index] > 0 && Hero.HeroValues[14 + id] != 0) {
			unitValues[6496 + index] = Hero.HeroValues[14 + id];
		}

		int atk = Hero.HeroValues[12 + id];
		int def = Hero.HeroValues[13 + id];
		int be = Hero.HeroGetEffectiveBE(id / 384, true);
		// Hero 3 loses the whole BE on defence and nothing on attack. The others split it, with
		// the odd point going to defence: BE 5 gives attack -2 and defence -3.
		if (id != 3 * 384) {
			atk -= be >> 1;
			def -= (be + 1) >> 1;
			if (atk < 0)
				atk = 0;
		} else {
			def -= be;
		}
		if (def < 0)
			def = 0;

		// Status modifiers are applied before the max/current deltas below, so they become part of
		// the stored maximums.
		if (unitValues[7392 + index] != 0) {
			// poisoned
			def += 2;
			unitValues[6048 + index] += 2;
			unitValues[6496 + index] <<= 1;
		}
		if (unitValues[8736 + index] != 0) {
			// petrified
			atk -= unitValues[8960 + index];
			def -= unitValues[9184 + index];
		}
		if (unitValues[7616 + index] != 0) {
			// diseased
			atk += unitValues[13664 + index];
		}

		for (int i = 2; i >= 0; i--) {
			// Each current attack value moves by the change in its maximum, so damage taken is
			// kept: current 10 with max 12 and a new max of 14 gives 12. The byte cast wraps above
			// 127, and a negative result is clamped to 0.
			unitValues[3584 + index + i * 224] += (byte) (atk - unitValues[4256 + index + i * 224]);
			unitValues[4256 + index + i * 224] = (byte) atk;
			if (unitValues[3584 + index + i * 224] < 0)
				unitValues[3584 + index + i * 224] = 0;
			if (fullInit)
				unitValues[3584 + index + i * 224] = (byte) unitValues[4256 + index + i * 224];
		}

		unitValues[4928 + index] += (byte) (def - unitValues[5152 + index]);
		unitValues[5152 + index] = (byte) def;
		if (unitValues[4928 + index] < 0)
			unitValues[4928 + index] = 0;

		unitValues[5376 + index] += (byte) (Hero.HeroValues[8 + id] - unitValues[11200 + index]);
		unitValues[11200 + index] = (byte) Hero.HeroValues[8 + id];
		if (unitValues[5376 + index] <= 0)
			unitValues[5376 + index] = 0;

		Data[33642 + unitValues[0 + index]] = (byte) Hero.HeroValues[14 + id];

		unitValues[3136 + index] += (byte) (Hero.HeroValues[10 + id] - unitValues[11424 + index]);
		unitValues[11424 + index] = (byte) Hero.HeroValues[10 + id];
		if (unitValues[3136 + index] < 0)
			unitValues[3136 + index] = 0;

		unitValues[5600 + index] = (byte) Hero.HeroValues[32 + id];
		Data[33384 + unitValues[0 + index]] = (byte) Hero.HeroValues[36 + id];

		unitValues[11648 + index] = (byte) Hero.HeroValues[96 + Hero.HeroValues[39 + id] + id];
		unitValues[12992 + index] = (byte) Hero.HeroValues[256 + Hero.HeroValues[39 + id] + id];
		unitValues[11872 + index] = (byte) Hero.HeroValues[192 + Hero.HeroValues[63 + id] + id];


		if (fullInit) {
			unitValues[6496 + index] = Hero.HeroValues[14 + id];
			unitValues[4928 + index] = unitValues[5152 + index];
			unitValues[5376 + index] = unitValues[11200 + index];
			unitValues[3136 + index] = unitValues[11424 + index];
			// This needs Data[33384 + type], written just above. That entry is per unit type, so
			// it is shared by every unit of the same type.
			showFOWHelper(unitValues[1 * 224 + index], unitValues[2 * 224 + index], Data[33384 + unitValues[0 + index]], getUnitParty(index));
		}
	}


	public int getUnknownHero() {
		int hHeroes = 0;
		for (int hUnit = 224 - 1; hUnit >= 0; hUnit--) {
			if (unitValues[hUnit + 0 * 224] == 0)
				continue;
			int hU = IsUnitTypeHero(unitValues[hUnit + 0 * 224]);
			if (hU >= 0) {
				if (Hero.HeroValues[hU * 384 + 40] == 0)
					hHeroes |= 1 << hU;
			}
		}
		// Bitmask of heroes on the map whose record entry 40 is zero, picked in the order 0, 3, 1,
		// 2. Returns -1 when there are none.
		return hHeroes == 0 ? -1 : ((hHeroes & 1) != 0 ? 0 : (hHeroes & 1 << 3) != 0 ? 3 : (hHeroes & 1 << 1) != 0 ? 1 : 2);
	}

	public void copyAllHeroValues(boolean copyEnergyAlso) {
		for (int hUnit = 224 - 1; hUnit >= 0; hUnit--) {
			if (unitValues[hUnit + 0 * 224] == 0)
				continue;
			int hU = IsUnitTypeHero(unitValues[hUnit + 0 * 224]);
			if (hU < 0)
				continue;
			// Recomputed first so copyHeroValues reads fresh records.
			Hero.HeroRecompute(hU);

			copyHeroValues(hU, hUnit, copyEnergyAlso);
		}
		for (int i = 3; i >= 0; i--) {
			int hUnit = getEventUnit(i);
			// Event units numbered 4 or higher get an empty name.
			TextReplacements[4 + i] = hUnit < 4 ? Hero.HeroGetName(hUnit) : "";
		}
	}

	public int getBorderUnit(int hIndex) {
		int xp = GetXOf(hIndex);
		int yp = GetYOf(hIndex);
		for (int h = 224 - 1; h >= 0; h--) {
			// Type 0 marks an empty slot.
			if (unitValues[h + 0 * 224] == 0)
				continue;
			if (xp == unitValues[h + 1 * 224] && yp == unitValues[h + 2 * 224] && isUnitBorder(h)) {
				return h;
			}
		}
		return -1;
	}

	private int getBorderUnitStopSightMask(int hIndex) {
		int xp = GetXOf(hIndex);
		int yp = GetYOf(hIndex);
		for (int h = 224 - 1; h >= 0; h--) {
			if (unitValues[h + 0 * 224] == 0)
				continue;
			if (xp == unitValues[h + 1 * 224] && yp == unitValues[h + 2 * 224] && isUnitBorderStopSight(h)) {
				return Data[41124 + unitValues[h + 0 * 224]] & 0xff;
			}
		}
		return 0;
	}

	private int getStopSightMask(int hIndex) {
		int xp = GetXOf(hIndex);
		int yp = GetYOf(hIndex);
		int d = getBorderUnitStopSightMask(hIndex);
		int t = yp > 0 ? getBorderUnitStopSightMask(hIndex - 32) : 0;
		int l = xp > 0 ? getBorderUnitStopSightMask(hIndex - 1) : 0;
		int b = yp < mapHeight - 1 ? getBorderUnitStopSightMask(hIndex + 32) : 0;
		int r = xp < mapWidth - 1 ? getBorderUnitStopSightMask(hIndex + 1) : 0;
		// Bits 4 to 7 of the neighbouring cells close the diagonal corners of this cell. For
		// example, the top neighbour's bit 4 plus the left neighbour's bit 5 set corner bit 0.
		// Neighbours off the map count as 0.
		if ((t & 1 << 4) != 0 && (l & 1 << 5) != 0)
			d |= 1;
		if ((r & 1 << 5) != 0 && (t & 1 << 6) != 0)
			d |= 2;
		if ((b & 1 << 6) != 0 && (r & 1 << 7) != 0)
			d |= 4;
		if ((l & 1 << 7) != 0 && (b & 1 << 4) != 0)
			d |= 8;
		return d;
	}

}
