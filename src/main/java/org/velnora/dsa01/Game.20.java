package org.velnora.dsa01;

public class Game extends CLState {

    static public byte[]      Data;
    private static CLSound[]  AmbientSounds;
    private static CLSound[]  MagicSounds;
    private static long		  AmbientDungeonSounds;

    public CLMIDlet midlet;
    public int levelFinished;
    public int actPlayer;
    public int missionId;
    public byte[] mapValues = new byte[6144];
    public byte[] unitValues = new byte[14336];
    public byte[] missionRejectUT = new byte[16];
    public int mapWidth, mapHeight;
    public Task[] tasks;
    public int[] actionIndices = new int[2048];
    public int[] actionPrevIndices = new int[1024];
    public int[] actionPoints = new int[2048];
    public int actions;
    private boolean playingDungeonSound = false;
    private boolean isPlayingSound     = false;

    /**
     * Uses the offset from (x2,y2) to (x,y). When both are the same field, the direction comes
     * from bits 0x40, 0x10 and 0x20 of that field's type.
     */
    public int getDir(int x, int y, int x2, int y2) {		/* Richtungsverhaltnis von (x,y) nach (x2,y2) */
        int V, W;
        x = x - x2; y = y - y2;

        if (x == 0 && y == 0) {
            W = mapValues[3072 + GetIndexOf(x2, y2)];
            if ((W & 0x40) != 0) return 2;
            if ((W & 0x10) != 0) return 0;
            if ((W & 0x20) != 0) return 1;
            return 3;
        } else {
            V = GetDir(x, y);
        }
        return V;
    }

    /**
     * Returns 0 when x dominates positively and 2 when it dominates negatively; otherwise the sign
     * of y decides between 1 and 3. Diagonals fall to y, so (2,2) gives 1, and (0,0) gives 0.
     */
    public static int GetDir(int x, int y) {     // statische public-Version
        if (x > y && x > -y) return 0;
        if (x < y && x < -y) return 2;
        if (y > 0) return 1;
        if (y < 0) return 3;
        return 0;
    }

    /**
     * Maps a door type (96 and up) to a border type, two door types per step: 96 gives 23, 98
     * gives 20 and 104 gives 49. Types 71..78 map to 46..49, and other values below 96 give -1.
     */
    static int GetBorderToDoor(int firstborder) {
        int i;
        if (firstborder >= 96) {
            i = (firstborder - 96) >> 1;
            if (i < 4) {
                // ((i - 1) & 3) rotates 0,1,2,3 to 3,0,1,2.
                return 20 + (((i - 1) & 3));
            } else if (i < 8) {
                return 46 + (((i - 1) & 3));
            } else if (i < 12) {
                return 54 + (((i - 1) & 3));
            } else {
                return 12 + (((i - 1) & 3));
            }
        } else {
            if (firstborder < 71) return -1;
            if (firstborder > 78) return -1;
            i = (firstborder - 71) >> 1;
            i = 46 + (((i - 1) & 3));
        }
        return i;
    }

    public static int IsUnitTypeHero(int ut) {
        return ut == 9 ? 0
                : ut == 43 ? 1
                : ut == 28 ? 2
                : ut == 29 ? 3 : -1;
    }

    public static boolean IsUnitTypeBorder(int ut) {
        return (ut >= 12) && (ut < 28)
                || (ut >= 46) && (ut < 62);
    }

    public static boolean IsUnitTypeDoor(int ut) {
        return (ut >= 96);
    }

    private static boolean IsUnitTypeExtra(int ut) {
        return (ut == 81);
    }

    private static boolean IsUnitTypeSkeleton(int ut) {
        return (ut == 34) || (ut == 92);
    }

    private static boolean IsUnitTypeUndeath(int ut) {
        return (ut == 7) || (ut == 41);
    }

    private static boolean IsUnitTypeOgre(int ut) {
        return (ut == 30);
    }

    private static boolean IsUnitTypeOrk(int ut) {
        return (ut == 35) || (ut == 36) || (ut == 37)
                || (ut == 40) || (ut == 93);
    }

    /**
     * Entry i in 1..127 counts only while its bit in missionRejectUT (16 bytes, 128 bits) is
     * clear; entry 0 is never checked.
     */
    boolean isUnitTypeProducer(int ut) {
        for (int i=1; i<128; i++) {
            if ((missionRejectUT[i >> 3] & (1 << (i & 7))) == 0) {
                if (Data[40608+i] == ut) return true;
            }
        }
        return false;
    }

    private boolean isUnitBorder(int u) {
        return (u >= 0) && IsUnitTypeBorder(unitValues[0 + u]);
    }

    public boolean isUnitDoor(int u) {
        return (u >= 0) && IsUnitTypeDoor(unitValues[0 + u]);
    }

    public boolean isUnitExtra(int u) {
        return IsUnitTypeExtra(unitValues[0 + u]);
    }

    private boolean isUnitSkeleton(int u) {
        return IsUnitTypeSkeleton(unitValues[0 + u]);
    }

    private int useDungeonSound() {
        // heroes standing on dungeon fields against heroes outside
        int dungeon = 0, outside = 0;
        // One bit per mission id; a long shift uses only the low 6 bits of missionId.
        if (((AmbientDungeonSounds >> missionId) & 1) == 0)
            return -1;
        for (int i=223; i >= 0; i--) {
            if (Game.IsUnitTypeHero(unitValues[0+i]) >= 0) {
                int index = GetIndexOf(unitValues[224+i], unitValues[448+i]);
                if ((mapValues[3072 + index] & 0xf) == 6) dungeon++;
                else outside++;
            }
        }
        // Field type 6 counts as dungeon, so a positive result means most heroes are inside.
        return dungeon - outside;
    }

    private void checkAmbientSound() {
        // Bit 8 of Options[1] turns ambient sound off; bit 2 turns effect sounds off in the other
        // methods.
        if ((MainMenu.Options[1] & 8) != 0) return;
        if (midlet == null) return;
        if (midlet.getState() instanceof MainMenu) return;
        if (levelFinished != 0) return;

        // Switching to the dungeon sound needs more heroes on dungeon fields than outside, and
        // switching back needs fewer; a tie keeps whatever is playing. useDungeonSound is -1 for
        // missions without the dungeon bit.
        if (!playingDungeonSound && isPlayingSound || useDungeonSound() >= 0) {
            if ((!playingDungeonSound || !isPlayingSound)
                    && useDungeonSound() > 0) {
                AmbientSounds[missionId].fadeOut(1000);
                CLSound.SND_AMBIENT_DUNGEON.play(0, true);
                playingDungeonSound = true;
            }
        } else {
            CLSound.SND_AMBIENT_DUNGEON.fadeOut(1000);
            AmbientSounds[missionId].play(0, true);
            playingDungeonSound = false;
        }
        isPlayingSound = true;
    }

    private void playAmbientSound() {
        if ((MainMenu.Options[1] & 8) != 0) return;
        AmbientSounds[missionId].stop();
        CLSound.SND_AMBIENT_DUNGEON.stop();
        if (useDungeonSound() > 0) {
            playingDungeonSound = true;
            CLSound.SND_AMBIENT_DUNGEON.play(0, true);
        } else {
            playingDungeonSound = false;
            AmbientSounds[missionId].play(0, true);
        }
        isPlayingSound = true;
    }

    public void stopAmbientSound() {
        AmbientSounds[missionId].stop();
        CLSound.SND_AMBIENT_DUNGEON.stop();
        isPlayingSound = false;
    }

    public void playSoundMagic(int action) {
        if ((MainMenu.Options[1] & 2) != 0) return;
        // Magic actions start at 68, and the table at 44527 is indexed from there.
        byte soundIndex = Data[44527 + (action - 68)];
        MagicSounds[soundIndex].play(1, false);
    }

    public void playSoundAttack(int u, int d) {		// unit,unitdestination
        if ((MainMenu.Options[1] & 2) != 0) return;

        if ((Data[33255 + u] == 0) && (Data[38931 + u] == 1) && (Data[40737 + u] > 0)) {
            if (((Data[33255 + d] == 0) && (Data[38931 + d] == 1) && (Data[40737 + d] > 0))) {
                CLSound.SND_ATTACK00.play(1, false);
            } else if (((Data[33255 + d] == 1) || (Data[33255 + d] == 2))) {
                CLSound.SND_ATTACK01.play(1, false);
            } else {
                CLSound.SND_ATTACK02.play(1, false);
            }
        } else if (((Data[33255 + u] == 0)) && (Data[38931 + u] > 1)) {
            CLSound.SND_ATTACK1.play(1, false);
        } else if (((Data[33255 + u] == 1)) && (Data[38931 + u] > 1)) {
            CLSound.SND_ATTACK2.play(1, false);
        } else if (((Data[33255 + u] == 2))) {
            CLSound.SND_ATTACK1.play(1, false);
        } else if (Data[33255 + u] == 1) {
            if ((Data[33255 + d] == 2) || (Data[33255 + d] == 1)) {
                // Stopped first so that a repeated hit restarts the sound.
                CLSound.SND_ATTACK3.stop();
                CLSound.SND_ATTACK3.play(1, false);
            }
        } else if (IsUnitTypeOgre(u)) {
            CLSound.SND_ATTACK4.play(1, false);
        } else if (u == 64) {
            CLSound.SND_ATTACK6.play(1, false);
        } else {
            CLSound.SND_ATTACK5.play(1, false);
        }
    }

    private void playSoundHit(int u, int a) {		// unitdestination, unit
        if ((MainMenu.Options[1] & 2) != 0) return;

        if (
                Data[33255 + u] == 0 || Data[33255 + u] == 2) {
            if (Data[33255 + a] == 0) {
                CLSound.SND_HIT10.play(1, false);
            } else {
                CLSound.SND_HIT11.play(1, false);
            }
        } else if (Data[38931 + u] > 1) {
            CLSound.SND_HIT2.play(1, false);
        }
    }

    private void playSoundKoma(int u) {
        if ((MainMenu.Options[1] & 2) != 0) return;
        int k;
        // Hero slots 2 and 3 use KOMA1; slots 0 and 1 use KOMA0.
        if ((k = IsUnitTypeHero(u)) >= 2) {
            CLSound.SND_KOMA1.play(3, false);
        } else if (k >= 0) {
            CLSound.SND_KOMA0.play(3, false);
        } else if ((Data[33255 + u] == 0) && (Data[38931 + u] == 1) && (Data[40737 + u] > 0)) {
            CLSound.SND_KOMA0.play(3, false);
        } else if (IsUnitTypeOgre(u)) {
            CLSound.SND_KOMA0.play(3, false);
        } else {
            CLSound.SND_KOMA1.play(3, false);
        }
    }

    private void playSoundDead(int u) {
        if ((MainMenu.Options[1] & 2) != 0) return;
        // Party 0 types make no death sound.
        if (Data[33513 + u] == 0) return;
        if (IsUnitTypeHero(u) >= 0) {
            CLSound.SND_DEAD6.play(2, false);            // Hero
        } else if (IsUnitTypeOrk(u)) {
            CLSound.SND_DEAD1.play(2, false);    // Ork
        } else if (IsUnitTypeOgre(u)) {
            CLSound.SND_DEAD2.play(2, false);    // Ogre
        } else if (IsUnitTypeUndeath(u)) {
            CLSound.SND_DEAD3.play(2, false);
        } else if ((Data[33255 + u] == 0) && (Data[33513 + u] == 1)) {
            CLSound.SND_DEAD0.play(2, false);
        } else if ((Data[33255 + u] == 0) && (Data[33513 + u] == 2)) {
            CLSound.SND_DEAD4.play(2, false);
        } else if ((Data[33255 + u] == 2) || (Data[33255 + u] == 1)) {
            CLSound.SND_DEAD5.play(2, false);
        }
    }

    public void playSoundVictory() {
        if ((MainMenu.Options[1] & 2) != 0) return;
        CLSound.SND_MISSION_SUCCESS.play(0, false);
    }

    public void playSoundDefeat() {
        if ((MainMenu.Options[1] & 2) != 0) return;
        CLSound.SND_MISSION_FAILED.play(0, false);
    }

    public void playSoundRepair(int mapindex) {
        if ((MainMenu.Options[1] & 2) != 0) return;
        if ((mapValues[2048 + mapindex] & (1 << actPlayer)) != 0)
            CLSound.SND_REPAIR.play(1, false);
    }

    public void playSoundTake() {
        if ((MainMenu.Options[1] & 2) != 0) return;
        CLSound.SND_TAKE.play(1, false);
    }

    private void playSoundExperience(int u) {
        if ((MainMenu.Options[1] & 2) != 0) return;
        if (Data[33513 + u] == 1) {
            CLSound.SND_EXPERIENCE.play(2, false);
        } else if (Data[33513 + u] == 2) {
            CLSound.SND_EXPERIENCE_ENEMY.play(2, false);
        }
    }

    /**
     * i is a map index and TypeOfAction a unit type. Types of party 0 need an empty field.
     */
    private boolean computeActionTypeCanBeBuildOn(int i, int TypeOfAction) {
        boolean B;
        int i1, o;
        i1 = getUnit(i);
        int MissionTyp = Data[TypeOfAction + 33513];
        if (MissionTyp == 0) {
            B = (i1 < 0);
        } else if (Game.IsUnitTypeBorder(TypeOfAction)) {
            if ((Data[127 + mapValues[0 + i]] & 8) == 0) return false;
            if (i1 < 0) B = true;
            else {
                if (getBorderDoorUnit(i) >= 0) return false;
                if ((Data[40995 + unitValues[0 + i1]] & 0x40) == 0)
                    return false;
                o = getUnitParty(i1);
                // With parties 1 and 2, a sum of 3 means the occupant belongs to the other side.
                if ((o + Data[33513 + TypeOfAction]) == 3) return false;
                B = true;
            }
        } else if (IsUnitTypeDoor(TypeOfAction)) {
            if (((Data[127 + mapValues[0 + i]] & 0xc) == 0) && ((mapValues[3072 + i] & 0xf) != 6))
                return false;
            if (getBorderDoorUnit(i) >= 0) return false;
            if (i1 >= 0) {
                o = getUnitParty(i1);
                if (o + Data[33513 + TypeOfAction] == 3) return false;
            }
            B = true;
        } else if ((Data[33642 + TypeOfAction]) == 0) {
            if ((Data[127 + mapValues[0 + i]] & 4) == 0) return false;
            if (i1 < 0) {
                B = true;
            } else {
                if (!isUnitBorder(i1)) return false;
                if ((Data[40995 + TypeOfAction] & 0x40) == 0)
                    return false;
                o = getUnitParty(i1);
                if (o + Data[33513 + TypeOfAction] == 3) { }
                B = true;
            }
        } else {
            // Eight bytes per type, picked by the field's type nibble.
            if ((Data[(TypeOfAction << 3) + 33771 + (mapValues[3072 + i] & 0xf)]) == 0)
                return false;
            if (i1 < 0) {
                B = true;
            } else {
                o = unitValues[0 + i1];
                if (IsUnitTypeBorder(o) || (IsUnitTypeDoor(o) && (Data[33513 + o] == Data[33513 + TypeOfAction]))) {
                    if ((Data[40995 + TypeOfAction] & 0x40) == 0)
                        return false;
                    B = true;
                } else {
                    // Any other occupant blocks, except extras and skeletons.
                    B = (isUnitExtra(i1) || isUnitSkeleton(i1));
                }
            }
        }
        return B;
    }

    public int getBorderDoorUnit(int a) {
        int i, x, y;
        x = GetXOf(a); y = GetYOf(a);
        for (i = 223; i >= 0; i--) {
            if (unitValues[0+i] != 0) {
                if (x == unitValues[224+i]) {
                    if (y == unitValues[448+i]) {
                        if (isUnitBorder(i) || isUnitDoor(i)) return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the unit slot for map index a, or -1. An ordinary unit ends the search; borders,
     * doors, extras and skeletons are only kept until something better turns up.
     */
    public int getUnit(int a) {
        int i, a1, a2, x, y;
        x = GetXOf(a); y = GetYOf(a);
        i = -1;
        for (a1 = 223; a1 >= 0; a1--) {
            if (unitValues[0+a1] != 0) {
                if (x == unitValues[224+a1]) {
                    if (y == unitValues[448+a1]) {
                        a2=0;
                        // Once a unit is held, a skeleton never replaces it, and a border or door
                        // never replaces a held extra.
                        if (i >= 0) {
                            if (isUnitSkeleton(a1)) a2=1;
                            else if ((isUnitBorder(a1) || isUnitDoor(a1)) && isUnitExtra(i)) {
                                a2=1;
                            }
                        }
                        if (a2 == 0) {
                            i=a1;
                            if (!isUnitBorder(a1) && !isUnitExtra(a1) && !isUnitSkeleton(a1) && !isUnitDoor(a1)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return i;
    }

    /**
     * Returns the highest worker slot whose target or position is field a, or -1.
     */
    public int getWorkerForField(int a) {
        int i, x, y;
        x = GetXOf(a); y = GetYOf(a);
        for (i = 223; i >= 0; i--) {
            if (Game.IsUnitTypeWorker(unitValues[0+i])) {
                if (x == unitValues[13888+i]) {
                    if (y == unitValues[14112+i]) {
                        return i;
                    }
                }
                if (x == unitValues[224+i]) {
                    if (y == unitValues[448+i]) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public int getNumWorkerForTask(Task a) {
        int i, c;
        c = 0;
        for (i = 223; i >= 0; i--) {
            if (Game.IsUnitTypeWorker(unitValues[0+i])) {
                if (unitValues[12096+i] != 0) {
                    if (tasks[unitValues[12096+i]] == a) {
                        c++;
                    }
                }
            }
        }
        return c;
    }

    public int getNumUnitsForTask(Task a) {
        int i, c;
        c = 0;
        for (i = 223; i >= 0; i--) {
            // Counts only slots whose type is 0 that still refer to task a.
            if (unitValues[0+i] == 0) {
                if (unitValues[12096+i] != 0) {
                    if (tasks[unitValues[12096+i]] == a) {
                        c++;
                    }
                }
            }
        }
        return c;
    }

    /**
     * Finds the best field inside rectangle f for unit type a, scored against (b,c) and (d,e). h
     * is how many leading action entries can lock a field.
     */
    public int kiFindBestPlace(int a, int b, int c, int d, int e, int f, int g, int h) {
        int i, j, k, pb, px, py, ox, oy;
        int x1, y1, x2, y2, mapindex, mapindexline;

        pb = Integer.MAX_VALUE; i = -1;
        // f packs an inclusive rectangle as x1 | y1<<8 | x2<<16 | y2<<24. For example, 0x0A0F0205
        // gives x1=5, y1=2, x2=15, y2=10.
        x1 = f & 0xff; y1 = (f >> 8) & 0xff; x2 = (f >> 16) & 0xff; y2 = (f >> 24) & 0xff;

        // zunaechst mal alle vorhandenen zaehlen, damit diese spaeter nicht nochmal gebaut werden
        for (j=223; j >= 0; j--) {
            // g is the number still wanted. Each existing unit of type a inside the rectangle uses
            // one up, and reaching 0 returns -1 at once.
            if (unitValues[0+j] == a) {
                ox = unitValues[224+j]; oy = unitValues[448+j];
                if (ox >= x1) if (oy >= y1) if (ox <= x2) if (oy <= y2) {
                    if (--g <= 0) return -1;
                }
            }
        }

        mapindexline = x1+(y1<<5);
        for (py=y1; py<=y2; py++) {
            mapindex = mapindexline;
            for (px=x1; px<=x2; px++) {
                // If the rectangle reaches past the map, this fails for every field and the result
                // is -1.
                if ((x2 < mapWidth) && (y2 < mapHeight)) {
                    // Signed byte, so only values 1..127 pass here.
                    if (mapValues[4096+mapindex] > 0) {
                        if (computeActionTypeCanBeBuildOn(mapindex,a)) {
                            if (!kiFindBestPlaceLocked(mapindex,h)) {
                                k = kiFindBestPlacePrio(mapindex, px, py, b, c, d, e);
                                // The strict comparison keeps the first field with the lowest
                                // score, scanning rows top to bottom and left to right.
                                if (k < pb) {
                                    pb = k; i = mapindex;
                                }
                            }
                        }
                    }
                }
                mapindex++;
            }
            mapindexline += 32;
        }
        return i;
    }

    /**
     * A field is locked if one of the first i1 action entries targets it with a previous value
     * whose low byte is not a border type; border entries leave it free.
     */
    private boolean kiFindBestPlaceLocked(int i, int i1) {
        for (int i2 = i1-1; i2 >= 0; i2--) {
            if (i == actionIndices[i2]) {
                if (!IsUnitTypeBorder(actionPrevIndices[i2] & 0xff)) return true;
            }
        }
        return false;
    }

    private int kiFindBestPlacePrio(int mapindex, int ox, int oy, int x, int y, int d, int e) {
        int k, k2, i2, u;
        // Lower scores win. k starts as half the squared distance to (x,y); k2 is the squared
        // distance to (d,e), and anything but exactly 1 (an orthogonal neighbour) costs 10 more.
        k = ((ox-x)*(ox-x)+(oy-y)*(oy-y)) >> 1;
        k2 = (d-ox)*(d-ox)+(e-oy)*(e-oy);
        if (k2 != 1) k += 10;
        // Adds the bit length plus the set bits of k2: k2=5 (binary 101) adds 3+2=5, k2=1 adds 2,
        // and k2=0 adds nothing.
        for (; k2 != 0; k2 = k2 >> 1) {
            k += (k2 & 1) + 1;
        }
        // Field type 7 on the spot costs 20, and each orthogonal neighbour of type 7 takes back
        // 10.
        if ((mapValues[3072+mapindex] & 0xf) == 7) k += 20;
        i2 = 0;
        // Neighbours are 1 index apart horizontally and 32 apart vertically; the edge tests keep
        // left and right lookups from wrapping into the next row.
        if (ox > 0) {
            if ((u = getUnit(mapindex-1)) >= 0) if (Data[33642 + unitValues[0 + u]] == 0) i2++;
            if ((mapValues[3072+mapindex-1] & 0xf) == 7) k -= 10;
        }
        if (ox < mapWidth-1) {
            if ((u = getUnit(mapindex+1)) >= 0) if (Data[33642 + unitValues[0 + u]] == 0) i2++;
            if ((mapValues[3072+mapindex+1] & 0xf) == 7) k -= 10;
        }
        if (oy > 0) {
            if ((u = getUnit(mapindex-32)) >= 0) if (Data[33642 + unitValues[0 + u]] == 0) i2++;
            if ((mapValues[3072+mapindex-32] & 0xf) == 7) k -= 10;
        }
        if (oy < mapHeight-1) {
            if ((u = getUnit(mapindex+32)) >= 0) if (Data[33642 + unitValues[0 + u]] == 0) i2++;
            if ((mapValues[3072+mapindex+32] & 0xf) == 7) k -= 10;
        }
        // Each neighbouring unit whose type has a zero entry at 33642 adds 16. Example: ox=4,
        // oy=3, x=2, y=3, d=5, e=3 gives 2 + 2 = 4 before the field and neighbour terms.
        return k + (i2 << 4);
    }

    public void recomputeMapTypes() {
        int i, k, o, mapindex, kachel;

        // Rebuilds all 1024 fields of the 32-wide grid regardless of map size. Each field takes
        // its type from the base tile and has plane 5120 cleared before unit bits are ORed in.
        for (mapindex = 1023; mapindex >= 0; mapindex--) {
            mapValues[3072 + mapindex] = Data[79 + mapValues[0 + mapindex]];
            mapValues[5120 + mapindex] = 0;
        }
        for (i = 223; i >= 0; i--) {
            k = unitValues[0 + i];
            if (k != 0) {
                mapindex = GetIndexOf(unitValues[224+i], unitValues[448+i]);
                kachel = Data[41124 + k];
                o = Data[33513 + k];
                mapValues[3072 + mapindex] |= (byte) kachel;
                // Doors take their blocking bits from their border type.
                if (IsUnitTypeDoor(k)) kachel = Data[41124 + GetBorderToDoor(k)];
                // The high nibble goes in for units not of party 1 and the low nibble for units
                // not of party 2, so party 0 sets both.
                if (o != 1) mapValues[5120 + mapindex] |= (byte) (kachel >> 4);
                if (o != 2) mapValues[5120 + mapindex] |= ((byte) kachel);
            }
        }
    }

    private void kiComputeWallPointsAdd(int m1x, int m1y, int m2x, int m2y, int x, int y, int mapindex, int v) {

        if (x < 0) return;
        if (y < 0) return;
        if (x >= mapWidth) return;
        if (y >= mapHeight) return;
            /* nur bis max. 2 Felder ausserhalb des Bereichs einen Pfad berechnen */
        if (x < m1x - 2) return;
        if (y < m1y - 2) return;
        if (x > m2x + 2) return;
        if (y > m2y + 2) return;

        // Only fields whose tile has flag 8 can take a wall point; border building checks the same
        // flag.
        if ((Data[127 + mapValues[0 + mapindex]] & 8) == 0) return;
        // Keeps one entry per map index with the lowest value. A lower v overwrites it, and an
        // equal or higher one is dropped.
        for (int i = actions-1; i>=0; i--) {
            if (actionIndices[i] == mapindex) {
                if (actionPoints[i] <= v) return;
                actionPoints[i] = v;
                actionPrevIndices[i] = 1;
                return;
            }
        }
        actionIndices[actions] = mapindex;
        actionPoints[actions] = v;
        actionPrevIndices[actions] = 1;
        actions++;
    }

    private int kiComputeWallPointsTestAdd(int x, int y, int mapindex, int count) {
        int i;
        if (x < 0) return count;
        if (y < 0) return count;
        if (x >= mapWidth) return count;
        if (y >= mapHeight) return count;
        // Field type 3 stops the fill.
        if ((mapValues[3072+mapindex] & 0xf) == 3) return count;
        for (i=actions-1; i>=0; i--)
            if ((actionPrevIndices[i] > 0) && (actionPoints[i] != 0) && (actionIndices[i] == mapindex)) return count;
        for (i=1024; i<count; i++)
            if (actionIndices[i] == mapindex) return count;
        actionIndices[count] = mapindex;
        actionPoints[count] = 0;
        return count+1;
    }

    /* Flood fill from mapindex; returns the number of fields reached */
    int kiComputeWallPointsTest(int mapindex) {

        // Scratch queue in entries 1024..2047 of actionIndices/actionPoints, kept apart from the
        // action list below 1024. Points 0 means queued and 1 means expanded.
        int j, k=1024, a, x, y;
        actionIndices[k] = mapindex;                /* Stamm */
        actionPoints[k] = 0;
        k++;
        for (;;) {
            // Takes the first unexpanded entry each round. Each field is queued at most once, so
            // the 1024 fields fit.
            for (j=1024; j<k; j++) {
                if (actionPoints[j] == 0) break;
            }
            if (j >= k) break;
            a = actionIndices[j];
            x = GetXOf(a);
            y = GetYOf(a);
            actionPoints[j] = 1;
            k = kiComputeWallPointsTestAdd(x-1, y, a-1, k);
            k = kiComputeWallPointsTestAdd(x+1, y, a+1, k);
            k = kiComputeWallPointsTestAdd(x, y-1, a-32, k);
            k = kiComputeWallPointsTestAdd(x, y+1, a+32, k);
        }
        // The count includes the start field, which is never tested for type 3 itself.
        return k-1024;
    }
}
