/*
 * Defines the base type for AI tasks and how task lists are loaded, saved, searched and run. Load
 * reads a count byte, then one record per task, picks a subclass from the type code modulo
 * TYPE_OFF and lets it read its own fields. Save writes the count and has each task write itself.
 * Setting the TYPE_OFF bit in type switches a task off, and SearchForUnit and Recompute then skip
 * it. handleUnit claims a unit in unitMask and works out its action by narrowing the shared
 * Game.KI_* search rectangle to the task's rect, searching for a target, and resetting that
 * rectangle to the whole map before it returns.
 */
package org.velnora.dsa01;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.tasks.BuildDefenseTask;
import org.velnora.dsa01.tasks.DefendTask;
import org.velnora.dsa01.tasks.DoorTask;
import org.velnora.dsa01.tasks.FreezeTask;
import org.velnora.dsa01.tasks.ProduceUnitTask;
import org.velnora.dsa01.tasks.ProductionTask;
import org.velnora.dsa01.tasks.ReconnTask;
import org.velnora.dsa01.tasks.RunDirectlyTask;
import org.velnora.dsa01.tasks.RunSelectTask;
import org.velnora.dsa01.tasks.RunTask;

public abstract class Task implements Numerics, Settings, GameSettings {

    final static int TYPE_DOOR = 2;

    private final static int TYPE_RUN = 0;
    private final static int TYPE_RUN_SELECT = 1;
    private final static int TYPE_RUN_DIRECTLY = 4;
    public final static int TYPE_PRODUCE_UNITS = 5;
    public final static int TYPE_PRODUCTION = 6;
    public final static int TYPE_BUILD_DEFENSE = 7;
    private final static int TYPE_FREEZE = 8;
    public final static int TYPE_RECONN = 9;

    public final static int TYPE_DEFEND = 3;

    /**
     * Flag bit OR'd into type. The base codes 0 to 9 stay below it, so c % TYPE_OFF recovers the
     * base code, e.g. 70 % 64 = 6 is a production task that is switched off.
     */
    public final static int TYPE_OFF = 64;

    protected Game game;
    protected int type;
    protected int x, y;
    /**
     * Packs four bytes, as handleUnit unpacks them: x1 in bits 0-7, y1 in bits 8-15, x2 in bits
     * 16-23 and y2 in bits 24-31.
     */
    protected int rect;
    /**
     * Seven ints give 224 bits, one per unit index; index >> 5 selects the int and index & 31
     * selects the bit.
     */
    protected int[] unitMask = new int[7];
    protected byte[] productionMaxList = new byte[8];
    protected byte[] productionActList = new byte[9];
    protected int data;
    protected boolean alarm;

    /**
     * Static scratch buffer shared by all tasks; Load fills it with one record before each
     * loadFromBuffer call.
     */
    protected static byte[] Buffer = new byte[128];


    static Task[] Load(Game game, DataInputStream dis, boolean buffered)
            throws IOException {
        // The first byte is the task count, so a list holds at most 255 tasks.
        Task[] task = new Task[dis.read()];
        {
            for (int id = 0; id < task.length; id++) {
                int c = dis.read();
                // In buffered mode c is the record length; the whole record is read into Buffer
                // and its first byte becomes the type code. Buffer[7] is zeroed before the read,
                // so a record shorter than eight bytes leaves that byte at 0.
                if (buffered) {
                    Buffer[7] = 0;
                    dis.read(Buffer, 0, c);
                    c = Buffer[0];
                }
                final int ci = c % TYPE_OFF;
                if (ci == TYPE_RUN) {
                    task[id] = new RunTask();
                } else if (ci == TYPE_RUN_SELECT) {
                    task[id] = new RunSelectTask();
                } else if (ci == TYPE_DOOR) {
                    task[id] = new DoorTask();
                } else if (ci == TYPE_DEFEND) {
                    task[id] = new DefendTask();
                } else if (ci == TYPE_RUN_DIRECTLY) {
                    task[id] = new RunDirectlyTask();
                } else if (ci == TYPE_PRODUCE_UNITS) {
                    task[id] = new ProduceUnitTask();
                } else if (ci == TYPE_PRODUCTION) {
                    task[id] = new ProductionTask();
                } else if (ci == TYPE_BUILD_DEFENSE) {
                    task[id] = new BuildDefenseTask();
                } else if (ci == TYPE_FREEZE) {
                    task[id] = new FreezeTask();
                } else if (ci == TYPE_RECONN) {
                    task[id] = new ReconnTask();
                }
                if (buffered) {
                    task[id].loadFromBuffer(game);
                } else {
                    // The raw code c, including any TYPE_OFF bit, is passed on so the subclass
                    // receives the full value.
                    task[id].loadFromStream(game, dis, c);
                }
            }
        }

        return task;
    }

    protected void loadFromBuffer(Game game) throws IOException {
    }

    protected void loadFromStream(Game game, DataInputStream dis, int flag)
          throws IOException {
    }

    static byte[] Save(Task[] task) throws IOException {
        ByteArrayOutputStream bl = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bl);
        // DataOutputStream.write keeps only the low byte of the count, matching the single byte
        // that Load reads back.
        dos.write(task.length);
        for (int id = 0; id < task.length; id++) {
            task[id].save(dos);
        }
        dos.close();
        return bl.toByteArray();
    }

    public int getType() {
        return type;
    }

    public void setOn() {
        // Clearing the bit makes getType return the base code again and lets SearchForUnit and
        // Recompute see the task.
        type &= ~TYPE_OFF;
    }

    public void setOff() {
        type |= TYPE_OFF;
    }

    public int getRect() {
        return rect;
    }

    public int[] getUnitMask() {
        return unitMask;
    }

    public byte[] getProductionActList() {
        return productionActList;
    }

    public byte[] getProductionMaxList() {
        return productionMaxList;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void killUnit(int index) {
        // Clears the unit's claim bit, e.g. index 37 clears bit 5 of unitMask[1].
        unitMask[index >> 5] &= ~(1 << (index & 31));
    }

    // returns the index of the active task rating the unit highest, or -1
    public static int SearchForUnit(Task[] tasks, int index) {
        // Starting at 0 with >= means a score of 0 still wins, so -1 comes back only when no
        // active task scores zero or more. Because the loop runs downward, a tie goes to the lower
        // index.
        int best = -1;
        int bestValue = 0;
        if (tasks != null) {
            for (int i = tasks.length - 1; i >= 0; i--) {
                if (tasks[i] != null && (tasks[i].type & TYPE_OFF) == 0) {
                    int value = tasks[i].testUnit(index);
                    if (value >= bestValue) {
                        bestValue = value;
                        best = i;
                    }
                }
            }
        }
        return best;
    }

    // like SearchForUnit, restricted to production and defense building tasks
    public static int SearchForWorker(Task[] tasks, int index) {
        int best = -1;
        int bestValue = 0;
        if (tasks != null) {
            for (int i = tasks.length - 1; i >= 0; i--) {
                // These types are compared with ==, so a task with the TYPE_OFF bit set never
                // matches here.
                if (tasks[i] != null && (tasks[i].type == TYPE_PRODUCTION
                        || tasks[i].type == TYPE_BUILD_DEFENSE)) {
                    int value = tasks[i].testUnit(index);
                    if (value >= bestValue) {
                        bestValue = value;
                        best = i;
                    }
                }
            }
        }
        return best;
    }

    // like SearchForUnit, restricted to door tasks
    public static int SearchForDoor(Task[] tasks, int index) {
        int best = -1;
        int bestValue = 0;
        if (tasks != null) {
            for (int i = tasks.length - 1; i >= 0; i--) {
                if (tasks[i] != null && tasks[i].type == TYPE_DOOR) {
                    int value = tasks[i].testUnit(index);
                    if (value >= bestValue) {
                        bestValue = value;
                        best = i;
                    }
                }
            }
        }
        return best;
    }

    abstract public int testUnit(int index);

    public void recompute() {
    }

    public static void Recompute(Task[] tasks) {
        // Operation state is reset before the active tasks recompute, and SaveCheatText runs only
        // after all of them have finished.
        Operation.Reset();
        for (int i = tasks.length - 1; i >= 0; i--) {
            if ((tasks[i].type & TYPE_OFF) == 0) {
                tasks[i].recompute();
            }
        }
        Operation.SaveCheatText();
    }

    public void nextTurn() {
    }

    /**
     * Returns an action code: 0 when nothing was found, 1 | cell << 8 to move, 2146435072 when the
     * unit is already at its safe cell, or whatever kiActionAimTarget returns for a target.
     */
    public int handleUnit(int index) {

        byte unitType = game.unitValues[index];
        int unitTeam = game.getUnitParty(index) - 1;
        final int unitX = game.unitValues[224 + index];
        final int unitY = game.unitValues[448 + index];
        final byte side = Game.Data[33384 + unitType];
        // For worker types, when the values stored at offsets 13888 and 14112 match the unit's
        // current x and y, the value at offset 6496 is cleared.
        if (Game.IsUnitTypeWorker(unitType)) {
            if (game.unitValues[13888 + index] == game.unitValues[224 + index] &&
                  game.unitValues[14112 + index] == game.unitValues[448 + index]) {
                game.unitValues[6496 + index] = 0;
            }
        }

        // r widens the search area below. Only when r is 0 is the shared rectangle set to the
        // task's rect, and it falls back to the whole map if the unit stands outside that rect.
        final int r = game.kiTestForFarAttack(game.getUnitParty(index), rect);

        if (r == 0) {
            Game.KI_X1 = rect & 255;
            Game.KI_Y1 = (rect >> 8) & 255;
            Game.KI_X2 = (rect >> 16) & 255;
            Game.KI_Y2 = rect >> 24;
            if (unitX < Game.KI_X1 || unitX > Game.KI_X2 || unitY < Game.KI_Y1 || unitY > Game.KI_Y2) {
                // reset rect
                Game.KI_X1 = 0;
                Game.KI_Y1 = 0;
                Game.KI_X2 = game.mapWidth;
                Game.KI_Y2 = game.mapHeight;
            }
        }

        int action;

        // Marks the unit as claimed by this task before any search, so killUnit can release it
        // later.
        unitMask[index >> 5] |= 1 << (index & 31);
        if (Game.Data[38931 + unitType] <= 1) {
            // The task rect is widened by r on every side, e.g. x1 10 with r 3 searches from x 7.
            int target = game.kiSearchTargetRect(index, (rect & 255) - r,
                  ((rect >> 8) & 255) - r, ((rect >> 16) & 255) + r,
                  ((rect >> 24) & 255) + r);
            // A low byte below 224 means the search returned a target.
            if ((target & 255) < 224) {
                int unitTargetXY = target;
                action = game.kiActionAimTarget(index, unitTargetXY);
                // Every branch restores the full-map rectangle so later searches are not limited
                // to this task's area.
                Game.KI_X1 = 0;
                Game.KI_Y1 = 0;
                Game.KI_X2 = game.mapWidth;
                Game.KI_Y2 = game.mapHeight;
            } else {
                // no enemy in the searched area - autoseek security position

                int nearestEnemySecurePos = game.kiComputeSafePosition(index,
                      -1);
                Game.KI_X1 = 0;
                Game.KI_Y1 = 0;
                Game.KI_X2 = game.mapWidth;
                Game.KI_Y2 = game.mapHeight;
                // already at the safe position
                if (nearestEnemySecurePos == Game.GetIndexOf(unitX, unitY)) {
                    // do nothing
                    action = 2146435072;
                } else if (nearestEnemySecurePos < 0) {
                    // no target found
                    action = 0;
                } else {
                    // move to the safe position
                    action = 1 | nearestEnemySecurePos << 8;
                }
            }
        } else {
            // The margin comes from Game.Numerical indexed by the unit's side value instead of
            // from r.
            byte range = Game.Numerical[200 +
                  side];
            int target = game.kiSearchTargetRect(index,
                    (rect & 255) - range,
                    ((rect >> 8) & 255) - range,
                    ((rect >> 16) & 255) + range,
                    ((rect >> 24) & 255) + range);
            if ((target & 255) < 224) {
                int unitTargetXY = target;
                // enemy in range
                action = game.kiActionAimTarget(index, unitTargetXY);
                Game.KI_X1 = 0;
                Game.KI_Y1 = 0;
                Game.KI_X2 = game.mapWidth;
                Game.KI_Y2 = game.mapHeight;
            } else {
                // no enemy in the searched area - autoseek security position
                if (game.unitIsMovePossible(index) == 0) {
                    action = 0;
                    Game.KI_X1 = 0;
                    Game.KI_Y1 = 0;
                    Game.KI_X2 = game.mapWidth;
                    Game.KI_Y2 = game.mapHeight;
                } else {
                    // Unlike the first branch, which passes -1, this one passes the cell of the
                    // task's own (x, y) as the second argument.
                    int nearestEnemySecurePos = game.kiComputeSafePosition(index,
                          Game.GetIndexOf(this.x, this.y));
                    Game.KI_X1 = 0;
                    Game.KI_Y1 = 0;
                    Game.KI_X2 = game.mapWidth;
                    Game.KI_Y2 = game.mapHeight;
                    // already at the safe position
                    if (nearestEnemySecurePos == Game.GetIndexOf(unitX, unitY)) {
                        // do nothing
                        action = 2146435072;
                    } else if (nearestEnemySecurePos < 0) {
                        // no target found
                        action = 0;
                    } else {
                        // move to the safe position
                        action = 1 | nearestEnemySecurePos << 8;
                    }
                }
            }
        }
        return action;
    }

    public void toText(StringBuffer sb) {
    }

    public abstract void save(DataOutputStream dos) throws IOException;
}
