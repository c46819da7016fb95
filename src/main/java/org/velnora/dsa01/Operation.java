/*
 * Plans AI production orders and keeps them in one static singly linked list headed by List,
 * sorted by non-increasing priority. An entry records a unit type, a map cell, a priority and the
 * unit cost read from Game.Data. The instance methods scan the 224 unit slots of game.unitValues
 * for a suitable unit, issue a packed command through game.kiComputeAllHandleUnit, and unlink the
 * entry once it is served or cannot be. DropCauseOfCosts trims the list against a gold budget.
 */
package org.velnora.dsa01;

public class Operation implements Numerics, GameSettings, Settings {

    public boolean forWorker;
    public int position, positionX, positionY, unitType;

    /**
     * boundUnit stays -1 until bindWorker or bindRecruiter store a slot from 0 to 223, so one of
     * them must run before moveWorker or produceUnit.
     */
    public int priority, gold, boundUnit = -1;

    private Operation next = null;
    /**
     * Head of the single list shared by every Operation. Reset empties it, and Remove leaves the
     * removed entry's own next untouched.
     */
    private static Operation List = null;
    private static String CheatText = "";

    /**
     * Derives x and y from the map index and copies the unit cost. With worker set, it also writes
     * 35 into the shared producer table for this type, which bindRecruiter and checkProduceWorker
     * read.
     */
    public void initFromPos(int pos, int type, boolean worker, int prio) {
        forWorker = worker;
        position = pos;
        positionX = Game.GetXOf(pos);
        positionY = Game.GetYOf(pos);
        unitType = type;
        priority = prio;
        gold = Game.Data[DATA_UNIT_COSTS + type];
        if (worker) {
            Game.Data[DATA_UNIT_PRODUCER + type] = 35;
        }
    }

    /**
     * Same as initFromPos, but the map index is derived from x and y.
     */
    public void initFromXY(int pX, int pY, int type, boolean worker, int prio) {
        forWorker = worker;
        position = Game.GetIndexOf(pX, pY);
        positionX = pX;
        positionY = pY;
        unitType = type;
        priority = prio;
        gold = Game.Data[DATA_UNIT_COSTS + type];
        if (worker) {
            Game.Data[DATA_UNIT_PRODUCER + type] = 35;
        }
    }

    public Operation getNext() {
        return next;
    }

    /**
     * Only units within squared distance 98 of the cell count, since workerDist starts at 99. For
     * example, offset (7,7) gives 98 and qualifies, while (7,8) gives 113 and does not.
     */
    public boolean checkProduceWorker(Game game) {
        if (unitType != 35) {
            return false; //not a worker
        }
        if (game.gold[1] < Game.Data[DATA_UNIT_COSTS + 35]) {
            return false; //not enough gold
        }

        boolean produced = false;

        int distance;
        int workerDist = 99, dX, dY;
        int worker = -1;
        for (int i = 223; i >= 0; i--) {
            if (game.unitValues[0 + i] == Game.Data[DATA_UNIT_PRODUCER + 35] && game.unitValues[10528 + i] != 0) {
                dX = (game.unitValues[224 + i] - positionX);
                dY = (game.unitValues[448 + i] - positionY);
                if ((distance = (dX * dX + dY * dY)) < workerDist) {
                    // A candidate is accepted only if producing from its cell yields at least one
                    // action; workerDist tightens only then.
                    game.computeActionTypeProduce(game.GetIndexOf(dX + positionX, dY + positionY), 35);
                    if (game.actions != 0) {
                        workerDist = distance;
                        worker = i;
                    }
                }
            }
        }
        // With no candidate, the check passes to the next entry; if that one produces, this entry
        // is unlinked as well.
        if (worker < 0) {
            //delay if worker not available
            if (next != null && next.checkProduceWorker(game)) {
                Operation.Remove(this);
                produced = true;
            }
        } else {
            // The loop may have last computed actions for a rejected candidate, so the action list
            // is rebuilt for the chosen unit before a random target is taken.
            game.computeActionTypeProduce(game.GetIndexOf(
                    game.unitValues[224 + worker],
                    game.unitValues[448 + worker]), 35);
            int action = CLResourceManager.Random(game.actions);
            // Command word: the low byte holds 128 plus the unit type, and the target map index
            // sits from bit 8 up. moveWorker puts 1 in the low byte instead.
            game.kiComputeAllHandleUnit(worker, (35 | 128) | (game.actionIndices[action] << 8));
            Operation.Remove(this);
            produced = true;
        }
        return produced;
    }

    //check for buildings
    boolean checkBuildDirectly(Game game) {
        // The inner loop reads game.actions and game.actionIndices as left by unitCanProduce. An
        // order goes out only when the planned cell itself is among them; otherwise the entry
        // stays listed.
        for (int i = 223; i >= 0; i--) {
            if (game.unitValues[0 + i] == 35) {
                if (game.unitCanProduce(i, unitType, true)) {
                    for (int k = 0; k < game.actions; k++) {
                        if (game.actionIndices[k] == position) {
                            game.kiComputeAllHandleUnit(i, (128 + unitType) | (position << 8));
                            Operation.Remove(this);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns slot | distance << 8; for example, slot 5 at squared distance 13 gives 3333. Short
     * gold unlinks the entry. Finding no unit clears unitType and forWorker but leaves the entry
     * listed; both cases return -1.
     */
    int bindWorker(Game game) {
        if (game.gold[1] < gold) {
            Operation.Remove(this);
            return -1;
        }

        int workerDist = 1000000;
        int dX, dY;
        int worker = -1;
        for (int i = 223; i >= 0; i--) {
            if (game.unitValues[0 + i] == 35 && game.unitValues[13888 + i] == 0 && game.unitValues[14112 + i] == 0) {
                dX = positionX - game.unitValues[224 + i];
                dY = positionY - game.unitValues[448 + i];
                int dist = (dX * dX + dY * dY);
                // A unit with a zero at offset 10528 or 6496 gets a quarter of the map area added
                // (64 on a 16 by 16 map), so it wins only when nothing else is that close.
                if (game.unitValues[10528 + i] == 0 || game.unitValues[6496 + i] == 0) {
                    dist += ((game.mapWidth * game.mapHeight) >> 2);
                }
                if (dist < workerDist) {
                    workerDist = dist;
                    worker = i;
                }
            }
        }
        if (worker >= 0) {
            boundUnit = worker;
        } else {
            unitType = 0;
            forWorker = false;
            return -1;
        }
        return worker | (workerDist << 8);
    }

    //moving worker to building position
    boolean moveWorker(Game game) {
        if (game.unitIsMovePossible(boundUnit) == 0) {
            Operation.Remove(this);
            return false;
        }
        // The entry stays listed while each call yields a new step toward the cell. When there is
        // no step, or the step is the unit's current cell, it is unlinked.
        int iPos = game.kiComputeMove(boundUnit, position, 1, -1, false, false);
        if (iPos >= 0 && iPos != game.getUnitPos(boundUnit)) {
            game.kiComputeAllHandleUnit(boundUnit, (1 | (iPos << 8)));
            return true;
        } else {
            Operation.Remove(this);
        }
        return false;
    }

    /**
     * Like bindWorker, but candidates are units whose type equals the recorded producer of
     * unitType, excluding type 35. Short gold drops this entry and every lower-priority entry
     * after it.
     */
    int bindRecruiter(Game game) {
        if (game.gold[1] < gold) {
            Operation.RemoveTrail(this);
            return -1;
        }

        int workerDist = 1000000;
        int dX, dY;
        int worker = -1;
        for (int i = 223; i >= 0; i--) {
            byte party = game.unitValues[0 + i];

            if (Game.Data[DATA_UNIT_PRODUCER + unitType] == party && party != 35 && game.unitValues[10528 + i] != 0) {
                dX = positionX - game.unitValues[224 + i];
                dY = positionY - game.unitValues[448 + i];
                int dist = dX * dX + dY * dY;
                if (game.unitValues[10528 + i] == 0) {
                    dist += 20;
                }
                if (dist < workerDist) {
                    workerDist = dist;
                    worker = i;
                }
            }
        }
        if (worker >= 0) {
            boundUnit = worker;
        } else {
            unitType = 0;
            return -1;
        }
        return worker | (workerDist << 8);
    }

    boolean produceUnit(Game game) {
        game.computeActionTypeProduce(game.getUnitPos(boundUnit), unitType);
        if (game.actions != 0) {
            int act = CLResourceManager.Random(game.actions);
            int actFound = -1;
            // Scans every action circularly from a random start. A cell whose low map nibble is 4,
            // 6 or 7 is taken at once. Otherwise the last non-5 cell scanned wins, and a 5 cell is
            // kept only if seen first; for example, nibbles 5, 2, 3 end on the 3 cell.
            for (int i = act; i < act + game.actions; i++) {
                int j = game.actionIndices[i % game.actions];
                int m = game.mapValues[3072 + j] & 0x0f;
                if (m == 0x04 || m == 0x06 || m == 0x07) {
                    actFound = j;
                    break;
                }
                if (m != 0x05 || actFound == -1) {
                    actFound = j;
                }
            }
            game.kiComputeAllHandleUnit(boundUnit, (128 + unitType) | (actFound << 8));
            Operation.Remove(this);
            return true;
        }
        // The entry is unlinked whether or not an order was issued.
        Operation.Remove(this);
        return false;
    }

    public static void Reset() {
        List = null;
    }

    /**
     * Inserts after all entries of equal or higher priority, so equal priorities stay first in,
     * first out. An empty list, or a priority above the head's, puts the item first.
     */
    public static void Add(Operation item) {
        if (List != null && item.priority <= List.priority) {
            Operation n = List;
            while (n.next != null && n.next.priority >= item.priority) {
                n = n.next;
            }
            item.next = n.next;
            n.next = item;
        } else {
            item.next = List;
            List = item;
        }
    }

    /**
     * Unlinks the item if it is found; an item not in the list leaves the list unchanged.
     */
    public static void Remove(Operation item) {
        if (List == item) {
            List = item.next;
        } else {
            Operation n = List;
            while (n != null && n.next != item) {
                n = n.next;
            }
            if (n != null) {
                n.next = item.next;
            }
        }
    }

    /**
     * Cuts the list just before the item, dropping it and every entry after it.
     */
    public static void RemoveTrail(Operation item) {
        if (List == item) {
            List = null;
        } else {
            Operation n = List;
            while (n != null && n.next != item) {
                n = n.next;
            }
            if (n != null) {
                n.next = null;
            }
        }
    }

    public static Operation First() {
        return List;
    }

    /**
     * Keeps the longest prefix whose gold fits in costs, plus any following entries with priority
     * above the last fitting one's minus prioRange. Example: costs 100, gold 40, 30, 50,
     * priorities 10, 9, 8: 40 and 30 fit, so prioRange 2 keeps the third entry and prioRange 1
     * drops it.
     */
    public static void DropCauseOfCosts(int costs, int prioRange) {
        if (List == null || List.gold > costs) {
            List = null;
            return;
        }
        int max;
        Operation n = List;
        int cost = costs - n.gold;
        while (n.next != null && n.next.gold <= cost) {
            n = n.next;
            cost -= n.gold;
        }
        //now clip merged priority
        max = n.priority - prioRange;
        while (n.next != null && n.next.priority > max) {
            n = n.next;
        }
        n.next = null; //rest of operations
    }

    protected void toText(StringBuffer buffer) {
        buffer.append(unitType).append('(').append(priority).append(')');
    }

    /**
     * Writes entries in list order as type(priority), comma separated, e.g. 12(5), 35(3); an empty
     * list appends nothing.
     */
    public static void ToText(StringBuffer buffer) {
        if (List != null) {
            List.toText(buffer);
            Operation n = List;
            while (n.next != null) {
                n = n.next;
                buffer.append(", ");
                n.toText(buffer);
            }
        }
    }

    public static void SaveCheatText() {
    }

    public static String GetCheatText() {
        return CheatText;
    }

}
