package org.velnora.dsa01;
import org.velnora.dsa01.tasks.DefendTask;

public class Game extends CLState {
    public static byte[] Data;
    public static byte[] Numerical;

    public CLMIDlet midlet;

    public Task[] tasks; // actual tasks

    public int[] gold = new int[ 2 ];

    public int actTurn;
    public int actPlayer;
    public int status;
    public int actions;

    /** The map */
    public byte[] mapValues = new byte[ 6144 ];
    public byte[] unitValues = new byte[ 14336 ];

    public int mapWidth, mapHeight;

    public int scrollFromX, scrollFromY;
    public int scrollToX, scrollToY;
    public int scrollMaxTime;
    public int scrollActTime;
    public int waitTimer;
    private int battleFieldTimer;

    public boolean showCursor = true;
    public int battleFieldUnit = -1;
    public int battleFieldDest = -1;

    // ////////////////////////////////////////////////////////////////////// KI
    public static boolean KI_ALL;
    public int[] actionIndices = new int[ 2048 ];
    public int[] actionPoints = new int[ 2048 ];

    public static int KI_OLD_UNIT;
    private static int KI_OLD_ACTION;

    private int[] unitVal = new int[ 224 ];

    /**
     * Compute the priority of casting Brazoragh on the given target.
     * @return -1 if the spell should not be cast, otherwise the priority
     */
    private int kiComputeMagicPrioBrazoragh(int unitIndex, int targetIndex) {
        if( unitIndex == targetIndex ||
            unitValues[ 12320 + targetIndex ] != 0 ||
            unitValues[ 7840 + targetIndex ] != 0 ||
            unitValues[ 8736 + targetIndex ] != 0 ||
            isUnconscious( targetIndex ) ||
            (Data[ 42027 + unitValues[ targetIndex ] ] & Data[ 44524 ]) != 0 ) {
            return -1;
        }
        int x = unitValues[ 224 + targetIndex ];
        int y = unitValues[ 448 + targetIndex ];
        // Bits 8..15 of the search result must equal 2, and bits 16 and up are the base priority.
        int target = kiSearchTargetCircle( targetIndex, -1, -1, Data[ 33384 + unitValues[ targetIndex ] ] );
        if( ((target >> 8) & 0xff) != 2 ) {
            return -1;
        }
        // Each point of the unit's 3136 value above 14 adds 500. Example: 16 adds 1000, and low
        // enough values give a negative priority and cancel the cast.
        int prio = (target >> 16) + 500 * (unitValues[ 3136 + unitIndex ] - 14);
        if( prio < 0 ) {
            return -1;
        }
        actions = 0;
        // This overwrites the shared actions and actionIndices buffers, so any action list the
        // caller was holding is lost.
        computeActionTypeBrazoragh( unitIndex, null );
        int targetField = GetIndexOf( x, y );
        // target is reachable directly
        for(int i = actions - 1; i >= 0; i --) {
            if( actionIndices[i] == targetField ) {
                prio += 3000;
                if( prio > 30000 ) {
                    prio = 30000;
                }
                return unitIsMovePossible( unitIndex ) == 0 ? prio + 1000 : prio;
            }
        }
        // otherwise the unit has to move first
        int movedField = kiComputeMove( unitIndex, targetField, Data[ 44485 ], -1, false, true );
        int dx = x - GetXOf( movedField );
        int dy = y - GetYOf( movedField );
        // The distance after moving is compared squared against the range value.
        if( dx * dx + dy * dy > Data[ 44485 ] ) {
            return -1;
        }
        if( prio > 30000 ) {
            prio = 30000;
        }
        return unitIsMovePossible( unitIndex ) == 0 ? prio >> 2 : prio;
    }

    /**
     * Compute the priority of casting Blitz dich find on the given target.
     * @return -1 if the spell should not be cast, otherwise the priority
     */
    private int kiComputeMagicPrioBlitz(int unitIndex, int targetIndex) {
        if( unitValues[ 8736 + targetIndex ] != 0 || unitValues[ 3584 + targetIndex ] < 8 ) {
            return -1;
        }
        // The target's value in the 8512 block is subtracted, so a spell power not above it
        // cancels the cast.
        int power = getUnitZfP( unitIndex, 4 ) - unitValues[ 8512 + targetIndex ];
        if( power <= 0 ) {
            return -1;
        }
        int x = unitValues[ 224 + targetIndex ];
        int y = unitValues[ 448 + targetIndex ];
        if( unitValues[ 3136 + unitIndex ] < Data[ 44492 ] ) {
            return -1;
        }
        actions = 0;
        computeActionTypeBlitzDichFind( unitIndex, null );
        int targetField = GetIndexOf( x, y );
        // target is reachable directly
        for(int i = actions - 1; i >= 0; i --) {
            if( actionIndices[i] == targetField ) {
                int prio = power * 800 + 3000;
                if( prio > 30000 ) {
                    prio = 30000;
                }
                return unitIsMovePossible( unitIndex ) == 0 ? prio + 1000 : prio;
            }
        }
        // otherwise the unit has to move first
        int movedField = kiComputeMove( unitIndex, targetField, power, -1, false, false );
        int dx = x - GetXOf( movedField );
        int dy = y - GetYOf( movedField );
        if( dx * dx + dy * dy > power ) {
            return -1;
        }
        int prio = power * 500;
        if( prio > 30000 ) {
            prio = 30000;
        }
        return unitIsMovePossible( unitIndex ) == 0 ? prio >> 2 : prio;
    }

    /**
     * Compute the priority of casting Fulminictus on the given target.
     * @return -1 if the spell should not be cast, otherwise the priority
     */
    private int kiComputeMagicPrioFulminictus(int unitIndex, int targetIndex) {
        int power = getUnitZfP( unitIndex, 7 );
        if( power <= 0 ) {
            return -1;
        }
        // The 7 is added only after the positive check, so power is at least 8. Example: 3 gives
        // power 10, and a direct cast is rated 10 * 600 + 3000 = 9000.
        power += 7;
        int x = unitValues[ 224 + targetIndex ];
        int y = unitValues[ 448 + targetIndex ];
        actions = 0;
        computeActionTypeFulminictus( unitIndex, null );
        int targetField = GetIndexOf( x, y );
        // target is reachable directly
        for(int i = actions - 1; i >= 0; i --) {
            if( actionIndices[i] == targetField ) {
                int prio = power * 600 + 3000;
                if( prio > 30000 ) {
                    prio = 30000;
                }
                return unitIsMovePossible( unitIndex ) == 0 ? prio + 1000 : prio;
            }
        }
        // otherwise the unit has to move first
        int movedField = kiComputeMove( unitIndex, targetField, power, -1, false, false );
        int dx = x - GetXOf( movedField );
        int dy = y - GetYOf( movedField );
        if( dx * dx + dy * dy > power ) {
            return -1;
        }
        int prio = power * 300;
        if( prio > 30000 ) {
            prio = 30000;
        }
        return unitIsMovePossible( unitIndex ) == 0 ? prio >> 2 : prio;
    }

    public void kiComputeAction(int unitIndex, int actionWithIndex) {
        int actionIndex = actionWithIndex;
        actionIndex &= 0xff;
        // Action types at or past the end of the table all run the last entry.
        if( actionIndex >= KIAction.Actions.length ) {
            KIAction.Actions[ KIAction.Actions.length - 1 ].computeAction( this, unitIndex, actionWithIndex );
        } else {
            KIAction.Actions[ actionIndex ].computeAction( this, unitIndex, actionWithIndex );
        }
    }

    public void kiComputeAllHandleUnit(int unitIndex, int actionIndex) {
        KI_OLD_UNIT = unitIndex;
        KI_OLD_ACTION = actionIndex;
        final int actPos = (actionIndex & 0xfff00) >> 8;
        InfoArea area = new InfoArea( this );
        area.fillUnit( unitIndex, true, -1, false );
        int handled;
        int actionType = actionIndex & 0xff;
        if( actionType >= KIAction.Actions.length ) {
            handled = KIAction.Actions[ KIAction.Actions.length - 1 ].updateDisplay( this, unitIndex, actionIndex, area );
        } else {
            handled = KIAction.Actions[ actionType ].updateDisplay( this, unitIndex, actionIndex, area );
        }
        // A value below -1 means nothing is shown and no action is taken. -1 means the action has
        // no destination field, and 0 or more is the destination field.
        if( handled >= -1 ) {
            battleFieldUnit = GetIndexOf( unitValues[ 224 + unitIndex ], unitValues[ 448 + unitIndex ] );
            battleFieldDest = handled;
            // The bit 4 << actPlayer in the 2048 block marks fields the active player can see. The
            // && binds tighter, so the destination is only tested when there is one.
            boolean meIsVisible = (mapValues[ 2048 + battleFieldUnit ] & (4 << actPlayer)) != 0 ||
                                  handled >= 0 && (mapValues[ 2048 + (handled) ] & (4 << actPlayer)) != 0;
            if( CHEAT || meIsVisible ) {
                area.setFirst();
                unitValues[ 12768 + unitIndex ] |= 2;
                mapShowField( battleFieldUnit );
                status = 1030;

                int x = unitValues[ 224 + unitIndex ];
                int y = unitValues[ 448 + unitIndex ];
                if( handled >= 0 ) {
                    // center between unit and destination
                    mapShowField( handled );
                    x = ((int)GetXOf( handled ) - unitValues[ 224 + unitIndex ]);
                    // An arithmetic shift alone rounds negative values down. Adding 1 first makes
                    // the halving round toward zero, so the midpoint is never farther from the
                    // unit than from the destination. Example: -5 becomes -2, not -3.
                    x += (x >> 31) & 1;
                    x >>= 1;
                    x += unitValues[ 224 + unitIndex ];
                    y = ((int)GetYOf( handled ) - unitValues[ 448 + unitIndex ]);
                    y += (y >> 31) & 1;
                    y >>= 1;
                    y += unitValues[ 448 + unitIndex ];
                }
                scrollActTime = 0;
                scrollFromX = getScreenX();
                scrollFromY = getScreenY();
                setCursor( GetIndexOf( x, y ), true, true );

                // The screen origin is put 3 columns left of and 5 rows above the point picked
                // above.
                x -= 3;
                y -= 5;
                scrollToX = ((int)x << 6);
                scrollToY = ((int)y << 6);
                battleFieldTimer = 1000;
                waitTimer = (handled < 0) ? 1000 : 2000;
                showCursor = false;
                scrollMaxTime = Math.abs( scrollToX - scrollFromX );
                int xy = Math.abs( scrollToY - scrollFromY );
                // Scroll positions are 64 units per field, so this works out to 100 time units per
                // field along the longer axis. Example: 3 fields is 192 * 100 / 64 = 300, which is
                // under 500, so the view jumps.
                scrollMaxTime = ((xy > scrollMaxTime ) ? xy : scrollMaxTime) * 100 / 64;
                if( scrollMaxTime > 2500 ) {
                    scrollMaxTime = 2500;
                }
                if( scrollMaxTime < 500 ) {
                    // too short for scrolling: jump directly
                    status >>= 8;
                    setScreenXY( scrollToX, scrollToY );
                }

                // The & binds before the |. Bits 20..30 of the action value, which hold the
                // rating, are cleared and replaced by the unit index. The type (bits 0..7) and the
                // field (bits 8..19) are kept.
                midlet.pushState( new Animator( this, 11, unitIndex << 20 | actionIndex & ~0x7ff00000, false ) );
            } else {
                battleFieldUnit = -1;
                battleFieldDest = -1;
                menuAction( 11, unitIndex << 20 | actionIndex & ~0x7ff00000, -1 );
            }
        }
    }

    protected boolean kiAssignFields() {
        // handle all workers
        for(int unitIndex = 223; unitIndex >= 0; unitIndex --) {
            // Type 35 units are handled here. Their place is stored in the 13888 (x) and 14112 (y)
            // blocks, and (0,0) means no place is assigned.
            if( unitValues[ unitIndex ] == 35 ) {
                // There are three possible states:
                // - the worker is at the right place already
                // - the worker is not assigned to a place
                // - the worker is assigned to another place
                if( unitValues[ 13888 + unitIndex ] == unitValues[ 224 + unitIndex ] &&
                    unitValues[ 14112 + unitIndex ] == unitValues[ 448 + unitIndex ] ) {
                    unitValues[ 6496 + unitIndex ] = 0;
                    int actionIndex = kiActionMakeGold( unitIndex, getUnitPos( unitIndex ) );
                    if( actionIndex != 0 ) {
                        kiComputeAllHandleUnit( unitIndex, actionIndex );
                        return true;
                    }
                } else if( unitValues[ 13888 + unitIndex ] == 0 &&
                           unitValues[ 14112 + unitIndex ] == 0 ) { // not assigned to a place
                    int goodField = mapValues[ 3072 + getUnitPos( unitIndex ) ] & 0xf;
                    if( goodField == 1 ) {
                        unitValues[ 13888 + unitIndex ] = unitValues[ 224 + unitIndex ];
                        unitValues[ 14112 + unitIndex ] = unitValues[ 448 + unitIndex ];
                    }
                } else {
                    int goodField = kiTestMakeGold( unitIndex );
                    if( goodField >= 0 ) {
                        int actionIndex = kiActionMakeGold( unitIndex, goodField );
                        if( actionIndex != 0 ) {
                            kiComputeAllHandleUnit( unitIndex, actionIndex );
                            return true;
                        }
                        unitValues[ 6496 + unitIndex ] = 0;
                    } else if( unitValues[ 13888 + unitIndex ] + unitValues[ 14112 + unitIndex ] != 0 ) {
                        unitValues[ 13888 + unitIndex ] = 0;
                        unitValues[ 14112 + unitIndex ] = 0;
                    }
                }
            }
        }
        // allocate new fields
        for(int field = 32 * mapHeight - 1; field >= 0; field--) {
            if( GetXOf( field ) < mapWidth && isFreeField( field ) ) {
                for(int unitIndex = 223; unitIndex >= 0; unitIndex --) {
                    if( unitValues[ unitIndex ] == 35 &&
                        unitValues[ 13888 + unitIndex ] == 0 &&
                        unitValues[ 14112 + unitIndex ] == 0 &&
                        unitValues[ 6496 + unitIndex ] != 0 ) {
                        int plainField = kiTestMakeGold( unitIndex );
                        if( field == plainField ) {
                            int actionIndex = kiActionMakeGold( unitIndex, plainField );
                            if( actionIndex != 0 ) {
                                kiComputeAllHandleUnit( unitIndex, actionIndex );
                                return true;
                            }
                            // Each field is offered to at most one unit.
                            break;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean kiComputeAll() {
        // reset old production data's
        for(int unitIndex = 223; unitIndex >= 0; unitIndex --) {
            int unitType = unitValues[ unitIndex ];
            // For unconscious units whose Data value is 2, the 10528, 6496 and 6720 entries are
            // cleared.
            if( unitType != 0 &&
                Data[ 33513 + unitType ] == 2 &&
                isUnconscious( unitIndex ) ) {
                unitValues[ 10528 + unitIndex ] = 0;
                unitValues[ 6496 + unitIndex ] = 0;
                unitValues[ 6720 + unitIndex ] = 0;
            }
        }
        // check some units to make a building
        Operation operation = Operation.First();
        if( operation != null && operation.checkProduceWorker( this ) ) {
            return true;
        }

        // remove the saved operations of the workers
        for(   
             ; operation != null
             ; operation = operation.getNext() ) {
            if( operation.unitType == 35 ) {
                Operation.Remove( operation );
            }
        }

        if( kiAssignFields() )
            return true;

        Operation.DropCauseOfCosts( gold[ 1 ], 100 );

        // check all operations if something can be built directly
        for(   operation = Operation.First()
             ; operation != null
             ; operation = operation.getNext() ) {
            if( operation.forWorker && operation.checkBuildDirectly( this ) ) {
                return true;
            }
        }

        // check for moving worker
        for(   operation = Operation.First()
             ; operation != null
             ; operation = operation.getNext() ) {
            if( operation.forWorker && operation.bindWorker( this ) >= 0 && operation.moveWorker( this ) ) {
                return true;
            }
        }

        // check buildings (or units)
        for(   operation = Operation.First()
             ; operation != null
             ; operation = operation.getNext() ) {
            if( Data[ 33642 + operation.unitType ] != 0 ) {
                if( operation.bindRecruiter( this ) >= 0 && operation.produceUnit( this ) ) {
                    return true;
                }
            }
        }

        // compute the next unit action
        int bestRate = 0, bestActionIndex, bestElem = -1, bestSelected = 0, mapOffset;
        // unitVal caches one packed action per unit. 0 means skip the unit, -1 means recompute it,
        // and any other value is the last computed action. Comparing whole values ranks by the
        // rating in the high bits first.
        for(int unitIndex = 223; unitIndex >= 0; unitIndex --) {
            if( unitVal[unitIndex] != 0 &&
                unitValues[ unitIndex ] != 0 &&
                2 == getUnitParty( unitIndex ) ) {
                if( (unitValues[ 9632 + unitIndex ] & 0x7f ) == 0 ) {
                    mapOffset = unitVal[unitIndex];
                    if( mapOffset == -1 ) {
                        bestActionIndex = kiComputeNextUnitAction( unitIndex );
                        if( bestActionIndex == 0x7ff00000 ) {
                            // nothing to do for this unit
                            unitVal[unitIndex] = 0;
                            unitValues[ 9632 + unitIndex ] |= 0x81;
                            unitValues[ 8288 + unitIndex ] = 5;
                        } else {
                            // keep the target of the last action for the same unit
                            if( unitIndex == KI_OLD_UNIT && bestActionIndex < KI_OLD_ACTION &&
                                (bestActionIndex & 0xff) != 0 ) {
                                bestActionIndex &= ~0x7ff00000;
                                bestActionIndex |= KI_OLD_ACTION & 0x7ff00000;
                            }
                            unitVal[unitIndex] = bestActionIndex;
                            // Actions of type 0 are cached but never chosen.
                            if( bestActionIndex > bestRate && (bestActionIndex & 0xff) != 0 ) {
                                bestRate = bestActionIndex;
                                bestElem = unitIndex;
                                bestSelected = 0;
                            }
                        }
                    } else if( mapOffset > bestRate && (mapOffset & 0xff) != 0 ) {
                        bestRate = mapOffset;
                        bestElem = unitIndex;
                        bestSelected = 1;
                    }
                }
            }
        }
        if( bestElem >= 0 ) {
            if( bestSelected != 0 ) {
                // A unit picked from the cache has its action computed again before it runs. The
                // cached value is only used for ranking.
                bestActionIndex = kiComputeNextUnitAction( bestElem );
            } else {
                bestActionIndex = bestRate;
            }
            int old_x = unitValues[ 224 + bestElem ], old_y = unitValues[ 448 + bestElem ];
            // This forces the acting unit to be recomputed on the next call.
            unitVal[bestElem] = -1;
            kiComputeAllHandleUnit( bestElem, bestActionIndex );
            // After any action except type 1, cached actions are dropped for units near both the
            // old position and the destination field, which is taken from bits 8..19.
            if( (bestActionIndex & 0xff) != 1 ) { // reset the saved values for units in the range
                bestActionIndex = (bestActionIndex & 0xfff00 ) >> 8;
                kiResetUnitCache( old_x, old_y, GetXOf( bestActionIndex ), GetYOf( bestActionIndex ) );
            }
            return true;
        }
        // This is reached only when no unit has a selectable action. Every earlier path returns
        // after starting exactly one action, so the caller has to call again until this point.
        KI_ALL = false;
        KI = false; // switch off the ki
        nextTurn();
        return false;
    }

    /**
     * Make the saved ki values for all units nearby p1 and p2 invalid
     *
     * @param p1_x  the x coordinate of point 1 to check
     * @param p1_y  the y coordinate of point 1 to check
     * @param p2_x  the x coordinate of point 2 to check
     * @param p2_y  the y coordinate of point 2 to check
     */
    void kiResetUnitCache(int p1_x, int p1_y, int p2_x, int p2_y) {
        int rect_xStart = Math.min( p1_x, p2_x );
        // This is the larger of the two coordinates, since min + max = p1 + p2. The parameters
        // p1_x and p1_y are reused as scratch after this.
        int rect_xEnd = p1_x + p2_x - rect_xStart;
        int rect_yStart = Math.min( p1_y, p2_y );
        int rect_yEnd = p1_y + p2_y - rect_yStart;
        for(int unitIndex_ = 223; unitIndex_ >= 0; unitIndex_ --) {
            if( unitVal[unitIndex_] != 0 &&
                unitValues[ unitIndex_ ] != 0 &&
                2 == getUnitParty( unitIndex_ ) ) {
                if( (unitValues[ 9632 + unitIndex_ ] & 0x7f ) == 0 ) {
                    p1_x = unitValues[ 224 + unitIndex_ ];
                    p1_y = unitValues[ 448 + unitIndex_ ];
                    // The box is grown by 5 fields on every side.
                    if( p1_x >= rect_xStart - 5 && p1_x <= rect_xEnd + 5 &&
                        p1_y >= rect_yStart - 5 && p1_y <= rect_yEnd + 5 ) {
                        // unit in range --> reset it
                        unitVal[unitIndex_] = -1;
                    }
                }
            }
        }
    }

    public void kiRecomputeMap() {
        for(int unitType = 223; unitType >= 0; unitType --) {
            unitVal[ unitType ] = unitValues[ unitType ] == 0 ? 0 : -1;
        }
        // kill the kill map
        for(int fieldOffs = 32 * mapHeight - 1; fieldOffs >= 0; fieldOffs --) {
            // This clears 32 * mapHeight bytes of the 2048-byte block at 4096, so mapHeight must
            // not exceed 64.
            mapValues[ 4096 + fieldOffs ] = 0;
        }
        // The field values are built between initDoors(true) and initDoors(false), with the map
        // types recomputed after each.
        initDoors( true );
        recomputeMapTypes();
        for(int unitType = 223; unitType >= 0; unitType --) {
            int unitStaticType = unitValues[ unitType ];
            if( unitStaticType != 0 )
            {
                int unitSize = Data[ 33513 + unitStaticType ];
                if( unitSize != 0 )
                {
                    int x, y, actValue;
                    int moves = unitValues[ 6496 + unitType ];
                    if( isUnconscious( unitType ) ) {
                        moves = 0;
                    }
                    x = unitValues[ 224 + unitType ];
                    y = unitValues[ 448 + unitType ];
                    int field = GetIndexOf( x, y );

                    // following compute the radius of the attacks
                    actions = 0;
                    if( moves > 0 ) {
                        computeActionTypeShowMove( field, 33771 + unitStaticType * 8, moves, unitSize );
                    }
                    // This is 2 * unitSize - 3: size 1 gives -1 and size 2 gives +1 times the
                    // value in the 3584 block. Example: size 2 with value 7 adds 7 to each field
                    // the unit reaches.
                    int enemyValue = unitSize + (unitSize - 3);
                    enemyValue *= unitValues[ 3584 + unitType ];
                    for( actions --; actions >= 0; actions -- ) {
                        int actField = actionIndices[ actions ];
                        actValue = mapValues[ 4096 + actField ] + enemyValue;
                        // The result is clamped to -100..100 so the sum never wraps when stored in
                        // the signed byte.
                        if( actValue < -100 ) {
                            actValue = -100;
                        }
                        if( actValue > 100 ) {
                            actValue = 100;
                        }
                        mapValues[ 4096 + actField ] = (byte)actValue;
                    }
                }
            }
        }
        initDoors( false );
        recomputeMapTypes();
    }

    /**
     * Compute the percentage of units of type 36, 37 or 40 per field in the given range.
     *
     * @param startX the start x coordinate of the range
     * @param startY the start y coordinate of the range
     * @param endX the end x coordinate of the range
     * @param endY the end y coordinate of the range
     */
    public int kiUnitPercentage(int startX, int startY, int endX, int endY) {
        int outValue = 0;
        for(int i = 223; i >= 0; i --) {
            int unitType = unitValues[i];
            if( unitType == 36 ||
                unitType == 37 ||
                unitType == 40 )
            {
                int x = unitValues[ 224 + i ],
                    y = unitValues[ 448 + i ];
                if( x <= endX && x >= startX && y <= endY && y >= startY ) {
                    outValue += 100;
                }
            }
        }
        // The range is inclusive on both ends, so startX <= endX and startY <= endY are needed, or
        // the divisor is zero or negative. Example: a 3x3 range holding 2 such units gives 200 / 9
        // = 22.
        return outValue / ((endX - (startX - 1)) * (endY - (startY - 1)));
    }

    /**
     * Search a passable field next to the marked area of the unit with the lowest action points.
     * @param unitIndex_ the index of the unit which should find a field
     * @param reachableFields unused
     * @param searchRange unused
     * @return -1 if no field was found, otherwise the index of the field
     */
    public int kiSearchReconn(int unitIndex_, byte[] reachableFields, int searchRange)
    {
        final int unitType = unitValues[ unitIndex_ ];
        final int moveRange = Data[ 33513 + unitType ] - 1;
        final int x = unitValues[ 224 + unitIndex_ ];
        final int y = unitValues[ 448 + unitIndex_ ];
        int result = -1, actValue, targetField = 0, bestValue = Integer.MAX_VALUE;
        int importantAction = 33771 + unitType * 8;
        int bitMask = 1 << moveRange;
        // This fills actions, actionIndices and actionPoints. They are read in the loop below.
        computeActionTypeMovePossible( GetIndexOf( x, y ), importantAction, moveRange + 1 );
        for(int searchY = 0; searchY < mapHeight; searchY ++ ) {
            for(int searchX = 0; searchX < mapWidth; searchX ++, targetField ++ ) {
                if( (mapValues[ 2048 + targetField ] & bitMask) != 0 ) {
                    continue;
                }

                int terrain = mapValues[ 3072 + targetField ] & 0xf;
                if( Data[ importantAction + terrain ] == 0 ) {
                    continue;
                }

                // are we near a marked field?
                int dangerousNeighbours = 0;
                // Only direct neighbours inside the map count. The edge tests stop the offset from
                // reaching the neighbouring row or the padding columns.
                if( searchX > 0 && (mapValues[ 2048 + targetField - 1 ] & bitMask) != 0 ) {
                    dangerousNeighbours ++;
                }
                if( searchX < mapWidth - 1 && (mapValues[ 2048 + targetField + 1 ] & bitMask) != 0 ) {
                    dangerousNeighbours ++;
                }
                if( searchY > 0 && (mapValues[ 2048 + targetField - 32 ] & bitMask) != 0 ) {
                    dangerousNeighbours ++;
                }
                if( searchY < mapHeight - 1 && (mapValues[ 2048 + targetField + 32 ] & bitMask) != 0 ) {
                    dangerousNeighbours ++;
                }
                if( dangerousNeighbours == 0 ) {
                    continue;
                }

                for(int actDist = actions; (--actDist) >= 0; ) {
                    if( actionIndices[actDist] != targetField ) {
                        continue;
                    }
                    actValue = actionPoints[actDist];
                    if( actValue > bestValue ) {
                        // The first matching entry from the end is the only one looked at.
                        break;
                    }
                    if( actValue != bestValue ||
                        ((result ^ targetField ^ unitIndex_ ^ actTurn) & 0x3) == 1 ) {
                        result = targetField;
                        bestValue = actValue;
                    }
                    break;
                }
            }
            // This skips the padding columns from mapWidth to 31 so targetField lands on the first
            // field of the next row.
            targetField += 32 - mapWidth;
        }
        return result;
    }

    /**
     * Activate a task for a defense around the given field.
     * @param fieldIndex a valid field index around wich a defense should be set
     */
    private void kiAddTask(int fieldIndex) {
        int x = GetXOf( fieldIndex ), y = GetYOf( fieldIndex );
        int rect;

        // 1. check if tasks near the position already exists
        for(int i = tasks.length - 1; i >= 0; i --) {
            // Bit 0x40 of the type is ignored here. The rect packs minX, minY, maxX and maxY into
            // one byte each, from low to high.
            int taskType = tasks[i].type & ~0x40;
            if( taskType == 7 || taskType == 3 ) {
                rect = tasks[i].rect;
                if( x >= (rect & 0xff) && y >= ((rect >> 8) & 0xff) &&
                    x <= ((rect >> 16) & 0xff) && y <= ((rect >> 24) & 0xff) ) {
                    // the position is already covered by a task
                    return;
                }
            }
        }

        // Now we can set the new task!
        // set the rectangle to rectangle + 1 fields variance
        rect = kiAddTaskHelper( x - 1, y - 1, x + 1, y + 1 );
        // the highest bit of the result is passed on as a flag
        Task[] newList = new Task[ tasks.length + 1 ];
        // The task array grows by one entry on every added task.
        System.arraycopy( tasks, 0, newList, 0, tasks.length );
        DefendTask task = new DefendTask();
        // Bit 31 of the helper result is removed from the rect and passed as bit 0 of the last
        // argument, together with 4.
        task.initialize( this, x, y, rect & ~(1 << 31),
                         ((rect >> 31) & 1) | 4 );
        newList[tasks.length] = task;
        tasks = newList;
        // resets the production information of the waiting tasks
        for(int i = tasks.length - 1; i >= 0; i --) {
            if( tasks[i].type == 5 ) {
                tasks[i].productionActList[6] = 0;
            }
        }
    }

    /**
     * Test, if a unit near the given rectangle can attack from far away.
     *
     * @param ae the distance value of the units to check
     * @param rect the rectangle of the defend task
     */
    int kiTestForFarAttack(int ae, int rect) {
        int mage = Data[ 38975 ];
        int minX = rect & 0xff, minY = (rect >> 8) & 0xff;
        int maxX = (rect >> 16) & 0xff, maxY = (rect >> 24) & 0xff;

        for(int i = 223; i >= 0; i --) {
            int unitType = unitValues[i];
            if( unitType == 0 ) {
                continue;
            }

            int range = Data[ 38931 + unitType ];
            if( range > mage &&
                ae + Data[ 33513 + unitType ] == 3 ) {
                int x = unitValues[ 224 + i ], y = unitValues[ 448 + i ];
                int distX, distY;
                distX = distY = 0;
                if( x > maxX ) {
                    distX = x - maxX;
                }
                if( x < minX ) {
                    distX = minX - x;
                }
                if( y > maxY ) {
                    distY = y - maxY;
                }
                if( y < minY ) {
                    distY = minY - y;
                }
                // This is the squared distance from the unit to the nearest point of the
                // rectangle, and 0 inside it. Example: 2 columns right of and 1 row above the
                // rectangle gives 5, so range must be at least 5.
                if( distX * distX + distY * distY <= range ) {
                    // The first unit that matches decides the result. 0 means no unit matched.
                    return Numerical[ 200 + mage ] + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Fields are packed with a fixed row stride of 32, independent of mapWidth, so x must stay in
     * 0..31. Example: x=3, y=2 gives 3 + 64 = 67, and GetXOf/GetYOf turn 67 back into 3 and 2.
     */
    public static int GetIndexOf(int x, int y) {
        return x + (y << 5);
    }

    public static int GetXOf(int index) {
        return index & 0x1f;
    }

    public static int GetYOf(int index) {
        return index >> 5;
    }

    public static boolean CHEAT;

    public static boolean KI;
}
