package org.velnora.dsa01;

public class Game extends CLState {

    public static boolean KI_ALL;
    
    public static boolean KI;
        
    public static byte[] Data;
    
    public static byte[] Numerical;
    
    //
    //
    // GLOBALS
    //
    //

    public CLMIDlet midlet;
    
    /**
     * mapValues holds six layers of 1024 fields each. A field index steps by 1 per column and by
     * 32 per row. Layer 2048 holds one visibility bit per player. In layer 3072 the low four bits
     * index the table at Data 33779 and bits 16 to 128 mark edges.
     */
    public byte[] mapValues = new byte[6144];
    
    public int mapHeight;
    
    public int mapWidth;
    
    public int actTurn;
    
    public int actPlayer;
    
    /**
     * unitValues holds 64 columns of 224 units each, so field k of unit i sits at k*224 + i. For
     * example, x is at 224 + i and y is at 448 + i.
     */
    public byte[] unitValues = new byte[14336];
    
    public int actions;
    
    public int[] actionIndices = new int[2048];
    
    public int[] actionPrevIndices = new int[1024];
    
    public int[] actionPoints = new int[2048];
    
    public CLState[] oldState;
    
    public boolean showEndOfTurnButton = false;
    
    public int cursorIndex;

    //
    //
    // ACTION-COMPUTING
    //
    //

    public void computeActionTypeShowMove(int unitIndex, int Type, int MoveLeft, int Player) {
        actionIndices[0] = unitIndex;
        actionPrevIndices[0] = 0;
        actionPoints[0] = 0;
        actions = 1;        
        // With no movement left, only the unit's own field is listed.
        if (MoveLeft == 0) {
            return;
        }
        
        boolean matchFound;
        // Every pass closes exactly one entry, and the loop ends on the first pass that finds none
        // open.
        do {
            matchFound = true;           
            // pick the cheapest field that is still open
            int start = actions;
            int points = Integer.MAX_VALUE;
            // The linear scan works as the priority queue: the open entry with the fewest points
            // is expanded next. If no entry is open, start stays at actions.
            for (int i = 0; i < actions; i++) {
                if (actionPrevIndices[i] >= 0
                        && points > actionPoints[i]
                        ) {
                    points = actionPoints[i];
                    start = i;
                }
            }
            if (start < actions) {
                // mark as closed
                actionPrevIndices[start] -= 1024;    
                matchFound = false;
            }

            // Here a field whose cost equals MoveLeft is still expanded. computeActionTypeMove
            // uses a strict less-than, so the two searches differ in the last step.
            if (start < actions && points <= MoveLeft) {
                int pos = actionIndices[start];
                int x = GetXOf(pos);
                int y = GetYOf(pos);
                int bl = mapGetMask(pos, x, y, true);
                // Edge bits block steps: 16 blocks x-1, 64 blocks x+1, 32 blocks y-1 and 128
                // blocks y+1. Rows are 32 entries apart whatever mapWidth is, so a vertical step
                // is pos ± 32.
                if (x > 0 && (bl & 16) == 0) {
                    computeActionTypeMoveInsert(start, pos - 1, Type, points, MoveLeft, Player, false, true);
                }
                if (x < mapWidth - 1 && (bl & 64) == 0) {
                    computeActionTypeMoveInsert(start, pos + 1, Type, points, MoveLeft, Player, false, true);
                }
                if (y > 0 && (bl & 32) == 0) {
                    computeActionTypeMoveInsert(start, pos - 32, Type, points, MoveLeft, Player, false, true);
                }
                if (y < mapHeight - 1 && (bl & 128) == 0) {
                    computeActionTypeMoveInsert(start, pos + 32, Type, points, MoveLeft, Player, false, true);
                }
            }
        }
        while (!matchFound);       

        // cleanup
        for (int i = actions - 1; i >= 0; i--) {    
            // restore prev-index
            if (actionPrevIndices[i] < 0) {
                actionPrevIndices[i] += 1024;
            }
            // strip blind-values
            if ((mapValues[2048 + actionIndices[i]] & (1 << actPlayer)) == 0) {
                actionPoints[i] = -1;
            }
        }
    }   
    
    public void computeActionTypeMove(int unitIndex, int Type, int MoveLeft, int Player, boolean retreat) {
        actionIndices[0] = unitIndex;
        actionPrevIndices[0] = 0;
        actionPoints[0] = 0;
        actions = 1;
        
        boolean matchFound;
        do {
            matchFound = true;           
            // pick the cheapest field that is still open
            int start = actions;
            int points = Integer.MAX_VALUE;
            for (int i = 0; i < actions; i++) {
                if (actionPrevIndices[i] >= 0
                        && points > actionPoints[i]
                        ) {
                    points = actionPoints[i];
                    start = i;
                }
            }
            if (start < actions) {
                // mark as closed
                actionPrevIndices[start] -= 1024;    
                matchFound = false;
            }

            if (start < actions && points < MoveLeft) {
                int pos = actionIndices[start];
                int x = GetXOf(pos);
                int y = GetYOf(pos);
                int bl = mapGetMask(pos, x, y, true);
                if (x > 0 && (bl & 16) == 0) {
                    computeActionTypeMoveInsert(start, pos - 1, Type, points, MoveLeft, Player, true, false);
                }
                if (x < mapWidth - 1 && (bl & 64) == 0) {
                    computeActionTypeMoveInsert(start, pos + 1, Type, points, MoveLeft, Player, true, false);
                }
                if (y > 0 && (bl & 32) == 0) {
                    computeActionTypeMoveInsert(start, pos - 32, Type, points, MoveLeft, Player, true, false);
                }
                if (y < mapHeight - 1 && (bl & 128) == 0) {
                    computeActionTypeMoveInsert(start, pos + 32, Type, points, MoveLeft, Player, true, false);
                }
            }
        }
        while (!matchFound);

        // With retreat, entries keep their costs and their -1024 closed marks. Otherwise each
        // point is replaced by 1 where a unit stands that Player may not stay on, and by 0
        // elsewhere.
        if (!retreat) {
            for (int i = actions - 1; i >= 0; i--) {    
                // restore prev-index
                if (actionPrevIndices[i] < 0) {
                    actionPrevIndices[i] += 1024;
                }
                // strip other units
                int unit = getUnit(actionIndices[i]);
                actionPoints[i] = 0;
                if (unit >= 0) {
                    actionPoints[i] = 1;
                    if (mayStayOnUnit(unit, Player)) {
                        actionPoints[i] = 0;
                    }
                }
            }
        }
    }
    
    public void computeActionTypeShowAttack(int unitIndex, int AttackType, int MoveLeft, int Range, boolean TrTr) {
        if (Range <= 0) {
            this.actions = 0;
            if (Data[43833 + AttackType] != 0) {
                int x1 = GetXOf(unitIndex);
                int y1 = GetYOf(unitIndex);
                // r is compared with squared distances. For example, r = 9 reaches 3 fields
                // straight (9) and 2 diagonally (4 + 4 = 8), but not (3, 1), which gives 10.
                int r = Data[43833 + AttackType];
                for (int y2 = (mapHeight - 1); y2 >= 0; y2--) {
                    int dy2 = ((y2-y1) * (y2-y1));
                    if (dy2 <= r) {
                        int i2 = GetIndexOf(mapWidth - 1, y2);
                        // i2 counts down together with x2 because the fields of one row are
                        // consecutive.
                        for (int x2 = (mapWidth - 1); x2 >= 0; x2--,i2--) {
                            int dx2 = (x2-x1) * (x2-x1); 
                            if (dx2 + dy2 > r) {
                                continue;
                            }
                            if (checkLineOfSight1(unitIndex, i2, r, true, false) >= 0) {
                                // A field is listed when its terrain entry in the table at 33779
                                // is nonzero, or when the active player cannot see it.
                                if ((Data[33779 + (mapValues[3072 + i2] & 15)] != 0)
                                    || ((mapValues[2048 + i2] & (1 << actPlayer)) == 0)) {
                                    actionIndices[actions] = i2;
                                    actionPoints[actions] = 0;
                                    actionPrevIndices[actions++] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            int o = Data[33513 + AttackType];
            if ((Data[40995 + AttackType] & 1) == 0) {
                // When bit 1 of the entry at 40995 is set, only the unit's own field is used as
                // origin.
                computeActionTypeShowMove(unitIndex, 33771 + AttackType * 8, MoveLeft, o);
            }
            else {                
                actions = 1;
                actionPoints[0] = 0;
                actionIndices[0] = unitIndex;
            }
            // In this branch actionPrevIndices is scratch space for the a origin fields, not for
            // predecessors. Entries costing -1 (unseen) pass this filter but are dropped by the
            // visibility test below.
            int a = 0;
            for (int i = actions-1; i >= 0; i--) {
                if (actionPoints[i] <= MoveLeft)
                    actionPrevIndices[a++] = actionIndices[i];
            }
            actions = 0;            
            if (Range < 100) {
                int rn = Data[39060 + AttackType];
                for (int a1 = a-1; a1 >= 0; a1--) {
                    // An origin needs bit o - 1 and the active player's bit in layer 2048.
                    if ((mapValues[2048 + actionPrevIndices[a1]] & (1 << (o - 1))) == 0) {
                        continue;
                    }
                    if ((mapValues[2048 + actionPrevIndices[a1]] & (1 << actPlayer)) == 0) {
                        continue;
                    }
                    int x1 = GetXOf(actionPrevIndices[a1]);
                    int y1 = GetYOf(actionPrevIndices[a1]);
                    for (int y2 = (mapHeight - 1); y2 >= 0; y2--) {
                        int i2 = GetIndexOf(mapWidth - 1, y2);
                        for (int x2 = (mapWidth - 1); x2 >= 0; x2--,i2--) {
                            if ((mapValues[2048 + i2] & (1 << (o - 1))) == 0) {
                                continue;
                            }
                            if ((Data[33779 + (mapValues[3072 + i2] & 15)] == 0)
                                && ((mapValues[2048 + i2] & (1 << actPlayer)) != 0)) {
                                continue;
                            }
                            int dx2 = (x2-x1)*(x2-x1);
                            int dy2 = (y2-y1)*(y2-y1);
                            // Both bounds are squared distances. For example, dx = 3 and dy = 4
                            // give 25, which is accepted when rn <= 25 <= Numerical[100 + Range].
                            if (dx2 + dy2 < rn || dx2 + dy2 > Numerical[100 + Range]) {
                                continue;
                            }
                            int ql;
                            // Each target field is listed once. A field reachable from several
                            // origins is retried for line of sight until one origin succeeds.
                            for (ql = actions - 1; ql >=0; ql--) {
                                if (actionIndices[ql] == i2) {
                                    break;
                                }
                            }
                            
                            // target not listed yet
                            if (ql < 0) {
                                if (checkLineOfSight1(actionPrevIndices[a1], i2, Range, TrTr, false) >= 0) {
                                    actionIndices[actions] = i2;
                                    actionPoints[actions] = 0;
                                    actions++;
                                }
                            }
                            
                        }
                    }
                }
            }            
        }

    }
    
    public void computeActionTypeDestroy(int unitIndex, int Player) {
        this.actions = 0;
        int x = GetXOf(unitIndex);
        int y = GetYOf(unitIndex);
        int bl = mapGetMask(unitIndex, x, y, true);
        
        // Each candidate is written at slot actions and kept only if actions is incremented, so a
        // rejected candidate is overwritten by the next one. The first candidate is the unit's own
        // field, kept when it holds a border or door unit of Player.
        this.actionIndices[this.actions] = unitIndex;
        this.actionPoints[this.actions] = 0;
        int mi = getBorderDoorUnit(unitIndex);
        if (mi >= 0 && (getUnitParty(mi) == Player)) {
            ++this.actions;            
        }
        if (x > 0 && (bl & 16) == 0) {
            this.actionIndices[this.actions] = unitIndex - 1;
            this.actionPoints[this.actions] = 0;
            int ui = getUnitToDestroy(unitIndex - 1, Player);
            if (ui >= 0
                    && (getUnitParty(ui) == Player)
                    && Data[33642 + unitValues[0 + ui]] == 0) {
                ++this.actions;
            }
        }
        if (x < mapWidth - 1 && (bl & 64) == 0) {
            this.actionIndices[this.actions] = unitIndex + 1;
            this.actionPoints[this.actions] = 0;
            int ui = getUnitToDestroy(unitIndex + 1, Player);
            if (ui >= 0
                    && (getUnitParty(ui) == Player)
                    && Data[33642 + unitValues[0 + ui]] == 0) {
                ++this.actions;
            }
        }
        if (y > 0 && (bl & 32) == 0) {
            this.actionIndices[this.actions] = unitIndex - 32;
            this.actionPoints[this.actions] = 0;
            int ui = getUnitToDestroy(unitIndex - 32, Player);
            if (ui >= 0
                    && (getUnitParty(ui) == Player)
                    && Data[33642 + unitValues[0 + ui]] == 0) {
                ++this.actions;
            }
        }
        if (y < mapHeight - 1 && (bl & 128) == 0) {
            this.actionIndices[this.actions] = unitIndex + 32;
            this.actionPoints[this.actions] = 0;
            int ui = getUnitToDestroy(unitIndex + 32, Player);
            if (ui >= 0
                    && (getUnitParty(ui) == Player)
                    && Data[33642 + unitValues[0 + ui]] == 0) {
                ++this.actions;
            }
        }
    }
    
    public void computeActionTypeRepair(int unitIndex, int Player) {
        this.actions = 0;
        int x = GetXOf(unitIndex);
        int y = GetYOf(unitIndex);
        int bl = mapGetMask(unitIndex, x, y, true);
        
        this.actionIndices[this.actions] = unitIndex;
        this.actionPoints[this.actions] = 0;
        int mi = getBorderDoorUnit(unitIndex);
        if (mi >= 0
                && (getUnitParty(mi) == Player)
                && unitValues[5376 + mi] < unitValues[11200 + mi]) {
            ++this.actions;
        }
        if (x > 0) {
            this.actionIndices[this.actions] = unitIndex - 1;
            this.actionPoints[this.actions] = 0;
            int ui = getUnitToRepair(unitIndex - 1, Player);
            if (ui >= 0
                    && (getUnitParty(ui) == Player)
                    && (getUnitParty(getUnit(unitIndex - 1)) == Player)
                    && (Data[33255 + unitValues[0 + ui]] != 0)
                    && unitValues[5376 + ui] < unitValues[11200 + ui]) {
                // The edge bit is tested only after the target has been found. A border or door
                // unit is therefore repairable even across a blocked edge.
                if (isUnitBorder(ui)
                        || isUnitDoor(ui)
                        || ((bl & 16) == 0)) {
                    ++this.actions;
                }
            }
        }
        if (x < mapWidth - 1) {
            this.actionIndices[this.actions] = unitIndex + 1;
            this.actionPoints[this.actions] = 0;
            int ui = getUnitToRepair(unitIndex + 1, Player);
            if (ui >= 0
                    && (getUnitParty(ui) == Player)
                    && (getUnitParty(getUnit(unitIndex + 1)) == Player)
                    && (Data[33255 + unitValues[0 + ui]] != 0)
                    && unitValues[5376 + ui] < unitValues[11200 + ui]) {
                if (isUnitBorder(ui)
                        || isUnitDoor(ui)
                        || ((bl & 64) == 0)) {
                    ++this.actions;
                }
            }
        }
        if (y > 0) {
            this.actionIndices[this.actions] = unitIndex - 32;
            this.actionPoints[this.actions] = 0;
            int ui = getUnitToRepair(unitIndex - 32, Player);
            if (ui >= 0
                    && (getUnitParty(ui) == Player)
                    && (getUnitParty(getUnit(unitIndex - 32)) == Player)
                    && (Data[33255 + unitValues[0 + ui]] != 0)
                    && unitValues[5376 + ui] < unitValues[11200 + ui]) {
                if (isUnitBorder(ui)
                        || isUnitDoor(ui)
                        || ((bl & 32) == 0)) {
                    ++this.actions;
                }
            }
        }
        if (y < mapHeight - 1) {
            this.actionIndices[this.actions] = unitIndex + 32;
            this.actionPoints[this.actions] = 0;
            int ui = getUnitToRepair(unitIndex + 32, Player);
            if (ui >= 0
                    && (getUnitParty(ui) == Player)
                    && (getUnitParty(getUnit(unitIndex + 32)) == Player)
                    && (Data[33255 + unitValues[0 + ui]] != 0)
                    && unitValues[5376 + ui] < unitValues[11200 + ui]) {
                if (isUnitBorder(ui)
                        || isUnitDoor(ui)
                        || ((bl & 128) == 0)) {
                    ++this.actions;
                }
            }
        }
    }

    public void computeActionTypeAttack(int unitIndex, int AttackType, int MoveLeft,
                                         int Player, boolean TrTr) {
        this.actions = 0;
        int x1 = GetXOf(unitIndex);
        int y1 = GetYOf(unitIndex);
        for (int i = 223; i >= 0; i--) {
            // This skips empty slots and any unit whose party plus Player is not 3. With parties 1
            // and 2, only the other party remains.
            if (unitValues[0 + i] == 0 || getUnitParty(i) + Player != 3) {
                continue;
            }
            
            if ((unitValues[5376 + i] <= 0)) {
                continue;
            }
            
            int dx = x1 - unitValues[224 + i];
            int dy = y1 - unitValues[448 + i];
            if (AttackType >= 100
                    || dx * dx + dy * dy <= Numerical[100 + AttackType]) {
                // MoveLeft serves as a minimum squared distance here. An AttackType of 100 or more
                // lifts the upper bound.
                if (MoveLeft <= dx * dx + dy * dy) {
                    int pos = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
                    // Visibility is tested with bit 4 << (Player - 1), not with the 1 << actPlayer
                    // bit used elsewhere.
                    if (((mapValues[2048 + pos] & (4 << (Player - 1))) != 0)
                            && checkLineOfSight1(unitIndex, pos, AttackType, TrTr, false) >= 0) {
                        // This covers melee (AttackType 0 or 1) against a border or door sharing
                        // its field with another party's unit. l collects the edge of the target
                        // field that faces the attacker; for example, a target to the right (dx <
                        // 0) needs bit 16. Without that edge bit the entry is dropped.
                        if (pos != unitIndex && AttackType <= 1) {
                            if (isUnitBorder(i) || isUnitDoor(i)) {
                                int u2 = getUnit(pos);
                                if (u2 != i && getUnitParty(u2) > 0) {
                                    int l = 0;
                                    if (dx < 0)
                                        l |= 16;
                                    if (dx > 0)
                                        l |= 64;
                                    if (dy < 0)
                                        l |= 32;
                                    if (dy > 0)
                                        l |= 128;
                                    if ((l & mapValues[3072 + pos]) == 0) {
                                        continue;
                                    }
                                }
                            }
                        }
                        this.actionIndices[this.actions] = pos;
                        this.actionPrevIndices[this.actions] = i;
                        this.actionPoints[this.actions++] = 0;
                    }
                }
            }
        }
        // merge entries that share the same field
        for (int i = actions - 1; i >= 0; i--) {
            int pos = actionIndices[i];
            int p = getUnitAttacking(pos, x1, y1, AttackType, Player, TrTr);
            for (int j = i - 1; j >= 0; j--) {
                if (pos != actionIndices[j])
                    continue;
                if (p == actionPrevIndices[i]) {
                    actionPrevIndices[j] = p;
                }
                actionIndices[i] = actionIndices[actions - 1];
                actionPrevIndices[i] = actionPrevIndices[actions - 1];
                actionPoints[i] = actionPoints[actions - 1];
                --actions;
                break;
            }
        }
    }
    
    public void computeActionTypeGive(int unitIndex, int Player) {
        this.actions = 0;
        int x1 = GetXOf(unitIndex);
        int y1 = GetYOf(unitIndex);
        for (int i = 223; i >= 0; i--) {
            if (unitValues[0 + i] == 0) {
                continue;
            }
            int type = IsUnitTypeHero(unitValues[0 + i]);
            if (type < 0 || isUnconscious(i)) {
                continue;
            }
            int dx = x1 - unitValues[224 + i];
            int dy = y1 - unitValues[448 + i];
            // Only the eight surrounding fields qualify: squared distance 1 or 2, with the own
            // field excluded.
            if ((dx * dx + dy * dy == 0) || (dx * dx + dy * dy > 2)) {
                continue;
            }
            int pos = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
            if (checkLineOfSight1(unitIndex, pos, 2, true, true) >= 0) {
                this.actionIndices[this.actions] = pos;
                this.actionPrevIndices[this.actions] = i;
                Hero.HeroHasExtrasFor(Player, type);
                // Here the point holds the inventory result instead of a cost.
                this.actionPoints[this.actions] = Hero.HeroHasInventoryFor(Player, type);
                this.actions++;
            }
        }
    }
    
    public void computeActionTypeHeal(int unitIndex) {
        this.actions = 0;
        int x1 = GetXOf(unitIndex);
        int y1 = GetYOf(unitIndex);
        for (int i = 223; i >= 0; i--) {
            int type = unitValues[0 + i];
            if (type == 0) {
                continue;
            }
            // Only party 1 units are considered. A squared distance of at most 1 includes the
            // healer's own field, unlike give.
            if ((getUnitParty(i) != 1)) {
                continue;
            }
            if ((Data[33255 + type] != 0)) {
                continue;
            }
            if ((unitValues[5376 + i] == unitValues[11200 + i])) {
                continue;
            }
            int dx = x1 - unitValues[224 + i];
            int dy = y1 - unitValues[448 + i];
            if (dx * dx + dy * dy > 1) {
                continue;
            }
            int pos = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
            if (checkLineOfSight1(unitIndex, pos, 1, true, true) >= 0) {
                this.actionIndices[this.actions] = pos;
                this.actionPrevIndices[this.actions] = i;
                this.actionPoints[this.actions] = 0;
                this.actions++;
            }
        }
    }
    
    public void computeActionTypeMagic(int unitIndex, int AttackType, InfoArea selBox) {
        // An AttackType outside 68 to 80 leaves the list empty.
        this.actions = 0;
        if (AttackType == 68) {
            this.computeActionTypeIgnifaxius(unitIndex, selBox);
        }
        else if (AttackType == 69) {
            this.computeActionTypeBalsam(unitIndex, selBox);
        }
        else if (AttackType == 70) {
            this.computeActionTypeArmatrutz(unitIndex, selBox);
        }
        else if (AttackType == 71) {
            this.computeActionTypeAxxeleratus(unitIndex, selBox);
        }
        else if (AttackType == 72) {
            this.computeActionTypeBlitzDichFind(unitIndex, selBox);
        }
        else if (AttackType == 73) {
            this.computeActionTypeCorpofrigo(unitIndex, selBox);
        }
        else if (AttackType == 74) {
            this.computeActionTypeFalkenAuge(unitIndex, selBox);
        }
        else if (AttackType == 75) {
            this.computeActionTypeFulminictus(unitIndex, selBox);
        }
        else if (AttackType == 76) {
            this.computeActionTypeSkelettarius(unitIndex, selBox);
        }
        else if (AttackType == 77) {
            this.computeActionTypeTransversalis(unitIndex, selBox);
        }
        else if (AttackType == 78) {
            this.computeActionTypeBrazoragh(unitIndex, selBox);
        }
        else if (AttackType == 79) {
            this.computeActionTypeTairach(unitIndex, selBox);
        }
        else if (AttackType == 80) {
            this.computeActionTypeOgerruf(unitIndex, selBox);
        }
    }

    //
    //
    // KI-LOGIK-COMPUTING
    //
    //
    
    boolean unitCanMove(int unitIndex) {
        if (unitValues[6496 + unitIndex] == 0) {
            return false;
        }
        if (unitValues[7840 + unitIndex] != 0) {
            return false;
        }
        int Party = getUnitParty(unitIndex);
        Party--;
        // A unit whose party is 0 cannot move.
        if (Party < 0) {
            return false;
        }
        
        int pos = GetIndexOf(unitValues[224 + unitIndex], unitValues[448 + unitIndex]);
        computeActionTypeMove(pos, 33771 + unitValues[0 + unitIndex] * 8, unitValues[6496 + unitIndex], Party + 1, false);
        
        // This is true once any listed field has point 0 after the move search.
        for (int i = actions-1; i >=0; i--) {
            if (actionPoints[i] == 0) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * This runs the same first two checks as unitCanMove, but without the path search.
     */
    public int unitIsMovePossible(int unitIndex) {
        if (unitValues[6496 + unitIndex] == 0) {
            return 0;
        }
        if (unitValues[7840 + unitIndex] != 0) {
            return 0;
        }
        return 1;
    }

    //
    //
    // UNIT-HANDLING
    //
    //
    
    public void unitsClose() {
        // When an AI flag is set, no units are closed here.
        if (KI || KI_ALL) {
            return;
        }
        
        // Even turns select party 1 and odd turns party 2; for example, actTurn 7 gives party 2.
        int party = actTurn % 2 + 1;

        for (int i = 223; i >= 0; i--) {
            
            int type = unitValues[0 + i];
            if (type == 0 || Data[33513 + type] != party) {
                continue;
            }
            
            // For these types only party 1 is handled, and party 2 units stay unchanged. Their
            // counter at 9632 is reset on every call, so afterwards it is 0 or 1.
            if (Data[33255 + type] == 2 && Data[39576 + type] > 0) {
                if (party != 2) {
                    unitValues[9632 + i] = 0;                
                    if(!unitCanAct(i)) {
                        unitValues[8288 + i] = 5;
                        unitValues[9632 + i]++;                    
                    }
                }
            }
            else {                
                // Only the low 7 bits of the counter are tested. A unit that cannot act is closed
                // unless an old state is stored or a restorable Animator is running.
                if ((unitValues[9632 + i] & 0x7f) == 0 &&
                    !unitCanAct(i) && oldState == null && (!(midlet.getState() instanceof Animator) || !((Animator) midlet.getState()).canRestore())) {

                    unitValues[8288 + i] = 5;
                    unitValues[9632 + i]++;
                    setUnitAnim(i);
                }
            }
        }

        // The button appears only when no untouched unit is left, and the cursor is then set again
        // at its current index.
        showEndOfTurnButton = !isNextUntouchedUnit(true);
        if (showEndOfTurnButton) {
            setCursor(this.cursorIndex, false, false);
        }
    }
    
}
