package org.velnora.dsa01;

public class Game extends CLState
{
  public static byte[] Data;
  public static byte[] Numerical;

  public byte[] mapValues = new byte[3 * 2048];
  public byte[] unitValues = new byte[7 * 2048];
  public Task[] tasks;
  public int mapWidth, mapHeight;
  public int[] actionIndices = new int[2048];
  public int[] actionPoints = new int[2048];
  public int actions;

  /**
   * Inclusive rectangle outside which no candidate grid is ever chosen; static, so shared by all
   * instances.
   */
  static int KI_X1, KI_X2, KI_Y1, KI_Y2;

  /**
   * Task numbers are stored at offset 12096 as index + 1, so 0 means no task.
   */
  private int kiComputeNextUnitActionHelper(int unitIdx)
  {
    int unitType = (int)unitValues[0 + unitIdx];
    int unitParty = this.getUnitParty(unitIdx) - 1;
    int unitTaskNo = (int)unitValues[12096 + unitIdx];
    int unitX = (int)unitValues[224 + unitIdx];
    int unitY = (int)unitValues[448 + unitIdx];
    if (unitTaskNo == 0)
    {
      int sightRange = (int)Data[33384 + unitType];
      if (unitType == 35)
      {
        int search = kiTestMakeGold(unitIdx);
        if (search >= 0)
        {
          int action = kiActionMakeGold(unitIdx, search);
          if (action != 0)
          {
            return action;
          }
          unitValues[6496 + unitIdx] = 0;
          // A failed gold action clears the unit's points and falls through to the worker task
          // search.
          search = 0;
        }
        else
        {
          if (unitValues[13888 + unitIdx] + unitValues[14112 + unitIdx] != 0)
          {
            unitValues[13888 + unitIdx] = 0;
            unitValues[14112 + unitIdx] = 0;
          }
        }
        int repair = this.kiTestRepair(unitIdx);
        if (repair >= 0)
        {
          int action = this.kiActionRepair(unitIdx, repair);
          if (action != 0)
          {
            return action;
          }
          // A failed repair also leads to the worker task search, even when no gold was found.
          search = 0;
        }
        if (search >= 0)
        {
          int foundIndex = Task.SearchForWorker(this.tasks, unitIdx);
          if (foundIndex < 0)
          {
            return 0;
          }
          else
          {
            int action = this.tasks[foundIndex].handleUnit(unitIdx);
            // A low byte of 1 from handleUnit counts as no action.
            if ((action & 0xff) != 1)
            {
              return action;
            }
            return 0;
          }
        }
        else
        {
          int foundIndex = Task.SearchForUnit(this.tasks, unitIdx);
          unitTaskNo = 1 + foundIndex;
          unitValues[12096 + unitIdx] = (byte)unitTaskNo;
          if (unitTaskNo == 0)
          {
            return 0;
          }
          // Not return here to do the task below
        }
      }
      else
      {
        int foundIndex = Task.SearchForUnit(this.tasks, unitIdx);
        unitTaskNo = 1 + foundIndex;
        unitValues[12096 + unitIdx] = (byte)unitTaskNo;
        if (unitTaskNo == 0)
        {
          int alarm = kiTestForAlarm(unitIdx);
          if (alarm >= 0)
          {
            // Widen the search range by three lookups in the Numerical table, capped at 99.
            int aimRep = Numerical[100 + sightRange];
            if (aimRep >= 100) aimRep = 99;
            aimRep = Numerical[100 + aimRep];
            if (aimRep >= 100) aimRep = 99;
            aimRep = Numerical[100 + aimRep];
            if (aimRep >= 100) aimRep = 99;

            sightRange = aimRep;
          }
          int aim = kiSearchTargetCircle(unitIdx, -1, -1, sightRange);
          // A low byte of 0xe0 or more means no target was found.
          if ((aim & 0xff) >= 0xe0)
          {
            if (alarm >= 0)
            {
              // alarm packs x in bits 0-7, y in bits 8-15 and the range from bit 16.
              aim = kiSearchTargetCircle(unitIdx,
                alarm & 0xff, alarm >> 8 & 0xff, alarm >> 16
              );
            }
            if ((aim & 0xff) >= 0xe0)
            {
              return kiActionRegenerate(unitIdx);
            }
          }
          return kiActionAimTarget(unitIdx, aim);
        }
      }
    }
    else
    {
      // The stored task number stays in use when the search finds nothing; only a hit replaces it.
      int foundIndex = Task.SearchForUnit(this.tasks, unitIdx);
      if (foundIndex + 1 > 0)
      {
        unitTaskNo = 1 + foundIndex;
        unitValues[12096 + unitIdx] = (byte)unitTaskNo;
      }
    }

    int action = this.tasks[unitTaskNo - 1].handleUnit(unitIdx);
    return action;
  }

  public int kiComputeMove(int unitIdx, int targetGrid, int minRange, int optionalOriginGrid, boolean avoidDoors, boolean avoidEnemies)
  {
    // The arithmetic shift drops the cost bits and keeps the sign, so a helper result of -1 << 16
    // comes back as -1.
    return kiComputeMoveHelper(unitIdx, targetGrid, minRange, optionalOriginGrid, avoidDoors, avoidEnemies) >> 16;
  }

  /** Returns the chosen grid in the upper 16 bits and the action cost at the origin (at most 255) in the lower bits. */
  public int kiComputeMoveHelper(
    int unitIdx, int targetGrid, int minRange, int optionalOriginGrid, boolean avoidDoors, boolean avoidEnemies
  )
  {
    int unitX = (int)unitValues[224 + unitIdx];
    int unitY = (int)unitValues[448 + unitIdx];
    // A non-negative optionalOriginGrid plans as if the unit stood there.
    int originGrid = optionalOriginGrid;
    if (originGrid < 0)
    {
      originGrid = GetIndexOf(unitX, unitY);
    }
    else
    {
      unitX = GetXOf(originGrid);
      unitY = GetYOf(originGrid);
    }
    if ((targetGrid == originGrid) && (minRange == 0))
    {
      // Mandatory target being current position.
      return (int)originGrid << 16;
    }
    int unitType = (int)unitValues[0 + unitIdx];
    if (Data[33642 + unitType] == 0)
    {
      // Units without movement stay in place.
      return (int)originGrid << 16;
    }

    // Get all possible moves and choose preferred end position
    this.computeActionTypeMovePossible(
      originGrid,
      33771 + 8 * unitType,
      this.getUnitParty(unitIdx)
    );
    int targetX = GetXOf(targetGrid);
    int targetY = GetYOf(targetGrid);
    int preferredGrid = -1;
    // Only squared distances below 2048 can win; 31² + 31² = 1922 still does.
    int d, dMin = 2048;
    for (int i = this.actions - 1; i >= 0; i--)
    {
      int x = GetXOf(this.actionIndices[i]);
      int y = GetYOf(this.actionIndices[i]);
      if (x < KI_X1 || y < KI_Y1 || x > KI_X2 || y > KI_Y2)
      {
        continue;
      }
      d = (x - targetX) * (x - targetX) + (y - targetY) * (y - targetY);
      if (d < dMin)
      {
        dMin = d;
        preferredGrid = this.actionIndices[i];
      }
    }
    if (preferredGrid < 0)
    {
      return (int)originGrid << 16;
    }

    // Move path finding
    {
      // From preferred end position get all possible movings (with the same unit as actor)
      this.computeActionTypeMovePossible(
        preferredGrid,
        33771 + 8 * unitType,
        this.getUnitParty(unitIdx)
      );
      // Store the costs from the preferred position by grid, above index 1024.
      for (int i = this.actionPoints.length - 1; i >= 1024; i--)
      {
        actionPoints[i] = 10000;
      }
      for (int i = this.actions - 1; i >= 0; i--)
      {
        // actionPoints is split in two. Entries below 1024 hold per-action costs, and entries from
        // 1024 hold costs keyed by grid, with 10000 for grids the preferred position cannot reach.
        // Actions and grid indices must both stay below 1024.
        actionPoints[1024 + this.actionIndices[i]] = actionPoints[i];
      }
    }

    int actionPointsUnitAbs = unitValues[6496 + unitIdx];
    this.computeActionTypeMove(
      originGrid,
      33771 + 8 * unitType,
      actionPointsUnitAbs,
      this.getUnitParty(unitIdx),
      false
    );
    // Forces entry 0 through the filter below even if its computed cost was non zero.
    actionPoints[0] = 0;
    // Drop fields with a non zero action cost; the others get their cost from the preferred position.
    int actionCostAtSource = 0;
    for (int i = this.actions - 1; i >= 0; i--)
    {
      int actionCost = actionPoints[i];
      if (actionCost != 0)
      {
        actionIndices[i] = -1;
      }
      else
      {
        int g = actionIndices[i];
        // From here actionPoints[i] is the cost from the preferred end position, and 10000 marks
        // an unreachable grid.
        actionPoints[i] = actionPoints[1024 + g];
        if (g == originGrid)
        {
          actionCostAtSource = actionPoints[i];
        }
      }
    }
    int unitParty = this.getUnitParty(unitIdx) - 1;
    targetX = GetXOf(targetGrid);
    targetY = GetYOf(targetGrid);
    preferredGrid = -1;
    // In this search a higher score wins.
    int preferInd = -2147483647;
    if (minRange > 0)
    {
      for (int i = this.actions - 1; i >= 0; i--)
      {
        int moveGrid = this.actionIndices[i];
        if (moveGrid < 0)
        {
          continue;
        }
        int x = GetXOf(moveGrid);
        int y = GetYOf(moveGrid);
        if (x < KI_X1 || y < KI_Y1 || x > KI_X2 || y > KI_Y2)
        {
          continue;
        }
        int canReachFromMove = this.checkLineOfSight1(moveGrid, targetGrid, minRange, minRange == 1 || (int)Data[33255 + unitType] == 1, false);
        if ((canReachFromMove >= 0) && (this.checkLineOfSight2(moveGrid, targetGrid, (int)Data[33384 + unitType], unitParty)))
        {
          d = (x - targetX) * (x - targetX) + (y - targetY) * (y - targetY);
          if (avoidEnemies)
          {
            // Flipping makes far grids score higher: a squared distance of 5 scores 0x800 - 5 =
            // 2043.
            d = 0x800 - d;
          }
          else if (d == 0)
          {
            d = -20;
          }
          int terrain = (int)mapValues[3072 + moveGrid] & 0xf;
          int i2 = d;
          i2 += 2 * Data[34803 + terrain + 8 * unitType];
          i2 += 2 * Data[35835 + terrain + 8 * unitType];
          i2 -= 2 * Data[36867 + terrain + 8 * unitType];
          i2 -= 2 * Data[37899 + terrain + 8 * unitType];
          i2 += mapValues[4096 + moveGrid] >> 2;
          if (originGrid == moveGrid)
          {
            i2 += 20;
          }
          if (avoidDoors)
          {
            // A grid next to an own door of matching orientation is skipped outright. Horizontal
            // neighbours (±1) are checked with false and vertical ones (±32) with true. Other own
            // units whose type has a positive Data[39576 + type] cost 50.
            boolean hasObstruction = false;
            int k;
            k = getUnit(moveGrid - 1);
            if ((k >= 0) && (this.getUnitParty(k) == (unitParty + 1)))
            {
              if (this.isUnitHVDoor(k, false))
              {
                continue; // Obstructed moving
              }
              if (Data[39576 + (int)unitValues[0 + k]] > 0)
              {
                hasObstruction = true;
              }
            }
            k = getUnit(moveGrid + 1);
            if ((k >= 0) && (this.getUnitParty(k) == (unitParty + 1)))
            {
              if (this.isUnitHVDoor(k, false))
              {
                continue; // Obstructed moving
              }
              if (Data[39576 + (int)unitValues[0 + k]] > 0)
              {
                hasObstruction = true;
              }
            }

            k = getUnit(moveGrid - 32);
            if ((k >= 0) && (this.getUnitParty(k) == (unitParty + 1)))
            {
              if (this.isUnitHVDoor(k, true))
              {
                continue; // Obstructed moving
              }
              if (Data[39576 + (int)unitValues[0 + k]] > 0)
              {
                hasObstruction = true;
              }
            }

            k = getUnit(moveGrid + 32);
            if ((k >= 0) && (this.getUnitParty(k) == (unitParty + 1)))
            {
              if (this.isUnitHVDoor(k, true))
              {
                continue; // Obstructed moving
              }
              if (Data[39576 + (int)unitValues[0 + k]] > 0)
              {
                hasObstruction = true;
              }
            }

            if (hasObstruction)
            {
              i2 -= 50;
            }
          }

          if (i2 >= preferInd)
          {
            // On a tie the later candidate replaces the current one unless Random(3) returns 1.
            if ((i2 != preferInd) || (CLResourceManager.Random(3) != 1))
            {
              preferredGrid = moveGrid;
              preferInd = i2;
            }
          }
        }
      }
      if (preferredGrid >= 0)
      {
        return (int)preferredGrid << 16;
      }
    }

    // Okay the target seems unreachable. Let's walk as near as possible.
    int p; // Lower is better
    preferredGrid = -1;
    p = 0x7ffffff;
    for (int i = this.actions - 1; i >= 0; i--)
    {
      int moveGrid = this.actionIndices[i];
      if (moveGrid < 0)
      {
        continue;
      }
      int x = GetXOf(moveGrid);
      int y = GetYOf(moveGrid);
      if (x < KI_X1 || y < KI_Y1 || x > KI_X2 || y > KI_Y2)
      {
        continue;
      }
      // Lower is better here. Each point of cost weighs 8, e.g. a cost of 3 gives 24, so the
      // terrain and origin terms are signed opposite to the ranged search.
      int i2 = this.actionPoints[i] << 3;
      if (minRange > 1)
      {
        int terrain = (int)mapValues[3072 + moveGrid] & 0xf;

        i2 -= 2 * Data[34803 + terrain + 8 * unitType];
        i2 -= 2 * Data[35835 + terrain + 8 * unitType];
        i2 += 2 * Data[36867 + terrain + 8 * unitType];
        i2 += 2 * Data[37899 + terrain + 8 * unitType];
        i2 -= mapValues[4096 + moveGrid] >> 2;
        if (originGrid == moveGrid)
        {
          i2 -= 50;
        }
      }
      if (avoidDoors)
      {
        int k;
        boolean hasObstruction = false;
        k = getUnit(moveGrid - 1);
        if ((k >= 0) && (this.getUnitParty(k) == (unitParty + 1)))
        {
          if (this.isUnitHVDoor(k, false))
          {
            continue; // Obstructed moving
          }
          if (Data[39576 + (int)unitValues[0 + k]] > 0)
          {
            hasObstruction = true;
          }
        }
        k = getUnit(moveGrid + 1);
        if ((k >= 0) && (this.getUnitParty(k) == (unitParty + 1)))
        {
          if (this.isUnitHVDoor(k, false))
          {
            continue; // Obstructed moving
          }
          if (Data[39576 + (int)unitValues[0 + k]] > 0)
          {
            hasObstruction = true;
          }
        }

        k = getUnit(moveGrid - 32);
        if ((k >= 0) && (this.getUnitParty(k) == (unitParty + 1)))
        {
          if (this.isUnitHVDoor(k, true))
          {
            continue; // Obstructed moving
          }
          if (Data[39576 + (int)unitValues[0 + k]] > 0)
          {
            hasObstruction = true;
          }
        }

        k = getUnit(moveGrid + 32);
        if ((k >= 0) && (this.getUnitParty(k) == (unitParty + 1)))
        {
          if (this.isUnitHVDoor(k, true))
          {
            continue; // Obstructed moving
          }
          if (Data[39576 + (int)unitValues[0 + k]] > 0)
          {
            hasObstruction = true;
          }
        }

        if (hasObstruction)
        {
          i2 += 100;
        }
      }
      if (i2 <= p)
      {
        if ((i2 != p) || (CLResourceManager.Random(3) != 1))
        {
          preferredGrid = moveGrid;
          p = i2;
        }
      }
    }
    // The cost is capped at 255 so it never reaches the grid bits; an unreachable source (10000)
    // reads as 255.
    return (int)preferredGrid << 16 | Math.min(actionCostAtSource, 255);
  }

  /** Returns the grid chosen as a safe position. */
  public int kiComputeSafePosition(int unitIdx, int optionalDangerGrid)
  {
    // Try unit's position:
    int sourceGrid;
    int unitX = (int)unitValues[224 + unitIdx];
    int unitY = (int)unitValues[448 + unitIdx];
    sourceGrid = GetIndexOf(unitX, unitY);
    int unitType = (int)unitValues[0 + unitIdx];
    if (Data[33642 + unitType] == 0)
    {
      return sourceGrid;
    }

    boolean dangerActive = optionalDangerGrid >= 0;
    int dangerX = GetXOf(optionalDangerGrid);
    int dangerY = GetYOf(optionalDangerGrid);
    this.computeActionTypeMove(
      sourceGrid,
      33771 + 8 * unitType,
      this.unitValues[6496 + unitIdx],
      this.getUnitParty(unitIdx),
      false
    );
    // Include action at source grid itself with AP zero.
    this.actionIndices[this.actions] = sourceGrid;
    this.actionPoints[this.actions] = 0;

    int unitParty = this.getUnitParty(unitIdx) - 1;
    int p = Integer.MAX_VALUE; // Lower is better
    int production1forbidden = -1;
    int production2forbidden = -1;
    int production3forbidden = -1;
    // Each forbidden slot keeps the grid from the lowest-index type 7 task that sets it, since
    // later iterations overwrite it. productionActList is read as (type, x, y) triples at offsets
    // 0, 3 and 6; a zero or border type leaves the slot at -1.
    for (int i = this.tasks.length - 1; i >= 0; i--)
    {
      if (this.tasks[i].type == 7)
      {
        byte[] arr = this.tasks[i].productionActList;
        if ((arr[0] != 0) && (!IsUnitTypeBorder(arr[0])))
        {
          // Avoid positioning at production points.
          production1forbidden = GetIndexOf(arr[1], arr[2]);
        }
        if ((arr[3] != 0) && (!IsUnitTypeBorder(arr[3])))
        {
          production2forbidden = GetIndexOf(arr[4], arr[5]);
        }
        if ((arr[6] != 0) && (!IsUnitTypeBorder(arr[6])))
        {
          production3forbidden = GetIndexOf(arr[7], arr[8]);
        }
      }
    }

    // Starts at this.actions rather than actions - 1 so the source grid appended above is scored
    // too. The append needs actions below 2048.
    for (int i = this.actions; i >= 0; i--)
    {
      // Only entries with an action cost of 0 are candidates, and the appended source entry always
      // passes this test.
      if (this.actionPoints[i] != 0)
      {
        continue;
      }
      int moveGrid = this.actionIndices[i];
      if ((moveGrid == production1forbidden)
        || (moveGrid == production2forbidden)
        || (moveGrid == production3forbidden)
      )
      {
        continue;
      }

      int x = GetXOf(moveGrid);
      int y = GetYOf(moveGrid);
      if (x < KI_X1 || y < KI_Y1 || x > KI_X2 || y > KI_Y2)
      {
        continue;
      }
      int terrain = (int)mapValues[3072 + moveGrid] & 0xf;
      if (terrain == 5)
      {
        continue; // Skip terrain type 5
      }
      int i2 = 0;
      i2 -= 2 * Data[34803 + terrain + 8 * unitType];
      i2 -= 2 * Data[35835 + terrain + 8 * unitType];
      i2 += 2 * Data[36867 + terrain + 8 * unitType];
      i2 += 2 * Data[37899 + terrain + 8 * unitType];
      i2 -= mapValues[4096 + moveGrid] >> 3;

      // Count adjacent friends/foes and avoid cornering.
      int adjacentEnemies = 0;
      // adjacentEnemies is set for a neighbour of party 1 - unitParty and for an own neighbour
      // whose type has a positive Data[39576 + type]; other parties are ignored. An own door of
      // matching orientation rules the grid out. The bounds checks keep lookups from crossing the
      // map edge.
      if (x > 0)
      {
        int k = getUnit(moveGrid - 1);
        if (k >= 0)
        {
          int kParty = getUnitParty(k) - 1;
          if (kParty == unitParty)
          {
            if (this.isUnitHVDoor(k, false))
            {
              continue;
            }
            if (Data[39576 + (int)unitValues[0 + k]] > 0)
            {
              adjacentEnemies = 1;
            }
          }
          else if (kParty == (1 - unitParty))
          {
            adjacentEnemies = 1;
          }
        }
      }
      if (x < (this.mapWidth - 1))
      {
        int k = getUnit(moveGrid + 1);
        if (k >= 0)
        {
          int kParty = getUnitParty(k) - 1;
          if (kParty == unitParty)
          {
            if (this.isUnitHVDoor(k, false))
            {
              continue;
            }
            if (Data[39576 + (int)unitValues[0 + k]] > 0)
            {
              adjacentEnemies = 1;
            }
          }
          else if (kParty == (1 - unitParty))
          {
            adjacentEnemies = 1;
          }
        }
      }
      if (y > 0)
      {
        int k = getUnit(moveGrid - 32);
        if (k >= 0)
        {
          int kParty = getUnitParty(k) - 1;
          if (kParty == unitParty)
          {
            if (this.isUnitHVDoor(k, true))
            {
              continue;
            }
            if (Data[39576 + (int)unitValues[0 + k]] > 0)
            {
              adjacentEnemies = 1;
            }
          }
          else if (kParty == (1 - unitParty))
          {
            adjacentEnemies = 1;
          }
        }
      }
      if (y < (this.mapHeight - 1))
      {
        int k = getUnit(moveGrid + 32);
        if (k >= 0)
        {
          int kParty = getUnitParty(k) - 1;
          if (kParty == unitParty)
          {
            if (this.isUnitHVDoor(k, true))
            {
              continue;
            }
            if (Data[39576 + (int)unitValues[0 + k]] > 0)
            {
              adjacentEnemies = 1;
            }
          }
          else if (kParty == (1 - unitParty))
          {
            adjacentEnemies = 1;
          }
        }
      }
      // ddx + (unitX - dangerX) equals x - dangerX, so q below is the squared distance to the
      // danger grid. Each of its bits takes 10 off, e.g. q = 20 (binary 10100) gives -50. Without
      // a danger grid q is 0.
      int ddx = (x - unitX);
      int ddy = (y - unitY);
      if (adjacentEnemies != 0)
      {
        i2 += 50;
      }
      else
      {
        if ((x == unitX) && (y == unitY))
        {
          // Staying put gets a bonus only with no flagged neighbour, and a smaller one while a
          // danger grid is given.
          i2 -= dangerActive ? 20 : 100;
        }
      }
      // Prefer grids far from the danger grid.
      for (int q = dangerActive ? ((ddx + (unitX - dangerX)) * (ddx + (unitX - dangerX)) + (ddy + (unitY - dangerY)) * (ddy + (unitY - dangerY))) : 0; q > 0; q >>= 1)
      {
        i2 -= 10;
      }
      if (i2 <= p)
      {
        if ((i2 != p) || (CLResourceManager.Random(3) != 1))
        {
          sourceGrid = this.actionIndices[i];
          p = i2;
        }
      }
    }
    // Falls back to the unit's own grid when no candidate passes the filters.
    return sourceGrid;
  }

  private int kiComputeAttackPrio(int unitIdx, int targetIdx)
  {
    int p;
    int movingPriority = 0;
    // Bonus when the target matches the unit's byte at offset 13216.
    if (targetIdx == ((int)unitValues[13216 + unitIdx] & 0xff))
    {
      movingPriority += 1500;
    }
    int unitType = (int)unitValues[0 + unitIdx];
    boolean targetUnreachable;
    if (this.unitCanAttackDest(unitIdx, targetIdx))
    {
      targetUnreachable = false;
      int attackPriority = this.computeAttackPriority(unitIdx, targetIdx, -1);
      // -2000 is a sentinel from computeAttackPriority, not a score.
      if (attackPriority == -2000)
      {
        // unitCanAttack was false actually
        return 0;
      }
      movingPriority += 15 * attackPriority + 1500;
      if (this.unitIsMovePossible(unitIdx) == 0)
      {
        movingPriority += 1000;
      }
      if ((Data[40995 + unitType] & 1) != 0)
      {
        movingPriority += 2500;
      }
      int targetType = (int)unitValues[0 + targetIdx];
      if (Data[33255 + unitType] != 1)
      {
        if ((int)unitValues[6944 + targetIdx] == 0)
        {
          if ((int)Data[39447 + targetType] > 0)
          {
            if (Data[38931 + unitType] > 1)
            {
              movingPriority += 1000;
            }
          }
        }
      }
      else
      {
        if (Data[33255 + targetType] == 2)
        {
          movingPriority += 1500;
        }
      }
    }
    else
    {
      // Target cannot be attacked from here: look for a position to attack from.
      int unitX = (int)unitValues[224 + targetIdx];
      // unitX and unitY hold the target's position here, not the attacker's.
      int unitY = (int)unitValues[448 + targetIdx];
      int unitRange = (int)Data[38931 + unitType];
      int alphaGrid = GetIndexOf(unitX, unitY);
      int betaGrid = this.kiComputeMove(unitIdx, alphaGrid, unitRange, -1, false, false);
      if (!this.unitCanAttackFrom(unitIdx, betaGrid, targetIdx))
      {
        // The second try starts from the first result. If it also fails and lands on the same grid
        // there is no progress and the target scores 0.
        int betaAlt = this.kiComputeMove(unitIdx, alphaGrid, unitRange, betaGrid, false, false);
        targetUnreachable = true;
        if (!this.unitCanAttackFrom(unitIdx, betaAlt, targetIdx))
        {
          if (betaAlt == betaGrid)
          {
            return 0;
          }
          movingPriority -= 1000;
        }
      }
      else
      {
        targetUnreachable = false;
      }
      // The priority uses betaGrid even when betaAlt was tried.
      int attackPriority = this.computeAttackPriority(unitIdx, targetIdx, betaGrid);
      if (attackPriority == -2000)
      {
        // unitCanAttack was false actually
        return 0;
      }
      movingPriority += 15 * attackPriority;
      if (movingPriority < 0)
      {
        return 0;
      }
      if (!targetUnreachable)
      {
        if ((this.unitIsMovePossible(unitIdx) != 0) && ((Data[40995 + unitType] & 1) == 0))
        {
          movingPriority += 1500;
        }
      }
      if (Data[38931 + unitType] > 1)
      {
        // Units with range above 1 lose 1000 on grids with a negative value at mapValues offset
        // 4096.
        if ((int)mapValues[4096 + betaGrid] < 0)
        {
          movingPriority -= 1000;
        }
      }
      int terrain = (int)mapValues[3072 + betaGrid] & 0xf;
      movingPriority += 60 * Data[34803 + terrain + 8 * unitType];
      movingPriority += 40 * Data[35835 + terrain + 8 * unitType];
    }

    p = movingPriority + CLResourceManager.Random(200);
    if (this.isUnconscious(targetIdx))
    {
      p += 200;
    }
    // Every scoring path ends in 1..32000, so 0 always means no attack.
    if (p > 32000) p = 32000; // May not overflow 16bit
    if (p <= 0) p = 1; // Return 1 instead
    return p;
  }

  /**
   * Returns -1 when the spell has no option, 0 when no opposing unit with positive Data[38931 +
   * type] stands on a grid flagged for the caster's party, else a randomized score.
   */
  private int kiComputeMagicPrioOgerruf(int mageIdx)
  {
    // Reset so an empty result from computeActionTypeOgerruf shows as 0 actions.
    this.actions = 0;
    this.computeActionTypeOgerruf(mageIdx, null);
    if (this.actions == 0)
    {
      return -1;
    }

    int party = getUnitParty(mageIdx) - 1;
    // Bit 2 for party 0, bit 3 for party 1.
    int partyFlag = 1 << (2 + party);
    for (int i = 223; i >= 0; i--)
    {
      int unitType = (int)unitValues[0 + i];
      if (unitType <= 0)
      {
        continue;
      }
      if ((getUnitParty(i) - 1) != (1 - party))
      {
        continue;
      }
      if ((int)Data[38931 + unitType] <= 0)
      {
        continue;
      }
      if (
          (mapValues[2048 + GetIndexOf((int)unitValues[224 + i], (int)unitValues[448 + i])] & partyFlag)
            != 0
         )
      {
        // Can be negative: a value of 10 at offset 3136 gives 1400 + Random(3000) - 2000.
        return (int)unitValues[3136 + mageIdx] * 140 + CLResourceManager.Random(3000) - 2000;
      }
    }
    return 0;
  }

  private int kiComputeMagicPrioTairach(int mageIdx, int unitIdx)
  {
    int p = CLResourceManager.Random(1000) + 500;
    int ddx = (int)unitValues[224 + mageIdx] - (int)unitValues[224 + unitIdx];
    int ddy = (int)unitValues[448 + mageIdx] - (int)unitValues[448 + unitIdx];
    // Data[44486] is a squared distance limit compared with dx² + dy².
    if ((ddx * ddx + ddy * ddy) <= Data[44486])
    {
      p += 1000;
      if (this.unitIsMovePossible(mageIdx) == 0)
      {
        p += 1000;
      }
    }
    else
    {
      // Approach with minimum range 1 and avoidEnemies set, so grids farther from the target score
      // higher.
      int betaGrid = this.kiComputeMove(mageIdx,
        GetIndexOf((int)unitValues[224 + unitIdx], (int)unitValues[448 + unitIdx]),
        1, -1, false, true
      );
      ddx = GetXOf(betaGrid) - (int)unitValues[224 + unitIdx];
      ddy = GetYOf(betaGrid) - (int)unitValues[448 + unitIdx];
      if ((ddx * ddx + ddy * ddy) > Data[44486])
      {
        // 0 when even the approach grid stays out of range.
        return 0;
      }
      if (this.unitIsMovePossible(mageIdx) != 0)
      {
        p += 1000;
      }
    }
    int stamina = (int)unitValues[3136 + mageIdx];
    p = stamina * 120 + p;
    return p;
  }
}
