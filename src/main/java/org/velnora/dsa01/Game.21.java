package org.velnora.dsa01;

public class Game extends CLState {

    public int mapHeight;

    public int mapWidth;

    public int actions;

    public static byte Data[];

    /**
     * The cell kind is the low 4 bits at offset 3072 + index; the index steps by 1 per column and
     * 32 per row.
     */
    public byte mapValues[] = new byte[6*1024];

    /**
     * Type at u, x at 224 + u, y at 448 + u, for 224 slots; type 0 marks an empty slot.
     */
    public byte unitValues[] = new byte[14*1024];

    public byte missionRejectUT[] = new byte[16];

    public int actionIndices[] = new int[2*1024];

    public int actionPrevIndices[] = new int[1*1024];
    public int actionPoints[] = new int[2*1024];

    private static int KI_INDICES1[] = null;
    private static int KI_INDICES2[] = null;
    private static int KI_INDICES3[] = null;

    /**
     * Plans walls and units for a room given as packed bounds, one byte each for minX, minY, maxX
     * and maxY, low byte first. It writes (type, x, y) triples into outAnalysis, fills KI_INDICES1
     * to 3 and returns the bounds grown to the planned cells. The action arrays change meaning
     * from phase to phase.
     */
    public int kiComputeWallPoints(int roomCenterGrid, int bounds, byte[] outAnalysis, boolean conditionChestVsSafe, boolean isSmallRoom) {
        int minX = bounds & 0xff;
        int minY = bounds >> 8 & 0xff;
        int maxX = bounds >> 16 & 0xff;
        int maxY = bounds >> 24;
        int startX = minX + maxX >> 1;
        int startY = minY + maxY >> 1;
        int mapValue = mapValues[3072+GetIndexOf(startX, startY)] & 0xf;
        // A blocked room center is replaced by the free cell nearest to it
        if (mapValue == 2 || mapValue == 3 || mapValue == 5) {
            int bestDistance = 0x7fffffff;
            for (int y = minY; y <= maxY; y++) {
                int index = GetIndexOf(minX, y);
                for (int x = minX; x <= maxX; x++, index++) {
                    int cellValue = mapValues[3072+index] & 0xf;
                    if (cellValue == 2)
                        continue;
                    if (cellValue == 3)
                        continue;
                    if (cellValue == 5)
                        continue;
                    // Coordinates are doubled so the center stays whole when minX + maxX is odd.
                    // On equal distance the later cell in scan order wins, because only a larger
                    // distance is skipped.
                    int dx = x + x - minX - maxX;
                    int dy = y + y - minY - maxY;
                    int distance = dx * dx + dy * dy;
                    if (distance > bestDistance)
                        continue;
                    bestDistance = distance;
                    startX = x;
                    startY = y;
                }

            }

            // With no free cell in the bounds, the bounds come back unchanged, and actions and the
            // KI_INDICES arrays keep their earlier values.
            if (bestDistance == 0x7fffffff)
                return bounds;
        }
        int startIndex = GetIndexOf(startX, startY);
        actions = 1;
        actionIndices[0] = startIndex;
        // During the fill, actionPrevIndices is a pending flag (1 means not yet expanded), and
        // actionPoints holds the step count from the start cell.
        actionPrevIndices[0] = 1;
        actionPoints[0] = 0;
        // Flood fill from the start cell; the scan restarts after each expanded cell
        for (int a = actions - 1; a >= 0; a--) {
            if (actionPrevIndices[a] == 0)
                continue;

            actionPrevIndices[a] = 0;
            int index = actionIndices[a];
            int x = GetXOf(index);
            int y = GetYOf(index);
            int distance = actionPoints[a] + 1;
            kiComputeWallPointsAdd(minX, minY, maxX, maxY, x - 1, y, index - 1, distance);
            kiComputeWallPointsAdd(minX, minY, maxX, maxY, x, y - 1, index - 32, distance);
            kiComputeWallPointsAdd(minX, minY, maxX, maxY, x + 1, y, index + 1, distance);
            kiComputeWallPointsAdd(minX, minY, maxX, maxY, x, y + 1, index + 32, distance);
            // Setting a to actions makes the next iteration restart at the newest entry, so cells
            // appended by the four add calls are expanded too. The fill ends only when a whole
            // pass finds no entry still flagged 1.
            a = actions;
        }

        // Mark the reached cells inside the room bounds (plus one cell margin)
        for (int a = actions - 1; a >= 0; a--) {
            int index = actionIndices[a];
            int x = GetXOf(index);
            int y = GetYOf(index);
            if (x >= minX - 1 && y >= minY - 1 && x <= maxX + 1 && y <= maxY + 1)
                actionPrevIndices[a] = 1;
        }

        // Marked cells next to an unmarked reached cell become -1
        for (int a = actions - 1; a >= 0; a--) {
            if (actionPrevIndices[a] == 0)
                continue;
            int index = actionIndices[a];
            for (int b = actions - 1; b >= 0; b--) {
                // Only cells still at 0, which were reached but lie outside the margin, mark a
                // neighbour. A cell already set to -1 does not spread further.
                if (actionPrevIndices[b] == 0 && (actionIndices[b] == index - 1 || actionIndices[b] == index - 32 || actionIndices[b] == index + 1 || actionIndices[b] == index + 32)) {
                    actionPrevIndices[a] = -1;
                    break;
                }
            }
        }

        int unitCount = 0;
        for (int a = actions - 1; a >= 0; a--) {
            if (actionPrevIndices[a] != 1)
                continue;
            int x = GetXOf(actionIndices[a]);
            int y = GetYOf(actionIndices[a]);
            for (int u = 223; u >= 0; u--) {
                byte unitType = unitValues[0 + u];
                if (unitType != 0 && x == unitValues[224 + u] && y == unitValues[448 + u] && Data[33513+unitType] == 2)
                    unitCount++;
            }
        }

        // One slot per reached cell: its grid index if it is an area cell, else -1.
        KI_INDICES1 = new int[actions];

        for (int a = actions - 1; a >= 0; a--) {
            KI_INDICES1[a] = -1;
            if (actionPrevIndices[a] == 1)
                KI_INDICES1[a] = actionIndices[a];
        }

        // Direction bits (1 left, 2 up, 4 right, 8 down) towards cells that are not part of the area
        for (int a = actions - 1; a >= 0; a--) {
            // Only area cells (value 1) get flags, and a cell holding a border or door unit keeps
            // 0. Flags start at 15 and lose each side that has another area cell, the map edge or
            // a cell of kind 3.
            if (actionPrevIndices[a] <= 0)
                continue;
            int index = actionIndices[a];
            actionPoints[a] = 0;
            if (getBorderDoorUnit(index) < 0) {
                actionPoints[a] = 15;
                for (int b = actions - 1; b >= 0; b--) {
                    if (actionPrevIndices[b] <= 0)
                        continue;
                    if (actionIndices[b] == index - 1)
                        actionPoints[a] &= -2;
                    if (actionIndices[b] == index - 32)
                        actionPoints[a] &= -3;
                    if (actionIndices[b] == index + 1)
                        actionPoints[a] &= -5;
                    if (actionIndices[b] == index + 32)
                        actionPoints[a] &= -9;
                }

                int x = GetXOf(index);
                int y = GetYOf(index);
                int flags = actionPoints[a];
                if ((flags & 1) != 0 && (x == 0 || (mapValues[3072+(index - 1)] & 0xf) ==  3))
                    flags &= -2;
                if ((flags & 2) != 0 && (y == 0 || (mapValues[3072+(index - 32)] & 0xf) ==  3))
                    flags &= -3;
                if ((flags & 4) != 0 && (x == mapWidth - 1 || (mapValues[3072+(index + 1)] & 0xf) ==  3))
                    flags &= -5;
                if ((flags & 8) != 0 && (y == mapHeight - 1 || (mapValues[3072+(index + 32)] & 0xf) ==  3))
                    flags &= -9;
                actionPoints[a] = flags;
            }
        }

        for (int a = 0; a < actions; a++) {
            if (actionPrevIndices[a] <= 0)
                continue;
            int flags;
            if ((flags=(actionPoints[a])) == 0)
                continue;
            int index = actionIndices[a];
            flags |= 16;
            // A side stays only if kiComputeWallPointsTest of that neighbour is 8 or more. Bit 16
            // is cleared again by the & 15 in the next pass.
            if ((flags & 1) != 0 && kiComputeWallPointsTest(index - 1) < 8)
                flags &= -2;
            if ((flags & 2) != 0 && kiComputeWallPointsTest(index - 32) < 8)
                flags &= -3;
            if ((flags & 4) != 0 && kiComputeWallPointsTest(index + 1) < 8)
                flags &= -5;
            if ((flags & 8) != 0 && kiComputeWallPointsTest(index + 32) < 8)
                flags &= -9;
            actionPoints[a] = flags;
        }

        // Keep only the cells that still have wall directions
        int wallCount = 0;
        // Kept entries move to the front. actionPrevIndices is not moved with them; it is
        // rewritten for every entry at the start of the type pass before it is read again.
        for (int a = 0; a < actions; a++) {
            if (actionPrevIndices[a] <= 0)
                continue;
            actionPoints[a] &= 15;
            if (actionPoints[a] == 0)
                continue;
            wallCount++;
            if (a == wallCount - 1)
                continue;
            actionIndices[wallCount - 1] = actionIndices[a];
            actionPoints[wallCount - 1] = actionPoints[a];
        }

        actions = wallCount;

        // Wall cells before they are straightened below.
        KI_INDICES2 = new int[actions];
        for (int a = actions - 1; a >= 0; a--)
            KI_INDICES2[a] = actionIndices[a];

        // Move the wall cells outwards until they are straight pieces or corners
        for (boolean changed = true; changed;) {
            changed = false;
            for (int a = actions - 1; a >= 0; a--) {
                boolean moved = false;
                if (actionPoints[a] == 0)
                    continue;
                // A cell flagged on three sides moves one cell towards its fourth side and keeps
                // only the bit pointing back. For example, 7 (left, up, right) moves down and
                // becomes 2. If the target is off the map or of kind 3, the cell is dropped.
                if (actionPoints[a] == 7) {
                    int index = actionIndices[a];
                    if (index + 32 < mapHeight << 5 && (mapValues[3072+(index + 32)] & 0xf) != 3) {
                        actionPoints[a] = 2;
                        actionIndices[a] += 32;
                        moved = true;
                    } else {
                        actionPoints[a] = 0;
                    }
                }
                if (actionPoints[a] == 14) {
                    int index = actionIndices[a];
                    if (GetXOf(index) > 0 && (mapValues[3072+(index - 1)] & 0xf) != 3) {
                        actionPoints[a] = 4;
                        actionIndices[a] += -1;
                        moved = true;
                    } else {
                        actionPoints[a] = 0;
                    }
                }
                if (actionPoints[a] == 13) {
                    int index = actionIndices[a];
                    if(index >= 32  && (mapValues[3072+(index - 32)] & 0xf) != 3 ) {
                        actionPoints[a] = 8;
                        actionIndices[a] += -32;
                        moved = true;
                    } else {
                        actionPoints[a] = 0;
                    }
                }
                if (actionPoints[a] == 11) {
                    int index = actionIndices[a];
                    if (GetXOf(index) + 1 < mapWidth && (mapValues[3072+(index + 1)] & 0xf) != 3) {
                        actionPoints[a] = 1;
                        actionIndices[a]++;
                        moved = true;
                    } else {
                        actionPoints[a] = 0;
                    }
                }
                if (actionPoints[a] == 15)
                    actionPoints[a] = 0;
                // Flags 5 (left and right) split into a cell above with flag 8 and one below with
                // flag 2. A neighbour already in the list only gets the matching bit; above is
                // then set to -1 or below to 1024, so no new cell is made. 1024 fails the bound
                // check as long as mapHeight is at most 32.
                if (actionPoints[a] == 5) {
                    actionPoints[a] = 0;
                    int above = actionIndices[a] + -32;
                    int below = above + 32 + 32;
                    for (int b = actions - 1; b >= 0; b--) {
                        if (actionPoints[b] == 0)
                            continue;
                        if (actionIndices[b] == above) {
                            actionPoints[b] |= 8;
                            above = -1;
                        }
                        if (actionIndices[b] == below) {
                            actionPoints[b] |= 2;
                            below = 1024;
                        }
                    }

                    if (above >= 0 && (mapValues[3072+(above)] & 0xf) != 3) {
                        actionPoints[a] = 8;
                        actionIndices[a] = above;
                    }
                    if (below < mapHeight << 5 && (mapValues[3072+(below)] & 0xf) != 3) {
                        actionPoints[actions] = 2;
                        actionIndices[actions++] = below;
                    }
                }
                // Flags 10 (up and down) split the same way, to the left with flag 4 and to the
                // right with flag 1. The GetXOf checks keep the new cells from wrapping into the
                // neighbouring row.
                if (actionPoints[a] == 10) {
                    actionPoints[a] = 0;
                    int left = actionIndices[a] + -1;
                    int right = left + 2;
                    for (int b = actions - 1; b >= 0; b--) {
                        if (actionPoints[b] == 0)
                            continue;
                        if (actionIndices[b] == left) {
                            actionPoints[b] |= 4;
                            left = -1;
                        }
                        if (actionIndices[b] == right) {
                            actionPoints[b] |= 1;
                            right = -1;
                        }
                    }

                    if (left >= 0 && GetXOf(left + 1) > 0 && (mapValues[3072+(left)] & 0xf) != 3) {
                        actionPoints[a] = 4;
                        actionIndices[a] = left;
                    }
                    if (right >= 0 && GetXOf(right + -1) < mapWidth - 1 && (mapValues[3072+(right)] & 0xf) != 3) {
                        actionPoints[actions] = 1;
                        actionIndices[actions++] = right;
                    }
                }
                // The moved cell takes over the bits of any other entry on the same cell, and that
                // entry is cleared, so no cell is listed twice. Only such a merge repeats the
                // outer pass; splits alone do not.
                if (moved) {
                    for (int b = actions - 1; b >= 0; b--)
                        if (b != a && actionIndices[a] == actionIndices[b]) {
                            actionPoints[a] |= actionPoints[b];
                            actionPoints[b] = 0;
                            changed = true;
                        }

                }
            }

        }

        // Drop cells whose open sides are all blocked anyway
        for (int a = actions - 1; a >= 0; a--) {
            // A cell stays only if at least one unflagged side lies inside the map and is not of
            // kind 3.
            int flags = actionPoints[a];
            if (flags == 0)
                continue;
            int index = actionIndices[a];
            int x = GetXOf(index);
            int y = GetYOf(index);
            if (((flags & 1) != 0 || x <= 0 || (mapValues[3072+(index - 1)] & 0xf) == 3)
                    && ((flags & 4) != 0 || x >= mapWidth - 1 || (mapValues[3072+(index + 1)] & 0xf) == 3)
                    && ((flags & 2) != 0 || y <= 0 || (mapValues[3072+(index - 32)] & 0xf) == 3)
                    && ((flags & 8) != 0 || y >= mapHeight - 1 || (mapValues[3072+(index + 32)] & 0xf) == 3))
                actionPoints[a] = 0;
        }

        // Choose the unit type for each wall cell
        for (int a = actions - 1; a >= 0; a--) {
            actionPrevIndices[a] = 0;
            int flags = actionPoints[a];
            if (flags == 0)
                continue;
            int index = actionIndices[a];
            if (getBorderDoorUnit(index) >= 0)
                continue;
            int cellValue = mapValues[3072+(index)] & 0xf;
            if (cellValue == 2 || cellValue == 3 || cellValue == 5)
                continue;
            if (cellValue == 7 && (flags == 1 || flags == 2 || flags == 4 || flags == 8)) {
                // This is the cell on the single flagged side: flags 4 gives index + 1, flags 8
                // gives index + 32.
                int neighbor = index - (flags & 1) + (flags >> 2 & 1) + 32 * ((flags >> 3 & 1) - (flags >> 1 & 1));
                int neighborValue = mapValues[3072+(neighbor)] & 0xf;
                if (neighborValue == 7 || neighborValue == 4 || neighborValue == 6) {
                    // Types step by 2 per side: down +0, left +2, up +4, right +6. This gives 104
                    // to 110 or 112 to 118.
                    actionPrevIndices[a] = conditionChestVsSafe ? 104 : 112;
                    if ((flags & 8) != 0)
                        continue;
                    actionPrevIndices[a] += 2;
                    if ((flags & 1) != 0)
                        continue;
                    actionPrevIndices[a] += 2;
                    if ((flags & 2) != 0)
                        continue;
                    actionPrevIndices[a] += 2;
                    continue;
                }
            }
            // 1792 is 0x700 above the type byte. Bit 0x400 stays only if every flagged side
            // borders a cell of kind 5, and bit 0x200 only if each such side is kind 5 or 2. The
            // output is ordered by the whole value, so these bits push such cells later. With all
            // bits kept, 1838 is 0x72E, type 46.
            actionPrevIndices[a] = 1792 + (conditionChestVsSafe ? 46 : 54);
            if ((flags & 1) != 0) {
                int side = mapValues[3072+(index - 1)] & 0xf;
                if (side != 5) {
                    actionPrevIndices[a] &= ~0x400;
                    if (side != 2)
                        actionPrevIndices[a] &= ~0x200;
                }
            }
            if ((flags & 2) != 0) {
                int side = mapValues[3072+(index - 32)] & 0xf;
                if (side != 5) {
                    actionPrevIndices[a] &= ~0x400;
                    if (side != 2)
                        actionPrevIndices[a] &= ~0x200;
                }
            }
            if ((flags & 4) != 0) {
                int side = mapValues[3072+(index + 1)] & 0xf;
                if (side != 5) {
                    actionPrevIndices[a] &= ~0x400;
                    if (side != 2)
                        actionPrevIndices[a] &= ~0x200;
                }
            }
            if ((flags & 8) != 0) {
                int side = mapValues[3072+(index + 32)] & 0xf;
                if (side != 5) {
                    actionPrevIndices[a] &= ~0x400;
                    if (side != 2)
                        actionPrevIndices[a] &= ~0x200;
                }
            }
            // The type steps by shape. Single sides 1, 2, 4, 8 give +0 to +3, corners 3, 6, 12
            // give +4 to +6, and anything else gives +7. So the types run 46 to 53 or 54 to 61,
            // and the two sets never overlap.
            if (flags != 1) {
                actionPrevIndices[a]++;
                if (flags != 2) {
                    actionPrevIndices[a]++;
                    if (flags != 4) {
                        actionPrevIndices[a]++;
                        if (flags != 8) {
                            actionPrevIndices[a]++;
                            if (flags != 3) {
                                actionPrevIndices[a]++;
                                if (flags != 6) {
                                    actionPrevIndices[a]++;
                                    if (flags != 12)
                                        actionPrevIndices[a]++;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Remove rejected unit types and grow the bounds to the remaining cells
        for (int a = actions - 1; a >= 0; a--) {
            int unitType = actionPrevIndices[a] & 0xff;
            if (unitType == 0)
                continue;
            // missionRejectUT holds type t as bit t & 7 of byte t >> 3. Rejected cells do not
            // widen the bounds.
            if ((missionRejectUT[unitType >> 3] & 1 << (unitType & 7)) != 0) {
                actionPrevIndices[a] = 0;
                continue;
            }
            int x = GetXOf(actionIndices[a]);
            int y = GetYOf(actionIndices[a]);
            // Kept cells may lie in the one-cell margin outside the old bounds, so the bounds grow
            // to include them.
            if (minX > x)
                minX = x;
            if (maxX < x)
                maxX = x;
            if (minY > y)
                minY = y;
            if (maxY < y)
                maxY = y;
        }

        // Entries from wallActions on are the units placed by the loop below.
        int wallActions = actions;
        // Place units on the best free cells until none is left
        while (true) {
            int bestIndex = -1;
            // A score of 0 never places anything. On an equal score the lower index wins, since
            // the scan runs downward.
            int bestScore = 1;
            // A candidate must be a kind-0 cell inside the bounds and off the map border, with
            // squared distance over 5 to each unit placed here before. A placed cell is at
            // distance 0 from itself, so it is never picked again and the loop ends.
            for (int index = 32 * mapHeight - 1; index >= 0; index--) {
                int x = GetXOf(index);
                int y = GetYOf(index);
                if (x < minX || y < minY || x > maxX || y > maxY || x == 0 || y == 0 || x >= mapWidth - 1
                        || y >= mapHeight - 1 || (mapValues[3072+index] & 0xf) != 0)
                    continue;
                int placed;
                for (placed = wallActions; placed < actions; placed++) {
                    int dx = x - GetXOf(actionIndices[placed]);
                    int dy = y - GetYOf(actionIndices[placed]);
                    if (dx * dx + dy * dy <= 5)
                        break;
                }
                if (placed < actions)
                    continue;
                int score = 0;
                int w;
                for (w = wallActions - 1; w >= 0; w--) {
                    if (IsUnitTypeBorder(actionPrevIndices[w] & 0xff)) {
                        if (actionIndices[w] == index)
                            score += 15;
                        // The +50 is added for every border wall whose direction nibble is not a
                        // single bit, wherever that wall stands.
                        int direction = Data[41124+(actionPrevIndices[w] & 0xff)] & 0xf0;
                        if (direction != 16 && direction != 32 && direction != 64 && direction != 128)
                            score += 50;
                    } else {
                        // A non-border wall on the candidate cell rules the cell out, because w
                        // stays >= 0.
                        if (actionIndices[w] == index)
                            break;
                        if (IsUnitTypeDoor(actionPrevIndices[w] & 0xff)) {
                            int offset = index - actionIndices[w];
                            if (offset == -1 || offset == 1 || offset == -32 || offset == 32)
                                score += 100;
                        }
                    }
                }
                if (w >= 0)
                    continue;
                int unit = getUnit(index);
                if (unit >= 0) {
                    byte unitType = unitValues[0 + unit];
                    if (Data[33642+unitType] == 0) {
                        if (!IsUnitTypeBorder(unitType))
                            continue;
                        score += 15;
                        int direction = Data[41124+unitType] & 0xf0;
                        if (direction != 16 && direction != 32 && direction != 64 && direction != 128)
                            score += 50;
                    }
                }
                int u;
                for (u = 223; u >= 0; u--) {
                    byte unitType = unitValues[0 + u];
                    if (unitType != 0 && Data[33513+unitType] == 2 && Data[33642+unitType] == 0 && Data[38931+unitType] != 0) {
                        int dx = x - unitValues[224 + u];
                        int dy = y - unitValues[448 + u];
                        if (dx * dx + dy * dy <= 5)
                            break;
                    }
                }
                if (u >= 0)
                    continue;
                if ((mapValues[3072+(index - 1)] & 0xf) == 1)
                    score += 20;
                if ((mapValues[3072+(index + 1)] & 0xf) == 1)
                    score += 20;
                if ((mapValues[3072+(index - 32)] & 0xf) == 1)
                    score += 20;
                if ((mapValues[3072+(index + 32)] & 0xf) == 1)
                    score += 20;
                int door = getBorderDoorUnit(index - 1);
                if (door >= 0 && IsUnitTypeDoor(unitValues[0 + door]))
                    score += 100;
                door = getBorderDoorUnit(index + 1);
                if (door >= 0 && IsUnitTypeDoor(unitValues[0 + door]))
                    score += 100;
                door = getBorderDoorUnit(index - 32);
                if (door >= 0 && IsUnitTypeDoor(unitValues[0 + door]))
                    score += 100;
                door = getBorderDoorUnit(index + 32);
                if (door >= 0 && IsUnitTypeDoor(unitValues[0 + door]))
                    score += 100;
                if (score < bestScore)
                    continue;
                bestScore = score;
                bestIndex = index;
            }
            if (bestIndex < 0)
                break;
            actionIndices[actions] = bestIndex;
            actionPrevIndices[actions] = conditionChestVsSafe ? 44 : 45;
            actionPoints[actions] = 0;
            actions++;
        }

        if (isSmallRoom) {
            int centerX = GetXOf(roomCenterGrid);
            int centerY = GetYOf(roomCenterGrid);
            int placeIndex = -1;
            for (int u = 223; u >= 0; u--)
                if (unitValues[0 + u] == 42) {
                    byte unitX = unitValues[224 + u];
                    byte unitY = unitValues[448 + u];
                    if (unitX >= minX && unitY >= minY && unitX <= maxX && unitY <= maxY) {
                        // A unit of type 42 is already inside the room
                        placeIndex = 0;
                        break;
                    }
                }

            if (placeIndex < 0) {
                int bestPrio = Integer.MAX_VALUE;
                int centerIndex = GetIndexOf(centerX, centerY);
                // Of the four neighbours of the center, the lowest kiFindBestPlacePrio wins, and
                // on equal prio the earlier one (left, up, right, down) is kept. kiFindBestPlace
                // over the bounds is the fallback.
                if (centerX > 0 && computeActionTypeCanBeBuildOn(centerIndex - 1, 42) && !kiFindBestPlaceLocked(centerIndex - 1, actions)) {
                    bestPrio = kiFindBestPlacePrio(centerIndex - 1, centerX - 1, centerY, centerX, centerY, centerX, centerY);
                    placeIndex = centerIndex - 1;
                }
                if (centerY > 0 && computeActionTypeCanBeBuildOn(centerIndex - 32, 42) && !kiFindBestPlaceLocked(centerIndex - 32, actions)) {
                    int prio = kiFindBestPlacePrio(centerIndex - 32, centerX, centerY - 1, centerX, centerY, centerX, centerY);
                    if (prio < bestPrio) {
                        bestPrio = prio;
                        placeIndex = centerIndex - 32;
                    }
                }
                if (centerX < mapWidth - 1 && computeActionTypeCanBeBuildOn(centerIndex + 1, 42) && !kiFindBestPlaceLocked(centerIndex + 1, actions)) {
                    int prio = kiFindBestPlacePrio(centerIndex + 1, centerX + 1, centerY, centerX, centerY, centerX, centerY);
                    if (prio < bestPrio) {
                        bestPrio = prio;
                        placeIndex = centerIndex + 1;
                    }
                }
                if (centerY < mapHeight - 1 && computeActionTypeCanBeBuildOn(centerIndex + 32, 42) && !kiFindBestPlaceLocked(centerIndex + 32, actions)
                        && kiFindBestPlacePrio(centerIndex + 32, centerX, centerY + 1, centerX, centerY, centerX, centerY) < bestPrio)
                    placeIndex = centerIndex + 32;
                if (placeIndex < 0)
                    placeIndex = kiFindBestPlace(42, centerX, centerY, centerX, centerY, bounds, 1, actions);
                if (placeIndex >= 0) {
                    actionIndices[actions] = placeIndex;
                    // -255958 is 0xFFFC182A. The low byte gives type 42, and the large negative
                    // rest keeps this entry ahead of all others when the output is ordered, even
                    // after the direction term is added.
                    actionPrevIndices[actions] = -255958;
                    actionPoints[actions] = 0;
                    actions++;
                }
            }
        }

        int midX = minX + maxX >> 1;
        int midY = minY + maxY >> 1;
        if (isSmallRoom) {
            int place;
            if ((place = kiFindBestPlace(69, midX, midY, midX, midY, bounds, 1, actions)) >= 0) {
                actionIndices[actions] = place;
                actionPrevIndices[actions] = 69;
                actionPoints[actions] = 0;
                actions++;
            }
            // Types 66 and 67 are only added when the grown bounds span more than 4 cells each
            // way.
            if (maxX - minX > 4 && maxY - minY > 4) {
                if ((place = kiFindBestPlace(66, midX, midY, midX, midY, bounds, 1, actions)) >= 0) {
                    actionIndices[actions] = place;
                    actionPrevIndices[actions] = 66;
                    actionPoints[actions] = 0;
                    actions++;
                }
                if ((place = kiFindBestPlace(67, midX, midY, midX, midY, bounds, 1, actions)) >= 0) {
                    actionIndices[actions] = place;
                    actionPrevIndices[actions] = 67;
                    actionPoints[actions] = 0;
                    actions++;
                }
            }
        }

        // Sum of unit vectors from the units of group 1 towards the room center
        int dirX = 0;
        int dirY = 0;
        for (int u = 223; u >= 0; u--) {
            byte unitType = unitValues[0 + u];
            if (unitType > 1 && Data[33513+unitType] == 1) {
                int dx = midX - unitValues[224 + u];
                int dy = midY - unitValues[448 + u];
                int distance = ((dx < 0) ? -dx : dx) + ((dy < 0) ? -dy : dy);
                if (distance > 0) {
                    // Each unit adds its direction in 16.16 fixed point divided by its Manhattan
                    // distance, so near and far units weigh the same. dx = 3, dy = -1 adds 49152
                    // and -16384.
                    dirX += (dx << 16) / distance;
                    dirY += (dy << 16) / distance;
                }
            }
        }

        int length = ((dirX < 0) ? -dirX : dirX) + ((dirY < 0) ? -dirY : dirY);
        if (length > 256) {
            // length > 256 makes length >> 8 at least 1, so the division is defined, and
            // afterwards |normX| + |normY| is about 256. For example, dirX = 65536 and dirY = 0
            // give a divisor of 256 and normX = 256.
            int normX = dirX / (length >> 8);
            int normY = dirY / (length >> 8);

            for(int a = actions -1 ; a >= 0 ; a--) {
                int projX = (GetXOf(actionIndices[a]) - midX) * normX;
                int projY = (GetYOf(actionIndices[a]) - midY) * normY;
                // The term is shifted past the type byte, so the low 8 bits stay the type, and the
                // 1 << 16 offset keeps the term positive. Cells lying further in the direction
                // from those units towards the center get a larger value and are written later.
                actionPrevIndices[a] += ( (1<<16) + (projX + projY >> 6) )<< 8;
            }
        }
        KI_INDICES3 = new int[actions];

        // Packs the grid index (below 1024) in the low 16 bits, the flags from bit 16 and the type
        // byte from bit 24.
        for (int a = actions - 1; a >= 0; a--)
            KI_INDICES3[a] = actionIndices[a] | (actionPoints[a] << 16) | ((actionPrevIndices[a] & 0xff) << 24);

        // Write the actions in ascending priority as (type, x, y) triples
        for (int out = 0; out < outAnalysis.length; out += 3) {
            int bestPriority = Integer.MAX_VALUE;
            int bestAction = -1;
            for (int a = actions - 1; a >= 0; a--) {
                if ((actionPrevIndices[a] & 0xff) == 0)
                    continue;
                if (actionPrevIndices[a] > bestPriority)
                    continue;
                bestPriority = actionPrevIndices[a];
                bestAction = a;
            }

            if (bestAction < 0)
                break;
            outAnalysis[out + 0] = (byte) actionPrevIndices[bestAction];
            outAnalysis[out + 1] = (byte) GetXOf(actionIndices[bestAction]);
            outAnalysis[out + 2] = (byte) GetYOf(actionIndices[bestAction]);
            actionPrevIndices[bestAction] = 0;
        }

        // actions is left holding the count of units with Data[33513 + type] equal to 2 standing
        // on area cells, not the number of actions.
        actions = unitCount;
        bounds = minX | minY << 8 | maxX << 16 | maxY << 24;
        return bounds;
    }

}
