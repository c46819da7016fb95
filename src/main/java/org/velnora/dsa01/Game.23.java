package org.velnora.dsa01;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Main game class, stores all game data
 */
public class Game extends CLState {
    /**
     * saves the game under the name "<slot>_<mission>_<turn>.s" and deletes older savegames of the slot
     */
    public boolean save(int slot) {
        // Saving only happens with levelFinished 0 and a negative getUnknownHero(). Otherwise
        // nothing is deleted or written.
        if( levelFinished == 0 && getUnknownHero() < 0) {
            // create a string for the saved game
            sb.setLength( 0);
            sb.append( slot);
            sb.append( '_');
            String name = sb.toString();
            sb.append( missionId);
            sb.append( '_');
            // Two values of actTurn make one turn. Slot 2, mission 7 and actTurn 5 give "2_7_3.s".
            sb.append( actTurn/2+1);
            sb.append( ".s");
            String fileName = sb.toString();

            // delete old savegames for this slot
            String[] dir = CLResourceManager.ListFiles();
            for( int i = dir.length-1; i >= 0; i--) {
                // The prefix keeps its trailing underscore, so slot 1 ("1_") never matches the
                // files of slot 11 ("11_"). A file already named fileName is also deleted before
                // it is written again.
                if( dir[ i].endsWith( ".s") && dir[ i].startsWith( name)) {
                    CLResourceManager.DeleteFile( dir[ i]);
                }
            }
            // save savegame
            return CLResourceManager.WriteFile( fileName, saveHelper());
        }
        return false;
    }

    /**
     * creates the data for a savegame
     * @return savegame data
     */
    private byte[] saveHelper() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Refreshed from the options here so the saved value matches the current setting.
            difficulty[ 0] = MainMenu.Options[ 0]+2;

            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            DataOutputStream dos2 = new DataOutputStream( baos2);
            // write() keeps only the low 8 bits, so more than 255 strings wrap the count. The
            // strings follow in reverse array order.
            dos2.write( missionStrings.length);
            for( int i = missionStrings.length-1; i >= 0; i--) {
                // writeUTF adds a 2-byte length and throws for a string over 65535 encoded bytes.
                dos2.writeUTF( missionStrings[ i]);
            }
            byte[] missionStr;
            byte[] taskData;

            missionStr = baos2.toByteArray();
            taskData = Task.Save( tasks);

            DataOutputStream dos = new DataOutputStream( baos);
            // This short is a constant plus the byte length of each variable-size block written
            // below. writeShort keeps only the low 16 bits.
            dos.writeShort( 20058+missionEvents.length+missionActions.length+
                            missionStr.length+taskData.length+missionGoldFields.length);
            dos.writeShort( actTurn);
            dos.write     ( actPlayer);
            // gold[1] is written before gold[0], each after a zero byte.
            for( int i = 1; i >= 0; i--) {
                dos.write     ( 0);
                dos.writeShort( gold[ i]);
            }
            dos.writeShort( cursorIndex);
            dos.writeShort( 0);
            // Only the first 4096 of the 6144 map bytes are stored.
            dos.write     ( mapValues, 0, 4096);
            dos.write     ( mapWidth);
            dos.write     ( mapHeight);
            dos.write     ( ogerPos);
            dos.writeInt  ( initialRandomSeed);
            dos.write     ( 64);
            dos.write     ( unitValues);
            dos.writeInt  ( missionId);
            dos.write     ( missionView);
            // An even actTurn stores cursorIndices[1], an odd one cursorIndices[0].
            dos.writeShort( cursorIndices[ 1-actTurn%2]);
            // Two 4-bit fields share this byte, so missionHeros must stay below 16 or it overlaps
            // the dead-hero bits.
            dos.write     ( missionHeros | (missionDeadHeros << 4));
            dos.write     ( Hero.HeroValues);
            dos.write     ( missionStr);
            dos.writeLong ( missionMagicProbability);
            dos.writeShort( missionEvents.length);
            dos.write     ( missionEvents);
            dos.writeShort( missionActions.length);
            dos.write     ( missionActions);
            dos.writeInt  ( missionGoals);
            dos.writeInt  ( missionExperience);
            dos.writeBoolean( missionTakeExperience);
            dos.writeInt  ( missionAllExperience);
            dos.writeInt  ( missionDontThrow);
            dos.write     ( taskData);
            dos.write     ( missionRejectUT);
            dos.writeInt  ( CLResourceManager.RandomSeed);
            // The length is a single byte, so it is stored modulo 256.
            dos.write     ( missionGoldFields.length);
            dos.write     ( missionGoldFields);
            dos.writeInt  ( lastEventUnit);
            // Each difficulty is cut to 4 bits, so difficulties 3 and 2 give 0x23.
            dos.write     ( (difficulty[ 0] & 0xf) | ((difficulty[ 1] & 0xf) << 4));
            dos.write     ( (minDifficulty[ 0] & 0xf) | ((minDifficulty[ 1] & 0xf) << 4));
        } catch( Exception ex) {
            // On any failure the bytes written so far are still returned and saved.
            ex.printStackTrace();
            MainMenu.AddException( ex);
        }
        return baos.toByteArray();
    }

    public int actTurn;
    public int actPlayer;
    public int[] gold = new int[ 2];
    /** difficulty = MainMenu.Options[ 0]+2 */
    private int[] difficulty = new int[ 2];
    public int[] minDifficulty = new int[ 2];
    private int initialRandomSeed;
    private int lastEventUnit;
    public int cursorIndex;
    private int[] cursorIndices = new int[ 2];
    public byte[] mapValues      = new byte[ 6144];
    public int mapWidth;
    public int mapHeight;
    private byte[] ogerPos         = new byte[ 6];
    public Task[] tasks;
    public byte[] unitValues     = new byte[ 14336];
    public int levelFinished;
    public int missionId;
    public int missionHeros;
    private int missionDeadHeros;
    public String[] missionStrings;
    public int missionView;
    public long missionMagicProbability;
    public byte[] missionEvents;
    public byte[] missionActions;
    public int missionGoals;
    public int missionExperience;
    public boolean missionTakeExperience;
    public int missionAllExperience;
    public int missionDontThrow;
    public byte[] missionRejectUT   = new byte[ 16];
    public byte[] missionGoldFields   = new byte[ 48];

    /** numeric table data */
    public static byte[] Numerical;
    /** magic sprite */
    static ISprite GfxMagic;
    /** sprites per unit type */
    private static ISprite[] GfxUnit;
    private static ISprite[] GfxProjectile;

    private static StringBuffer sb;

    /**
     * reads an entry from the numeric table; rows below 4 hold one unsigned byte,
     * the other rows add a high byte from the following row
     */
    public static int NumTable( int i, int px) {
        // Rows are 32 bytes wide. For i of 4 and up the high byte is not masked, so it is
        // sign-extended and a high byte of 0xFF gives a negative result.
        return (i < 4)?
                (Numerical[ 2502+i*32+px] & 0xff):
                ((Numerical[ 2502+i*32+px] & 0xff) |
                 (Numerical[ 2534+i*32+px] << 8));
    }

    static void InitGfx() {
        // save builds its file name in this shared buffer, so InitGfx must run before save, and
        // save overwrites whatever the buffer held.
        sb = MainMenu.sb;

        int i;
        GfxUnit = new ISprite[ 128];
        GfxProjectile = new ISprite[ 12];
        GfxUnit[ 1] = Sprites.GFX_UNIT01;
        GfxUnit[ 2] = Sprites.GFX_UNIT02;
        GfxUnit[ 3] = Sprites.GFX_UNIT03;
        GfxUnit[ 4] = Sprites.GFX_UNIT04;
        GfxUnit[ 5] = Sprites.GFX_UNIT05;
        GfxUnit[ 6] = Sprites.GFX_UNIT06;
        GfxUnit[ 7] = Sprites.GFX_UNIT07;
        GfxUnit[ 8] = Sprites.GFX_UNIT08;
        GfxUnit[ 9] = Sprites.GFX_UNIT09;
        GfxUnit[ 10] = Sprites.GFX_UNIT10;
        GfxUnit[ 11] = Sprites.GFX_UNIT11;
        GfxUnit[ 12] = Sprites.GFX_UNIT12;
        GfxUnit[ 28] = Sprites.GFX_UNIT28;
        GfxUnit[ 29] = Sprites.GFX_UNIT29;
        GfxUnit[ 30] = Sprites.GFX_UNIT30;
        GfxUnit[ 31] = Sprites.GFX_UNIT31;
        GfxUnit[ 32] = Sprites.GFX_UNIT32;
        GfxUnit[ 33] = Sprites.GFX_UNIT33;
        GfxUnit[ 34] = Sprites.GFX_UNIT34;
        GfxUnit[ 35] = Sprites.GFX_UNIT35;
        GfxUnit[ 36] = Sprites.GFX_UNIT36;
        GfxUnit[ 37] = Sprites.GFX_UNIT37;
        GfxUnit[ 38] = Sprites.GFX_UNIT38;
        GfxUnit[ 39] = Sprites.GFX_UNIT39;
        GfxUnit[ 40] = Sprites.GFX_UNIT40;
        GfxUnit[ 41] = Sprites.GFX_UNIT41;
        GfxUnit[ 42] = Sprites.GFX_UNIT42;
        GfxUnit[ 43] = Sprites.GFX_UNIT43;
        GfxUnit[ 44] = Sprites.GFX_UNIT44;
        GfxUnit[ 45] = Sprites.GFX_UNIT45;
        GfxUnit[ 62] = Sprites.GFX_UNIT62;
        GfxUnit[ 63] = Sprites.GFX_UNIT63;
        GfxUnit[ 64] = Sprites.GFX_UNIT64;
        GfxUnit[ 66] = Sprites.GFX_UNIT66;
        GfxUnit[ 67] = Sprites.GFX_UNIT67;
        GfxUnit[ 68] = Sprites.GFX_UNIT68;
        GfxUnit[ 69] = Sprites.GFX_UNIT69;
        GfxUnit[ 79] = Sprites.GFX_UNIT79;
        GfxUnit[ 91] = Sprites.GFX_UNIT91;
        GfxUnit[ 96] = Sprites.GFX_UNIT96;
        // unit types sharing the sprite of another type
        for( i = 15; i >= 0; i--) {
            GfxUnit[ i+12] = GfxUnit[ 12];
            GfxUnit[ i+46] = GfxUnit[ 12];
        }
        for( i = 7; i >= 0; i--) {
            GfxUnit[ i+71] = GfxUnit[ 96];
        }
        // This fills slots 97 to 127 and skips slot 96 itself.
        for( i = 31; i > 0; i--) {
            GfxUnit[ i+96] = GfxUnit[ 96];
        }
        GfxUnit[ 80] = GfxUnit[ 79];
        GfxUnit[ 81] = GfxUnit[ 34];
        GfxUnit[ 85] = GfxUnit[ 28];
        GfxUnit[ 86] = GfxUnit[ 43];
        GfxUnit[ 87] = GfxUnit[ 29];
        GfxUnit[ 88] = GfxUnit[ 1];
        GfxUnit[ 89] = GfxUnit[ 2];
        GfxUnit[ 90] = GfxUnit[ 8];
        GfxUnit[ 92] = GfxUnit[ 34];
        GfxUnit[ 93] = GfxUnit[ 40];
        GfxUnit[ 94] = GfxUnit[ 6];
        GfxUnit[ 95] = GfxUnit[ 32];
        GfxProjectile[0] = Sprites.GFX_PROJECTILE0;
        GfxProjectile[ 1] = Sprites.GFX_PROJECTILE_MAGIC;
        GfxProjectile[ 11] = Sprites.GFX_PROJECTILE11;
        // Projectiles 2 to 10 share the magic sprite.
        for( i = 2; i < 11; i++) {
            GfxProjectile[ i] = GfxProjectile[ 1];
        }
        GfxMagic = Sprites.GFX_MAGIC;

    }
}
