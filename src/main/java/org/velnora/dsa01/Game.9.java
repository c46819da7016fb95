package org.velnora.dsa01;

public class Game extends CLState {

	public static byte[] Data;

	public static byte[] Numerical;

	public byte[] mapValues = new byte[6144];

	public byte[] unitValues = new byte[224 * 64];

	public int mapWidth;

	public int mapHeight;

	public int actions;

	public int[] actionIndices = new int[2048];

	public int[] actionPrevIndices = new int[2048 / 2];

	public int[] actionPoints = new int[2048];

	private boolean checkLineOfSight2(final int mapIndex1, final int mapIndex2,
			int range, final int protectionValue) {
		// range is compared against squared distances and also indexes Numerical[range]. Capping
		// it at 99 keeps those lookups below the pattern table at 300.
		if (range >= 100) {
			range = 99;
		}
		// Map indices are y * 32 + x, so the low five bits give the x offset, folded here into
		// -15..16, and dy follows from the rest. Example: from 65 (x 1, y 2) to 34 (x 2, y 1), (34
		// - 65) & 0x1f = 1 and (34 - 1 - 65) >> 5 = -1.
		int dx = mapIndex2 - mapIndex1 & 0x1f;
		if (dx < -16) {
			dx += 32;
		}
		if (dx > 16) {
			dx -= 32;
		}
		int dy = mapIndex2 - dx - mapIndex1 >> 5;
		int distX = 0;
		int distY = 0;
		// range2Max keeps the limit from before any reduction. range shrinks through
		// Numerical[range] on 0x20 fields and drops to 0 after a 0x40 field, which fails the next
		// step since any step has a squared distance of at least 1.
		final int range2Max = range;
		final int signX = dx >> 31;
		final int signY = dy >> 31;
		final int absX = (dx ^ signX) - signX;
		final int absY = (dy ^ signY) - signY;
		if (absX <= 0x10) {
			if (absY <= 0x10) {
				// step pattern for this offset, two bytes from the Numerical table
				final int patternOffset = dx + 16 + (dy + 16) * 33 << 1;
				final int pattern = (Numerical[300 + patternOffset] & 0xff)
						| (Numerical[300 + patternOffset + 1] << 8);
				// lead is -1 when |dx| > |dy|. The leading axis then gets all bits set, or all
				// cleared for a negative sign, so it steps by its sign every time; the other axis
				// takes its steps from the pattern bits.
				final int lead = absY - absX >> 31;
				int patternX = (lead | pattern) ^ signX;
				int patternY = (~lead | pattern) ^ signY;
				boolean first = true;
				int mapIndex = mapIndex1;
				int mapX = GetXOf(mapIndex1);
				int mapY = GetYOf(mapIndex1);
				while (mapIndex != mapIndex2) {
					// each step moves by -1, 0 or 1 in each direction
					final int stepX = signX + (patternX & 1);
					final int stepY = signY + (patternY & 1);
					patternX >>= 1;
					patternY >>= 1;
					distX += stepX;
					distY += stepY;
					dx -= stepX;
					dy -= stepY;
					final int dist = (distX * distX) + (distY * distY);
					if (dist > range2Max) {
						return false;
					}
					if (dist > range) {
						return false;
					}
					final int rowStep = stepY << 5;
					int mask;
					if ((stepX * rowStep) > 0) {
						// diagonal step: check both fields beside the corner
						final byte temp = mapValues[1024 + mapIndex + stepX];
						final byte otherTemp = mapValues[1024 + mapIndex + rowStep];
						if ((temp & otherTemp & 0x20) != 0) {
							range = Numerical[0 + range];
						}
						final int blockX = temp & 0x40;
						final int blockY = otherTemp & 0x40;
						// Side bits are 0x10 toward x - 1, 0x40 toward x + 1, 0x20 toward y - 1
						// and 0x80 toward y + 1. 192 is the x + 1 and y + 1 sides, 48 the x - 1
						// and y - 1 sides, and range2 ^ 0xf0 is the opposite pair for the field
						// reached.
						final int range2 = stepX > 0 ? 192 : 48;
						mask = mapGetSightMask(mapIndex, mapX, mapY, !first, protectionValue, true, true);
						// & binds before |, so sideX is the 0x40 flag of the field beside in x or
						// a wall of the current field on an x side. A diagonal step is stopped
						// only when both sides are closed.
						final int sideX = blockX | range2 & mask & 0x50;
						final int sideY = blockY | range2 & mask & 0xa0;
						if ((sideX != 0) && (sideY != 0)) {
							return false;
						}
						final int opposite = range2 ^ 0xf0;
						if (mapIndex + stepX + rowStep == mapIndex2) {
							mask = mapGetSightMask(mapIndex + stepX + rowStep, mapX + stepX, mapY + (rowStep >> 5),
									false, protectionValue, true, false);
							if (((sideX | opposite & mask & 0xa0) != 0) && ((sideY | opposite & mask & 0x50) != 0)) {
								return false;
							}
						} else {
							mask = mapGetSightMask(mapIndex + stepX + rowStep, mapX + stepX, mapY + (rowStep >> 5),
									true, protectionValue, true, true);
							if (((sideX | opposite & mask & 0xa0) != 0) && ((sideY | opposite & mask & 0x50) != 0)) {
								// A closed far corner short of the target still lets the next
								// field be reached but fails every step after it.
								range = 0;
							}
						}
					} else if ((stepX * rowStep) < 0) {
						// diagonal step in the other orientation
						final byte temp = mapValues[1024 + mapIndex + stepX];
						final byte otherTemp = mapValues[1024 + mapIndex + rowStep];
						if ((temp & otherTemp & 0x20) != 0) {
							range = Numerical[0 + range];
						}
						final int blockX = temp & 0x40;
						final int blockY = otherTemp & 0x40;
						// 96 is the x + 1 and y - 1 sides, 144 the x - 1 and y + 1 sides.
						final int range2 = stepX > 0 ? 96 : 144;
						mask = mapGetSightMask(mapIndex, mapX, mapY, !first, protectionValue, true, true);
						final int sideX = blockX | range2 & mask & 0x50;
						final int sideY = blockY | range2 & mask & 0xa0;
						if ((sideX != 0) && (sideY != 0)) {
							return false;
						}
						final int opposite = range2 ^ 0xf0;
						if (mapIndex + stepX + rowStep == mapIndex2) {
							mask = mapGetSightMask(mapIndex + stepX + rowStep, mapX + stepX, mapY + (rowStep >> 5),
									false, protectionValue, true, false);
							if (((sideX | opposite & mask & 0xa0) != 0) && ((sideY | opposite & mask & 0x50) != 0)) {
								return false;
							}
						} else {
							mask = mapGetSightMask(mapIndex + stepX + rowStep, mapX + stepX, mapY + (rowStep >> 5),
									true, protectionValue, true, true);
							if (((sideX | opposite & mask & 0xa0) != 0) && ((sideY | opposite & mask & 0x50) != 0)) {
								range = 0;
							}
						}
					} else {
						// straight step: only the side in the step direction counts
						mask = mapGetSightMask(mapIndex, mapX, mapY, !first, protectionValue,
								mapIndex + stepX + rowStep != mapIndex2, true);
						if (stepX < 0) {
							mask &= 0x10;
						}
						if (stepX > 0) {
							mask &= 0x40;
						}
						if (rowStep < 0) {
							mask &= 0x20;
						}
						if (rowStep > 0) {
							mask &= 0x80;
						}
						if (mask != 0) {
							return false;
						}
					}
					first = false;
					mapIndex += stepX + rowStep;
					mapX += stepX;
					mapY += rowStep >> 5;
					final byte temp = mapValues[1024 + mapIndex];
					if ((temp & 0x20) != 0) {
						range = Numerical[0 + range];
					}
					// A 0x40 field ends the sight behind it, but the target may carry that flag
					// since the loop stops on reaching it.
					if ((temp & 0x40) != 0) {
						range = 0;
					}
				}
				return true;
			}
		}
		return false;
	}

	boolean testForBlindShotMalus(final int mapIndex1, final int mapIndex2, final int unit1, final int unit2) {
		boolean result;
		int dx = mapIndex2 - mapIndex1 & 0x1f;
		if (dx < -16) {
			dx += 32;
		}
		if (dx > 16) {
			dx -= 32;
		}
		int dy = mapIndex2 - dx - mapIndex1 >> 5;
		// 0x80 marks any blocking on the way, 0x100 blocking short of the target. A closed
		// diagonal corner sets both.
		int flags = 0;
		final int signX = dx >> 31;
		final int signY = dy >> 31;
		final int absX = (dx ^ signX) - signX;
		final int absY = (dy ^ signY) - signY;
		if (absX > 0x10) {
			result = false;
		} else if (absY > 0x10) {
			result = false;
		} else {
			// step pattern for this offset, two bytes from the Numerical table
			final int patternOffset = dx + 16 + (dy + 16) * 33 << 1;
			final int pattern = (Numerical[300 + patternOffset] & 0xff)
					| (Numerical[300 + patternOffset + 1] << 8);
			final int lead = absY - absX >> 31;
			int patternX = (lead | pattern) ^ signX;
			int patternY = (~lead | pattern) ^ signY;
			// Zero on the first step, so the start field's own sides never count as leaving.
			int lastMask = 0;
			int mapIndex = mapIndex1;
			while (mapIndex != mapIndex2) {
				final int stepX = signX + (patternX & 1);
				final int stepY = signY + (patternY & 1);
				patternX >>= 1;
				patternY >>= 1;
				dx -= stepX;
				dy -= stepY;
				if ((stepX != 0) && (stepY != 0)
						&& ((mapValues[1024 + mapIndex + stepX] & mapValues[1024 + mapIndex + (stepY << 5)] & 0x40) != 0)) {
					// both fields beside the diagonal step block the sight
					flags |= 0x180;
				}
				mapIndex += stepX + (stepY << 5);
				int mask = 0;
				if (stepX > 0) {
					mask = 0x40;
					if (stepY > 0) {
						mask = 0x40 | 4;
					} else if (stepY < 0) {
						mask = 0x40 | 2;
					}
				} else if (stepX < 0) {
					mask = 0x10;
					if (stepY > 0) {
						mask = 0x10 | 8;
					} else if (stepY < 0) {
						mask = 0x10 | 1;
					}
				}
				if (stepY > 0) {
					mask |= 0x80;
				}
				if (stepY < 0) {
					mask |= 0x20;
				}
				if ((lastMask & mask) != 0) {
					// sight blocked when leaving the last field
					flags |= 0x180;
				}
				lastMask = getStopSightMask(mapIndex);
				// Turns the step sides into the sides facing back: 0x40 becomes 0x10, 0x80 becomes
				// 0x20, and the corner bits swap 1 with 4 and 2 with 8. Example: a step to x + 1,
				// y + 1 has mask 0xc4, giving 0x31.
				if ((lastMask & (mask >> 2 & 0x33 | mask << 2 & 0xcc)) != 0) {
					// sight blocked when entering the current field
					flags |= 0x80;
					if (mapIndex != mapIndex2) {
						flags |= 0x100;
					}
				}
				if ((mapValues[1024 + mapIndex] & 0x40) != 0) {
					flags |= 0x80;
					if (mapIndex != mapIndex2) {
						flags |= 0x100;
					}
				}
			}
			if ((flags & 0x180) == 0) {
				// nothing blocks the line of sight
				result = false;
			} else if ((flags & 0x100) != 0) {
				// blocked before the target field
				result = true;
			} else {
				// blocked only at the target field itself
				result = (Data[41253 + unit2] == 0)
						&& (!IsUnitTypeBorderStopSight(unit2))
						&& (!IsUnitTypeDoor(unit2));
			}
		}
		return result;
	}

	private int checkLineOfSight1(final int mapIndex1, final int mapIndex2, int range,
			final boolean checkUnits, final boolean checkTarget) {
		if (range >= 100) {
			range = 99;
		}
		int dx = mapIndex2 - mapIndex1 & 0x1f;
		if (dx < -16) {
			dx += 32;
		}
		if (dx > 16) {
			dx -= 32;
		}
		int dy = mapIndex2 - dx - mapIndex1 >> 5;
		int distX = 0;
		int distY = 0;
		// Returns -1 when blocked or past the original range, 16 when seen, and 16 | 0x40 = 80
		// when only the reduced range is exceeded.
		int result = 16;
		int range2Max = range;
		final int signX = dx >> 31;
		final int signY = dy >> 31;
		final int absX = (dx ^ signX) - signX;
		final int absY = (dy ^ signY) - signY;
		if (absX > 0x10) {
			result = -1;
		} else if (absY > 0x10) {
			result = -1;
		} else {
			// step pattern for this offset, two bytes from the Numerical table
			final int patternOffset = dx + 16 + (dy + 16) * 33 << 1;
			final int pattern = (Numerical[300 + patternOffset] & 0xff)
					| (Numerical[300 + patternOffset + 1] << 8);
			final int lead = absY - absX >> 31;
			int patternX = (lead | pattern) ^ signX;
			int patternY = (~lead | pattern) ^ signY;
			int mapIndex = mapIndex1;
			while (mapIndex != mapIndex2) {
				final int stepX = signX + (patternX & 1);
				final int stepY = signY + (patternY & 1);
				patternX >>= 1;
				patternY >>= 1;
				distX += stepX;
				distY += stepY;
				dx -= stepX;
				dy -= stepY;
				final int dist = (distX * distX) + (distY * distY);
				if (dist > range2Max) {
					return -1;
				}
				if (dist > range) {
					// beyond the reduced range
					result |= 0x40;
				}
				if (stepX != 0 && stepY != 0) {
					final int corner = mapValues[1024 + mapIndex + stepX] & mapValues[1024 + mapIndex + (stepY << 5)];
					if ((corner & 0x20) != 0) {
						range = Numerical[0 + range];
					}
					if ((corner & 0x40) != 0) {
						return -1;
					}
				}
				// Exit sides count only on a field whose low nibble in the 3072 plane is 6 and
				// which holds a border or door.
				if ((mapValues[3072 + mapIndex] & 0xf) == 6 && getBorderDoorUnit(mapIndex) >= 0) {
					// leaving a field with a border or door
					int exitMask = 0;
					if (stepX > 0) {
						exitMask = 64;
					}
					if (stepX < 0) {
						exitMask = 16;
					}
					if (stepY > 0) {
						exitMask |= 0x80;
					}
					if (stepY < 0) {
						exitMask |= 0x20;
					}
					if ((mapGetMask(mapIndex, GetXOf(mapIndex), GetYOf(mapIndex), true) & exitMask) != 0) {
						return -1;
					}
				}
				if (checkUnits && stepX * stepY != 0) {
					final int maskX = mapGetMask(mapIndex + stepX, GetXOf(mapIndex) + stepX, GetYOf(mapIndex), true);
					final int maskY = mapGetMask(mapIndex + (stepY << 5), GetXOf(mapIndex), GetYOf(mapIndex) + stepY, true);
					int sideX;
					int sideY;
					if (stepX < 0) {
						sideX = maskX & ~0x10;
						sideY = maskY & ~0x40;
					} else {
						sideX = maskX & ~0x40;
						sideY = maskY & ~0x10;
					}
					int cornerX;
					int cornerY;
					if (stepY < 0) {
						cornerX = sideX & ~0x80;
						cornerY = sideY & ~0x20;
					} else {
						cornerX = sideX & ~0x20;
						cornerY = sideY & ~0x80;
					}
					if (cornerX != 0 && cornerY != 0) {
						return -1;
					}
				}
				mapIndex += stepX + (stepY << 5);
				if (checkUnits || (mapValues[3072 + mapIndex] & 0xf) == 6) {
					int borderDoorUnit = getBorderDoorUnit(mapIndex);
					if (borderDoorUnit < 0) {
						borderDoorUnit = getUnit(mapIndex);
					}
					// Without checkTarget the entry sides of the target are ignored unless its
					// border, door or unit has a type with Data[41124 + type] == 0.
					if (checkTarget || mapIndex != mapIndex2
							|| borderDoorUnit >= 0 && Data[41124 + unitValues[0 + borderDoorUnit]] == 0) {
						// entering the field from the opposite side
						int entryMask = 0;
						if (stepX > 0) {
							entryMask = 16;
						}
						if (stepX < 0) {
							entryMask = 64;
						}
						if (stepY > 0) {
							entryMask |= 0x20;
						}
						if (stepY < 0) {
							entryMask |= 0x80;
						}
						if ((mapGetMask(mapIndex, GetXOf(mapIndex), GetYOf(mapIndex), true) & entryMask) != 0) {
							return -1;
						}
					}
				}
				final byte temp = mapValues[1024 + mapIndex];
				if ((temp & 0x20) != 0) {
					range = Numerical[0 + range];
				}
				if ((temp & 0x40) != 0) {
					range = 0;
					// With -1 any later step fails the range2Max test, so a 0x40 field may be the
					// target but nothing behind it can be.
					range2Max = -1;
				}
			}
			return result;
		}
		return result;
	}

	private void computeActionTypeMoveInsert(final int prevAction, final int mapIndex, final int costOffset,
			final int points, final int maxPoints, final int party, final boolean checkKnown,
			final boolean allowExceed) {
		final byte cost = Data[costOffset + (mapValues[3072 + mapIndex] & 0xf)];
		// Zero cost means the field can't be entered. With checkKnown the field needs the party's
		// bit in the 2048 plane: bit 4 for party 1, bit 8 for party 2.
		if (cost != 0 && (!checkKnown || (mapValues[2048 + mapIndex] & 4 << party - 1) != 0)) {
			final int unit = getUnit(mapIndex);
			// Fields held by another party stay closed unless that unit's type has flag 4.
			if (unit < 0 || getUnitParty(unit) == party || (Data[40995 + unitValues[0 + unit]] & 4) != 0) {
				int newPoints = points + cost;
				// From the start entry the cost is capped at maxPoints, so a first step always
				// passes the test below.
				if (prevAction == 0 && newPoints > maxPoints) {
					newPoints = maxPoints;
				}
				if (allowExceed || newPoints <= maxPoints) {
					// Each field appears once; a repeat only replaces the cost and predecessor
					// when it is cheaper.
					for (int action = actions - 1; action >= 0; action--) {
						if (mapIndex != actionIndices[action]) {
							continue;
						}
						if (newPoints >= actionPoints[action]) {
							return;
						}
						actionPoints[action] = newPoints;
						actionPrevIndices[action] = prevAction;
						return;
					}
					// actionPrevIndices has only 1024 slots, so the list stops growing there.
					if (actions >= 1024) {
						return;
					}
					actionIndices[actions] = mapIndex;
					actionPrevIndices[actions] = prevAction;
					actionPoints[actions] = newPoints;
					actions++;
				}
			}
		}
	}

	private void computeActionTypeMovePossibleInsert(final int prevAction, final int mapIndex, final int costOffset,
			final int points) {
		final byte cost = Data[costOffset + (mapValues[3072 + mapIndex] & 0xf)];
		if (cost != 0) {
			// Fields with the high bit set in the 4096 plane cost one point more.
			final int newPoints = (mapValues[4096 + mapIndex] < 0 ? points + 1 : points) + cost;
			for (int action = actions - 1; action >= 0; action--) {
				if (mapIndex != actionIndices[action]) {
					continue;
				}
				if (newPoints >= actionPoints[action]) {
					return;
				}
				actionPoints[action] = newPoints;
				// An improved entry goes back to open so its neighbours are recomputed. Blocked
				// entries hold -1 points, so a cost of -1 or more never replaces them.
				actionPrevIndices[action] = 0;
				return;
			}
			if (actions >= 1024) {
				return;
			}
			actionIndices[actions] = mapIndex;
			actionPrevIndices[actions] = 0;
			actionPoints[actions] = newPoints;
			actions++;
		}
	}

	private void computeActionTypeMovePossible(final int mapIndex, final int costOffset, final int party) {
		// actionPrevIndices holds the state here: 0 open, 1 done, -1 blocked
		actionIndices[0] = mapIndex;
		actionPrevIndices[0] = 0;
		actionPoints[0] = 0;
		actions = 1;
		// Fields of other parties' units are seeded as blocked unless their type has flag 4. At
		// most 224 units plus the start stay well below 1024.
		for (int unit = 223; unit >= 0; unit--) {
			final byte unitType = unitValues[0 + unit];
			if (unitType != 0 && Data[33513 + unitType] != party && (Data[40995 + unitType] & 4) == 0) {
				actionIndices[actions] = GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]);
				actionPrevIndices[actions] = -1;
				actionPoints[actions] = -1;
				actions++;
			}
		}
		// Always expands the open entry with the fewest points, as in Dijkstra's algorithm.
		while (true) {
			int best = -1;
			int bestPoints = Integer.MAX_VALUE;
			for (int action = actions - 1; action >= 0; action--) {
				if (actionPrevIndices[action] == 0 && bestPoints > actionPoints[action]) {
					bestPoints = actionPoints[action];
					best = action;
				}
			}
			// Reached only when no entry is open, so each one is done or blocked.
			if (best < 0) {
				// keep only the reachable fields
				int count = 0;
				// Only indices and points are moved; actionPrevIndices no longer matches the
				// entries afterwards.
				for (int action = 0; action < actions; action++) {
					if (actionPrevIndices[action] >= 0) {
						count++;
						if (action != count - 1) {
							actionIndices[count - 1] = actionIndices[action];
							actionPoints[count - 1] = actionPoints[action];
						}
					}
				}
				actions = count;
				return;
			}
			final int bestIndex = actionIndices[best];
			actionPrevIndices[best] = 1;
			final int mapX = GetXOf(bestIndex);
			final int mapY = GetYOf(bestIndex);
			final int mask = mapGetMask(bestIndex, mapX, mapY, true);
			if (mapX > 0 && (mask & 0x10) == 0) {
				computeActionTypeMovePossibleInsert(best, bestIndex - 1, costOffset, bestPoints);
			}
			if (mapX < mapWidth - 1 && (mask & 0x40) == 0) {
				computeActionTypeMovePossibleInsert(best, bestIndex + 1, costOffset, bestPoints);
			}
			if (mapY > 0 && (mask & 0x20) == 0) {
				computeActionTypeMovePossibleInsert(best, bestIndex - 32, costOffset, bestPoints);
			}
			if (mapY < mapHeight - 1 && (mask & 0x80) == 0) {
				computeActionTypeMovePossibleInsert(best, bestIndex + 32, costOffset, bestPoints);
			}
		}
	}

	public void computeActionTypeTake(final int mapIndex, final int party, final int itemType, final int taker) {
		actions = 0;
		final int mapX = GetXOf(mapIndex);
		final int mapY = GetYOf(mapIndex);
		for (int extra = 223; extra >= 0; extra--) {
			if (unitValues[0 + extra] != 0 && isUnitExtra(extra)) {
				final int diffX = mapX - unitValues[224 + extra];
				final int diffY = mapY - unitValues[448 + extra];
				// A squared distance up to 2 covers the field itself and its eight neighbours.
				if (diffX * diffX + diffY * diffY <= 2) {
					final int extraIndex = GetIndexOf(unitValues[224 + extra], unitValues[448 + extra]);
					if (checkLineOfSight1(mapIndex, extraIndex, 2, true, true) >= 0) {
						final int unit = getUnit(extraIndex);
						if (unit == extra || getUnitParty(unit) == party || isUnitBorder(extra)) {
							actionIndices[actions] = extraIndex;
							// Here actionPrevIndices holds the extra's unit number.
							actionPrevIndices[actions] = extra;
							actionPoints[actions] = 0;
							actions++;
							// The entry is added first and removed by actions-- below unless a
							// match continues the loop. A negative itemType keeps every entry.
							if (itemType >= 0) {
								// keep the entry only if the extra matches the requested type
								int kind = unitValues[672 + extra] & 0xff;
								if (kind < 64) {
									kind++;
									if (Data[44924 + kind] == itemType) {
										continue;
									}
								} else if (kind < 128) {
									kind -= 63;
									if ((Data[45164 + kind] & 1 << itemType) != 0) {
										continue;
									}
								} else if (unitValues[6720 + taker] != 0) {
									kind -= 127;
									if (Data[45356 + kind] + Data[45388 + kind] != 0
											&& unitValues[3136 + taker] < unitValues[11424 + taker]) {
										continue;
									}
									if (Data[45292 + kind] + Data[45324 + kind] != 0) {
										int other;
										for (other = 223; other >= 0; other--) {
											if (unitValues[0 + other] != 0 && getUnitParty(other) == 1
													&& unitValues[5376 + other] != unitValues[11200 + other]) {
												final int otherX = mapX - unitValues[224 + other];
												final int otherY = mapY - unitValues[448 + other];
												if (otherX * otherX + otherY * otherY <= 1) {
													break;
												}
											}
										}
										// other >= 0 means the loop broke on a party 1 unit within
										// distance 1 of mapIndex.
										if (other >= 0) {
											continue;
										}
									}
								}
								actions--;
							}
						}
					}
				}
			}
		}
	}

	public void computeActionTypeProduce(final int mapIndex, final int unitType) {
		actions = 0;
		final int mapX = GetXOf(mapIndex);
		final int mapY = GetYOf(mapIndex);
		final int mask = mapGetMask(mapIndex, mapX, mapY, true);
		if (mapX > 0 && (mask & 0x10) == 0) {
			// The candidate is written first and counted only if it can be built on, so a rejected
			// one is overwritten by the next. At most five entries result.
			actionIndices[actions] = mapIndex - 1;
			actionPoints[actions] = 0;
			if (computeActionTypeCanBeBuildOn(mapIndex - 1, unitType)) {
				actions++;
			}
		}
		if (mapX < mapWidth - 1 && (mask & 0x40) == 0) {
			actionIndices[actions] = mapIndex + 1;
			actionPoints[actions] = 0;
			if (computeActionTypeCanBeBuildOn(mapIndex + 1, unitType)) {
				actions++;
			}
		}
		if (mapY > 0 && (mask & 0x20) == 0) {
			actionIndices[actions] = mapIndex - 32;
			actionPoints[actions] = 0;
			if (computeActionTypeCanBeBuildOn(mapIndex - 32, unitType)) {
				actions++;
			}
		}
		if (mapY < mapHeight - 1 && (mask & 0x80) == 0) {
			actionIndices[actions] = mapIndex + 32;
			actionPoints[actions] = 0;
			if (computeActionTypeCanBeBuildOn(mapIndex + 32, unitType)) {
				actions++;
			}
		}
		// borders and doors can also be placed on the own field
		if (IsUnitTypeBorder(unitType) || IsUnitTypeDoor(unitType)) {
			actionIndices[actions] = mapIndex;
			actionPoints[actions] = 0;
			if (computeActionTypeCanBeBuildOn(mapIndex, unitType)) {
				actions++;
			}
		}
	}

}

// end of Game.java
