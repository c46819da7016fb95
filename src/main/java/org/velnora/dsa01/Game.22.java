package org.velnora.dsa01;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * mapValues holds 1024-byte layers. unitValues keeps attribute k of slot i at k*224+i.
 */
public class Game extends CLState
{
    public int actTurn;
    public int actPlayer;
    public int gold[] = new int[2];
    private int difficulty[] = new int[2];
    public int minDifficulty[] = new int[2];
    public int cursorIndex;
    private int cursorIndices[] = new int[2];
    public byte mapValues[] = new byte[ 32 * 3 * 64 ];
    public int mapWidth;
    public int mapHeight;
    private byte ogerPos[] = new byte[ 6 ];
    public byte unitValues[] = new byte[ 14 * 16 * 64 ];
    public int missionHeros, missionDontThrow;
    private int missionDeadHeros;

    public static final int END_MISSION_ID = J2ABMIDletActivity.DEFAULT_ACTIVITY.getEndMissionId();
    public static final int ACT_CAMPAIGN = J2ABMIDletActivity.DEFAULT_ACTIVITY.getCampaign();
    public int missionId, missionView, missionGoals;
    public long missionMagicProbability;
    public byte missionRejectUT[] = new byte[16];
    public int missionExperience, missionAllExperience;
    public boolean missionTakeExperience;
    public byte missionEvents[], missionActions[], missionGoldFields[] =  new byte[ 3 * 16 ];
    public String missionStrings[];
    public Task tasks[];

    public int status;

    private int initialRandomSeed, lastEventUnit;

    public static byte Data[];

    public static boolean KI=false, KI_ALL;
    public static int KI_OLD_UNIT;
    static int KI_X1, KI_Y1, KI_X2, KI_Y2;

    private int kiAddTaskHelper(int x1, int y1, int x2, int y2)
    {
        if(x1<0) x1=0;
        if(y1<0) y1=0;
        if(x2>=mapWidth) x2=mapWidth-1;
        if(y2>=mapHeight) y2=mapHeight-1;
        boolean again=true;
        int size=0;
        // Whenever a matching cell pushes an edge outward, the scan starts over on the larger
        // rectangle. The loop ends after a full pass that grows nothing. An edge already on the
        // map border is never moved, so growth is bounded by the map.
        while(again)
        {
            again = false;
            // Starts at -1, so after the last pass it is -1 for no matching cell, 0 for exactly
            // one and positive for more.
            size = -1;
            for (int y = y1 - 1; y <= y2 + 1; y++)
            {
                if (y < 0 || y >= mapHeight) continue;
                int i = GetIndexOf(x1 - 1, y);
                for (int x = x1 - 1; x <= x2 + 1; x++, i++)
                {
                    if (x < 0 || x >= mapWidth) continue;
                    if ((mapValues[3072 + i] & 0x0F) == 1) {
                        size++;
                        again = true;
                        if(x<=x1 && x1 != 0){ x1 = x - 1 < 0 ? 0 : x - 1;break;}
                        else if(y<=y1 && y1 != 0){ y1 = y - 1 < 0 ? 0 : y - 1;break;}
                        else if(x>=x2 && x2 != mapWidth-1){ x2 = x + 1 >= mapWidth ? mapWidth - 1 : x + 1;break;}
                        else if(y>=y2 && y2 != mapHeight-1) { y2 = y + 1 >= mapHeight ? mapHeight - 1 : y + 1;break;}
                        else again = false;
                    }
                }
                if(again) break;
            }
        }
        if(size>1) size=1;
        // Bit 0x40 of missionRejectUT[5] turns a single cell into the "several" code, then bit
        // 0x40 of missionRejectUT[6] turns "several" into 0. With both bits set, a single cell
        // therefore ends as 0.
        if(size==0 && (missionRejectUT[5] & 0x40)!=0 ) size = 1;
        if((size==1) && (missionRejectUT[6] & 0x40)!=0 ) size = 0;
        // packed area: x1 | y1<<8 | x2<<16 | y2<<24, flag in the top bit
        return x1 | (y1 << 8) | (x2 << 16) | (y2 << 24) | (size << 31);
    }

    private int mapGetMask(int pos, int x, int y, boolean field)
    {
        int mask=field?mapValues[3072+pos]:0;
        // Each neighbour gives the bit on its side facing this cell, moved to this cell's side:
        // left 0x40 becomes 0x10, right 0x10 becomes 0x40, upper 0x80 becomes 0x20, lower 0x20
        // becomes 0x80. The bounds checks keep pos-1 and pos+1 from wrapping into the next row.
        if(x>0) mask |= (mapValues[3072+pos-1] & 0x40) >> 2;
        if(x<mapWidth-1) mask |= (mapValues[3072+pos+1] & 0x10) << 2;
        // Rows are 32 bytes apart in every layer, whatever mapWidth is.
        if(y>0) mask |= (mapValues[3072+pos-32] & 0x80) >> 2;
        if(y<mapHeight-1) mask |= (mapValues[3072+pos+32] & 0x20) << 2;
        return mask & 0xF0;
    }

    private int mapGetSightMask(int pos, int x, int y, boolean field, int goodView, boolean addMask, boolean directionally)
    {
        // Same neighbour scheme as mapGetMask, applied to both nibbles of the layer at 5120: 0x44
        // >> 2 is 0x11, 0x88 >> 2 is 0x22.
        int mask = field || (directionally && (((mapValues[3072+pos]) & 0x0F)==6 ) )  ? mapValues[5120 + pos] : 0;
        if(addMask)
        {
            if(x>0) mask |= (mapValues[5120+pos-1] & 0x44) >> 2;
            if(x<mapWidth-1) mask |= (mapValues[5120+pos+1] & 0x11) << 2;
            if(y>0) mask |= (mapValues[5120+pos-32] & 0x88) >> 2;
            if(y<mapHeight-1) mask |= (mapValues[5120+pos+32] & 0x22) << 2;
        }
        // goodView 0 selects the low nibble by shifting it up. The final mask also drops byte sign
        // extension.
        if(goodView==0) mask <<= 4;
        return mask & 0xF0;
    }

    private static StringBuffer sb;
    public String getMissionGoal()
    {
        // sb is shared with Save and SaveCampaign and reset on every call.
        sb.setLength(0);
        String goal;
        // Bit i selects missionStrings[i], so every set bit needs a string at that index.
        for(int i=0; i<32; i++)
            if(((missionGoals >> i) & 1)!=0)
            {
                sb.append('~');
                goal = missionStrings[i];
                // Without a ':', indexOf gives -1 and the string stays whole.
                if(goal.startsWith("##"))
                    goal=goal.substring(goal.indexOf(':')+1);
                if(goal.startsWith("(["))
                    goal=goal.substring(goal.indexOf(':')+1);
                sb.append(goal);
            }
        int hero, lastHero=0;
        int nHeros=0;
        for(int c=unitValues.length/64-1; c>=0; c--)
            if((hero=IsUnitTypeHero(unitValues[0*224+c]))>=0 )
            {
                nHeros++;
                lastHero=hero;
            }
        if(nHeros==1)
        {
            sb.append('~');
            sb.append(Hero.HeroGetName(lastHero));
            sb.append(Texts.get("TXT_LEVEL_ONE_HERO"));
        }
        else
            if(nHeros>1)
                sb.append(Texts.get("TXT_LEVEL_ALL_HEROS"));
        // Drops the leading '~' separator.
        if(sb.length()>0) sb.deleteCharAt(0);
        return sb.toString();
    }

    public static String Campaigns[];
    public static String TextReplacements[];

    private int computeTreeIndexXY(int i, int j)
    {
        // % binds tighter than &, so the result is 0..3 and fixed per cell. With mapWidth 20 and
        // mapHeight 16, i=2 and j=3 give (4+9) % 18 = 13, and 13 & 3 = 1.
        return (i*(i%mapWidth)+j*j)%(mapHeight+i) & 3;
    }

    int computeTreeIndexPos(int i)
    {
        return computeTreeIndexXY(GetXOf(i), GetYOf(i));
    }

    public void loadFromLevel(byte levelFile[], int lastLevel, boolean ignore)
    {
        InfoArea.First=null;
        difficulty[0]=MainMenu.Options[0]+2;
        difficulty[1]=2;
        minDifficulty[0]=3;
        minDifficulty[1]=2;
        if(ignore) Data = CLResourceManager.GetResource("/res/dat/settings.dat");
        loadLevel(levelFile, lastLevel);
    }

    private void loadLevel(byte levelFile[], int lastLevel)
    {
        initialRandomSeed = (int) System.currentTimeMillis();
        CLResourceManager.RandomSeed=initialRandomSeed;
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(levelFile);
            DataInputStream in = new DataInputStream(bais);
            int id = 0;
            in.read(mapValues, id, 1024);
            id += 1024;
            in.read(mapValues, id, 1024);
            mapWidth = in.read();
            mapHeight = in.read();
            int cursorX = in.read(), cursorY = in.read();
            cursorIndex =GetIndexOf(cursorX, cursorY );
            setScreenXY(( cursorX - 3) * 64, (cursorY - 5) * 64);
            for (int i = 1023; i >= 0; i--)
                mapValues[1024 + i] |= (Data[ mapValues[0 + i] + 127 ] & 0x60);
            int unitCount = in.read();
            // Java evaluates arguments left to right, so the five reads take the unit's bytes in
            // stream order.
            for (int i = 0; i < unitCount; i++)
                createUnit(in.read(), in.read(), in.read(), in.read(), in.read(), true);
            in.read(ogerPos);
            gold[0] = in.readInt();
            gold[1] = in.readInt();
            int cursor1X = in.read(), cursor1Y = in.read();
            cursorIndices[0] = cursorIndex;
            cursorIndices[1] = GetIndexOf(cursor1X, cursor1Y);
            missionView = in.read();
            int hero;
            for(int c=unitValues.length/64-1; c>=0; c--)
                if((hero=IsUnitTypeHero(unitValues[0*224+c]))>=0)
                    missionHeros |= 1<<hero;
            tasks = Task.Load(this, in, true);
            int languages = in.read(), countMsg;
            countMsg = (in.read() & 0xFF);
            missionStrings = new String[countMsg];
            // Every language block is read to advance the stream; only the UserLanguage block is
            // kept.
            for (int y = 0; y < languages; y++)
                for (int x = 0; x < countMsg; x++)
                {
                    String str = in.readUTF();
                    if (y == CLResourceManager.UserLanguage)
                        missionStrings[x] = str;
                }

            missionId = lastLevel;
            missionEvents = new byte[in.readShort()];
            in.read(missionEvents);
            missionActions = new byte[in.readShort()];
            in.read(missionActions);
            // Bit 2 is set initially, so missionStrings[2] is the first goal.
            missionGoals = 4;
            missionExperience = in.readInt();
            missionTakeExperience = in.readBoolean();
            missionMagicProbability = in.readLong();
            in.read(missionRejectUT);
            status = 0;
            KI_X1 = 0;
            KI_Y1 = 0;
            KI_X2 = mapWidth;
            KI_Y2 = mapHeight;
            initDoors(false);
            recomputeMapTypes();
            setCursor(cursorIndex, false, true);
            showFOW();
            handleEvents(true, false);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            MainMenu.AddException(e);
        }
    }

    public void loadFromStream(DataInputStream in)
    {
        InfoArea.First=null;
        Data = CLResourceManager.GetResource("/res/dat/settings.dat");
        int ziel, c;
        try
        {
            ziel = in.readShort();
            byte[] begin = new byte[ziel];
            in.read(begin);
            ByteArrayInputStream bais = new ByteArrayInputStream(begin);
            DataInputStream begin_in = new DataInputStream(bais);
            // The old format is at most 1548 bytes: 4 (level) + 1536 (hero values) + 2 (bonus
            // points) + 2 (gold) + 1 + 1 (minimum difficulties) + 2 (skipped) = 1548.
            if (begin.length <= 1548)
            { // old save game format
                int lastLevel = begin_in.readInt();
                if (Hero.HeroValues == null) Hero.HeroValues = new byte[128 * 12];
                begin_in.read(Hero.HeroValues);
                // Two-digit level number: 7 gives "107", then "07".
                String file = "/res/level/level" + Integer.toString(100 + lastLevel).substring(1) + ".dat";
                if (lastLevel >= 0)
                    loadLevel( CLResourceManager.GetResource(file), lastLevel);
                else
                    missionId=-1;
                try
                { //bonus experience
                    int heroEXP = begin_in.readShort(), oldEXP = 0;
                    // Each pass gives one level to each unit of an eligible type that is still
                    // below 3 in attribute 42, one point per level. It repeats while a pass spent
                    // anything, so it ends when points run out or no unit can take more.
                    while (heroEXP != oldEXP && heroEXP > 0 && lastLevel >= 0)
                    {
                        oldEXP = heroEXP;
                        for (int j = 1; j < 128; j++)
                            if ((Data[33513 + j]) == 1 && IsUnitTypeHero(j) < 0 && Data[33255 + j] == 0)
                            {
                                for (int i = 223; i >= 0 ; i--)
                                    if (unitValues[0*224+i] == j && unitValues[42*224+i] < 3)
                                    {
                                        unitValues[42*224+i]++;
                                        this.increaseAttack( i, Data[19]);
                                        this.increaseParade( i, Data[18]);
                                        if (unitValues[13 * 224+i] > 0)
                                            unitValues[13 * 224+i] += Data[22];
                                        if (unitValues[51 * 224+i] > 0)
                                        {
                                            unitValues[51 * 224+i] += Data[21];
                                            unitValues[14 * 224+i] += Data[21];
                                        }
                                        unitValues[50 * 224+i] += Data[20];
                                        unitValues[24 * 224+i] += Data[20];
                                        heroEXP--;
                                        addUnitExperience(i, 50);
                                        // The 50 experience granted here are subtracted from the
                                        // mission total so the bonus does not count as earned.
                                        missionAllExperience -= 50;
                                        if (heroEXP <= 0)
                                            break;
                                    }
                                if (heroEXP <= 0)
                                    break;
                            }
                    }
                    gold[0] += begin_in.readShort();
                    difficulty[0] = MainMenu.Options[0] + 2;
                    difficulty[1] = 2;
                    minDifficulty[0] = begin_in.readByte();
                    minDifficulty[1] = begin_in.readByte();
                    begin_in.readShort();
                    begin_in.close();
                    // The old format returns here and skips the shared setup at the end; loadLevel
                    // already ran its own.
                    return;
                }
                catch(Exception e)
                {
                    System.out.println("old format for " + "Game" + 1);
                    MainMenu.AddException(e);
                    return;
                }
            }
            else
            {
            try
            {
                actTurn = begin_in.readShort();
                actPlayer = begin_in.read();
                // Gold is stored for player 1 first, each value preceded by a skipped byte.
                for (c = 1; c >= 0; c--)
                {
                    begin_in.read();
                    gold[c] = begin_in.readShort();
                }
                cursorIndex = begin_in.readShort();
                begin_in.readShort();
                setScreenXY(GetXOf( cursorIndex )*64 -3, GetYOf( cursorIndex  )*64 -5);
                begin_in.read(mapValues, 0, 1024 * 4);
                mapWidth = begin_in.read();
                mapHeight = begin_in.read();
                begin_in.read(ogerPos);
                initialRandomSeed = begin_in.readInt();
                ziel = begin_in.read() & 0xFF;
                // ziel counts attributes, not units. The array is attribute-major with 224 slots
                // per attribute, so ziel=64 fills all 14336 bytes.
                begin_in.read(unitValues,0, 14*16*ziel);
                missionId = begin_in.readInt();
                missionView = begin_in.read();
                // cursorIndex belongs to the player whose turn it is; the stored index belongs to
                // the other one.
                cursorIndices[1 - actTurn % 2] = begin_in.readShort();
                cursorIndices[actTurn % 2] = cursorIndex;
                missionHeros = begin_in.read();
                missionDeadHeros = (missionHeros >> 4) & 0x0F;
                missionHeros = missionHeros & 0x0F;
                if (Hero.HeroValues == null) Hero.HeroValues = new byte[128 * 12];
                begin_in.read(Hero.HeroValues);
                int countMsg, z;
                z = countMsg = (begin_in.read() & 0xFF);
                missionStrings = new String[countMsg];
                // Strings are stored last index first.
                for (z--; z>=0; z--) missionStrings[z] = begin_in.readUTF();
                missionMagicProbability = begin_in.readLong();

                missionEvents = new byte[begin_in.readShort()];
                begin_in.read(missionEvents);
                missionActions = new byte[begin_in.readShort()];
                begin_in.read(missionActions);
                missionGoals = begin_in.readInt();
                loadEvents();
                missionExperience = begin_in.readInt();

                missionTakeExperience = begin_in.readBoolean();
                missionAllExperience = begin_in.readInt();
                missionDontThrow = begin_in.readInt();
                tasks = Task.Load(this, begin_in, false);
                begin_in.read(missionRejectUT);
                CLResourceManager.RandomSeed = begin_in.readInt();
                ziel = begin_in.read();
                begin_in.read(missionGoldFields, 0, ziel);
                lastEventUnit = begin_in.readInt();
                byte dif = begin_in.readByte();
                difficulty[0] = dif & 0x0F;
                difficulty[1] = dif >> 4;
                dif = begin_in.readByte();
                minDifficulty[0] = dif & 0x0F;
                minDifficulty[1] = dif >> 4;
                // Undoes the +2 that loadFromLevel adds to the option.
                MainMenu.ChangeOptions(0, difficulty[0] - 2);

                // Every byte of the block must be consumed; leftovers are dumped and thrown as a
                // format error.
                if (begin_in.available() > 0)
                { // trailing data: dump what was read
                    System.out.println("string: " + missionStrings[0]);
                    System.out.println("string: " + missionStrings[missionStrings.length - 1]);
                    System.out.println("missionEvents: " + missionEvents.length);
                    System.out.println("missionActions: " + missionActions.length);
                    System.out.println("missionGoals: " + missionGoals);
                    System.out.println("missionExperience: " + missionExperience);
                    System.out.println("missionTakeExperience: " + missionTakeExperience);
                    System.out.println("missionAllExperience: " + missionAllExperience);
                    System.out.println("missionDontThrow: " + missionDontThrow);
                    System.out.println("tasks: " + tasks.length);
                    for (z = 0; z < tasks.length; z++)
                        System.out.println("task[" + z + "]: " + tasks[z].getClass().getName());
                    System.out.println("missionRejectUT: " + missionRejectUT[0] + "," + missionRejectUT[1] + ","
                            + missionRejectUT[2] + "," + missionRejectUT[3] + "," + missionRejectUT[4] + ","
                            + missionRejectUT[5] + "," + missionRejectUT[6] + "," + missionRejectUT[7] + ","
                            + missionRejectUT[8] + "," + missionRejectUT[9] + "," + missionRejectUT[10] + ","
                            + missionRejectUT[11] + "," + missionRejectUT[12] + "," + missionRejectUT[13] + ","
                            + missionRejectUT[14] + "," + missionRejectUT[15]);
                    System.out.println("random seed: " + CLResourceManager.RandomSeed);
                    System.out.println("missionGoldFields: " + ziel);
                    System.out.println("lastEventUnit: " + lastEventUnit);
                    System.out.println("difficulty: " + difficulty[0] + "," + difficulty[1]);
                    System.out.println("lastEventmin diff: " + minDifficulty[0] + "," + minDifficulty[1]);
                    throw new IOException("unknown format for Game: " + begin_in.available());
                }
            }
            catch (Exception e)
            {
                // Errors inside the block are logged and swallowed, so the setup below still runs
                // on whatever was read.
                e.printStackTrace();
                System.out.println("old format for " + "Game" + 2);
                MainMenu.AddException(e);
            }
            if (in.available() > 0)
                throw new IOException("unknown format for " + "Savegame");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MainMenu.AddException(e);
        }
        status = 0;
        for (c = 3; c >= 0; c--)
            TextReplacements[c] = Hero.HeroGetName(c);
        KI_X1 = 0;
        KI_Y1 = 0;
        KI_X2 = mapWidth;
        KI_Y2 = mapHeight;
        KI=false;
        KI_ALL=false;
        copyAllHeroValues(false);
        recomputeMapTypes();
        this.kiRecomputeMap();
        setCursor(cursorIndex, false, true);
        handleEvents(false, actTurn % 2 != 0);
        KI_OLD_UNIT=-1;
    }

    public static String Save(int Character, int missionId, int turn, int Index, int gold[])
    {
        boolean KEEP = missionId!=END_MISSION_ID+1 && missionId>=0;
        sb.setLength(0);
        sb.append(Character);
        sb.append('_');
        String s = sb.toString();
        sb.append(missionId);
        sb.append('_');
        sb.append(KEEP?1:0);
        sb.append(".s");
        String name = sb.toString();
        String files[] = CLResourceManager.ListFiles();
        // Deletes every earlier ".s" file of this character first. Character is reused as the loop
        // index once the prefix is built.
        for (Character = files.length - 1; Character >= 0; Character--)
            if (files[Character].endsWith(".s") && files[Character].startsWith(s))
                CLResourceManager.DeleteFile(files[Character]);
        // 1550 bytes: 0-1 header, 2-5 missionId, 6-1541 hero values, 1542-1543 turn, 1544-1545
        // Index, 1546-1547 gold, 1548-1549 campaign.
        byte data[] = new byte[6*256+14];
        System.arraycopy(Hero.HeroValues, 0, data, 0 + 6, 6 * 256);

        data[0 + 0] = 6;
        data[0 + 1] = 12;
        // Big-endian: missionId 258 gives data[4]=1 and data[5]=2.
        data[5] = (byte) missionId;
        data[4] = (byte) (missionId >> 8);
        data[3] = (byte) (missionId >> 16);
        data[2] = (byte) (missionId >> 24);
        data[1543] = (byte) turn;
        data[1542] = (byte) (turn >> 8);
        data[1545] = (byte) Index;
        data[1544] = (byte) (Index >> 8);
        // Only the low byte of each gold value is kept, so 300 is stored as 44.
        data[1546] = (byte) gold[0];
        data[1547] = (byte) gold[1];
        data[1549] = (byte) ACT_CAMPAIGN;
        data[1548] = (byte) (ACT_CAMPAIGN >> 8);

        CLResourceManager.WriteFile(name, data);
        return name;
    }

    
    public static String SaveCampaign(int turn, int Index, int gold[])
    {
        long HeroID = Hero.GetHeroID(0);
        sb.setLength(0);
        sb.append(ACT_CAMPAIGN);
        sb.append('_');
        sb.append(HeroID);
        sb.append('_');
        String s = sb.toString();
        sb.append(System.currentTimeMillis());
        sb.append(".f");
        String name = sb.toString();
        String files[] = CLResourceManager.ListFiles();
        String used[] = new String[files.length+1];
        int j=0;
        for (int i = files.length - 1; i >= 0; i--) {
            if (files[i].endsWith(".f")) {
                if (!files[i].startsWith(s)) {
                    used[j++] = files[i];
                } else {
                    byte tmp[] = CLResourceManager.ReadFile(files[i]);
                    // File byte 374 maps to HeroValues[368], because hero data starts at offset 6.
                    // Its bits are ORed back before the replaced save is deleted.
                    Hero.HeroValues[374 - 6] |= tmp[374];
                    CLResourceManager.DeleteFile(files[i]);
                }
            }
        }
        used[j++] = name; // add new one
        byte data[] = new byte[6*256+14];
        // kopiere Helden
        System.arraycopy(Hero.HeroValues, 0, data, 0 + 6, 6 * 256);
        data[0 + 0] = 6;
        data[0 + 1] = 12;
        // All four bytes 0xFF read back as missionId -1.
        data[5] = -1;// id fuer Kampagne
        data[4] = -1;
        data[3] = -1;
        data[2] = -1;
        data[1543] = (byte) turn;
        data[1542] = (byte) (turn >> 8);
        data[1545] = (byte) Index;
        data[1544] = (byte) (Index >> 8);
        data[1546] = (byte) gold[0];
        data[1547] = (byte) gold[1];
        data[1549] = (byte) ACT_CAMPAIGN;
        data[1548] = (byte) (ACT_CAMPAIGN >> 8);
        CLResourceManager.WriteFile(name, data);
        Campaigns = new String[j];
        System.arraycopy(used, 0, Campaigns, 0, j);
        return name;
    }

}
