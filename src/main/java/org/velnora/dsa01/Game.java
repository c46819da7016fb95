package org.velnora.dsa01;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.velnora.dsa01.menus.Empty;
import org.velnora.dsa01.menus.MenuUnitMagic;
import org.velnora.dsa01.tasks.DefendTask;

/**
 * Game state that paints the map in layers. The later passes overdraw the earlier ones, so the
 * pass order sets what stays visible.
 *
 * Game keeps unit and map state in flat byte arrays. unitValues has 64 blocks of 224 slots, one
 * slot per unit: unit i's type is at i, x at 224+i and y at 448+i. mapValues has 6 blocks of 1024
 * cells, indexed by the result of GetIndexOf. Each computeActionType method appends targets to the
 * action arrays and advances actions without resetting it. The failure text appears only when
 * actions is still 0 afterwards, so it must start at 0.
 *
 * Spell resolution for battle units. Each compute method returns true only when the cast succeeds.
 * A failed cast still costs the caster half of the points at 3136 and returns false. Results for
 * display go into the battle fields instead of being returned.
 *
 * Unit state lives in unitValues as blocks of 224 bytes, one byte per unit slot, so field k of
 * unit u is at k*224 + u (224 = X, 448 = Y). A slot whose type byte at offset 0 is 0 is free.
 *
 * mapValues holds 1024-byte layers. unitValues keeps attribute k of slot i at k*224+i.
 *
 * Main game class, stores all game data
 */
public class Game extends CLState {

	public static String[] Campaigns;

	/**
	 * Flag table read as Data[127 + terrain]. Only bits 7 and 4 are used here.
	 */
    /**
     * Shared tables read at fixed offsets. Numerical[100 + r] is the coarse bound that a squared
     * distance is compared against for a range value r.
     */
	public static byte[] Data;

    /** numeric table data */
	public static byte[] Numerical;

	public static final int EVENT_ACTION_ACTIVATE = 20;
	public static final int EVENT_ACTION_ADD_AP = 10;
	public static final int EVENT_ACTION_ADD_AP_TEXT = 12;
	public static final int EVENT_ACTION_CHANGE_GOLD = 17;
	public static final int EVENT_ACTION_CHANGE_GOLDS8 = 22;
	public static final int EVENT_ACTION_CHANGE_MAGIC = 16;
	public static final int EVENT_ACTION_DEFEAT = 3;
	public static final int EVENT_ACTION_DONE = 128;
	public static final int EVENT_ACTION_DONT_THROW = 18;
	public static final int EVENT_ACTION_EVENT_UNIT = 19;
	public static final int EVENT_ACTION_EXTRA = 4;
	public static final int EVENT_ACTION_GOAL = 5;
	public static final int EVENT_ACTION_KILL_UNIT = 11;
	public static final int EVENT_ACTION_KI_ONOFF = 9;
	public static final int EVENT_ACTION_MARK_FIELDS = 24;
	/**
	 * Action first byte: the low 7 bits hold the type, and bit 7 marks it done.
	 */
	public static final int EVENT_ACTION_MASK = 127;
	public static final int EVENT_ACTION_NOGOAL = 6;
	public static final int EVENT_ACTION_NONE = 0;
	public static final int EVENT_ACTION_OGERRUF = 14;
	public static final int EVENT_ACTION_REMOVE_EXTRA = 13;
	public static final int EVENT_ACTION_TELEPORT = 23;
	public static final int EVENT_ACTION_TEXT = 1;
	public static final int EVENT_ACTION_TEXT_POS = 8;
	public static final int EVENT_ACTION_TEXT_UNIT = 15;
	public static final int EVENT_ACTION_UNITS = 7;
	public static final int EVENT_ACTION_UNITS8 = 21;
	public static final int EVENT_ACTION_VICTORY = 2;

	public static final int EVENT_TYPE_ACTION = 9;
	public static final int EVENT_TYPE_ACTIVE = 64;
	public static final int EVENT_TYPE_AND = 3;
	public static final int EVENT_TYPE_AND4 = 17;
	public static final int EVENT_TYPE_DEACTIVE = 32;
	public static final int EVENT_TYPE_ENTERED = 8;
	public static final int EVENT_TYPE_ENTERED_TRIGGERED = 19;
	public static final int EVENT_TYPE_ENTERED_UNIT = 22;
	public static final int EVENT_TYPE_GOLD = 21;
	public static final int EVENT_TYPE_HERO = 10;
	public static final int EVENT_TYPE_HEROES = 2;
	public static final int EVENT_TYPE_KILLED = 7;
	public static final int EVENT_TYPE_KILLS = 6;
	/**
	 * Event first byte: the low 5 bits hold the type, bit 5 marks it deactivated, bit 6 active,
	 * bit 7 triggered.
	 */
	public static final int EVENT_TYPE_MASK = 31;
	public static final int EVENT_TYPE_NONE = 0;
	public static final int EVENT_TYPE_NOT = 5;
	public static final int EVENT_TYPE_NO_BUILDINGS = 12;
	public static final int EVENT_TYPE_NO_UNITS = 11;
	public static final int EVENT_TYPE_NO_WALLS = 13;
	public static final int EVENT_TYPE_OR = 4;
	public static final int EVENT_TYPE_OR4 = 18;
	public static final int EVENT_TYPE_SEEN = 1;
	public static final int EVENT_TYPE_SEEN_TRIGGERED = 20;
	public static final int EVENT_TYPE_TAKE_EXTRA = 16;
	public static final int EVENT_TYPE_TRIGGERED = 128;
	public static final int EVENT_TYPE_TURNS = 14;
	public static final int EVENT_TYPE_TURNS_EVENT = 15;

    /** magic sprite */
	static ISprite GfxMagic;
	private static ISprite[] GfxProjectile;
    /** sprites per unit type */
	private static ISprite[] GfxUnit;

	private static int KI_OLD_ACTION;
	public static int KI_OLD_UNIT;

	public static final int TUTORIAL_END_MISSION_ID = 1;
	public static final int TUTORIAL_START_MISSION_ID = 0;
	private static final int UT_EXTRA = 81;
	private static StringBuffer sb;

	/** Length in bytes of each event record, indexed by event type */
	public static final byte[] EventLength = {1, 3, 1, 3, 3, 2, 3, 4, 6, 2, 1, 2, 2, 2, 2, 3, 3, 5, 5, 6, 3, 5, 8};
	/** Length in bytes of each action record, indexed by action type */
	public static final byte[] ActionLength = {1, 2, 6, 2, 4, 3, 2, 4, 5, 3, 3, 4, 4, 3, 4, 6, 3, 4, 2, 2, 5, 20, 18, 7,
			7};

	// cursor sprite frames used for the field marks
	private static int[] Marks = {4, 5, 19};

	public static final int START_MISSION_ID = J2ABMIDletActivity.DEFAULT_ACTIVITY.getStartMissionId();

	public static final int END_MISSION_ID = J2ABMIDletActivity.DEFAULT_ACTIVITY.getEndMissionId();

	public static final int ACT_CAMPAIGN = J2ABMIDletActivity.DEFAULT_ACTIVITY.getCampaign();

	public static final String[] TextCodes;
	public static String[] TextReplacements;
	private static CLSound[] AmbientSounds;
	private static CLSound[] MagicSounds;
	private static long AmbientDungeonSounds;

	static {
		TextCodes = new String[] {
				"#Warrior", "#Dwarf", "#Magician", "#Elf",
				"#LastUnit", "#UnitSlot1", "#UnitSlot2", "#UnitSlot3"
		};
		// One replacement per entry of TextCodes, at the same index.
		TextReplacements = new String[TextCodes.length];
		AmbientSounds = new CLSound[] {
				CLSound.SND_AMBIENT_FOREST, CLSound.SND_AMBIENT_PLAINS, CLSound.SND_AMBIENT_RIVER,
				CLSound.SND_AMBIENT_PLAINS, CLSound.SND_AMBIENT_FOREST, CLSound.SND_AMBIENT_FOREST,
				CLSound.SND_AMBIENT_RIVER, CLSound.SND_AMBIENT_FOREST, CLSound.SND_AMBIENT_DUNGEON,
				CLSound.SND_AMBIENT_RIVER, CLSound.SND_AMBIENT_PLAINS, CLSound.SND_AMBIENT_RIVER,
				CLSound.SND_AMBIENT_RIVER, CLSound.SND_AMBIENT_MOUNTAIN, CLSound.SND_AMBIENT_RIVER,
				CLSound.SND_AMBIENT_RIVER, CLSound.SND_AMBIENT_FOREST, CLSound.SND_AMBIENT_FOREST,
				CLSound.SND_AMBIENT_RIVER, CLSound.SND_AMBIENT_MOUNTAIN, CLSound.SND_AMBIENT_FOREST
		};
		MagicSounds = new CLSound[] {
				CLSound.SND_MAGIC00, CLSound.SND_MAGIC01, CLSound.SND_MAGIC02, CLSound.SND_MAGIC03,
				CLSound.SND_MAGIC04, CLSound.SND_MAGIC05, CLSound.SND_MAGIC06, CLSound.SND_MAGIC07,
				CLSound.SND_MAGIC08, CLSound.SND_MAGIC09, CLSound.SND_MAGIC10, CLSound.SND_MAGIC11,
				CLSound.SND_MAGIC12
		};
		AmbientDungeonSounds = 1245200L;
		MAGIC_SUCCESS = false;
	}

	int actCursorKey;
	public int actTurn;
	public int actions;
	private int battleBurnAnim;
	private int battleMagicValue;
	int cursor;
	private int cursorAnimTime;
	public int cursorDeltaX;
	public int cursorDeltaY;
	public int cursorIndex;
	public int cursorUnitDeltaX;
	public int cursorUnitDeltaY;
	public int cursorUserIndex;
	public int displayCounter;
	public long eventsActive;
	public long eventsTriggered;
	public int eventsViewRect;
	private int initialRandomSeed;
	private int lastKeyTime;
	public int levelFinished;
	public int mapHeight;
	public int mapWidth;
	public CLMIDlet midlet;
	public byte[] missionActions;
	public int missionAllExperience;
	private int missionDeadHeros;
	public int missionDontThrow;
	public byte[] missionEvents;
	public int missionExperience;
	public int missionGoals;
	public int missionHeros;
	public String[] missionStrings;
	public boolean missionTakeExperience;
	public int missionVictoryExp;
	int screenDeltaX;
	int screenDeltaY;
	int startTime;
	public int waitTimer;
    /** difficulty = MainMenu.Options[ 0]+2 */
	private int[] difficulty = new int[2];
	public int[] minDifficulty = new int[2];
	private int[] cursorIndices = new int[2];
 /**
  * Each per-unit field in unitValues occupies 224 bytes. 14336/224 gives 64 fields, and unit loops
  * run 0..223.
  */
	/**
	 * Holds 1024-byte planes of 32 x 32 fields with a row stride of 32: terrain at 0, a flag plane
	 * at 1024, per-player sight bits at 2048 and overlay type (low nibble) at 3072. mapWidth and
	 * mapHeight must not exceed 32.
	 */
	/**
	 * Layers of 1024 cells at offsets 0, 1024, 2048 and 3072; a cell index is y * 32 + x.
	 */
    /**
     * mapValues holds six layers of 1024 fields each. A field index steps by 1 per column and by
     * 32 per row. Layer 2048 holds one visibility bit per player. In layer 3072 the low four bits
     * index the table at Data 33779 and bits 16 to 128 mark edges.
     */
	/**
	 * Six layers of 1024 fields each, one per tile of a 32-by-32 map.
	 */
	// map-based data
    /** The map */
    /**
     * The cell kind is the low 4 bits at offset 3072 + index; the index steps by 1 per column and
     * 32 per row.
     */
	public byte[] mapValues = new byte[6144];
	private byte[] ogerPos = new byte[6];
	/**
	 * 64 rows of 224 units; value r of unit i sits at r*224+i.
	 */
	/**
	 * 64 fields of 224 units each: field k of unit u sits at k * 224 + u.
	 */
    /**
     * unitValues holds 64 columns of 224 units each, so field k of unit i sits at k*224 + i. For
     * example, x is at 224 + i and y is at 448 + i.
     */
	/**
	 * 64 fields of 224 bytes each; field j of unit u is at u + 224*j, as the attack copy loops
	 * assume.
	 */
  /**
   * Per-unit table laid out as 64 slices of 224 bytes (14 * 1024 = 64 * 224). A unit's value in
   * slice k sits at k * 224 + unit, so unit indices must stay in 0..223. Values are bytes,
   * -128..127.
   */
    /**
     * 14336 bytes hold 64 such 224-byte fields.
     */
	// unit-based data, 224 entries per attribute
    /**
     * Type at u, x at 224 + u, y at 448 + u, for 224 slots; type 0 marks an empty slot.
     */
	public byte[] unitValues = new byte[14336];
	public int cursorUnit = -1;
	public byte[] cursorUnitPath = new byte[64];
	public int[] actionPrevIndices = new int[1024];
	public int[] actionPoints = new int[2048];
	/**
	 * Slots of 64 bytes, one change per unit field; slot 0 holds the snapshot taken by
	 * copyAttackValues.
	 */
	public byte[] unitChangeAttacker = new byte[2624];
	public byte[] unitChangeDefender = new byte[2624];
	private int[] unitVal = new int[224];
	public boolean cursorSetsScreen = true;
	/**
	 * Selected field on the gamefield, -1 if none
	 */
	public int battleFieldUnit = -1;
	/**
	 * Destination field on the gamefield, -1 if none
	 */
	public int battleFieldDest = -1;
	private int battleBurnAnimIdx = -1;
	/**
	 * Pixel rows of the three energy-bar strips (start and end of each) relative to the unit's top
	 * edge.
	 */
	private int[] energyBarPositionsNormal = {0, 1, 2, 4, 5, 6};
	private int[] energyBarPositionsTop = {0, 0, 1, 2, 3, 3};
	private int[] energyBarPositionsBottom = {4, 4, 5, 6, 7, 7};
	private boolean isPlayingSound = false;

	public boolean showCursor = true;

	public int[] gold = new int[2];

	public CLState[] oldState;

	public InfoArea infoArea = new InfoArea(this);

	public boolean showEndOfTurnButton = false;

	public boolean blinkNextUnitButton = false;

	public boolean blinkNextTurnButton = false;


	public int status;


	// data handling
	public int missionId;

	public int missionVictoryNext;

	public long missionMagicProbability;

	public byte[] missionGoldFields = new byte[48];


	/**
	 * One bit per unit slot (7*32 = 224). A set bit means a healer already healed the unit this
	 * turn, so each unit gets at most one such heal. nextTurn clears it first.
	 */
	private int[] nextTurnRegeneration = new int[7];


    /**
     * These three arrays are parallel and indexed by actions. actionPrevIndices has only 1024
     * entries, which bounds actions. computeActionTypeTransversalis alone can add up to 1023.
     */
	public int[] actionIndices = new int[2048];

	public int missionView;


	/**
	 * Rebuilds the active and triggered bit masks from the mission events,
	 * the first event in the highest bit.
	 */
	private void loadEvents() {

		eventsActive = 0;
		eventsTriggered = 0;
		int event = 0;
		int eventCounter = 0;
		while( event < missionEvents.length) {
			eventsActive <<= 1;
			eventsTriggered <<= 1;

			// Bit 6 is the active flag and bit 7 the triggered flag; sign extension of the byte
			// does not matter after & 1.
			eventsActive |= (missionEvents[event] >> 6) & 1;
			eventsTriggered |= (missionEvents[event] >> 7) & 1;

			// The record length comes from the type bits alone, so a type outside EventLength's 23
			// entries throws, and a wrong length misaligns every later event.
			event += EventLength[missionEvents[event] & EVENT_TYPE_MASK];
			eventCounter++;
		}
		if ( eventCounter < 64 ) {
			// Left-aligns the masks so the first event sits in bit 63 and event n in bit 63 - n,
			// as decTurns and cheatVictory expect; with 3 events, bits 2..0 move to 63..61. With
			// more than 64 events the earliest ones are shifted out.
			eventsActive <<= 64 - eventCounter;
			eventsTriggered <<= 64 - eventCounter;
		}

	}

	/**
	 * Clears the active and triggered flags of all mission events.
	 */
	public void resetEvents() {
		eventsActive = 0;
		eventsTriggered = 0;
		levelFinished = 0;
		for( int i = 0; i < missionEvents.length; i+= EventLength[missionEvents[i] & EVENT_TYPE_MASK] ) {
			// Keeps the type and deactivated bits and clears active and triggered; the bit masks
			// are zeroed above to match.
			missionEvents[i] &= EVENT_TYPE_MASK | EVENT_TYPE_DEACTIVE;
		}

	}

	/**
	 * Counts down the turn counters of the turn based events.
	 */
	private void decTurns() {
		for( int i = 0; i < missionEvents.length; i+= EventLength[missionEvents[i] & EVENT_TYPE_MASK] ) {
			if( ( missionEvents[i] & EVENT_TYPE_DEACTIVE ) != 0 )
				continue;
			switch( missionEvents[i] & EVENT_TYPE_MASK ) {
				case EVENT_TYPE_TURNS:
					if( missionEvents[i+1] != 0 )
						missionEvents[i+1]--;
					break;
				case EVENT_TYPE_TURNS_EVENT:
					// Byte 1 holds the ordinal of another event; this counter only runs once that
					// event is triggered, and like the plain turn counter it stops at 0.
					if( (eventsTriggered & (1L << (63 - missionEvents[i+1]))) != 0 ) {
						if( missionEvents[i+2] != 0 )
							missionEvents[i+2]--;
					}
					break;
			}
		}

	}

	/**
	 * Updates events, actions and tasks that refer to a dying unit.
	 * @param u index of the dying unit
	 */
	private void killUnit(int u) {

		for( int i = 0; i < missionEvents.length; i+= EventLength[missionEvents[i] & EVENT_TYPE_MASK] ) {
			if( ( missionEvents[i] & EVENT_TYPE_DEACTIVE ) != 0 )
				continue;
			switch( missionEvents[i] & EVENT_TYPE_MASK ) {
				case EVENT_TYPE_TAKE_EXTRA:
					if( missionEvents[i+2] < 0 && (missionEvents[i+1] & 255) == u ) {
						// While byte 2 is negative, byte 1 holds a unit index; when that unit
						// dies, both bytes are replaced by its x and y, so the event then refers
						// to that field.
						missionEvents[i+1] = unitValues[224 + u];
						missionEvents[i+2] = unitValues[448 + u];
					}
					break;
				case EVENT_TYPE_KILLS:
					if( missionEvents[i+1] == unitValues[u] && missionEvents[i+2] != 0 ) {
						missionEvents[i+2]--;
					}
					break;
				case EVENT_TYPE_KILLED:
					// Fires only once; the triggered bit stops a later death with the same index
					// from overwriting the stored position.
					if( (missionEvents[i+1] & 255) == u && (missionEvents[i] & EVENT_TYPE_TRIGGERED) == 0 ) {
						missionEvents[i] |= EVENT_TYPE_ACTIVE | EVENT_TYPE_TRIGGERED;
						missionEvents[i+2] = unitValues[224 + u];
						missionEvents[i+3] = unitValues[448 + u];
					}
					break;
				case EVENT_TYPE_ENTERED_UNIT:
					if( (missionEvents[i+5] & 0xff) == u ) {
						// 255 is never a unit index, since indices run from 0 to 223, so this
						// reference can no longer match.
						missionEvents[i+5] = (byte)255;
					}
					break;
			}
		}

		for( int i = 0; i < missionActions.length; i+= ActionLength[missionActions[i] & EVENT_ACTION_MASK] ) {
			if( ( missionActions[i] & EVENT_ACTION_DONE ) != 0 )
				continue;
			switch( missionActions[i] & EVENT_ACTION_MASK ) {
				case EVENT_ACTION_KILL_UNIT:
					if( ( missionActions[i] & EVENT_ACTION_DONE ) == 0 && (missionActions[i+1] & 0xff) == u ) {
						missionActions[i] |= EVENT_ACTION_DONE;
					}
					break;
				case EVENT_ACTION_TEXT_UNIT:
					if( ( missionActions[i] & EVENT_ACTION_DONE ) == 0 && (missionActions[i+5] & 0xff) == u ) {
						missionActions[i+5] = (byte)255;
					}
					break;
			}
		}

		for(int i = tasks.length-1; i >= 0; i--)
			tasks[i].killUnit(u);

	}


	/**
	 * In the first turn of the tutorial, triggers one of two events depending
	 * on the movement state of the hero and the last unit of type 2.
	 */
	private void triggerTutorialEvent() {
		if (missionId != TUTORIAL_START_MISSION_ID)
			return;
		if (actTurn != 0)
			return;
		int hero = getHeroUnit(0);
		int other = -1;

		// Searches from the top index down, so the highest index with type 2 is taken.
		for (int i = 223; i >= 0; i--)
			if ( unitValues[i] == 2 ) {
				other = i;
				break;
			}

		if (hero < 0 || other < 0)
			return;

		// The pattern -1 never matches, because a masked first byte is at most 63, so this call
		// only triggers the event at ordinal 62 when both units have a zero at offset 6496, else
		// the one at ordinal 61.
		triggerEvent(-1, EVENT_TYPE_ENTERED, (unitValues[6496 + hero] == 0 && unitValues[6496 + other] == 0 ) ? 62 : 61);
	}


	/**
	 * Marks every event as active and triggered whose first bytes match the
	 * given bytes (lowest byte first, only the type bits of the first byte),
	 * and also the event at position eventsToSkip.
	 * @param event bytes to compare, lowest byte first
	 * @param attr number of bytes to compare
	 * @param eventsToSkip position of the event that is triggered regardless
	 */
	public void triggerEvent(long event, int attr, int eventsToSkip) {
		// eventsToSkip counts down once per event, so the event whose 0-based ordinal equals it is
		// triggered whatever its bytes; a negative value triggers none this way.
		for( int i = 0; i < missionEvents.length; i+= EventLength[missionEvents[i] & EVENT_TYPE_MASK], eventsToSkip-- ) {
			int mask = EVENT_TYPE_MASK | EVENT_TYPE_DEACTIVE;
			long bytes = event;
			int j;
			// Only the type and deactivated bits of the first byte are compared, so active and
			// triggered flags never prevent a match; later bytes are compared in full. With attr 0
			// every event matches.
			for( j = 0; j < attr && (missionEvents[i+j] & mask) == (bytes & 0xFF); j++ ) {
				bytes >>= 8;
				mask = 255;
			}

			if( j == attr || eventsToSkip == 0 ) {
				// Only the flag bits in missionEvents change here; eventsActive and
				// eventsTriggered are not updated by this method.
				missionEvents[i] |= EVENT_TYPE_ACTIVE | EVENT_TYPE_TRIGGERED;
			}
		}
	}


	public ISprite battleCol;
	public int battleNumCursor;

	private int battleFieldTimer;
	public int battleProjectile;
	public int battleProjectileAnim;
	public int battleProjectileSX, battleProjectileSY;
	public int battleProjectileDX, battleProjectileDY;
	public int battleProjectileDir;

	public int battleTime;
	public int battleMaxTime;
	public int battleNumTime;
	public int battleLEAnim;
	public int battleDef;
	private int battleDefX;
	private int battleDefY;
	private int battleDefDX;
	private int battleDefDY;

	public int battleDefender, battleAttacker;

	public int battleRegenNum;

	/**
	 * Each entry packs a signed amount in bits 24-31, a kind in bits 8-11 (0x100, 0x200, 0x300)
	 * and the unit index 0..223 in the low byte. Healer entries also put healWounds in bits 20-23.
	 * 896 is four entries per unit slot.
	 */
	public int[] battleRegeneration = new int[896];
	public boolean battleParade;
	public int battleComputeParades;

	private int battleTransversalis;

  /**
   * Inclusive rectangle outside which no candidate grid is ever chosen; static, so shared by all
   * instances.
   */
	static int KI_X1, KI_Y1, KI_X2, KI_Y2;
	private static boolean Mutex = false;


	/**
	 * 
	 * @param slot
	 * @return the event unit stored in the given slot
	 */
	public int getEventUnit(int slot) {
		// lastEventUnit packs four 8-bit slots, slot 0 holding the last unit; slot 2 reads bits 16
		// to 23.
		return (lastEventUnit >> (slot << 3)) & 255;
	}


	/**
	 * Last event unit is injected into texts using special symbols:
	 * #LastUnit, #UnitSlot1, #UnitSlot2, #UnitSlot3
	 */
	private int lastEventUnit;

	public void setLastEventUnit(int u) {
		byte unitType = unitValues[u];
		// Units whose type has a zero at either Data offset leave the last event unit unchanged.
		if (Data[33642 + unitType] == 0 || 
				Data[33513 + unitType] == 0)
			return;

		lastEventUnit &= ~255;
		int hid = IsUnitTypeHero(unitType);
		// The low byte becomes a code: hero ids below 4, or 5 to 8 for other units; only codes
		// below 4 get a name for #LastUnit.
		if (Data[33513 + unitType] == 2)
			lastEventUnit |= 7;
		else if (hid >= 0)
			lastEventUnit |= hid;
		else if (Data[39576 + unitType] > 0)
			lastEventUnit |= 6;
		else if (Data[41898 + unitType] > 0)
			lastEventUnit |= 8;
		else
			lastEventUnit |= 5;

		int eventUnit = getEventUnit(0);
		TextReplacements[4]  = eventUnit < 4 ? Hero.HeroGetName(eventUnit) : "";

	}

	/**
	 * Copies the last event unit into the given slot.
	 * @param slot
	 */
	public void setEventUnit(int slot) {
		slot =  slot << 3;
		// Slot 1 shifts by 8, so bits 8 to 15 are cleared and filled with slot 0; the matching
		// text is TextCodes entry 4 + slot, e.g. #UnitSlot1.
		lastEventUnit &= ~(255 << slot);
		int u = lastEventUnit & 255;
		lastEventUnit |= (u << slot);

		TextReplacements[4 + (slot >> 3)]  = u < 4 ? Hero.HeroGetName(u) : "";

	}


	public int scrollActTime;

	public int scrollMaxTime;

	int originalScreenDeltaX;

	int originalScreenDeltaY;

	public int scrollFromX;

	public int scrollFromY;

	public int scrollToX;

	public int scrollToY;

	private boolean playingDungeonSound = false;

	public String unitChangeText;
	public int unitChangeTexts;

	/**
	 * 
	 * @param unitType type of the unit to place
	 * @param x x coordinate of the position for the unit
	 * @param y y coordinate of the position for the unit
	 * @param rampage whether flagged units may be removed too
	 * @return true when the position could be prepared
	 */
	public boolean preparePlaceForNewUnit(int unitType, int x, int y, boolean rampage) {
		// remove up to three units standing in the way
		int i = GetIndexOf(x, y);
		// At most three blocking units are removed, each only if its type has a zero at Data
		// offset 33513 or rampage is set.
		if ( !computeActionTypeCanBeBuildOn(i, unitType) )
		{
			int blockingUnit = getUnit(i);
			// no unit to remove: the field itself is blocked
			if( blockingUnit < 0 )
				return false;
			// units with this flag are only removed on rampage
			if( !rampage && (Data[33513 + unitValues[blockingUnit]] != 0) )
				return false;
			// A unit removed here stays removed even when a later check returns false.
			unitDies(blockingUnit, false);							// rampage kill
			if( !computeActionTypeCanBeBuildOn(i, unitType) )
			{
				blockingUnit = getUnit(i);							// try again, maybe there was a second unit
				if( blockingUnit < 0 )
					return false;
				if( !rampage && (Data[33513 + unitValues[blockingUnit]] != 0) )
					return false;
				unitDies(blockingUnit, false);
				if( !computeActionTypeCanBeBuildOn(i, unitType) )
				{
					blockingUnit = getUnit(i);						// try again, maybe there was a third unit
					if( blockingUnit < 0 )
						return false;
					if( !rampage && (Data[33513 + unitValues[blockingUnit]] != 0) )
						return false;
					unitDies(blockingUnit, false);
					if( !computeActionTypeCanBeBuildOn(i, unitType) )
						return false;
				}
			}
		}

		if( cursorUnit >= 0 ) {
			byte curUPTmp = -1;
			int t2 = 0;
			int curUX = unitValues[224 + cursorUnit];
			int curUY = unitValues[448 + cursorUnit];
			// Walks the cursor unit's planned path; bit 0 selects the axis and bit 1 the
			// direction, so step 3 is x+1, step 1 is x-1, step 2 is y-1, step 4 is y+1, and 0 ends
			// the path.
			while( curUPTmp != 0 ) {
				curUPTmp = -1;
				if( x != curUX ||  y != curUY ) {
					// follow the cursor unit's path to see whether it crosses the position
					curUPTmp = cursorUnitPath[t2++];
					if( (curUPTmp & 1) != 0 )
						curUX += (curUPTmp & 2) - 1;
					else if( curUPTmp != 0 )
						curUY -= (curUPTmp & 2) - 1;
				}
				else {
					if( t2 != 0 ) {
						// cut the path off at the position
						t2--;
						while( cursorUnitPath[t2] != 0 ) {
							cursorUnitPath[t2++] = 0;
						}
						curUPTmp = 0;
					}
					break;
				}
			}
			// False only when the cursor unit itself stands on the position; a path that ends
			// short of it, or one cut off there, gives true.
			return curUPTmp >= 0;
		}
		return true;
	}


	public void cheatVictory() {
		int sh = 63;
		int a = 0;
		int a2 = 0;
		// Assumes the n-th action belongs to the n-th event, so both arrays are walked in step and
		// sh ends at that event's bit, 63 - n.
		while(a < missionActions.length && (missionActions[a] & EVENT_ACTION_MASK) != EVENT_ACTION_VICTORY) {
			a += ActionLength[missionActions[a] & EVENT_ACTION_MASK];
			a2 += EventLength[missionEvents[a2] & EVENT_TYPE_MASK];
			sh--;
		}
		// Nothing happens when the mission has no victory action.
		if (a < missionActions.length) {
			eventsTriggered |= 1L << sh;
			// Sets only the triggered flag, not the active one.
			missionEvents[a2] |= EVENT_TYPE_TRIGGERED;
		}
	}

	public static boolean CHEAT = false;
	public static boolean KI_ALL = false;

    public void handleEvents(boolean forceScroll, boolean noAnimate) {
        // Mutex is static, so a handler that calls handleEvents again, on this or any Game,
        // returns at once instead of re-running the lists.
        if (!Mutex) { 
        	checkAmbientSound();        	
        	
           if (!cursorSetsScreen) {
              forceScroll = true;
           }
           Mutex = true;

           loadEvents();
           // Each event is EventLength[type] bytes, with the type in the low 5 bits. Events
           // flagged 0x20 are skipped, but their length still advances the index. loadEvents()
           // runs after every handler so the next step reads whatever the handler left in
           // missionEvents.
           for(int i=0; i<missionEvents.length; i+=EventLength[(missionEvents[i] & 0x1f)]) {
              if ((missionEvents[i] & 0x20) == 0) {
                 EventType.Types[missionEvents[i] & 0x1f].handle(this, missionEvents, i);
              }
              loadEvents();
           }

           int actEventBit = 63;
           // Each action owns one bit of eventsActive/eventsTriggered, counting down from bit 63,
           // so only the first 64 actions get distinct bits. Status passed on: 1 = active, 2 =
           // triggered, 4 = action byte has 0x80 set.
           for(int i=0; i<missionActions.length; i+=ActionLength[(missionActions[i] & 0x7f)],actEventBit--) {
              int actEventStatus = 0;
              if (((eventsActive >> actEventBit) & 1) != 0)
                 actEventStatus |= 1;
              if (((eventsTriggered >>actEventBit) & 1) != 0 )
                 actEventStatus |= 2;
              if ((missionActions[i] & 0x80) != 0)
                 actEventStatus |= 4;
              EventAction.Actions[(missionActions[i] & 0x7f)].handle(this, missionActions, i, actEventStatus, forceScroll, noAnimate, actEventBit);
           }

           Mutex = false;
        }
    }

    /**
     * Returns the mark value of the first marking action (type 24) whose area contains the field,
     * or -1 if there is none.
     */    
    int isFieldMarked(int x, int y) {
        int actEventBit = 63;
        for(int i=0; i<missionActions.length; i+=ActionLength[(missionActions[i] & 0x7f)],actEventBit--) {
           int actEventStatus = 0;
           if (((eventsActive >> actEventBit) & 1) != 0)
              actEventStatus |= 1;
           if (((eventsTriggered >>actEventBit) & 1) != 0 )
              actEventStatus |= 2;
           if ((missionActions[i] & 0x80) != 0)
              actEventStatus |= 4;

            if ((missionActions[i] & 0x7f) == 24) {
                int activeFlag = missionActions[i + 5];
                // A zero flag at offset 5 needs the action's active bit; a nonzero flag needs its
                // triggered bit. The area bounds below are inclusive on all four sides.
                if ((activeFlag != 0 || (actEventStatus & 1) != 0) &&
                   (activeFlag == 0 || (actEventStatus & 2) != 0)) {
                   int x1 = missionActions[i + 1];
                   int y1 = missionActions[i + 2];
                   int x2 = missionActions[i + 3];
                   int y2 = missionActions[i + 4];
                   if (x >= x1 && y >= y1 && x <= x2 && y <= y2) {
                            return missionActions[i + 6];
                   }
                }
            }
      }

        return -1;
    }	

    @Override
    public void setMIDlet(CLMIDlet midlet) {
    	this.midlet = midlet;
    	this.midlet.msPerFrame = 0;    	
        if (battleRegenNum == 0) {
            setCursor(cursorIndex, false, true);
        }
        // Only the top two bits are tested. Any value with them clear restarts at 0, otherwise at
        // 2.
        if ((displayCounter >> 30) == 0) {
            displayCounter = 0;
        } else {
            displayCounter = 2;
        }
        checkAmbientSound();
    }
    
	@Override
	public void onScrollStart() {
		if (showEndOfTurnButton && blinkNextTurnButton && (midlet.getState() == this)) {
            // scrolling is locked while the end-of-turn button blinks
        } else {
        	// Offsets are stored at gesture start so onScroll can apply the gesture's total
        	// position rather than adding up steps. Clearing cursorSetsScreen makes handleEvents
        	// force scrolling until onScrollEnd.
        	originalScreenDeltaX = screenDeltaX;
        	originalScreenDeltaY = screenDeltaY;
        	cursorSetsScreen = false;
        }
    }

	@Override
	public void onScroll(int position, int delta) {
		if (showEndOfTurnButton && blinkNextTurnButton && (midlet.getState() == this)) {
            // scrolling is locked while the end-of-turn button blinks
        } else {
        	screenDeltaX = originalScreenDeltaX - position;
        	screenDeltaY = originalScreenDeltaY - delta;
        }
    }

	@Override
	public void onScrollEnd(int position, int delta) {
		if (showEndOfTurnButton && blinkNextTurnButton && (midlet.getState() == this)) {
            // scrolling is locked while the end-of-turn button blinks
        } else {    	
        	screenDeltaX = originalScreenDeltaX - position;
        	screenDeltaY = originalScreenDeltaY - delta;    	

        	int dx = screenDeltaX;
        	int dy = screenDeltaY;    	
        	// 224 and 320 are half the 448x640 map view, and 32 is half a 64-pixel tile, so the
        	// field nearest the view centre is picked. For dx = 0: (0+256)/64 = 4. The clamp below
        	// keeps negative or oversized results on the map.
        	int x = (dx + 224 + 32) / 64; 
        	int y = (dy + 320 + 32) / 64;

        	setCursor(GetIndexOf(Math.min(Math.max(x, 0), mapWidth - 1),
                               Math.min(Math.max(y, 0), mapHeight - 1)), true, false);

        	cursorSetsScreen = true;
        }
    }
	
	@Override
	public void onClick(int x, int y) {
		if (y >= 720) {
			int but = 0;
			for(; but < 5; but++) {
				// (X[b] + X[b+1] + w) / 2 is the midpoint between the centres of buttons b and
				// b+1, so a tap selects the nearest button. MENU_BUTTON_X needs at least six
				// entries. A tap past the last midpoint leaves but = 5, which the final branch
				// handles like button 4.
				if (x < ((MENU_BUTTON_X[but] + MENU_BUTTON_X[but + 1] + Sprites.GFX_BUTTONS.getWidth(0)) >> 1)) {
					break;
				}
			}
			if (but == 0) {            
				if (checkInfo(cursorIndex)) {
					playSoundResponse();
					onInfo();
				} else {				
					playSoundError();
				}
			} else if (but == 1) {
				if (checkMovementRange(cursorIndex)) {
					playSoundResponse();
					onMovementRange();
				} else {
					playSoundError();
				}
			} else if (but == 2) {
				playSoundResponse();
				menuAction(9, -1, -1);
			} else if (but == 3) {
				if (checkAttackRange(cursorIndex)) {
					playSoundResponse();
					onAttackRange();
				} else {
					playSoundError();
				}
			} else {
				if (showEndOfTurnButton) {
					playSoundResponse();
					onEndOfTurn();
				} else if (getNextUntouchedUnit(cursorIndex) >= 0) {
					playSoundResponse();
					onNextUnit();
				} else {
					playSoundError();
				}
			}            
		} else {
			// The map view starts 16 pixels in and is 448x640; taps in the border do nothing.
			// Inside it, screen pixels plus the scroll offset divided by 64 give the field.
			int xp = x - 16;
			int yp = y - 16;
			if ((xp >= 0) && (yp >= 0) && (xp < 448) && (yp < 640)) {
				xp += screenDeltaX;
				yp += screenDeltaY;
				xp /= 64;
				yp /= 64;
        	    if (showEndOfTurnButton && blinkNextTurnButton && (midlet.getState() == this)) {
        	    	playSoundError();
                } else {                        	    
					// A tap on a field outside the map gives the error sound and opens the menu.
					if (xp < 0 || yp < 0 || xp >= mapWidth || yp >= mapHeight) {
						playSoundError();
						onMenu();            
					} else {
						playSoundResponse();
						setCursor(GetIndexOf(xp, yp), false, true);
						onSelect();            
					}           
				}
			}
		}
	}

    private void onMenu() {
        InfoArea.First = null;            
        if (oldState != null) {
            if (oldState[2] != null) {
                midlet.pushState(oldState[2]);
            }
            if (oldState[1] != null) {
                midlet.pushState(oldState[1]);
            }
            // oldState[2] and [1] go on first so oldState[0] ends on top. oldState[0] must be an
            // Animator.
            midlet.pushState(oldState[0]);
            ((Animator)oldState[0]).restore();
            oldState = null;
            unitsClose();
        } else {
            menuAction(28, -1, -1);
        }
    }    	
	
	void onSelect() {
        InfoArea.First = null;                        
                           
        if (oldState == null) {
            InfoArea ia = new InfoArea(this);
            int u = getUnit(cursorIndex);
            if (u >= 0 && getUnitParty(u) == (actPlayer + 1)) {
                setNextUntouchedUnitPriority(u);
                CLMenu m = createUnitMenu(u, ia);
                if (m.entries > 0) {
                    menuAction(28, u, -1);
                } else {
                   InfoArea ia2 = new InfoArea(this);
                   ia2.fillUnit(u, true, getBorderDoorUnit(cursorIndex), false);
                   ia2.setFirst();
                   ia2.reset(12);
                   String noAction = Texts.get(unitGetNoActionMessage(u));
                   // Text after '~' goes to area 13 as help; the part before it stays the message
                   // in area 12.
                   int noActionHelp = noAction.indexOf('~');
                   if (noActionHelp >= 0) {
                      ia2.reset(9);
                      ia2.reset(13);
                      ia2.appendColoredText(13, InfoArea.COLOR_BLACK, noAction.substring(noActionHelp + 1));
                      noAction = noAction.substring(0, noActionHelp);
                   }                   
                   ia2.appendColoredText(12, InfoArea.COLOR_BLACK, noAction);                   
                }
            } else {
                menuAction(28, u, -1);
            }            
        } else {
            // Restores the animation saved in oldState[0] and re-runs the mission events with
            // normal scrolling and animation.
            menuAction(4, ((Animator)oldState[0]).userValue, -1);

            setCursor(cursorIndex, false, false);
            triggerTutorialEvent();                        
            handleEvents(false, false);            
        }                
    }                         
	
	@Override
	public void onPause() {
		stopAmbientSound();
	}

	@Override
	public void onResume() {
		playAmbientSound();
	}    
    
     boolean checkInfo(int index) {
        if (KI_ALL) {
        } else if (CHEAT || (mapValues[2048 + index] & (4 << actPlayer)) != 0) {
            int u = getUnit(index);
            if (u >= 0) {        
                if (isUnitSupported(u) > 0 || unitValues[10080 + u] != 0 ||
                    unitValues[7392 + u] != 0 ||
                    unitValues[12320 + u] != 0 ||
                    unitValues[8736 + u] != 0 ||
                    unitValues[7840 + u] != 0 ||
                    unitValues[7616 + u] != 0) {
                    return true;
                }
            }
        }
        return false;          
    }
        
    public boolean checkAttackRange(int index) {
        if (KI_ALL) {
        } else if (CHEAT || (mapValues[2048 + index] & (4 << actPlayer)) != 0) {
            int u = getUnit(index);
            if (u >= 0) {
                byte rg = unitValues[6496 + u];
                byte mr = Data[38931 + unitValues[0 + u]];
                if (isUnconscious(u)) {
                    rg = 0;  //bewusstlose Einheiten haben immer rg=0
                    mr = 0;
                }   
                if (unitValues[6720 + u] == 0) {
                    mr = 0;
                }
                computeActionTypeShowAttack(index, unitValues[0 + u], rg, mr, (mr <= 1) || (Data[33255 + unitValues[0 + u]] == 1));
                return actions > 1;
            }
        }    
        return false;
    }
    
    public boolean checkMovementRange(int index) {        
        if (KI_ALL) {
        } else if (CHEAT || (mapValues[2048 + index] & (4 << actPlayer)) != 0) {
            int u = getUnit(index);
            if (u >= 0) {
                byte mr = unitValues[6496 + u];
                if (isUnconscious(u)) {
                    mr = 0;  //bewusstlose Einheiten haben immer mr=0
                }      
                // Reset here because the range is only computed when mr > 0. Otherwise a count
                // left from an earlier call would be returned.
                actions = 0;
                if (mr > 0) {
                    // Data holds an 8-byte record per unit type, starting at 33771.
                    computeActionTypeShowMove(index, 33771 + unitValues[0 + u] * 8, mr, getUnitParty(u));
                }
                return actions > 1;
            }
        }    
        return false;
    }
    
    public boolean isAttackRange() {
        CLState state = midlet.getState();
        return (state instanceof Overlay) && (((Overlay) state).userAction == 36);
    }    

    public boolean isMovementRange() {
        CLState state = midlet.getState();
        return (state instanceof Overlay) && (((Overlay) state).userAction == 37);
    }    
    
    void onAttackRange() {
        InfoArea.First = null;
        if (checkAttackRange(cursorIndex)) {        
            menuAction(37, getUnit(cursorIndex), cursorIndex);        
        }        
        if (oldState != null) {
           menuAction(4, ((Animator)oldState[0]).userValue, -1);
           setCursor(cursorIndex, false, false);
           triggerTutorialEvent();                   
           handleEvents(false, false);
        }        
    }

    /**
     * Player wants to see movement range.
     */     
    void onMovementRange() {
        InfoArea.First = null;
        if (checkMovementRange(cursorIndex)) {        
            menuAction(36, getUnit(cursorIndex), cursorIndex);        
        }
        if (oldState != null) {
           menuAction(4, ((Animator)oldState[0]).userValue, -1);
           setCursor(cursorIndex, false, false);
           triggerTutorialEvent();                   
           handleEvents(false, false);
        }        
    }   
    
    void onInfo() {
        InfoArea.First = null;                            
        if (checkInfo(cursorIndex)) {
            midlet.pushState(new MenuUnitMagic(getUnit(cursorIndex)));
        }
    }    
        
    public int getScreenX() {
        return screenDeltaX;
    }
    
    public int getScreenY() {
        return screenDeltaY;
    }
    
    public void setScreenXY(int x, int y) {
        screenDeltaX = x;
        screenDeltaY = y;
    }        

    void onNextUnit() {
        InfoArea.First = null;                            
        if (oldState != null) {
             oldState = null;
        }
        // Pops every state above this Game before jumping, so the unit menu opens on the map
        // itself.
        while (midlet.getState() != this) {
            midlet.popState();
        }           
        int u = getNextUntouchedUnit(cursorIndex);
        if (u >= 0) {
            unitValues[8288 + u] = 5;
            // Columns 224 and 448 hold the unit's x and y field.
            setCursor(GetIndexOf(unitValues[224 + u], 
                                   unitValues[448 + u]), false, true);     
            showCursor = true;
            menuAction(28, u, -1);
        }
    }

    void onEndOfTurn() {
        menuAction(5, -1, -1);
    }
    
    @Override
    public void keyPressed(int keyCode) {
        if (status == 0) {
         	// Each press zeroes lastKeyTime. keyReleased acts only while it is below 1000.
         	lastKeyTime = 0;
            if (keyCode == 6) {             
                // Direction codes are added, not assigned, so keys held together add up in
                // actCursorKey. The sum is cleared on release.
                actCursorKey += 4;
            } else if (keyCode == 5) {
                actCursorKey += 3;
            } else if (keyCode == 1) {
                actCursorKey += 2;
            } else if (keyCode == 2) {
                actCursorKey += 1;
            }
        }
    }
    
    @Override
    public void keyReleased(int keyCode) {        
        if (status == 0) 
        {
            actCursorKey = 0;
            if (lastKeyTime < 1000) {
            	
	            if (keyCode == -7) {
	                onMenu();
	            } else if (keyCode == 8) {
	                onSelect();
	            } else if (keyCode == 49) {                
	                onMovementRange();        	
	            } else if (keyCode == 51) {
	                onAttackRange();
	            } else if (keyCode == 42) {    
	                onInfo();
	            } else {
	                if (keyCode == 48) { 
	                    InfoArea.First = null;
	                    menuAction(6, -1, -1);
	                } else if (keyCode == 35) {
	                    onNextUnit();
	                    // Returns early because onNextUnit has already cleared oldState, popped
	                    // the stack and placed the cursor, so the restore below would not apply.
	                    return;
	                } else {
	                    // Any other key only clears the info area before the restore below.
	                    InfoArea.First = null;
	                }
	                if (oldState != null) {
	                   menuAction(4, ((Animator)oldState[0]).userValue, -1);
	                   setCursor(cursorIndex, false, false);
	                   triggerTutorialEvent();                   
	                   handleEvents(false, false);
	                }
	            }
            }
        }
    }            

 public void update(int t) {
  if (displayCounter >= 2) {

	boolean me=1 == actTurn%2;
	// game time is scaled by the speed option of the side on turn
	int dt = t*((MainMenu.Options[40+(me?0:1)]<<1)+1);
	infoArea.update(t);

	boolean needFOWupdate = false;
	int t2=startTime/100;
	startTime+=t;
	t2=startTime/100-t2;

	if ((status&0xff)!=6) battleNumTime+=dt;
	if (status==4) {
	 waitTimer-=dt;
	 battleFieldTimer-=dt;
	 if (waitTimer<=0) {
	  status=0;
	  unitsClose();
	 }
	}

	// Only the following if/else depends on this condition. The lines after it run every frame.
	if (battleLEAnim!=0 && battleNumTime>=0)
	 if ((battleLEAnim>>16)<=dt) battleLEAnim = 0;
	 else battleLEAnim -= dt<<16;

	 battleBurnAnim += dt;
	 if (battleBurnAnim>=2000) battleBurnAnimIdx=-1;

	 {
	  lastKeyTime+=t;
	  // True only in the frame where lastKeyTime passes 1000 ms. oldState[0] must be an Animator.
	  if (lastKeyTime>=1000 && lastKeyTime-t < 1000 && oldState!=null) {
	   menuAction(4, ((Animator)oldState[0]).userValue, -1);
	   oldState = null;
	  }
	 }

	 if (cursorUnit>=0) {
	  // moveUnit returns the time it did not use. Directions from the 64-byte path are consumed
	  // until a 0 ends the walk.
	  for (int tt=dt;tt>0;) {
	   if (cursorUnitDeltaX !=0 || cursorUnitDeltaY !=0) tt = moveUnit(tt);
	   else {
        byte direction = cursorUnitPath[0];
        System.arraycopy(cursorUnitPath, 1, cursorUnitPath, 0, 63);
	    if (direction != 0) {
	     if (cursorUnit>=0) {
	      showFOWHelper(unitValues[224+cursorUnit], unitValues[448+cursorUnit], Data[33384+unitValues[cursorUnit]], getUnitParty(cursorUnit));

	      checkPoisoned(cursorUnit);

	      if (unitValues[672+cursorUnit]!=direction-1) {
	       unitValues[672+cursorUnit] = (byte)(direction-1);
	       // Animation bases are the facing times 8 frames plus 64 for walking, 32 for idle, 96
	       // for attack, 128 for parade and 160 for a worker on a field whose low nibble is 1.
	       unitValues[10752+cursorUnit] = (byte)(64+unitValues[672+cursorUnit]*8);
	      }
	      tt=moveUnit(tt);
	     }
	     continue;
	    }

	    unitValues[10752+cursorUnit] = (byte)(32+unitValues[672+cursorUnit]*8);
	    if (cursorUnit >= 0 && IsUnitTypeWorker(unitValues[cursorUnit]) && (mapValues[3072+cursorIndex]&0xf)==1)
		 unitValues[10752+cursorUnit]=(byte)(160+unitValues[672+cursorUnit]*8);
	    cursorUnit=-1;
	   
	    {
		 CLState top = midlet.getState();
		 if (!(top instanceof Animator) || !((Animator)top).canRestore()) triggerTutorialEvent();
	    }

	    if (!KI_ALL) setCursor(cursorUserIndex, false, false);
	    cursorDeltaX =cursorDeltaY =0;
	    status=0;
	    unitsClose();

	    showCursor=true;
	    needFOWupdate = true;
	    break;
	   }
	  }

	  if (cursorUnit>=0) {
	   int CI = GetIndexOf(unitValues[224+cursorUnit], unitValues[448+cursorUnit]);
	   setCursor(CI, false, false);
	   if (cursorIndex==CI) {
	    cursorDeltaX =cursorUnitDeltaX;
	    cursorDeltaY =cursorUnitDeltaY;
	   }
	  }
	 }
	 else {
	  boolean X=false;
	  boolean Y=false;

	  if (cursorDeltaX <0) {
	   // The cursor slides 64 px per 250 ms. Past a full tile, the index moves one step and the
	   // remainder carries over.
	   cursorDeltaX -=t*64/250;
	   if (cursorDeltaX <-64) {
	    cursorDeltaX +=64;
	    setCursor(cursorIndex-1, false, false);
	    X=true;
	   }
	  }
	  else if (cursorDeltaX >0) {
	   cursorDeltaX +=t*64/250;
	   if (cursorDeltaX >64) {
	    cursorDeltaX -=64;
	    setCursor(cursorIndex+1, false, false);
	    X=true;
	   }
	  }
	  
	  if (cursorDeltaY <0) {
	   cursorDeltaY -=t*64/250;
	   if (cursorDeltaY <-64) {
	    cursorDeltaY +=64;
	    // A step of 32 indices is one map row.
	    setCursor(cursorIndex-32, false, false);
	    Y=true;
	   }
	  }
	  else if (cursorDeltaY >0) {
	   cursorDeltaY +=t*64/250;
	   if (cursorDeltaY >64) {
	    cursorDeltaY -=64;
	    setCursor(cursorIndex+32, false, false);
	    Y=true;
	   }
	  }

	  // Keys 1..4 are left, up, right and down. A delta of ±1 starts the slide, and a map edge
	  // stops it.
	  if (actCursorKey == 1) {
	   if (GetXOf(cursorIndex)==0) cursorDeltaX = 0;
	   else if (cursorDeltaX>=0) cursorDeltaX = -1;
	   if (Y) cursorDeltaY = 0;
	  } else if (actCursorKey == 2) {
	   if (GetYOf(cursorIndex)==0) cursorDeltaY = 0;
	   else if (cursorDeltaY>=0) cursorDeltaY = -1;
	   if (X) cursorDeltaX = 0;
	  } else if (actCursorKey == 3) {
	   if (GetXOf(cursorIndex)==mapWidth-1) cursorDeltaX = 0;
	   else if (cursorDeltaX<=0) cursorDeltaX = 1;
	   if (Y) cursorDeltaY = 0;
	  } else if (actCursorKey == 4) {
	   if (GetYOf(cursorIndex)==mapHeight-1) cursorDeltaY = 0;
	   else if (cursorDeltaY<=0) cursorDeltaY = 1;
	   if (X) cursorDeltaX = 0;
	  } else if (actCursorKey == 0) {
	   if (X) cursorDeltaX = 0;
	   if (Y) cursorDeltaY = 0;
	  }
	 }

	 if ((status&0xff)==6) {
	  scrollActTime+=t;
	  if (scrollActTime>=scrollMaxTime) scrollActTime=scrollMaxTime;

	  // smoothstep interpolation between scroll start and target
	  long px = (long)(scrollActTime*scrollActTime)*(long)(scrollToX-scrollFromX)*(long)(3*scrollMaxTime-2*scrollActTime)/((long)scrollMaxTime*(long)scrollMaxTime*(long)scrollMaxTime)+(long)scrollFromX;
	  long py = (long)(scrollActTime*scrollActTime)*(long)(scrollToY-scrollFromY)*(long)(3*scrollMaxTime-2*scrollActTime)/((long)scrollMaxTime*(long)scrollMaxTime*(long)scrollMaxTime)+(long)scrollFromY;

	  screenDeltaX=(int)px;
	  screenDeltaY=(int)py;
	  // Dropping the low byte 6 returns to whatever status was stored above it before scrolling.
	  if (scrollActTime>=scrollMaxTime) status>>=8;
	 } else
	 if (cursorSetsScreen && !(midlet.getState() instanceof Overlay)) {
	  int index;
	  if (status==5) index=(int)battleNumCursor; else index=cursorIndex;

	  // Keeps the followed field 3 tiles from the left and 5 from the top.
	  int x = (GetXOf(index)-3)*64+(int)cursorDeltaX;
	  int y = (GetYOf(index)-5)*64+(int)cursorDeltaY;

	  int cx=screenDeltaX,cy=screenDeltaY;

	  int dx=0, dy=0;

	  if (cx+0<x) {
	   screenDeltaX+=(dx=x-0-cx);
	   cx+=dx;
	  }
	  if (cx+0>x) {
	   screenDeltaX-=(dx=cx+0-x);
	   cx-=dx;
	  }
	  if (cy+0<y) {
	   screenDeltaY+=(dy=y-0-cy);
	   cy+=dy;
	  }
	  if (cy+0>y) {
	   screenDeltaY-=(dy=cy+0-y);
	   cy-=dy;
	  }

	  int speedX=t*64/250-dx;
	  int speedY=t*64/250-dy;

	  if (speedX>0)
       if (x!=cx && cursorDeltaX==0) 
	    if (x<=cx-speedX) screenDeltaX-=speedX; 
	    else if (x<cx) screenDeltaX-=(cx-x); 
		else if (x>=cx+speedX) screenDeltaX+=speedX;
		else if (x>cx) screenDeltaX+=(x-cx);

	  if (speedY>0)
       if (y!=cy && cursorDeltaY==0) 
    	if (y<=cy-speedY) screenDeltaY-=speedY; 
    	else if (y<cy) screenDeltaY-=(cy-y); 
    	else if (y>=cy+speedY) screenDeltaY+=speedY;
    	else if (y>cy) screenDeltaY+=(y-cy);
	 }

	 cursorAnimTime+=t;
	 {
	  // The cursor frame advances every 300 ms through Data's next-frame table, and the remainder
	  // is kept.
	  int steps=cursorAnimTime/300;
	  cursorAnimTime%=300;
	  for (;steps>0; --steps) cursor=Data[223+cursor];
	 }

	 if (status==0) battleAttacker=battleDefender=-1;
	 else

	  if (status==5) {
	   if (battleNumTime>=2000) {
		status = 0;
		unitsClose();
		showCursor = true;
	   } else if (battleNumTime>=1000 && battleAttacker>=0 && unitValues[5376+battleAttacker]<=0) {
	    unitValues[5376+battleAttacker]=0;
		unitDies(battleAttacker, false);
		showFOW();
		battleAttacker=-1;
	   }
	  }
	  else
	  if (status==7) {
	   battleTime-=dt;
	   if (battleTime<=0) {
		status=0;

		unitDies(battleAttacker, true);
		missionActions[battleDefender] |= 0x80;
		handleEvents(false, false);
	   }
	   else {
		int tt=battleMaxTime-battleTime;
		// Counts the 250 ms boundaries crossed this frame. When tt-dt is negative it uses tt/250
		// alone, because Java division truncates toward zero. For example, tt=760 and dt=20 give
		// 3-2=1 step.
		int nAnim=(tt-dt)<0 ? (tt-dt+dt)/250 : (tt-dt+dt)/250 - (tt-dt)/250;
		for (;nAnim>0; --nAnim) {
		 ++battleProjectileAnim;
		 battleProjectileAnim%=8;
		 if (Data[44091+battleProjectileAnim+battleProjectile*8*4+battleProjectileDir*8]<0) battleProjectileAnim=0;
		}
	   }

	  } else
	  if (status==2 || status==3) {
	   battleTime-=dt;

	   if ((battleMaxTime-battleTime)>=900) {
		int tt=battleMaxTime-battleTime-900;
		int nAnim=(tt-dt)<0 ? (tt-dt+dt)/250 : (tt-dt+dt)/250 - (tt-dt)/250;
		for (;nAnim>0; --nAnim) {
		 ++battleProjectileAnim;
		 battleProjectileAnim%=8;
		 if (Data[44091+battleProjectileAnim+battleProjectile*8*4+battleProjectileDir*8]<0) battleProjectileAnim=0;
		}

	   }

	   if (status==3) {
		{
		 int temp;
		 temp=battleMaxTime-battleTime-1600;
		 // temp>=0 with temp-dt<0 holds only in the frame that crosses the mark, so the write
		 // happens exactly once.
		 if (temp>=0 && (temp-dt)<0 && battleMagicValue!=0) {
		  // battleMagicValue packs the unitValues index in its low 16 bits and the byte to store
		  // above them. It is applied once, 1600 ms into the animation.
		  unitValues[battleMagicValue & 0xffff] = (byte)(battleMagicValue>>16);
		  battleMagicValue=0;
		 }
		}

		{
		 int temp;
		 temp=battleMaxTime-battleTime-750;
		 if (temp>=0 && (temp-dt)<0 && battleTransversalis!=0) {
		  battleTransversalis+=1<<24;
		 }
		}
	   } else {
		byte targetType = unitValues[0+battleDefender];
		byte attackerType = unitValues[0+battleAttacker];

		if (battleProjectile>=0 && (battleMaxTime-battleTime)>1600 && (battleMaxTime-battleTime-dt)<=1600) {
		 playSoundHit(attackerType, targetType);
		}

		// when the strike lands, apply the first pending hit (odd: on defender, even: on attacker)
		if (battleDef==0 && battleTime<250 && battleTime+dt>=250) {
		 for (int hh=1; hh<=40; hh+=2) {
		  // hh*14336/224 equals hh*64, a 64-byte record per hit. The 2624-byte arrays hold records
		  // 0..40.
		  if (testAttackValues(hh*14336/224)) {
		   battleDef=0;
		   battleNumTime=0;
		   computeNumberPositions(unitValues[224+battleDefender], unitValues[448+battleDefender], getUnitParty(battleDefender));
		   battleDef=-unitChangeDefender[24+hh*14336/224];
		   battleDef-=unitChangeAttacker[24+(hh+1)*14336/224];
		   unitChangeDefender[24+(hh+1)*14336/224]+=unitChangeAttacker[24+hh*14336/224];
		   if (battleDef>unitValues[5376+battleDefender]) {
		    battleDef=unitValues[5376+battleDefender];
		    if (Data[33255+targetType]==2 && !IsUnitTypeBorder(targetType)) {
		     battleBurnAnim=0;
		     battleBurnAnimIdx=GetIndexOf(unitValues[224+battleDefender], unitValues[448+battleDefender]);
		    }
		   }
		   // The shown damage is moved up 8 bits so the low 4 bits can carry a second value.
		   battleDef<<=8;
		   if (battleDef!=0) {
		    // battleLEAnim packs 0x5dc (1500 ms remaining) in bits 16 and up, current life in bits
		    // 8..15, and the unit index in the low byte.
		    battleLEAnim=0x5dc0000|unitValues[5376+battleDefender]<<8|battleDefender;
		    battleDef|=-unitChangeDefender[22+hh*14336/224]>>1&0xf;
		    // Showing damage extends the strike by 1500 ms, keeping battleTime and battleMaxTime
		    // in step.
		    battleTime+=1500;
		    battleMaxTime+=1500;
		   }
		   if (IsUnitTypeSpider(attackerType) && Data[33255+targetType]==0 && unitChangeDefender[24+hh*14336/224]!=0 && unitValues[10080+battleDefender]==0) {
		    unitValues[10080+battleDefender]=(byte)(unitValues[9408+battleAttacker]+1);
		   }
		   applyAttackValues(hh*14336/224, battleAttacker, battleDefender, true);
		   clearAttackValues(hh*14336/224);
		   if (IsUnitTypeHero(targetType)<0 && unitValues[5376+battleDefender]<=0) {}
		   // The text appears only once the hit index stored in the top byte of unitChangeTexts
		   // has been reached.
		   if (unitChangeText==null || unitChangeTexts>>24 > hh-1) break;
		   int color=(unitChangeTexts&0x10000)==0 ? 0 : 1;
		   String s=Texts.get(unitChangeText);
		   if ((unitChangeTexts&0x20000)!=0) s=s+(unitChangeTexts>>20&0xf);
		   // Character 126 ('~') splits the message over rows 12 and 13.
		   int vertical=s.indexOf(126);
		   InfoArea.First.reset(4);
		   InfoArea.First.reset(5);
		   InfoArea.First.reset(6);
		   InfoArea.First.reset(7);
		   InfoArea.First.reset(8);
		   InfoArea.First.reset(9);
		   InfoArea.First.reset(10);
		   InfoArea.First.reset(11);
		   InfoArea.First.reset(12);
		   InfoArea.First.reset(13);
		   InfoArea.First.reset(14);
		   InfoArea.First.reset(16);
		   InfoArea.First.reset(17);
		   InfoArea.First.reset(18);
		   InfoArea.First.reset(19);
		   if (vertical>=0) {
		    InfoArea.First.appendColoredText(12, color, s.substring(0,vertical));
		    InfoArea.First.appendColoredText(13, color, s.substring(vertical+1));
		   } else InfoArea.First.appendColoredText(12, color, s);
		   break;
		  }
		  if (testAttackValues((hh+1)*14336/224)) {
		   battleDef=0;
		   battleNumTime=0;
		   computeNumberPositions(unitValues[224+battleAttacker], unitValues[448+battleAttacker], getUnitParty(battleAttacker));
		   battleDef=-unitChangeDefender[24+(hh+1)*14336/224];
		   if (battleDef>unitValues[5376+battleAttacker]) {
		    battleDef=unitValues[5376+battleAttacker];
		    if (Data[33255+attackerType]==2 && !IsUnitTypeBorder(attackerType)) {
		     battleBurnAnim=0;
		     battleBurnAnimIdx=GetIndexOf(unitValues[224+battleAttacker], unitValues[448+battleAttacker]);
		    }
		   }
		   battleDef<<=8;
		   if (battleDef!=0) {
		    battleLEAnim=0x5dc0000|unitValues[5376+battleAttacker]<<8|battleAttacker;
		    battleDef|=-unitChangeDefender[22+(hh+1)*14336/224]>>1&0xf;
		    battleTime+=1500;
		    battleMaxTime+=1500;
		   }
		   if (IsUnitTypeSpider(targetType) && Data[33255+attackerType]==0 && unitChangeDefender[24+(hh+1)*14336/224]!=0 && unitValues[10080+battleAttacker]==0) {
		    unitValues[10080+battleAttacker]=(byte)(unitValues[9408+battleDefender]+1);
		   }
		   applyAttackValues((hh+1)*14336/224, battleDefender, battleAttacker, true);
		   clearAttackValues((hh+1)*14336/224);
		   if (IsUnitTypeHero(attackerType)<0 && unitValues[5376+battleAttacker]<=0) {}
		   if (unitChangeText==null || unitChangeTexts>>24 > hh) break;
		   int color=(unitChangeTexts&0x10000)==0 ? 0 : 1;
		   String s=Texts.get(unitChangeText);
		   if ((unitChangeTexts&0x20000)!=0) s=s+(unitChangeTexts>>20&0xf);
		   int vertical=s.indexOf(126);
		   InfoArea.First.reset(4);
		   InfoArea.First.reset(5);
		   InfoArea.First.reset(6);
		   InfoArea.First.reset(7);
		   InfoArea.First.reset(8);
		   InfoArea.First.reset(9);
		   InfoArea.First.reset(10);
		   InfoArea.First.reset(11);
		   InfoArea.First.reset(12);
		   InfoArea.First.reset(13);
		   InfoArea.First.reset(14);
		   InfoArea.First.reset(16);
		   InfoArea.First.reset(17);
		   InfoArea.First.reset(18);
		   InfoArea.First.reset(19);
		   if (vertical>=0) {
		    InfoArea.First.appendColoredText(12, color, s.substring(0,vertical));
		    InfoArea.First.appendColoredText(13, color, s.substring(vertical+1));
		   } else InfoArea.First.appendColoredText(12, color, s);
		   break;
		  }
		 }
		}

		InfoArea.First.fillUnit(battleAttacker, true, -1, false);
		InfoArea.First.fillEnemy(battleDefender, true, false, true, -1, false);
		InfoArea.First.fillAttacker(battleAttacker, battleDefender);
		InfoArea.First.fillDefender(battleAttacker, battleDefender);
		// When row 12 holds a message, the other rows are cleared so it stands alone.
		if (InfoArea.First.list[12]!=null) {
		 InfoArea.First.reset(4);
		 InfoArea.First.reset(5);
		 InfoArea.First.reset(6);
		 InfoArea.First.reset(7);
		 InfoArea.First.reset(8);
		 InfoArea.First.reset(9);
		 InfoArea.First.reset(10);
		 InfoArea.First.reset(11);
		 InfoArea.First.reset(14);
		 InfoArea.First.reset(16);
		 InfoArea.First.reset(17);
		 InfoArea.First.reset(18);
		 InfoArea.First.reset(19);
		}

		if (battleTime<=0) {
		 int hh;
		 // Finds the next pending hit. hh>40 means none is left and the exchange ends.
		 for (hh=1; hh<=40; hh++) {
		  if (testAttackValues((hh)*14336/224)) break;
		 }

		 if (hh<=40) {
		  battleParade=(battleComputeParades&(1<<hh))!=0;

		  int attacker=battleAttacker,defender=battleDefender;
		  // Even hits are struck by the defender, so the roles swap for this strike.
		  if ((hh&1)==0) {
		   attacker=defender; defender=battleAttacker;
		  }

		  // Only the original attacker's strike may take the longer 1750 ms.
		  battleTime=Data[38931+attackerType]>1 && battleAttacker==attacker ? 1750 : 1250;
		  battleMaxTime=battleTime;
		
		  playSoundAttack(unitValues[0+attacker],unitValues[0+defender]);
		  unitValues[10752+attacker] = (byte)(96+unitValues[672+attacker]*8);

		  if (battleParade) {
		   unitValues[10752+defender] = (byte)(128+unitValues[672+defender]*8);
		   battleMaxTime=battleTime=2000;
		  } else
		   if (!isUnconscious(defender) && unitValues[7840+defender]==0)
		    unitValues[10752+defender] = (byte) (32+unitValues[672+defender]*8);

		  battleProjectileSX=unitValues[224+battleAttacker]*64+32;
		  battleProjectileSY=unitValues[448+battleAttacker]*64+32;
		  battleProjectileDX=unitValues[224+battleDefender]*64+32;
		  battleProjectileDY=unitValues[448+battleDefender]*64+32;
		  battleProjectileAnim=0;
		  // Only the original attacker's strikes get a projectile. -1 means none.
		  battleProjectile=battleAttacker==attacker ? Data[41382+attackerType] : -1;
		  battleDef=0;
		 }
		}
	   }

	   if (battleTime<=0) {
		if (status==3) {
		 if (battleTransversalis!=0) {
		  battleTransversalis+=0x1000000;

		  // battleTransversalis packs a stage counter in bits 24 and up, the caster unit in bits
		  // 16..23, and the target field index in the low 16 bits. At stage 3 the caster is placed
		  // on the target; at stage 5 the value is cleared.
		  if (battleTransversalis>>24 == 3) {
		   int caster=(battleTransversalis>>16)&0xff;
		   unitValues[224+caster]=(byte)GetXOf(battleTransversalis&0xffff);
		   unitValues[448+caster]=(byte)GetYOf(battleTransversalis&0xffff);
		   this.showFOW();

		   battleProjectileAnim=0;
		   battleProjectileSX=unitValues[224+caster]*64+32;
		   battleProjectileSY=unitValues[448+caster]*64+32;
		   battleProjectileDX=battleProjectileSX;
		   battleProjectileDY=battleProjectileSY;
		   battleProjectile = Data[44510];
		   setCursor(battleTransversalis&0xffff, true, true);
		   mapShowField(battleTransversalis&0xffff);
		   playSoundMagic(77);
		   showCursor=false;
		   battleMaxTime=battleTime=1250;
		   // The negative value delays the number display by 1500 ms, because battleLEAnim waits
		   // for battleNumTime>=0.
		   battleNumTime=-1500;
		   unitValues[10752+caster] = (byte)(96+unitValues[672+caster]*8);
		  }
		  else if (battleTransversalis>>24 == 5) {
		   battleTransversalis=0;
		  }
		 }
		 if (battleTime<=0) {
          if (InfoArea.First!=null) InfoArea.First.show(983295); 
	      if (!KI_ALL) {
		   status = 0;
		   unitsClose();
	      }
	      else {
		   status=4;
		   waitTimer=2000;
	      }
		 }
		}

		else if (status==2) {
		 if (unitChangeText==null) InfoArea.First=null;
		 status=4;
		 setCursor(cursorIndex, false, false);
		 // Keeps the numbers on screen until 2250 ms after they started.
		 waitTimer=2250-battleNumTime;
		}
		else {
		 status = 0;
		 unitsClose();
		}

		showCursor=true;

		// Both sides are checked once the exchange ends, and either may die.
		if (battleDefender>=0 && unitValues[5376+battleDefender]<=0) {
		 playSoundDead(unitValues[0+battleDefender]);
		 unitDies(battleDefender, false);
		 needFOWupdate = true;
		}

		if (unitValues[5376+battleAttacker]<=0) {
		 playSoundDead(unitValues[0+battleAttacker]);
		 unitDies(battleAttacker, false);
		 needFOWupdate = true;
		}
	   }
	  }

	 // animation steps for five phases shifted by 200ms each, packed in 6 bits per phase
	 int wanim=0;
	 for (int phase=4; phase>=0; --phase) {
	  // Each of the five phases is offset by 200 ms and counts its own 250 ms boundaries crossed
	  // during this frame.
	  int wanim2=(startTime-phase*200)/250-(startTime-phase*200-t)/250;
	  if (wanim2>63) wanim2=63;
	  if (wanim2<=0) wanim2=0;
	  // The loop runs from phase 4 down to 0, so phase 0 ends in bits 0..5 and phase 4 in bits
	  // 24..29. The clamp to 63 keeps each count inside its 6 bits.
	  wanim=(wanim<<6)+wanim2;
	 }
	 for (int unit=223; unit>=0; --unit) {
	  if (unitValues[0+unit]!=0) {
	   // unit%5 picks the unit's phase. For example, unit 7 uses phase 2, which is bits 12..17.
	   for (int wanim2=wanim>>(unit%5*6)&0x3f; wanim2>0; --wanim2) {
		unitValues[10752+unit]+=1;
		// A negative entry in the frame table marks the end of the sequence, and setUnitAnim picks
		// the next one.
		if (Data[231+(unitValues[10752+unit]&0xff)+unitValues[0+unit]*256]<0) setUnitAnim(unit);
	   }
	  }
	 }
	 if (needFOWupdate) showFOW();

	 // Only in non-AI play, on odd turns, and when this state is on top.
	 if (!KI_ALL && midlet.getState()==this && 1 == actTurn%2) {
	  setCursor(cursorIndices[1], false, true);
	  menuAction(62, 0, -1);
	 }
  }
 }

  // Paints one ground2 cell as four 32x32 quadrants. For each quadrant the mask bits
  // that touch it pick a tile variant; a quadrant with no bits set is left unpainted.
  private void paintGround2(CLScreen screen,int xo,int yo,int id,int msk) 
    {
    int aid=0,msk2;
    // Keeps the top (0x01) and left (0x08) edge bits plus the 0x10 bit. One edge alone picks
    // variant 4 or 6. Both edges, e.g. msk 0x09, fall through to variant 2.
    msk2=msk&0x19;
    if (msk2==0x10) aid=0;
    else if (msk2==0x11 || msk2==0x01) aid=4;
    else if (msk2==0x18 || msk2==0x08) aid=6;
    else if (msk2!=0x00) aid=2;
    // The tile index is id+aid plus the quadrant's offset: +0 and +1 for the upper quadrants, +8
    // and +9 for the lower ones.
    if (msk2!=0) screen.drawSprite(xo,yo,Sprites.GFX_GROUND2,id+aid+0,20);
    msk2=msk&0x23;
    if (msk2==0x20) aid=0;
    else if (msk2==0x21 || msk2==0x01) aid=4;
    else if (msk2==0x22 || msk2==0x02) aid=6;
    else if (msk2!=0) aid=2;
    if (msk2!=0) screen.drawSprite(xo+32,yo,Sprites.GFX_GROUND2,id+aid+1,20);
    msk2=msk&0x46;
    if (msk2==0x40) aid=0;
    else if (msk2==0x44 || msk2==0x04) aid=4;
    else if (msk2==0x42 || msk2==0x02) aid=6;
    else if (msk2!=0) aid=2;
    if (msk2!=0) screen.drawSprite(xo+32,yo+32,Sprites.GFX_GROUND2,id+aid+9,20);
    msk2=msk&0x8C;
    if (msk2==0x80) aid=0;
    else if (msk2==0x84 || msk2==0x04) aid=4;
    else if (msk2==0x88 || msk2==0x08) aid=6;
    else if (msk2!=0) aid=2;
    if (msk2!=0) screen.drawSprite(xo,yo+32,Sprites.GFX_GROUND2,id+aid+8,20);
     }
private void paintGround2Simple(CLScreen screen,int xo,int yo,int id,int msk) 
    {
    if ((msk&0x01)!=0) // top edge
      {
      screen.drawSprite(xo,yo,Sprites.GFX_GROUND2,id+0,20);
      screen.drawSprite(xo+32,yo,Sprites.GFX_GROUND2,id+1,20);
     }
    if ((msk&0x04)!=0) // bottom edge
      {
      screen.drawSprite(xo,yo+32,Sprites.GFX_GROUND2,id+8,20);
      screen.drawSprite(xo+32,yo+32,Sprites.GFX_GROUND2,id+9,20);
    }
    // Side edges are drawn after top and bottom, so a shared corner quadrant ends up showing the
    // side tile.
    if ((msk&0x02)!=0) // right edge
      {
      screen.drawSprite(xo+32,yo,Sprites.GFX_GROUND2,id+3,20);
      screen.drawSprite(xo+32,yo+32,Sprites.GFX_GROUND2,id+11,20);
    }
    if ((msk&0x08)!=0) // left edge
      {
      screen.drawSprite(xo,yo,Sprites.GFX_GROUND2,id+2,20);
      screen.drawSprite(xo,yo+32,Sprites.GFX_GROUND2,id+10,20);
    }
  }

	// settings

	// menu care

	// AI care

	// Map data

	// Game state

	@Override
	public void paint(CLScreen screen) {
		displayCounter++;

		if (midlet.getState() != this) {
			// Once another state has been shown, bit 30 keeps the counter far above 2, so the wait
			// screen appears only on the first two paints.
			displayCounter |= 0x40000000;
		}

		// first draw the loading screen, wait a few rounds till
		// something useful is painted
		if (displayCounter <= 2) {
			Empty.DrawMenuBackground(screen);
			screen.drawText(480 / 2, 48, Texts.get("TXT_MENU_WAIT_TITLE"), 3, 3);
		} else {
			screen.setClip(0, 0, 480, 800);
			screen.drawFilledRect(0, 0, 480, 800, 0xFF000000);

			// The map viewport is x 16..464 and y 16..656. Every cull test below uses these same
			// bounds.
			screen.setClip(16, 16, 464, 656);

			// going to the map data, loop through the "entire" map
			int iAreaX = 16 - screenDeltaX;
			int iAreaY = 16 - screenDeltaY;

			int iAreaXo = iAreaX;
			int iAreaYo = iAreaY;

			// Paint map data
			int DrawPos = 0;
			for (int fields_y = 0; fields_y < mapHeight; fields_y++, iAreaY += 64) {
				// Culled rows still advance DrawPos by a full row so the indices of later rows
				// stay correct.
				if (iAreaY + 64 < 16 || iAreaY >= 656) {
					DrawPos += 32;
					continue;
				}
				for (int fields_x = 0; fields_x < mapWidth; fields_x++, DrawPos++, iAreaX += 64) {
					if (iAreaX + 64 < 16 || iAreaX >= 464)
						continue;
					// draw (or not draw) the ground
					int theImgIndex = 0;
					theImgIndex = mapValues[0 + DrawPos];
					// if not in cheat mode, set the texture to what is currently
					// there
					if (!CHEAT) {
						// not yet explored
						if ((mapValues[2048 + DrawPos] & (5 << (actPlayer))) == 0) {
							// Bit 7 of the 1024 plane shows a field even when it is unexplored or
							// out of sight. The wall pass below applies the same rule.
							if ((mapValues[1024 + DrawPos] & (1 << 7)) == 0) {
								// -1 makes the field drawn as a black square with no overlay.
								// Marks still appear on it, even on hills.
								theImgIndex = -1;
							}
						}
						// not explored in this round
						else if ((mapValues[2048 + DrawPos] & (4 << (actPlayer))) == 0) {
							// show them the old texture
							if ((mapValues[1024 + DrawPos] & (1 << 7)) == 0) {
								// +48 selects the remembered, shaded variant of the ground sprite.
								theImgIndex += 48;
							}
						}
					}
					boolean skipDraw = theImgIndex < 0;

					if (skipDraw) {
						screen.drawFilledRect(iAreaX, iAreaY, iAreaX + 64 - 1, iAreaY + 64 - 1, 0xFF000000);
					} else {
						// cut the edges towards neighbours the player has not seen
						if (mapValues[0 + DrawPos] >= 32) {
							if (fields_x > 0) {
								if ((mapValues[2048 + DrawPos - 1] & (1 << (actPlayer))) == 0)
									theImgIndex &= ~(1 << 3);
							}
							if (fields_x + 1 < mapWidth) {
								if ((mapValues[2048 + DrawPos + 1] & (1 << (actPlayer))) == 0)
									theImgIndex &= ~(1 << 1);
							}
							if (fields_y > 0) {
								if ((mapValues[2048 + DrawPos - 32] & (1 << (actPlayer))) == 0)
									theImgIndex &= ~(1 << 0);
							}
							if (fields_y + 1 < mapHeight) {
								if ((mapValues[2048 + DrawPos + 32] & (1 << (actPlayer))) == 0)
									theImgIndex &= ~(1 << 2);
							}
						}

						screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_GROUND, theImgIndex, 20);

						// blend neighbouring tiles into this one
						if (((mapValues[0 + DrawPos] >= 0x11 && mapValues[0 + DrawPos] <= 0x1f) || (mapValues[0 + DrawPos] == 7))) {
							// get base index, if no cheat mode, look if the area
							// is currently explored
							int theBaseIndex = 80;

							// Fields in sight use base 64 and others base 80. The overlay bases
							// follow the same pattern, with 16 added when out of sight.
							if (CHEAT || ((mapValues[2048 + DrawPos] & (4 << (actPlayer))) != 0)) {
								theBaseIndex = 64;
							}

							int theMask = 0;
							if (fields_y > 0) {
								if ((mapValues[0 + DrawPos - 32] == 0x2 || mapValues[0 + DrawPos - 32] >= 32))
									if (CHEAT || ((mapValues[0 + DrawPos - 32] & (4 << (actPlayer))) != 0))
										theMask |= 1 << 0;

								if (fields_x > 0) {
									if ((mapValues[0 + DrawPos - 1 - 32] == 0x2 || mapValues[0 + DrawPos - 1 - 32] >= 32))
										if (CHEAT || ((mapValues[0 + DrawPos - 1 - 32] & (4 << (actPlayer))) != 0))
											theMask |= 1 << 4;
								}
								if (fields_x + 1 < mapWidth) {
									if ((mapValues[0 + DrawPos + 1 - 32] == 0x2 || mapValues[0 + DrawPos + 1 - 32] >= 32))
										if (CHEAT || ((mapValues[0 + DrawPos + 1 - 32] & (4 << (actPlayer))) != 0))
											theMask |= 1 << 5;
								}
							}
							if (fields_y + 1 < mapHeight) {
								if ((mapValues[0 + DrawPos + 32] == 0x2 || mapValues[0 + DrawPos + 32] >= 32))
									if (CHEAT || ((mapValues[0 + DrawPos + 32] & (4 << (actPlayer))) != 0))
										theMask |= 1 << 2;
								if (fields_x > 0) {
									if ((mapValues[0 + DrawPos - 1 + 32] == 0x2 || mapValues[0 + DrawPos - 1 + 32] >= 32))
										if (CHEAT || ((mapValues[0 + DrawPos - 1 + 32] & (4 << (actPlayer))) != 0))
											theMask |= 1 << 7;
								}
								if (fields_x + 1 < mapWidth) {
									if ((mapValues[0 + DrawPos + 1 + 32] == 0x2 || mapValues[0 + DrawPos + 1 + 32] >= 32))
										if (CHEAT || ((mapValues[0 + DrawPos + 1 + 32] & (4 << (actPlayer))) != 0))
											theMask |= 1 << 6;
								}
							}
							if (fields_x > 0) {
								if ((mapValues[0 + DrawPos - 1] == 0x2 || mapValues[0 + DrawPos - 1] >= 32))
									if (CHEAT || ((mapValues[0 + DrawPos - 1] & (4 << (actPlayer))) != 0))
										theMask |= 1 << 3;
							}
							if (fields_x + 1 < mapWidth) {
								if ((mapValues[0 + DrawPos + 1] == 0x2 || mapValues[0 + DrawPos + 1] >= 32))
									if (CHEAT || ((mapValues[0 + DrawPos + 1] & (4 << (actPlayer))) != 0))
										theMask |= 1 << 1;
							}
							// draw all needed tiles
							paintGround2(screen, iAreaX, iAreaY, theBaseIndex, theMask);
						}

						// overlay type 5: join neighbours whose terrain lacks flag 0x80
						if ((mapValues[3072 + DrawPos] & 0xf) == 5) {
							int theBaseIndex = 16;

							if (CHEAT || ((mapValues[2048 + DrawPos] & (4 << (actPlayer))) != 0)) {
								theBaseIndex = 0;
							}

							int theMask = 0;
							if (fields_y > 0) {
								// Data holds per-terrain flag bytes starting at index 127, so the
								// terrain byte selects its flags. Bit 7 is read here and bit 4 for
								// type 7.
								if ((Data[127 + mapValues[0 + DrawPos - 32]] & (1 << 7)) == 0)
									theMask |= 1 << 0;
								if (fields_x > 0) {
									if ((Data[127 + mapValues[0 + DrawPos - 1 - 32]] & (1 << 7)) == 0)
										theMask |= 1 << 4;
								}
								if (fields_x + 1 < mapWidth) {
									if ((Data[127 + mapValues[0 + DrawPos + 1 - 32]] & (1 << 7)) == 0)
										theMask |= 1 << 5;
								}
							}
							if (fields_y + 1 < mapHeight) {
								if ((Data[127 + mapValues[0 + DrawPos + 32]] & (1 << 7)) == 0)
									theMask |= 1 << 2;
								if (fields_x > 0) {
									if ((Data[127 + mapValues[0 + DrawPos - 1 + 32]] & (1 << 7)) == 0)
										theMask |= 1 << 7;
								}
								if (fields_x + 1 < mapWidth) {
									if ((Data[127 + mapValues[0 + DrawPos + 1 + 32]] & (1 << 7)) == 0)
										theMask |= 1 << 6;
								}
							}
							if (fields_x > 0) {
								if ((Data[127 + mapValues[0 + DrawPos - 1]] & (1 << 7)) == 0)
									theMask |= 1 << 3;
							}
							if (fields_x + 1 < mapWidth) {
								if ((Data[127 + mapValues[0 + DrawPos + 1]] & (1 << 7)) == 0)
									theMask |= 1 << 1;
							}
							paintGround2(screen, iAreaX, iAreaY, theBaseIndex, theMask);
						}
						// overlay type 7: join neighbours whose terrain lacks flag 0x10
						else if ((mapValues[3072 + DrawPos] & 0xf) == 7) {
							int theBaseIndex = 48;

							if (CHEAT || ((mapValues[2048 + DrawPos] & (4 << (actPlayer))) != 0)) {
								theBaseIndex = 32;
							}

							int theMask = 0;
							if (fields_y > 0) {
								if ((Data[127 + mapValues[0 + DrawPos - 32]] & (1 << 4)) == 0)
									theMask |= 1 << 0;
								if (fields_x > 0) {
									if ((Data[127 + mapValues[0 + DrawPos - 1 - 32]] & (1 << 4)) == 0)
										theMask |= 1 << 4;
								}
								if (fields_x + 1 < mapWidth) {
									if ((Data[127 + mapValues[0 + DrawPos + 1 - 32]] & (1 << 4)) == 0)
										theMask |= 1 << 5;
								}
							}
							if (fields_y + 1 < mapHeight) {
								if ((Data[127 + mapValues[0 + DrawPos + 32]] & (1 << 4)) == 0)
									theMask |= 1 << 2;
								if (fields_x > 0) {
									if ((Data[127 + mapValues[0 + DrawPos - 1 + 32]] & (1 << 4)) == 0)
										theMask |= 1 << 7;
								}
								if (fields_x + 1 < mapWidth) {
									if ((Data[127 + mapValues[0 + DrawPos + 1 + 32]] & (1 << 4)) == 0)
										theMask |= 1 << 6;
								}
							}
							if (fields_x > 0) {
								if ((Data[127 + mapValues[0 + DrawPos - 1]] & (1 << 4)) == 0)
									theMask |= 1 << 3;
							}
							if (fields_x + 1 < mapWidth) {
								if ((Data[127 + mapValues[0 + DrawPos + 1]] & (1 << 4)) == 0)
									theMask |= 1 << 1;
							}
							paintGround2(screen, iAreaX, iAreaY, theBaseIndex, theMask);
						}
						// if trees are in this tile
						else if ((mapValues[3072 + DrawPos] & 0xf) == 0x2) {
							theImgIndex = computeTreeIndexXY(fields_x, fields_y);
							// trees outside the current sight are shaded
							if (!(CHEAT || ((mapValues[2048 + DrawPos] & (4 << (actPlayer))) != 0)))
								theImgIndex += 4;

							screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_TREES, theImgIndex, 20);
						}
						// if river is in this tile
						else if ((mapValues[3072 + DrawPos] & 0xf) == 0x6) {
							int a = 116;

							if (CHEAT || ((mapValues[2048 + DrawPos] & (4 << (actPlayer))) != 0)) {
								a = 100;
							}

							int theMask = 0;
							if (fields_y > 0) {
								// 1 << type turns the overlay type into a bit so one mask can test
								// the set {0, 1, 2, 5}. Side bits are 0 top, 1 right, 2 bottom, 3
								// left; corners are 4 to 7.
								if ((1 << (mapValues[3072 + DrawPos - 32] & 0xf) & (1 << 0x0 | 1 << 0x1 | 1 << 0x2 | 1 << 0x5)) != 0) {
									theMask |= 1 << 0;
								}
							}
							if (fields_y + 1 < mapHeight) {
								if ((1 << (mapValues[3072 + DrawPos + 32] & 0xf) & (1 << 0x0 | 1 << 0x1 | 1 << 0x2 | 1 << 0x5)) != 0) {
									theMask |= 1 << 2;
								}
							}
							if (fields_x > 0) {
								if ((1 << (mapValues[3072 + DrawPos - 1] & 0xf) & (1 << 0x0 | 1 << 0x1 | 1 << 0x2 | 1 << 0x5)) != 0) {
									theMask |= 1 << 3;
								}
							}
							if (fields_x + 1 < mapWidth) {
								if ((1 << (mapValues[3072 + DrawPos + 1] & 0xf) & (1 << 0x0 | 1 << 0x1 | 1 << 0x2 | 1 << 0x5)) != 0) {
									theMask |= 1 << 1;
								}
							}

							// draw river tile
							paintGround2Simple(screen, iAreaX, iAreaY, a, theMask);
							// The second river layer uses sprites four below the first (96 or
							// 112).
							a -= 4;
							theMask = 0;
							if (fields_y > 0) {
								if ((1 << (mapValues[3072 + DrawPos - 32] & 0xf) & (1 << 0x4 | 1 << 0x7)) != 0) {
									theMask |= 1 << 0;
								}
							}
							if (fields_y + 1 < mapHeight) {
								if ((1 << (mapValues[3072 + DrawPos + 32] & 0xf) & (1 << 0x4 | 1 << 0x7)) != 0) {
									theMask |= 1 << 2;
								}
							}
							if (fields_x > 0) {
								if ((1 << (mapValues[3072 + DrawPos - 1] & 0xf) & (1 << 0x4 | 1 << 0x7)) != 0) {
									theMask |= 1 << 3;
								}
							}
							if (fields_x + 1 < mapWidth) {
								if ((1 << (mapValues[3072 + DrawPos + 1] & 0xf) & (1 << 0x4 | 1 << 0x7)) != 0) {
									theMask |= 1 << 1;
								}
							}

							// draw river 2nd tile
							paintGround2Simple(screen, iAreaX, iAreaY, a, theMask);

							if (theMask != 0) {
								int theBaseIndex = 48;

								if (CHEAT || ((mapValues[2048 + DrawPos] & (4 << (actPlayer))) != 0)) {
									theBaseIndex = 32;
								}

								if (fields_y > 0) {
									if (fields_x > 0) {
										if ((Data[127 + mapValues[0 + DrawPos - 1 - 32]] & (1 << 4)) == 0) {
											theMask |= 1 << 4;
										}
									}
									if (fields_x + 1 < mapWidth) {
										if ((Data[127 + mapValues[0 + DrawPos + 1 - 32]] & (1 << 4)) == 0) {
											theMask |= 1 << 5;
										}
									}
								}
								if (fields_y + 1 < mapHeight) {
									if (fields_x > 0) {
										if ((Data[127 + mapValues[0 + DrawPos - 1 + 32]] & (1 << 4)) == 0) {
											theMask |= 1 << 7;
										}
									}
									if (fields_x + 1 < mapWidth) {
										if ((Data[127 + mapValues[0 + DrawPos + 1 + 32]] & (1 << 4)) == 0) {
											theMask |= 1 << 6;
										}
									}
								}
								// keep only the corners whose both adjacent sides are set
								int a2 = (theMask << 4 | theMask << 5 | (theMask & (1 << 3)) << 1) & 0xf0;

								paintGround2(screen, iAreaX, iAreaY, theBaseIndex, theMask & a2);
							}
						}
					}
					// mark fields that are stored
					int theMark = isFieldMarked(fields_x, fields_y);
					boolean draw = true;
					// if no marker is displayed
					if (theMark < 0)
						draw = false;
					// if hill is in this drawn tile, do not draw a marker
					else if (!skipDraw && ((mapValues[3072 + DrawPos] & 0xf) == 3))
						draw = false;
					if (draw) {
						screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_CURSOR, Marks[theMark], 20);
					}
				}

				iAreaX = iAreaXo;

				// Skips the unused tail of the 32-wide row. Example: with mapWidth 20, DrawPos is
				// 20 after row 0, and adding 12 gives 32, the start of row 1.
				DrawPos += 32 - mapWidth;
			}

			// paint AI debug data
			DrawPos = 0;
			iAreaY = iAreaYo;
			iAreaX = iAreaXo;
			for (int fields_y = 0; fields_y < mapHeight; fields_y++, iAreaY += 64) {
				if (iAreaY + 64 < 16 || iAreaY >= 656) {
					DrawPos += 32;
					continue;
				}
				for (int fields_x = 0; fields_x < mapWidth; fields_x++, DrawPos++, iAreaX += 64) {
					if (!(iAreaX + 64 < 16 || iAreaX >= 464)) {

						// The AI overlay needs cheat mode and all three index arrays. Each visible
						// field scans every array.
						if (CHEAT && (KI_INDICES1 != null && KI_INDICES2 != null && KI_INDICES3 != null)) {

							for (int a = KI_INDICES3.length - 1; a >= 0; a--) {
								if (DrawPos == (KI_INDICES3[a] & 0xffff)) {
									// Each entry packs the field index in bits 0-15, frame edges
									// in bits 16-19 (left, top, right, bottom) and the unit type
									// in the top byte.
									int iType = (KI_INDICES3[a] >> 24);
									if (iType != 0) {
										paintUnitType(screen, iAreaX, iAreaY, iType, 32, 0);
										// draw frame
										if ((KI_INDICES3[a] & 0x10000) != 0) {
											screen.drawLine(iAreaX - 1, iAreaY, iAreaX - 1, iAreaY + 64 - 1, 0xff0000ff);
										}
										if ((KI_INDICES3[a] & 0x20000) != 0) {
											screen.drawLine(iAreaX, iAreaY - 1, iAreaX + 64 - 1, iAreaY - 1, 0xff0000ff);
										}
										if ((KI_INDICES3[a] & 0x40000) != 0) {
											screen.drawLine(iAreaX + 64, iAreaY, iAreaX + 64, iAreaY
													+ 64 - 1, 0xff0000ff);
										}
										if ((KI_INDICES3[a] & 0x80000) != 0) {
											screen.drawLine(iAreaX, iAreaY + 64, iAreaX + 64 - 1, iAreaY
													+ 64, 0xff0000ff);
										}
									}
								}
							}
							for (int a = KI_INDICES1.length - 1; a >= 0; a--) {
								if (DrawPos == KI_INDICES1[a]) {
									screen.drawOutlinedRect(iAreaX + 3, iAreaY + 3, iAreaX + 64 - 4, iAreaY
											+ 64 - 4, 0xffff0000);
								}
							}
							for (int a = KI_INDICES2.length - 1; a >= 0; a--) {
								if (DrawPos == KI_INDICES2[a]) {
									screen.drawOutlinedRect(iAreaX + 4, iAreaY + 4, iAreaX + 64 - 5, iAreaY
											+ 64 - 5, 0xff00ff00);
								}
							}
						}
					}
				}

				iAreaX = iAreaXo;

				DrawPos += 32 - mapWidth;
			}

			// paint the walls of all visible fields
			DrawPos = 0;
			iAreaY = iAreaYo;
			iAreaX = iAreaXo;
			// Walls get their own pass after all ground, so a later field's ground cannot paint
			// over them.
			for (int fields_y = 0; fields_y < mapHeight; fields_y++, iAreaY += 64) {
				if (iAreaY + 64 < 16 || iAreaY >= 656) {
					DrawPos += 32;
					continue;
				}
				for (int fields_x = 0; fields_x < mapWidth; fields_x++, DrawPos++, iAreaX += 64) {
					if (iAreaX + 64 < 16 || iAreaX >= 464)
						continue;
					// draw (or not draw) the walls
					if (CHEAT || ((mapValues[2048 + DrawPos] & (5 << (actPlayer))) != 0 ? ((mapValues[2048 + DrawPos] & (4 << (actPlayer))) != 0
							|| ((mapValues[1024 + DrawPos] & (1 << 7)) != 0)) : ((mapValues[1024 + DrawPos] & (1 << 7)) != 0))) {
						paintWalls(screen, fields_x, fields_y, DrawPos, iAreaX, iAreaY);
					}
				}

				iAreaX = iAreaXo;

				DrawPos += 32 - mapWidth;
			}

			// mark fields that are selected by action menu
			if (battleFieldUnit >= 0) {
				iAreaX = 16 - screenDeltaX + GetXOf(battleFieldUnit) * 64;
				if (!(iAreaX + 64 < 16 || iAreaX >= 464)) {
					iAreaY = 16 - screenDeltaY + GetYOf(battleFieldUnit) * 64;

					if (!(iAreaY + 64 < 16 || iAreaY >= 656)) {
						screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_CURSOR, 4, 20);
					}
				}

			}

			// mark fields that are selected by action menu
			if (battleFieldDest >= 0 && battleFieldTimer < 0) {
				iAreaX = 16 - screenDeltaX + GetXOf(battleFieldDest) * 64;
				if (!(iAreaX + 64 < 16 || iAreaX >= 464)) {
					iAreaY = 16 - screenDeltaY + GetYOf(battleFieldDest) * 64;

					if (!(iAreaY + 64 < 16 || iAreaY >= 656)) {
						screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_CURSOR, 5, 20);
					}
				}

			}

			// mark the hero in the first round
			if (missionId == 0 && actTurn == 0 &&
					midlet.getState() == this &&
					(startTime % 750) > 750 / 2) {
				// Falls back to the last unit whose kind byte is 2. If none is found UnIndex ends
				// at -1 and nothing is drawn.
				int UnIndex = getHeroUnit(0);
				if (UnIndex < 0 || unitValues[6496 + UnIndex] == 0)
					for (UnIndex = 223; UnIndex >= 0; UnIndex--) {
						if (unitValues[0 + UnIndex] == 2) {
							break;
						}
					}

				if (UnIndex >= 0 && unitValues[6496 + UnIndex] != 0) {
					iAreaX = 16 - screenDeltaX + (unitValues[224 + UnIndex]) * 64;
					if (!(iAreaX + 64 < 16 || iAreaX >= 464)) {
						iAreaY = 16 - screenDeltaY + (unitValues[448 + UnIndex]) * 64;

						if (!(iAreaY + 64 < 16 || iAreaY >= 656)) {
							screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_CURSOR, 4, 20);
						}
					}
				}

			}

			paintUnits(screen, -1, true);

			if (battleBurnAnimIdx >= 0) {
				iAreaX = 16 - screenDeltaX + GetXOf(battleBurnAnimIdx) * 64;
				if (!(iAreaX + 64 < 16 || iAreaX >= 464)) {
					iAreaY = 16 - screenDeltaY + GetYOf(battleBurnAnimIdx) * 64;

					if (!(iAreaY + 64 < 16 || iAreaY >= 656)) {
						// Four frames at 250 time units each. Example: battleBurnAnim 1300 gives
						// 5, so frame 1.
						screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_BURNING, (battleBurnAnim / 250) & 0x3, 20);
					}
				}
			}

			// draw the cursor on the selected or destination field
			if (battleFieldUnit >= 0 && battleFieldTimer >= 0) {
				iAreaX = 16 - screenDeltaX + GetXOf(battleFieldUnit) * 64;
				if (!(iAreaX + 64 < 16 || iAreaX >= 464)) {
					iAreaY = 16 - screenDeltaY + GetYOf(battleFieldUnit) * 64;

					if (!(iAreaY + 64 < 16 || iAreaY >= 656)) {
						screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_CURSOR, cursor, 20);
					}
				}
			}
			if (battleFieldDest >= 0 && battleFieldTimer < 0) {
				iAreaX = 16 - screenDeltaX + GetXOf(battleFieldDest) * 64;
				if (!(iAreaX + 64 < 16 || iAreaX >= 464)) {
					iAreaY = 16 - screenDeltaY + GetYOf(battleFieldDest) * 64;

					if (!(iAreaY + 64 < 16 || iAreaY >= 656)) {
						screen.drawSprite(iAreaX, iAreaY, Sprites.GFX_CURSOR, cursor, 20);
					}
				}
			}
			// Dims the whole map before the menu frame is drawn, so the menu stays undimmed.
			if (blinkNextTurnButton && showEndOfTurnButton && midlet.getState() == this) {
				screen.drawFilledRect(0, 0, 480, 800, 0x7f000000);
			}

			screen.setClip(0, 0, 480, 800);
			// Tiles the side column from the bottom of sprite 13 to the screen bottom, in steps of
			// sprite 4's height.
			for (int i = Sprites.GFX_MENU_SET.getHeight(13); i < 800; i += Sprites.GFX_MENU_SET
					.getHeight(4)) {
				screen.drawSprite(0, i, Sprites.GFX_MENU_SET, 4, 20);
				screen.drawSprite(0, i, Sprites.GFX_MENU_SET, 5, 20);
			}

			// paint
			// upper menu
			screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 0, 20);
			// The anchors 20 and 36 match MIDP TOP|LEFT and BOTTOM|LEFT, so y 800 with 36 aligns
			// the sprite to the screen bottom.
			screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 7, 36);
			screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 13, 20);
			screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 14, 20);

			// lower menu
			screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 11, 36);
			screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 12, 36);
			screen.drawSprite(0, 800 - Sprites.GFX_MENU_SET.getHeight(7), Sprites.GFX_MENU_SET,
					3, 36);
			screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 8, 20);

			// and its buttons
			int theButton = checkInfo(cursorIndex) ? 0 : 2;
			screen.drawSprite(MENU_BUTTON_X[0], 730, Sprites.GFX_BUTTONS, 6 +
					theButton, 20);

			theButton = checkMovementRange(cursorIndex) ? (isMovementRange() ? 1 : 0) : 2;
			screen.drawSprite(MENU_BUTTON_X[1], 730, Sprites.GFX_BUTTONS, 15 +
					theButton, 20);

			theButton = KI_ALL ? 2 : 0;
			screen.drawSprite(MENU_BUTTON_X[2], 730, Sprites.GFX_BUTTONS, 9 +
					theButton, 20);

			theButton = checkAttackRange(cursorIndex) ? (isAttackRange() ? 1 : 0) : 2;
			screen.drawSprite(MENU_BUTTON_X[3], 730, Sprites.GFX_BUTTONS, 0 +
					theButton, 20);

			// next unit / end of turn
			theButton = KI_ALL ? 2 : ((getNextUntouchedUnit(cursorIndex) >= 0 || showEndOfTurnButton) ? 0 : 2);
			if (blinkNextUnitButton && !showEndOfTurnButton && theButton == 0 &&
					(startTime % 750) < 750 / 2) {
				theButton = 1;
			}
			if (blinkNextTurnButton && showEndOfTurnButton && theButton == 0) {
				// The end-turn button cycles over 1025 units: offset 1 below 375, offset 2 below
				// 750, then offset 0. Example: startTime 1100 gives 75, so offset 1.
				if ((startTime % (1025)) < 375) {
					theButton = 1;
				} else if ((startTime % (1025)) < 750) {
					theButton = 2;
				}
			}
			theButton += showEndOfTurnButton ? 21 : 12;
			screen.drawSprite(MENU_BUTTON_X[4], 730, Sprites.GFX_BUTTONS, theButton,
					20);

			infoArea.paint(screen);
		}
	}

	/** return: upper four bits of the wall type's data, 0 outside the map or where there is no wall */
	private int getWallMask(int x, int y, int index) {
		int type = getWallType(x, y, index);
		return type < 0 ? 0 : Data[41124 + type] & 0xf0;
	}

	private int getWallType(int x, int y, int index) {
		if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight)
			return -1;

		int unitId = getBorderDoorUnit(index);
		if (unitId <= 0)
			return -1;

		// Row 0 of unitValues holds the unit type. Doors are translated to their border type so
		// walls and doors share one mask table.
		return isUnitDoor(unitId) ? GetBorderToDoor(unitValues[0 * 224
				+ unitId])
				: unitValues[0 * 224 + unitId];
	}

	private void paintWalls(CLScreen screen, int x, int y, int index, int sx,
			int sy) {
		// Neighbours are read at index ±1 and ±32, so index rows are 32 entries wide. Each
		// neighbour drops the bit that faces back toward this tile.
		int mask = getWallMask(x, y, index); // mask for index-pos
		int mask0 = getWallMask(x, y - 1, index - 32); // mask for top
		
		mask0 &= ~0x20;
		int mask1 = getWallMask(x - 1, y, index - 1) & ~0x10; // mask for left
		int mask2 = getWallMask(x + 1, y, index + 1) & ~0x40; // mask for right
		int mask3 = getWallMask(x, y + 1, index + 32) & ~0x80; // mask for down

		int terrainType = mapValues[0 * mapWidth * mapHeight + (index)];
		int terrain = Data[79 + mapValues[0 * mapWidth * mapHeight + (index)]] & 0xf;

		if ((mask0 & 0x80) != 0) { // top line to the right
			mask1 &= ~(0x20); // wenn durchgehende Linie nach rechts, dann diese bei links und rechts nicht malen
			mask2 &= ~(0x20);
		}
		if ((mask3 & 0x20) != 0) {
			mask1 &= ~(0x80); // wenn durchgehende Linie nach links, dann diese bei links und rechts nicht malen
			mask2 &= ~(0x80);
		}
		if ((mask1 & 0x40) != 0) {
			mask0 &= ~(0x10); // wenn durchgehende Linie nach oben, dann diese bei oben und unten nicht malen
			mask3 &= ~(0x10);
		}
		if ((mask2 & 0x40) != 0) {
			mask0 &= ~(0x40); // wenn durchgehende Linie nach unten, dann diese bei oben und unten nicht malen
			mask3 &= ~(0x40);
		}
		if ((mask0 & 0x10) != 0 && (mask1 & 0x20) != 0 && (mask & (16 | 32)) == 0) {
			// A negative width draws the corner mirrored. It is drawn only when both neighbour
			// lines meet and this tile has neither of those bits itself.
			screen.drawSpriteScaled(sx, sy, -64, 64, Sprites.GFX_WALL, GetBorderCorner(getWallType(x, y - 1, index - 32)), 20);
		} else if ((mask0 & 0x10) != 0 && x > 0 && (mask0 & 0x80) == 0) { // top left corner
			int terrainType2 = mapValues[0 * mapWidth * mapHeight + (index - 1)];
			int terrain2 = Data[79 + mapValues[0 * mapWidth * mapHeight + (index - 1)]] & 0xf;
			// && binds tighter than ||, so this is (A && B) || (C && D). A border piece is drawn
			// when one tile has terrainType >= 32 and the other's terrain class is neither 3 nor
			// 6.
			if (((terrain2 != 3 && terrain2 != 6) && terrainType >= 32)|| (terrain != 3 && terrain != 6) && terrainType2 >= 32) {
				int subTileType = GetSingleBorder(getWallType(x, y - 1, index - 32), true);
				// The clip is (left, top, right, bottom). Only the top half of the border tile is
				// drawn here. The reset must match the play area clip used everywhere, 16..464 by
				// 16..656.
				screen.setClip(sx, sy, sx + 64, sy + 32);
				paintUnitType(screen, sx, sy, subTileType, 0, 0);
				screen.setClip(16, 16, 480 - 16, 16 * 42 - 16);//reset clip
			}
		} else if ((mask1 & 0x20) != 0 && y > 0 && (mask1 & 0x40) == 0) { // left top corner
			int terrainType2 = mapValues[0 * mapWidth * mapHeight + (index - 32)];
			int terrain2 = Data[79 + mapValues[0 * mapWidth * mapHeight + (index - 32)]] & 0xf;
			if (((terrain2 != 3 && terrain2 != 6) && terrainType >= 32)|| (terrain != 3 && terrain != 6) && terrainType2 >= 32) {
				int subTileType = GetSingleBorder(getWallType(x - 1, y, index - 1), false);
				screen.setClip(sx, sy, sx + 32, sy + 64);
				paintUnitType(screen, sx, sy, subTileType, 0, 0);
				screen.setClip(16, 16, 480 - 16, 16 * 42 - 16);//reset clip
			}
		}
		if ((mask0 & 0x40) != 0 && (mask2 & 0x20) != 0 && (mask & (32 | 64)) == 0) {
			screen.drawSprite(sx, sy, Sprites.GFX_WALL, GetBorderCorner(getWallType(x, y - 1, index - 32)), 20);
		} else if ((mask0 & 0x40) != 0 && x < mapWidth - 1 && (mask0 & 0x80) == 0) { // top right corner
			int terrainType2 = mapValues[0 * mapWidth * mapHeight + (index + 1)];
			int terrain2 = Data[79 + mapValues[0 * mapWidth * mapHeight + (index + 1)]] & 0xf;
			if (((terrain2 != 3 && terrain2 != 6) && terrainType >= 32)|| (terrain != 3 && terrain != 6) && terrainType2 >= 32) {
				int subTileType = GetSingleBorder(getWallType(x, y - 1, index - 32), true);
				screen.setClip(sx, sy, sx + 64, sy + 32);
				paintUnitType(screen, sx, sy, subTileType, 0, 0);
				screen.setClip(16, 16, 480 - 16, 16 * 42 - 16);//reset clip
			}
		} else if ((mask2 & 0x20) != 0 && y > 0 && (mask2 & 0x10) == 0) { // right top corner
			int terrainType2 = mapValues[0 * mapWidth * mapHeight + (index - 32)];
			int terrain2 = Data[79 + mapValues[0 * mapWidth * mapHeight + (index - 32)]] & 0xf;
			if (((terrain2 != 3 && terrain2 != 6) && terrainType >= 32)|| (terrain != 3 && terrain != 6) && terrainType2 >= 32) {
				int subTileType = GetSingleBorder(getWallType(x + 1, y, index + 1), false);
				screen.setClip(sx + 32, sy, sx + 64, sy + 64);
				paintUnitType(screen, sx, sy, subTileType, 0, 0);
				screen.setClip(16, 16, 480 - 16, 16 * 42 - 16);//reset clip
			}
		}
		if ((mask3 & 0x10) != 0 && (mask1 & (0x80)) != 0 && (mask & (16 | 0x80)) == 0) { // bottom left corner
			screen.drawSpriteScaled(sx, sy, -64, 64, Sprites.GFX_WALL, GetBorderCorner(getWallType(x, y + 1, index + 32)) + 1, 20);
		} else if ((mask3 & 0x10) != 0 && x > 0 && (mask3 & 0x20) == 0) { // bottom left corner
			int terrainType2 = mapValues[0 * mapWidth * mapHeight + (index - 1)];
			int terrain2 = Data[79 + mapValues[0 * mapWidth * mapHeight + (index - 1)]] & 0xf;
			if (((terrain2 != 3 && terrain2 != 6) && terrainType >= 32)|| (terrain != 3 && terrain != 6) && terrainType2 >= 32) {
				int subTileType = GetSingleBorder(getWallType(x, y + 1, index + 32), true);
				screen.setClip(sx, sy + 32, sx + 64, sy + 64);
				paintUnitType(screen, sx, sy, subTileType, 0, 0);
				screen.setClip(16, 16, 480 - 16, 16 * 42 - 16);//reset clip
			}
		} else if ((mask1 & 0x80) != 0 && y < mapHeight - 1 && (mask1 & 0x40) == 0) { // left bottom corner
			int terrainType2 = mapValues[0 * mapWidth * mapHeight + (index + 32)];
			int terrain2 = Data[79 + mapValues[0 * mapWidth * mapHeight + (index + 32)]] & 0xf;
			if (((terrain2 != 3 && terrain2 != 6) && terrainType >= 32)|| (terrain != 3 && terrain != 6) && terrainType2 >= 32) {
				int subTileType = GetSingleBorder(getWallType(x - 1, y, index - 1), false);
				screen.setClip(sx, sy, sx + 32, sy + 64);
				paintUnitType(screen, sx, sy, subTileType, 0, 0);
				screen.setClip(16, 16, 480 - 16, 16 * 42 - 16);//reset clip
			}
		}
		if ((mask3 & 0x40) != 0 && (mask2 & (0x80)) != 0 && (mask & (128 | 0x40)) == 0) { // bottom right corner
			screen.drawSprite(sx, sy, Sprites.GFX_WALL, GetBorderCorner(getWallType(x, y + 1, index + 32)) + 1, 20);
		} else if ((mask3 & 0x40) != 0 && x < mapWidth - 1 && (mask3 & 0x20) == 0) { // bottom right corner
			int terrainType2 = mapValues[0 * mapWidth * mapHeight + (index + 1)];
			int terrain2 = Data[79 + mapValues[0 * mapWidth * mapHeight + (index + 1)]] & 0xf;
			if (((terrain2 != 3 && terrain2 != 6) && terrainType >= 32)|| (terrain != 3 && terrain != 6) && terrainType2 >= 32) {
				int subTileType = GetSingleBorder(getWallType(x, y + 1, index + 32), true);
				screen.setClip(sx, sy + 32, sx + 64, sy + 64);
				paintUnitType(screen, sx, sy, subTileType, 0, 0);
				screen.setClip(16, 16, 480 - 16, 16 * 42 - 16);//reset clip
			}
		} else if ((mask2 & 0x80) != 0 && y < mapHeight - 1 && (mask2 & 0x10) == 0) { // right bottom corner
			int terrainType2 = mapValues[0 * mapWidth * mapHeight + (index + 32)];
			int terrain2 = Data[79 + mapValues[0 * mapWidth * mapHeight + (index + 32)]] & 0xf;
			if (((terrain2 != 3 && terrain2 != 6) && terrainType >= 32)|| (terrain != 3 && terrain != 6) && terrainType2 >= 32) {
				int subTileType = GetSingleBorder(getWallType(x + 1, y, index + 1), false);
				screen.setClip(sx + 32, sy, sx + 64, sy + 64);
				paintUnitType(screen, sx, sy, subTileType, 0, 0);
				screen.setClip(16, 16, 480 - 16, 16 * 42 - 16);//reset clip
			}
		}
	}

	void paintUnits(CLScreen screen, int layerMask, boolean cursorThing) {
		// border and door units
		if ((layerMask & 1) != 0) {
			// Units are walked from the highest index down, so lower indices are painted last and
			// land on top. The cursor unit is skipped in every layer and painted alone in layer
			// 16.
			for (int i = 224 - 1; i >= 0; i--)
				if (unitValues[0 * 224 + i] != 0 && i != cursorUnit
						&& (isUnitBorder(i) || isUnitDoor(i)))
					paintUnit(screen, i);
		}

		// skeleton units
		if ((layerMask & 2) != 0) {
			for (int i = 224 - 1; i >= 0; i--)
				if (unitValues[0 * 224 + i] != 0 && i != cursorUnit
						&& isUnitSkeleton(i))
					paintUnit(screen, i);
		}

		// extra units
		if ((layerMask & 4) != 0) {
			for (int i = 224 - 1; i >= 0; i--)
				if (unitValues[0 * 224 + i] != 0 && i != cursorUnit
						&& isUnitExtra(i))
					paintUnit(screen, i);
		}

		// other units
		if ((layerMask & 8) != 0) {
			for (int i = 224 - 1; i >= 0; i--)
				if (unitValues[0 * 224 + i] != 0 && i != cursorUnit
						&& !isUnitExtra(i) && !isUnitBorder(i)
						&& !isUnitDoor(i) && !isUnitSkeleton(i))
					paintUnit(screen, i);
		}

		// cursor unit
		if ((layerMask & 16) != 0) {
			if (cursorUnit >= 0)
				paintUnit(screen, cursorUnit);
		}

		// battle effects and cursor
		if ((layerMask & 32) != 0) {
			// damage
			if (battleDef != 0 && battleNumTime >= 0 && battleNumTime <= 1500) {
				// The damage text slides from battleDefX to battleDefDX over 1500 time units. At
				// 750 with a 64 pixel delta it is 32 pixels along. The +16 matches the 16 pixel
				// screen border.
				int px = (battleNumTime + 0) * (battleDefDX - battleDefX) / 1500;
				int py = (battleNumTime + 0) * (battleDefDY - battleDefY) / 1500;
				px += battleDefX - screenDeltaX + 16;
				py += battleDefY - screenDeltaY + 16;
				// battleDef packs a value in bits 8 and up, a 'v' count in bits 0-3 and a '^'
				// count in bits 4-7. For example (3<<8)|0x21 shows "-3v^^". A negative value shows
				// with '+', and zero shows no number.
				String defText = String.valueOf(-(battleDef >> 8));
				if (defText.equals("0"))
					defText = "";
				if (battleDef < 0)
					defText = "+" + defText;
				for (int c = (battleDef >> 0) & 15; c > 0; c--)
					defText += 'v';
				for (int c = (battleDef >> 4) & 15; c > 0; c--)
					defText += '^';
				screen.drawSpriteText(px, py, defText, battleCol, 3);
			}

			// projectile
			if (((status == 2) || (status == 3))
					&& (battleMaxTime - battleTime) >= 900
					&& (battleMaxTime - battleTime) <= 1600
					&& battleProjectile >= 0) {
				// The projectile flies only between 900 and 1600 ms of elapsed battle time, a 700
				// ms window. It moves linearly from the source to the destination.
				int px = (battleMaxTime - battleTime - 900)
						* (battleProjectileDX - battleProjectileSX) / 700;
				int py = (battleMaxTime - battleTime - 900)
						* (battleProjectileDY - battleProjectileSY) / 700;
				px += battleProjectileSX - screenDeltaX + 16;
				py += battleProjectileSY - screenDeltaY + 16;
				if (battleProjectile == 11) {
					// arc the flight path
					int mx = ((battleMaxTime - battleTime - 900) << 16) / 700;
					// The arc height is mx*(1-mx) in 16.16 fixed point, peaking at 16384
					// mid-flight, then 16384*64*7>>16 = 112 pixels up. mx*(0x10000-mx) is at most
					// 2^30, so it still fits in an int.
					py -= ((mx * (0x10000 - mx)) >> 16) * 64 * 7 >> 16;
				}
				screen.drawSprite(
						px,
						py,
						GfxProjectile[battleProjectile],
						Data[44091 + battleProjectileAnim + battleProjectile * 8
								* 4 + battleProjectileDir * 8], 3);
			} else if (status == 7) {
				screen.drawSprite(
						unitValues[1 * 224 + battleAttacker] * 64
								- screenDeltaX + 16 + 32,
						unitValues[2 * 224 + battleAttacker] * 64
								- screenDeltaY + 16 + 32,
						GfxProjectile[battleProjectile],
						Data[44091 + battleProjectileAnim + battleProjectile * 8
								* 4 + battleProjectileDir * 8], 3);
			}

			if (showCursor && cursorThing && status == 0) {
				CLState state = midlet.getState();
				// The cursor is hidden while the end-of-turn button blinks over this state, and
				// under an Overlay whose userAction is 36.
				if ((!showEndOfTurnButton || !blinkNextTurnButton || state != this)
						&& (!(state instanceof Overlay) || ((Overlay) state).userAction != 36))
					screen
							.drawSprite(GetXOf(cursorIndex) * 64
									+ cursorDeltaX - screenDeltaX + 16,
									GetYOf(cursorIndex) * 64 + cursorDeltaY
											- screenDeltaY + 16,
									Sprites.GFX_CURSOR, cursor, 20);
			}
		}
	}

	public void paintUnitType(CLScreen screen, int sx, int sy, int type,
			int subAnim, int offsetDegree) {
		// offsetDegree feeds both values: 40 gives a clip of 10 percent and a shift of 5 percent.
		paintUnitTypeWithOffset(screen, sx, sy, type, subAnim, missionView,
				false, offsetDegree >> 2, offsetDegree >> 3);
	}

	static void paintUnitTypeWithOffset(CLScreen screen, int sx, int sy,
			int type, int subAnim, int viewValue, boolean isMask,
			int faceBehindAmount, int faceBehindOffset) {
		int subTile;
		boolean mirror = false;
		// A key above 0 selects the bit of viewValue that decides mirroring for side frames.
		int key = Data[33513 + type];
		// For doors and types 'G'..'N', frames with both low bits set are the frame with bit 1
		// cleared, drawn mirrored.
		if (IsUnitTypeDoor(type) || (type >= 'G' && type <= 'N')) {
			subTile = Data[231 + subAnim + type * 256];
			if ((subTile & 3) == 3) {
				mirror = true;
				subTile ^= 2;
			}
		} else if (Data[41124 + type] != 0) {
			subTile = Data[231 + subAnim + type * 256];
			if ((subTile & 7) == 2) {
				mirror = true;
				subTile ^= 2;
			}
			if ((subTile & 5) == 5) {
				mirror = true;
				subTile ^= 1;
			}
		} else if (((subAnim >> 3) & 3) == 0) {
			subAnim += 2 * 8;
			subTile = Data[231 + subAnim + type * 256];
			mirror = true;
		} else if (((subAnim >> 3) & 3) == 2) {
			subTile = Data[231 + subAnim + type * 256];
		} else {
			if (((subAnim >> 5) == 1 || (subAnim >> 5) == 0)
					&& !isMask && key > 0) {
				subAnim = (subAnim & ~24) | 16;
				mirror = ((viewValue >> (key - 1)) & 1) == 0;
				subTile = Data[231 + subAnim + type * 256];
			} else {
				subTile = Data[231 + subAnim + type * 256];
			}
		}
		
		int clipLeft = screen.clipLeft;
		int clipRight = screen.clipRight;
		int clipTop = screen.clipTop;
		int clipBottom = screen.clipBottom;

		if (faceBehindAmount != 0) {
			// Cuts faceBehindAmount percent off the bottom and shifts the sprite down by
			// faceBehindOffset percent. With 25 and 12, the clip ends at sy+48 and the sprite sits
			// at sy+7.
			screen.setClip(sx, sy, sx + 64, sy + 64 - 64 * faceBehindAmount / 100);
			sy = sy + 64 * faceBehindOffset / 100;
		}

		// A bad frame is logged and reported instead of aborting the whole paint. The clip is
		// still restored after the catch.
		try {
			if (mirror)
				screen.drawSpriteScaled(sx, sy, -GfxUnit[type].getWidth(subTile), GfxUnit[type].getHeight(subTile), GfxUnit[type], subTile, 20);
			else
				screen.drawSprite(sx, sy, GfxUnit[type], subTile, 20);
		} catch (Exception e) {
			System.err.println("unit: " + type + " anim: " + subAnim
					+ " frame: " + subTile);
			e.printStackTrace();
			MainMenu.AddException(e);
		}

		if (faceBehindAmount != 0)
			screen.setClip(clipLeft, clipTop, clipRight, clipBottom);
	}

	int getAnimatedLE(int i) {
		int le = unitValues[24 * 224 + i];
		if (battleLEAnim != 0 && (battleLEAnim & 0xff) == i)
			le = (((battleLEAnim >> 8) & 0xff) * (battleLEAnim >> 16) + le
					* (1500 - (battleLEAnim >> 16))) / 1500;
		return le;
	}

	public static boolean KI = false;
	
	private void paintUnit(CLScreen s, int unit) {
		// The unit sits in bits 16 to 23 and the mode in the top byte. In modes 3 and 4 this unit
		// is drawn elsewhere.
		if ((battleTransversalis >> 16 & 0xff) == unit && (battleTransversalis >> 24 == 3 || battleTransversalis >> 24 == 4)) {
			// ** hide if agressor
			return;
		}
		int index = GetIndexOf(unitValues[1 * 224 + unit], unitValues[2 * 224 + unit]);

		// A unit on a cell the current player cannot see is drawn only while it is the cursor unit
		// stepping into a visible neighbour. The map stride is 32 cells per row.
		if (!CHEAT && (mapValues[2048 + index] & 1 << actPlayer + 2) == 0 && unitValues[12768 + unit] == 0) {
			if (unit != cursorUnit) {
				return;
			}
			if (cursorUnitDeltaX < 0)
				index--;
			if (cursorUnitDeltaY < 0)
				index -= 32;
			if (cursorUnitDeltaX > 0)
				index++;
			if (cursorUnitDeltaY > 0)
				index += 32;
			if ((mapValues[2048 + index] & 1 << actPlayer + 2) == 0)
				return;
		}

		int xp = unitValues[1 * 224 + unit];
		int xa = 0;
		int xpi = xp * 64 - screenDeltaX + 16;
		if (unit == cursorUnit) {
			xpi += cursorUnitDeltaX;
			if (cursorUnitDeltaX < 0) {
				xp--;
				// Step progress as a percentage of a 64-pixel cell: a delta of 32 gives 50. It is
				// capped at 100.
				xa = Math.min(-cursorUnitDeltaX * 100 / 64, 100);
			} else if (cursorUnitDeltaX > 0) {
				xp++;
				xa = Math.min(cursorUnitDeltaX * 100 / 64, 100);
			}
		}
		// Skip units entirely outside the view: 16 pixels of margin on both axes, plus a 128-pixel
		// area at the bottom.
		if (xpi + 64 < 16 || xpi >= 480 - 16)
			return;

		int yp = unitValues[2 * 224 + unit];
		int ya = 0;
		int ypi = yp * 64 - screenDeltaY + 16;
		if (unit == cursorUnit) {
			ypi += cursorUnitDeltaY;
			if (cursorUnitDeltaY < 0) {
				yp--;
				ya = Math.min(-cursorUnitDeltaY * 100 / 64, 100);
			} else if (cursorUnitDeltaY > 0) {
				yp++;
				ya = Math.min(cursorUnitDeltaY * 100 / 64, 100);
			}
		}
		if (ypi + 64 < 16 || ypi >= 800 - 16 - 128)
			return;

		int f = 0;
		int tInd = mapValues[3072 + GetIndexOf(unitValues[1 * 224 + unit], unitValues[2 * 224 + unit])] & 0xf;
		int tTar = mapValues[3072 + GetIndexOf(xp, yp)] & 0xf;

		// Terrain 5 fades the sprite: leaving it gives 100 - progress, entering it gives the
		// progress, and staying on it gives 100. For example, half a cell into type 5 gives f =
		// 50, passed on as 12 and 6.
		if (tInd == 5 && tTar == 5)
			f = 100;
		else if (tInd == 5)
			f = 100 - xa - ya;
		else if (tTar == 5)
			f = xa + ya;
		
		int type = unitValues[0 * 224 + unit];
		boolean dark = (unit == battleDefender && Game.Data[33255 + type] == 0)
				|| (unit == battleAttacker && Game.Data[33255 + type] != 0x02);

		if (unit == battleDefender && (battleProjectile == Game.Data[44509] || battleProjectile == Game.Data[44512])) {
			if (battleMaxTime - battleTime < 900) {
				// For the last 900 time units the unit is drawn as type 34, with p falling from
				// 100 to 0. Before that, p rises with battleTime over battleMaxTime - 900.
				int p = (battleMaxTime - battleTime) * 100 / 900;
				paintUnitTypeWithOffset(s, xpi, ypi, 34, 0, missionView, false, 1, p);
			} else {
				int p = battleTime * 100 / (battleMaxTime - 900);
				paintUnitTypeWithOffset(s, xpi, ypi, type, unitValues[48 * 224 + unit] & 0xff, missionView, false, 1, p);
			}
		} else
			paintUnitTypeWithOffset(s, xpi, ypi, type, unitValues[48 * 224 + unit] & 0xff, missionView, dark, f >> 2, f >> 3);
		int le = unitValues[11200 + unit];
		// status modifiers

		if (unitValues[10080 + unit] != 0) {
			// frightened sprite hiding in the ground
			s.drawSprite(xpi, ypi, Game.GfxMagic, 0, 0x14);
		}
		if (unitValues[7392 + unit] != 0) {
			// poisoned
			s.drawSprite(xpi, ypi, Game.GfxMagic, 1, 0x14);
		}
		if (unitValues[7616 + unit] != 0) {
			// diseased
			s.drawSprite(xpi, ypi, Game.GfxMagic, 2, 0x14);
		}
		if (unitValues[7840 + unit] != 0) {
			// seasick
			s.drawSprite(xpi, ypi, Game.GfxMagic, 3, 0x14);
		}
		if (unitValues[8736 + unit] != 0) {
			// petrified
			s.drawSprite(xpi, ypi, Game.GfxMagic, 4, 0x14);
		}
		if (unitValues[12320 + unit] != 0) {
			// silenced
			s.drawSprite(xpi, ypi, Game.GfxMagic, 9, 0x14);
		}

		int alive = getAnimatedLE(unit);
		if (alive >= 0) {
			if (alive != le) {
				int color1 = -42406;
				int color2 = -1305580;
				int color3 = -5898240;
				// Colour sets by remaining fraction: above two thirds, above one third, else the
				// last set. For example, 21 of 30 gives 63 > 60, the first set.
				if (alive * 3 > le * 2) {
					color1 = -8913056;
					color2 = -13514470;
					color3 = -16743680;
				} else if (alive * 3 > le) {
					color1 = -136;
					color2 = -6862;
					color3 = -4612352;
				}

				// shift the energy bar when a unit sharing the cell shows its own bar
				int ebp[] = energyBarPositionsNormal;
				// The le > 0 check keeps the divisions below from dividing by zero. Full width is
				// 53 + 5 = 58, matching the black backdrop. At 15 of 30 the bar ends at 31.
				if (le > 0) {
					// When a cell holds both a border/door unit and another unit with bars
					// showing, the ordinary unit uses rows 0 to 3 and the border/door unit uses
					// rows 4 to 7.
					if (!isUnitBorder(unit) && !isUnitDoor(unit)) {
						int hUnit = getBorderDoorUnit(index);
						if (hUnit != unit) {
							int ohAlive = getAnimatedLE(hUnit);
							int hLe = unitValues[11200 + hUnit];
							if (ohAlive < hLe) {
								ebp = energyBarPositionsTop;
							}
						}
					} else {
						int uUnit = getUnit(index);
						if (uUnit != unit) {
							int uAlive = getAnimatedLE(uUnit);
							int uLe = unitValues[11200 + uUnit];
							if (uAlive < uLe) {
								ebp = energyBarPositionsBottom;
							}
						}
					}

					s.drawFilledRect(xpi + 5, ypi + ebp[0], xpi + 64 - 5 - 1, ypi + ebp[5], -16777216);
					if (alive > 0) {
						s.drawFilledRect(xpi + 5, ypi + ebp[0], xpi + alive * 53 / le + 5, ypi + ebp[1], color1);
						s.drawFilledRect(xpi + 5, ypi + ebp[2], xpi + alive * 53 / le + 5, ypi + ebp[3], color2);
						s.drawFilledRect(xpi + 5, ypi + ebp[4], xpi + alive * 53 / le + 5, ypi + ebp[5], color3);
					}
				}
			}
		}

		int hS = unitValues[9408 + unit];
		if (hS != 0) {
			// Capped so only sprites 5 to 7 are used.
			hS = hS > 3 ? 3 : hS;
			s.drawSprite(xpi, ypi, Game.GfxMagic, 4 + hS, 0x14);
		}

		if (isUnitSupported(unit) > 0) {
			// "support" sprite
			s.drawSprite(xpi, ypi, Game.GfxMagic, 8, 0x14);
		}

		if (Game.CHEAT && (getUnitParty(unit) == 2)) {
			if (unitValues[12096 + unit] != 0) {
				String s1 = Integer.toString(unitValues[12096 + unit]);
				s.drawText(xpi, ypi, s1, 0, 0x14);
			}
		}
	}


	public void setCursor(int hIndex, boolean dontCheckKI, boolean resetScreen) {
		int hUnit = getUnit(hIndex);
		// On computer-controlled turns the cursor stays put unless the cell has an own-party unit
		// with field 12768 set, has flag 0x80, or is visible.
		if ((KI_ALL || actTurn % 2 != 0) && !dontCheckKI) {
			if ((hUnit < 0 || getUnitParty(hUnit) != 1 || unitValues[12768 + hUnit] == 0) && (mapValues[1024 + hIndex] & 0x80) == 0
					&& (mapValues[2048 + hIndex] & 1 << actPlayer + 2) == 0)
				return;
		}

		showEndOfTurnButton = blinkNextUnitButton = blinkNextTurnButton = false;
		cursorIndex = hIndex;
		if (!KI_ALL) {
			cursorIndices[actTurn % 2] = hIndex;
		}
		boolean imDone = false;
		if (resetScreen && cursorSetsScreen) {
			// Places the cursor cell 3 columns from the left and 5 rows from the top: cell (10,12)
			// gives 448, 448. There is no clamping.
			int x = (GetXOf(hIndex) - 3) * 64;
			int y = (GetYOf(hIndex) - 5) * 64;

			screenDeltaX = x;
			screenDeltaY = y;
		}
		int side = actTurn % 2;
		infoArea = new InfoArea(this);
		// Units on cells hidden from the current player are treated as absent, so no unit details
		// are shown.
		if ((mapValues[2048 + cursorIndex] & 1 << actPlayer + 2) == 0)
			hUnit = -1;

		if (status == 0) {
			if ((mapValues[2048 + cursorIndex] & 1 << actPlayer) != 0) {
				boolean canGetNextUnit = isNextUntouchedUnit(true);
				if (missionId == 0 && actTurn == 0) {
					if (hUnit >= 0) {
						if (unitValues[6496 + hUnit] != 0) {
							if (unitValues[0 * 224 + hUnit] == 9) {
								imDone = true;
								infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_HERO_CURSOR"));
								infoArea.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_SELECT2"));
							} else if (unitValues[0 * 224 + hUnit] == 2) {
								imDone = true;
								infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_WARRIOR_CURSOR"));
								infoArea.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_SELECT"));
							}
						} else {
							if (oldState != null) {
								imDone = true;
								infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_MOVED"));

							}
						}
					}
					if (!imDone) {
						if (canGetNextUnit) {
							int hh = getHeroUnit(0);
							if (hh >= 0) {
								int aa = -1;
								// Picks the highest-indexed unit of type 2.
								for (int i = 223; i >= 0; i--) {
									if (unitValues[i + 0 * 224] == 2) {
										aa = i;
										break;
									}
								}
								if (aa >= 0) {
									if (unitValues[6496 + hh] != 0) {
										if (unitValues[6496 + aa] == 0) {
											blinkNextUnitButton = true;
											infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_HERO_SELECT"));
											infoArea.appendColoredText(3, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_NEXT"));
										} else {
											infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_HERO_SELECT"));
											infoArea.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_CURSOR"));
										}

									} else {
										blinkNextUnitButton = true;
										infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_WARRIOR_SELECT"));
										infoArea.appendColoredText(3, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_NEXT"));
									}
								}
							}
						} else {
							showEndOfTurnButton = blinkNextTurnButton = true;
							infoArea.appendColoredText(3, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_END_OF_TURN"));
						}
					}
				} else if (missionId == 0 && actTurn < 6 && !canGetNextUnit) {

					showEndOfTurnButton = blinkNextTurnButton = true;
					infoArea.appendColoredText(3, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_END_OF_TURN"));
				} else if (hUnit >= 0 && getUnitParty(hUnit) == actPlayer + 1) {
					infoArea.fillUnit(hUnit, false, getBorderDoorUnit(cursorIndex), true);
					if (!KI && !KI_ALL) {

						if (setNextUntouchedUnitPriority(hUnit) >= 5 && oldState == null) {
							if (!isUnconscious(hUnit)) {
								infoArea.reset(4);
							}
							infoArea.reset(5);
							infoArea.reset(8);
							infoArea.reset(9);
							infoArea.reset(16);
							infoArea.reset(17);
							showEndOfTurnButton = !canGetNextUnit;
							infoArea.appendColoredText(3, InfoArea.COLOR_BLACK_BLINK, Texts.get(canGetNextUnit ? "TXT_INFOAREA_NEXT_UNIT" : "TXT_INFOAREA_END_OF_TURN"));
						}
					}
				} else {
					if (hUnit < 0) {
						if (!canGetNextUnit) {
							showEndOfTurnButton = true;

							infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_INFOAREA_NO_ACTIVE"));
							infoArea.appendColoredText(3, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_INFOAREA_END_OF_TURN"));

						} else if (side != 0) {

							String turnLocalized = Texts.get("TXT_INFOAREA_TURN_ENEMY");
							turnLocalized += Integer.toString((actTurn >> 1) + 1);
							int p = turnLocalized.indexOf('~');
							infoArea.reset(12);
							infoArea.reset(13);
							if (p >= 0) {
								infoArea.appendColoredText(12, InfoArea.COLOR_RED, turnLocalized.substring(0, p));
								infoArea.appendColoredText(13, InfoArea.COLOR_RED, turnLocalized.substring(p + 1));
							} else {
								infoArea.appendColoredText(12, InfoArea.COLOR_RED, turnLocalized);
							}
						} else {
							infoArea.fillGround(cursorIndex);
						}
					} else {
						if (isUnitExtra(hUnit)) {
							infoArea.fillExtra(hUnit);
						} else {
							infoArea.fillEnemy(hUnit, false, false, false, getBorderDoorUnit(cursorIndex), true);
						}
					}
				}
			}
		}
	}

	public int getHeroUnit(int id) {
		// Returns the highest-indexed unit whose type maps to this hero, or -1.
		for (int j = 224 - 1; j >= 0; j--) {
			if (IsUnitTypeHero(unitValues[j + 0 * 224]) == id)
				return j;
		}
		return -1;
	}

	public void copyHeroValues(int id, int index, boolean fullInit) {
		TextReplacements[id] = Hero.HeroGetName(id);
		id *= 384;

		unitValues[32 * 28 + index] = (byte) Hero.HeroValues[1 + id];
		unitValues[32 * 35 + index] = (byte) Hero.HeroValues[4 + id];
		unitValues[32 * 42 + index] = (byte) Hero.HeroValues[6 + id];
		unitValues[32 * 49 + index] = (byte) Hero.HeroValues[2 + id];
		unitValues[32 * 56 + index] = (byte) Hero.HeroValues[3 + id];
		unitValues[32 * 63 + index] = (byte) Hero.HeroValues[5 + id];
		unitValues[32 * 70 + index] = (byte) Hero.HeroValues[0 + id];
		unitValues[32 * 77 + index] = (byte) Hero.HeroValues[7 + id];
		unitValues[32 * 266 + index] = (byte) Hero.HeroValues[9 + id];
		unitValues[32 * 84 + index] = (byte) Hero.HeroValues[11 + id];
		unitValues[32 * 189 + index] = (byte) Hero.HeroValues[33 + id];
		unitValues[32 * 196 + index] = (byte) Hero.HeroValues[34 + id];
		if (unitValues[6496 + index] > 0 && Hero.HeroValues[14 + id] != 0) {
			unitValues[6496 + index] = Hero.HeroValues[14 + id];
		}

		int atk = Hero.HeroValues[12 + id];
		int def = Hero.HeroValues[13 + id];
		int be = Hero.HeroGetEffectiveBE(id / 384, true);
		// Hero 3 loses the whole BE on defence and nothing on attack. The others split it, with
		// the odd point going to defence: BE 5 gives attack -2 and defence -3.
		if (id != 3 * 384) {
			atk -= be >> 1;
			def -= (be + 1) >> 1;
			if (atk < 0)
				atk = 0;
		} else {
			def -= be;
		}
		if (def < 0)
			def = 0;

		// Status modifiers are applied before the max/current deltas below, so they become part of
		// the stored maximums.
		if (unitValues[7392 + index] != 0) {
			// poisoned
			def += 2;
			unitValues[6048 + index] += 2;
			unitValues[6496 + index] <<= 1;
		}
		if (unitValues[8736 + index] != 0) {
			// petrified
			atk -= unitValues[8960 + index];
			def -= unitValues[9184 + index];
		}
		if (unitValues[7616 + index] != 0) {
			// diseased
			atk += unitValues[13664 + index];
		}

		for (int i = 2; i >= 0; i--) {
			// Each current attack value moves by the change in its maximum, so damage taken is
			// kept: current 10 with max 12 and a new max of 14 gives 12. The byte cast wraps above
			// 127, and a negative result is clamped to 0.
			unitValues[3584 + index + i * 224] += (byte) (atk - unitValues[4256 + index + i * 224]);
			unitValues[4256 + index + i * 224] = (byte) atk;
			if (unitValues[3584 + index + i * 224] < 0)
				unitValues[3584 + index + i * 224] = 0;
			if (fullInit)
				unitValues[3584 + index + i * 224] = (byte) unitValues[4256 + index + i * 224];
		}

		unitValues[4928 + index] += (byte) (def - unitValues[5152 + index]);
		unitValues[5152 + index] = (byte) def;
		if (unitValues[4928 + index] < 0)
			unitValues[4928 + index] = 0;

		unitValues[5376 + index] += (byte) (Hero.HeroValues[8 + id] - unitValues[11200 + index]);
		unitValues[11200 + index] = (byte) Hero.HeroValues[8 + id];
		if (unitValues[5376 + index] <= 0)
			unitValues[5376 + index] = 0;

		Data[33642 + unitValues[0 + index]] = (byte) Hero.HeroValues[14 + id];

		unitValues[3136 + index] += (byte) (Hero.HeroValues[10 + id] - unitValues[11424 + index]);
		unitValues[11424 + index] = (byte) Hero.HeroValues[10 + id];
		if (unitValues[3136 + index] < 0)
			unitValues[3136 + index] = 0;

		unitValues[5600 + index] = (byte) Hero.HeroValues[32 + id];
		Data[33384 + unitValues[0 + index]] = (byte) Hero.HeroValues[36 + id];

		unitValues[11648 + index] = (byte) Hero.HeroValues[96 + Hero.HeroValues[39 + id] + id];
		unitValues[12992 + index] = (byte) Hero.HeroValues[256 + Hero.HeroValues[39 + id] + id];
		unitValues[11872 + index] = (byte) Hero.HeroValues[192 + Hero.HeroValues[63 + id] + id];


		if (fullInit) {
			unitValues[6496 + index] = Hero.HeroValues[14 + id];
			unitValues[4928 + index] = unitValues[5152 + index];
			unitValues[5376 + index] = unitValues[11200 + index];
			unitValues[3136 + index] = unitValues[11424 + index];
			// This needs Data[33384 + type], written just above. That entry is per unit type, so
			// it is shared by every unit of the same type.
			showFOWHelper(unitValues[1 * 224 + index], unitValues[2 * 224 + index], Data[33384 + unitValues[0 + index]], getUnitParty(index));
		}
	}


	public int getUnknownHero() {
		int hHeroes = 0;
		for (int hUnit = 224 - 1; hUnit >= 0; hUnit--) {
			if (unitValues[hUnit + 0 * 224] == 0)
				continue;
			int hU = IsUnitTypeHero(unitValues[hUnit + 0 * 224]);
			if (hU >= 0) {
				if (Hero.HeroValues[hU * 384 + 40] == 0)
					hHeroes |= 1 << hU;
			}
		}
		// Bitmask of heroes on the map whose record entry 40 is zero, picked in the order 0, 3, 1,
		// 2. Returns -1 when there are none.
		return hHeroes == 0 ? -1 : ((hHeroes & 1) != 0 ? 0 : (hHeroes & 1 << 3) != 0 ? 3 : (hHeroes & 1 << 1) != 0 ? 1 : 2);
	}

	public void copyAllHeroValues(boolean copyEnergyAlso) {
		for (int hUnit = 224 - 1; hUnit >= 0; hUnit--) {
			if (unitValues[hUnit + 0 * 224] == 0)
				continue;
			int hU = IsUnitTypeHero(unitValues[hUnit + 0 * 224]);
			if (hU < 0)
				continue;
			// Recomputed first so copyHeroValues reads fresh records.
			Hero.HeroRecompute(hU);

			copyHeroValues(hU, hUnit, copyEnergyAlso);
		}
		for (int i = 3; i >= 0; i--) {
			int hUnit = getEventUnit(i);
			// Event units numbered 4 or higher get an empty name.
			TextReplacements[4 + i] = hUnit < 4 ? Hero.HeroGetName(hUnit) : "";
		}
	}

	public int getBorderUnit(int hIndex) {
		int xp = GetXOf(hIndex);
		int yp = GetYOf(hIndex);
		for (int h = 224 - 1; h >= 0; h--) {
			// Type 0 marks an empty slot.
			if (unitValues[h + 0 * 224] == 0)
				continue;
			if (xp == unitValues[h + 1 * 224] && yp == unitValues[h + 2 * 224] && isUnitBorder(h)) {
				return h;
			}
		}
		return -1;
	}

	private int getBorderUnitStopSightMask(int hIndex) {
		int xp = GetXOf(hIndex);
		int yp = GetYOf(hIndex);
		for (int h = 224 - 1; h >= 0; h--) {
			if (unitValues[h + 0 * 224] == 0)
				continue;
			if (xp == unitValues[h + 1 * 224] && yp == unitValues[h + 2 * 224] && isUnitBorderStopSight(h)) {
				return Data[41124 + unitValues[h + 0 * 224]] & 0xff;
			}
		}
		return 0;
	}

	private int getStopSightMask(int hIndex) {
		int xp = GetXOf(hIndex);
		int yp = GetYOf(hIndex);
		int d = getBorderUnitStopSightMask(hIndex);
		int t = yp > 0 ? getBorderUnitStopSightMask(hIndex - 32) : 0;
		int l = xp > 0 ? getBorderUnitStopSightMask(hIndex - 1) : 0;
		int b = yp < mapHeight - 1 ? getBorderUnitStopSightMask(hIndex + 32) : 0;
		int r = xp < mapWidth - 1 ? getBorderUnitStopSightMask(hIndex + 1) : 0;
		// Bits 4 to 7 of the neighbouring cells close the diagonal corners of this cell. For
		// example, the top neighbour's bit 4 plus the left neighbour's bit 5 set corner bit 0.
		// Neighbours off the map count as 0.
		if ((t & 1 << 4) != 0 && (l & 1 << 5) != 0)
			d |= 1;
		if ((r & 1 << 5) != 0 && (t & 1 << 6) != 0)
			d |= 2;
		if ((b & 1 << 6) != 0 && (r & 1 << 7) != 0)
			d |= 4;
		if ((l & 1 << 7) != 0 && (b & 1 << 4) != 0)
			d |= 8;
		return d;
	}

	public int getUnitAttacking(int srcpos, int dstx, int dsty, int range, int dstOwner, boolean attentive)
	{
		int borderDoor = getBorderDoorUnit(srcpos);
		int unit = getUnit(srcpos);
		// Skeletons and extras are not attacked; the border or door on the field stands in for
		// them.
		if (unit >= 0 && (isUnitSkeleton(unit) || isUnitExtra(unit))) {
			unit = borderDoor;
		}

		if ((range <= 1 || (mapValues[3072 + srcpos] & 15) == 6) && borderDoor >= 0) {
			int posX = GetXOf(srcpos);
			int posY = GetYOf(srcpos);

			int dx = dstx - posX;
			int dy = dsty - posY;
			int door = 0;
			if (dx < 0) {
				door |= 0x10;
			}
			if (dx > 0) {
				door |= 0x40;
			}
			if (dy < 0) {
				door |= 0x20;
			}
			if (dy > 0) {
				door |= 0x80;
			}
			// Each sign of dx and dy sets one side bit, so a diagonal target sets two. Any of
			// those sides masked at the source means the border or door is hit.
			if ((door & mapGetMask(srcpos, posX, posY, true)) != 0) {
				return borderDoor;
			}

			// A border or door other than the unit itself is ignored for targets off the source
			// field that it does not block.
			if ((borderDoor != unit) && (dx != 0 || dy != 0)) {
				borderDoor = -1;
			}
		}

		// Parties are 1 and 2, so 3 - dstOwner is the opposing party.
		if (getUnitParty(unit) != 3 - dstOwner) {
			return borderDoor;
		}
		if (borderDoor < 0) {
			return unit;
		}
		if (Data[33255 + unitValues[unit]] == 2) {
			return unit;
		}
		if (attentive) {
			return borderDoor;
		}
		return unit;
	}

	public int getExtraUnit(int pos)
	{
		int x = GetXOf(pos);
		int y = GetYOf(pos);
		int id;
		// Scanning down from slot 223 returns the highest matching slot; type 0 marks a free slot.
		for (id = 223; id >= 0; id--) {
			byte unitType = unitValues[id];
			if (unitType == 0) {
				continue;
			}
			if (x != unitValues[224 + id]) {
				continue;
			}
			if (y != unitValues[448 + id]) {
				continue;
			}
			if (isUnitExtra(id)) {
				return id;
			}
		}
		return -1;
	}

	public int getUnitToRepair(int dest, int owner)
	{
		int ret = -1;
		int unit = getUnit(dest);

		// A unit on the field wins over the border or door, which needs no Data check.
		if (unit >= 0) {
			// Repair only applies while the current value is below its maximum.
			if (unitValues[5376 + unit] < unitValues[11200 + unit]) {
				if (Data[33255 + unitValues[unit]] != 0) {
					if (getUnitParty(unit) == owner) {
						return unit;
					}
				}
			}
		}
		int borderdoor = getBorderDoorUnit(dest);
		if (borderdoor >= 0) {
			if (unitValues[5376 + borderdoor] < unitValues[11200 + borderdoor]) {
				if (getUnitParty(borderdoor) == owner) {
					ret = borderdoor;
				}
			}
		}
		return ret;
	}

	public int getUnitToDestroy(int dest, int owner)
	{
		int ret = -1;
		int borderdoor = getBorderDoorUnit(dest);
		// Here the border or door wins over the unit.
		if (borderdoor >= 0) {
			int to = getUnitParty(borderdoor);
			if (to == owner) {
				return borderdoor;
			}
		}
		int unit = getUnit(dest);

		if (unit >= 0) {
			if (Data[33642 + unitValues[unit]] == 0) {
				int to = getUnitParty(unit);
				if (to == owner) {
					ret = unit;
				}
			}
		}
		return ret;
	}

	public int getUnitParty(int unit)
	{
		return Data[33513 + unitValues[unit]];
	}

	public int getUnitPos(int unit)
	{
		return GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]);
	}

	boolean mayStayOnUnit(int target, int party)
	{
		byte unitType = unitValues[target];

		if (IsUnitTypeBorder(unitType)) {
			return true;
		}
		if (IsUnitTypeDoor(unitType)) {
			int owner = getUnitParty(target);
			if (owner == party) {
				return true;
			}
		}
		if (isUnitExtra(target)) {
			return true;
		}
		if (isUnitSkeleton(target)) {
			return true;
		}
		return unitType >= 71 && unitType <= 78;
	}

	private static boolean IsUnitTypeSpider(int unitType)
	{
		return unitType == 64;
	}

	public static boolean IsUnitTypeWorker(int unitType)
	{
		return (unitType == 1) || (unitType == 35);
	}

	private static boolean IsUnitTypeBorderStopSight(int unitType)
	{
		if (unitType >= 20 && unitType < 28) {
			return true;
		}
		if (unitType >= 46 && unitType < 62) {
			return true;
		}
		return false;
	}

	private boolean isUnitBorderStopSight(int unit)
	{
		if (unit >= 0) {
			if (Game.IsUnitTypeBorderStopSight(unitValues[unit])) {
				return true;
			}
		}
		return false;
	}

	private static int GetSingleBorder(int border, boolean horizontal)
	{
		int begin = (border < 28) ? 12 : 46;
		// Offsets 4..7 within a group of 8 are mapped to single borders.
		if (((border - begin) & 7) >= 4) {
			int base = (border - begin) & ~4;
			// Horizontal maps base 1 to 2 and 3 to 0, while vertical maps 0 to 1 and 2 to 3.
			// Border 17 gives 14 horizontal and 13 vertical.
			if (horizontal) {
				base ^= (base & 1) * 3;
			}
			else {
				base |= 1;
			}
			border = base + begin;
		}
		return border;
	}

	private static int GetBorderCorner(int border)
	{
		// Returns 2 for 20..27, 54..61, 79..103 and 112..119, else 0.
		if (border < 20) {
			return 0;
		}
		if (border < 28) {
			return 2;
		}
		if (border < 54) {
			return 0;
		}
		if (border < 62) {
			return 2;
		}
		if (border < 79) {
			return 0;
		}
		if (border < 104) {
			return 2;
		}
		if (border < 112) {
			return 0;
		}
		if (border < 120) {
			return 2;
		}
		return 0;
	}

	private boolean isUnitHVDoor(int unit, boolean horizontal)
	{
		if (unit < 0) {
			return false;
		}
		byte unitType = unitValues[unit];
		// Types above 127 are negative as bytes, so only 96..127 count here.
		if (unitType < 96) {
			return false;
		}
		// Bit 1 clear marks a horizontal door.
		if (((unitType & 2) == 0) == horizontal) {
			return true;
		}
		return false;
	}

	public static boolean IsUnitTypeClosedDoor(int unitType)
	{
		if (unitType >= 96) {
			// Bit 0 marks a closed door.
			if ((unitType & 1) != 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isUnconscious(int unit)
	{
		int le = getAnimatedLE(unit);
		if (le > 5) {
			return false;
		}

		byte unitType = unitValues[unit];

		if (Data[33513 + unitType] == 0) {
			return false;
		}
		if (unitType == 7) {
			return false;
		}
		if (unitType == 41) {
			return false;
		}
		if (Data[33255 + unitType] != 0) {
			return false;
		}

		if (le <= 0) {
			return true;
		}

		{
			// With LE 1..5 a non-hero is unconscious, but a hero only when flag 0x40 is clear.
			int id = IsUnitTypeHero(unitType);
			if (id < 0) {
				// Not a hero
				return true;
			}

			byte flags = Hero.HeroValues[id * 384 + 15];
			if ((flags & 0x40) == 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isKoma(int unit)
	{
		if (getAnimatedLE(unit) > 0) {
			return false;
		}
		return IsUnitTypeHero(unitValues[unit]) >= 0;
	}

	/**
	 * Returns a bonus, not a flag. It is 0 when the type gets no support or is a hero.
	 */
	public int isUnitSupported(int unit)
	{
		int addSetUp = 0;
		byte unitType = unitValues[unit];

		if (Data[38931 + unitType] <= 0) {
			return 0;
		}
		if (Data[39318 + unitType] == 0) {
			return 0;
		}
		if (Game.IsUnitTypeHero(unitType) >= 0) {
			return 0;
		}

		int x = unitValues[224 + unit];
		int y = unitValues[448 + unit];

		for (int id = 223; id >= 0; id--) {
			byte unitType2 = unitValues[id];

			if (unitType2 == 0) {
				continue;
			}
			if (id == unit) {
				continue;
			}
			if (Data[33513 + unitType2] != Data[33513 + unitType]) {
				// Only units of the same party give support
				continue;
			}
			int dx = unitValues[224 + id] - x;
			int dy = unitValues[448 + id] - y;
			// A squared distance of at most 2 takes the eight neighbours, diagonals included.
			if (dx * dx + dy * dy <= 2) {
				// Other unit is near
				int hero = IsUnitTypeHero(unitType2);
				if (hero >= 0) {
					// Hero support

					int skill = Hero.HeroValues[384 * hero + 3];
					if (skill > 10) {
						// A hero with skill 13 adds 15, and several nearby heroes add up.
						addSetUp += 5 * (skill - 10);
					}
				}
			}
		}
		return addSetUp;
	}

	int getSymbolLE(int unit)
	{
		return (Data[33255 + unitValues[unit]] == 0) ? 2 : 18;
	}

	private int setNextUntouchedUnitPriority(int unit)
	{
		// Lower values are offered first.
		int priority = 5;
		byte unitType = unitValues[unit];
		if (Data[38931 + unitType] > 0) {
			priority = 1;
			if ((unitValues[6496 + unit] == 0 && Data[33642 + unitType] != 0) || unitValues[6720 + unit] == 0) {
				priority = 4;
			}
		}
		else if (unitValues[10528 + unit] != 0) {
			priority = 2;
		}
		if (IsUnitTypeWorker(unitType)) {
			int fieldType = mapValues[3072 + GetIndexOf(unitValues[224 + unit], unitValues[448 + unit])] & 15;
			if (fieldType == 1) {
				priority = 3;
			}
		}
		CLMenu menu = createUnitMenu(unit, new InfoArea(this));
		if (menu.entries == 0) {
			priority = 5;
		}
		else if (menu.entries == 1 && menu.actions[0] == 64) {
			priority = 5;
		}
		// These checks force 5, meaning skip, whatever was chosen above.
		if ((unitValues[9632 + unit] & 127) != 0) {
			priority = 5;
		}
		if (isUnconscious(unit)) {
			priority = 5;
		}
		if (unitValues[7840 + unit] != 0) {
			priority = 5;
		}
		return priority;
	}

	private int findNextUntouchedUnit(int pos)
	{
		int xpos = GetXOf(pos);
		int ypos = GetYOf(pos);

		int priority = 5;
		int distance = 0;
		int u = -1;
		for (int id = 223; id >= 0; id--) {
			byte unitType = unitValues[id];
			if (unitType == 0) {
				continue;
			}
			if (getUnitParty(id) != actPlayer + 1) {
				continue;
			}
			int prio = setNextUntouchedUnitPriority(id);
			if (prio >= 5) {
				continue;
			}
			// The stored priority decides here. A stored 5 is never picked, because with distance
			// still 0 every tie is skipped.
			if (unitValues[8288 + id] > priority) {
				continue;
			}
			int xdiff = xpos - unitValues[224 + id];
			int ydiff = ypos - unitValues[448 + id];
			int dist = xdiff * xdiff + ydiff * ydiff;
			// The unit on pos itself is never returned.
			if (dist == 0) {
				continue;
			}
			// Ties go to the nearest unit, and equal distance keeps the higher id found first.
			if (unitValues[8288 + id] == priority && dist >= distance) {
				continue;
			}
			priority = unitValues[8288 + id];
			distance = dist;
			u = id;
		}
		return u;
	}

	int getNextUntouchedUnit(int pos)
	{
		int unit = findNextUntouchedUnit(pos);
		if (unit < 0) {
			// Adjust priorities

			int id = -1;
			for (id = 223; id >= 0; id--) {
				byte unitType = unitValues[id];
				if (unitType == 0) {
					continue;
				}
				if (getUnitParty(id) != actPlayer + 1) {
					continue;
				}
				// Re-scores all own units once the stored priorities yield nothing. The unit on
				// pos is then set to 5 so it is not offered again.
				unitValues[8288 + id] = (byte)setNextUntouchedUnitPriority(id);
			}
			id = getUnit(pos);
			if (id >= 0) {
				unitValues[8288 + id] = 5;
			}

			unit = findNextUntouchedUnit(pos);
		}
		return unit;
	}

	boolean isNextUntouchedUnit(boolean onlyNoHeros)
	{
		for (int i = 223; i >= 0; i--) {
			byte unitType = unitValues[i];
			if (unitType == 0) {
				continue;
			}
			if (getUnitParty(i) != actPlayer + 1) {
				continue;
			}
			// With bit 7 set, the unit counts only if it is conscious, has no 7840 value and can
			// still move or attack.
			if (((unitValues[9632 + i] & 128) == 0) && (!onlyNoHeros || (Game.IsUnitTypeHero(unitType) < 0))) {
				if (setNextUntouchedUnitPriority(i) < 5) {
					return true;
				}
			}
			else {
				if (isUnconscious(i)) {
					continue;
				}
				if (unitValues[7840 + i] == 0) {
					if (unitCanMove(i)) {
						return true;
					}
					if (unitCanAttack(i)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public int getUnitExperience(int unit)
	{
		int experience = unitValues[5824 + unit] & 0xff;
		// The high byte is taken signed.
		experience |= (unitValues[10976 + unit] << 8);
		return experience;
	}

	public void addUnitExperience(int unit, int ep)
	{
		byte unitType = unitValues[unit];

		int id = IsUnitTypeHero(unitType);
		if (id >= 0) {
			Hero.HeroAddAP(id, ep);
			int offset = id * 384;
			// Bytes 378 and 379 hold AP little-endian.
			int ap = ep + ((Hero.HeroValues[offset + 378] & 0xff) + (Hero.HeroValues[offset + 379] << 8));
			Hero.HeroValues[offset + 378] = (byte)ap;
			Hero.HeroValues[offset + 379] = (byte)(ap >> 8);
			copyHeroValues(id, unit, false);
		}
		else {
			int experience = unitValues[5824 + unit] & 0xff;
			{
				int a = unitValues[10976 + unit];
				experience |= (a << 8);
			}

			experience += ep;
			// The capped value still fits in the two bytes stored below.
			if (experience > 7800) {
				// Maximum experience

				experience = 7800;
			}

			int level = unitValues[9408 + unit];
			// Thresholds are 50, 100 and 150, so a level 0 unit gaining 120 rises to level 2. The
			// level never passes 3.
			while (level < 3 && experience >= (50 * (level + 1))) {
				// Increase experience levels

				level += 1;
				unitValues[9408 + unit] += 1;
				playSoundExperience(unitType);
				increaseAttack(unit, Data[19]);
				if (Data[33255 + unitType] != 0) {
					// Units with this Data value gain only attack per level.
					continue;
				}

				increaseParade(unit, Data[18]);

				if (unitValues[2912 + unit] > 0) {
					// Unit has ZfP, increase ZfP

					unitValues[2912 + unit] += Data[22];
				}
				if (unitValues[11424 + unit] > 0) {
					unitValues[11424 + unit] += Data[21];
					unitValues[3136 + unit] += Data[21];
				}
				unitValues[11200 + unit] += Data[20];
				unitValues[5376 + unit] += Data[20];
			}
			unitValues[5824 + unit] = (byte)experience; // low byte
			unitValues[10976 + unit] = (byte)(experience >> 8); // high byte
		}
	}

	public int getUnitZfP(int unit, int n)
	{
		byte unitType = unitValues[unit];
		int id = IsUnitTypeHero(unitType);

		if (id >= 0) {
			return Hero.HeroValues[22 + 384 * id + n];
		}
		else {
			if ((Data[44514 + n] & Data[42027 + unitType]) == 0) {
				return 0;
			}

			return unitValues[2912 + unit];
		}
	}

	boolean testDoorToOpen(int unitDoor, int posUnit, int dst, int dir)
	{
		// Bits 1..2 of the door type give its direction, and bit 0 only marks it closed.
		int doorDir = ((unitDoor >> 1) & 3);
		if (((doorDir ^ dir) & 1) != 0) {
			// Door isn't aligned to the direction

			return false;
		}
		if (posUnit == dst) {
			if (doorDir == (dir & 3)) {
				return true;
			}
		}
		// Steps dst one field along dir on the 32-wide map: dir 1 gives -1, 2 gives -32, 3 gives
		// +1 and 4 gives +32. These match the d values chosen in setUnitAnim.
		dst += ((dir & 2) - 1) * (33 * (dir & 1) - 32);
		if (posUnit == dst) {
			if (doorDir == ((dir + 2) & 3)) {
				return true;
			}
		}
		return false;
	}

	public void setUnitAnim(int unit)
	{
		byte unitType = unitValues[unit];
		// Current direction
		int ori = (unitValues[672 + unit] & 3) << 3;

		if (isUnconscious(unit) || unitValues[7840 + unit] != 0) {
			int anim = 255 & unitValues[10752 + unit];
			// True unless anim already lies in 192..223. Only a unit outside that band is reset
			// and plays the sound, once; inside it, the frame steps back to the last one whose
			// Data entry is not negative.
			if (((anim - 192) & ~31) != 0) {
				unitValues[10752 + unit] = (byte)(192 + ori);
				playSoundKoma(unitType);
			}
			else {
				while (Data[231 + anim + unitType * 256] < 0) {
					anim -= 1;
					unitValues[10752 + unit] -= 1;
				}
			}
			return;
		}
		if ((unit == battleAttacker || unit == battleDefender) && battleTime > 0) {
			unitValues[10752 + unit] = (byte)(32 + ori);
			return;
		}

		int pos = GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]);
		if (IsUnitTypeDoor(unitType) && !IsUnitTypeClosedDoor(unitType)) {
			// Stored as a byte this reads as 160 once masked with 255, and the early returns below
			// keep it so the door stays open.
			unitValues[10752 + unit] = -96;
			if (status == 1 && cursorUnit >= 0) {
				int cursorPos = GetIndexOf(unitValues[224 + cursorUnit], unitValues[448 + cursorUnit]);
				int d = unitValues[672 + cursorUnit] + 1;
				if (d != 0) {
					if (testDoorToOpen(unitType, pos, cursorPos, d)) {
						return;
					}
					byte next = cursorUnitPath[0];
					// The door also stays open when the first path step from the field the cursor
					// unit is entering passes it.
					if (next != 0 && testDoorToOpen(unitType, pos, cursorPos + ((d & 2) - 1) * (33 * (d & 1) - 32), next)) {
						return;
					}
				}
			}
			if ((status == 2 && Data[38931 + unitValues[battleAttacker]] == 1) || status == 3) {
				if (battleDefender >= 0) {
					// A defender exists

					int posAttacker = GetIndexOf(unitValues[224 + battleAttacker], unitValues[448 + battleAttacker]);
					int posDefender = GetIndexOf(unitValues[224 + battleDefender], unitValues[448 + battleDefender]);

					int d = 0;
					if (posAttacker + 1 == posDefender) {
						d = 3;
					}
					else if (posAttacker - 1 == posDefender) {
						d = 1;
					}
					else if (posAttacker + 32 == posDefender) {
						d = 4;
					}
					else if (posAttacker - 32 == posDefender) {
						d = 2;
					}
					if (d != 0 && testDoorToOpen(unitType, pos, posAttacker, d)) {
						// For a defender with this Data value the door is not held open, and the
						// branches below set the animation.
						if (Data[33255 + unitValues[battleDefender]] != 2) {
							return;
						}
					}
				}
			}
		}

		if (cursorUnit == unit) {
			// selected cursor

			unitValues[10752 + unit] = (byte)(64 + ori);
		}
		else if (IsUnitTypeWorker(unitType) && (mapValues[3072 + pos] & 15) == 1 && getGoldForField(unit, 0, 0) > 0) {
			// is working

			unitValues[10752 + unit] = (byte)(160 + ori);
		}
		else if (getUnitParty(unit) == actPlayer + 1) {
			// own unit

			if ((unitValues[9632 + unit] & 127) == 0) {
				unitValues[10752 + unit] = (byte)(32 + ori);
			}
			else {
				unitValues[10752 + unit] = (byte)(0 + ori);
			}
		}
		else if (unitValues[6944 + unit] <= 0 && Data[39447 + unitType] != 0) {
			unitValues[10752 + unit] = (byte)((unitValues[672 + unit] & 3) << 3);
		}
		else {
			unitValues[10752 + unit] = (byte)(32 + ori);
		}
	}

	public void mapShowField(int pos)
	{
		int x = GetXOf(pos);
		int y = GetYOf(pos);
		mapValues[1024 + pos] |= 128;
		for (int id = 223; id >= 0; id--) {
			if (unitValues[id] != 0 && x == unitValues[224 + id] && y == unitValues[448 + id]) {
				unitValues[12768 + id] |= 2;
			}
		}
	}

	public void showFOW()
	{
		for (int pos = 1023; pos >= 0; pos--) {
			// Move bits 2..3 down to bits 0..1
			int visible = mapValues[2048 + pos] & 12;
			mapValues[2048 + pos] &= ~12;
			mapValues[2048 + pos] |= (byte)(visible >> 2);
		}
		for (int id = 223; id >= 0; id--) {
			if (unitValues[id] != 0) {
				showFOWHelper(unitValues[224 + id], unitValues[448 + id], Data[33384 + unitValues[id]], getUnitParty(id));
			}
		}
		if (eventsViewRect != 0) {
			int start = eventsViewRect & 0xffff;
			int end = eventsViewRect >> 16;
			// Start 66 (x 2, y 2) and end 166 (x 6, y 5) give width 4 and last 162, so rows 66, 98
			// and 130 get columns 2..5. The end is exclusive on both axes.
			int width = (GetXOf(end) - GetXOf(start)) & 31;
			int last = end - width;
			// Player 0 sets bits 0 and 2, player 1 bits 1 and 3, so each player has one bit in the
			// low pair and one in the high pair.
			int mask = 5 << actPlayer;
			for (int pos = start; pos < last; pos += 32) {
				for (int dx = 0; dx < width; dx++) {
					mapValues[2048 + pos + dx] |= mask;
				}
			}
		}
	}

	private void showFOWHelper(int x, int y, int sight, int party)
	{
		int player = party - 1;
		byte radius = Numerical[200 + sight];
		// The box reaches radius+2 before and radius+3 after the unit, with exclusive maximum
		// bounds, and is clipped to the 32x32 map.
		int minX = x - radius - 2;
		int minY = y - radius - 2;
		int maxX = x + radius + 3;
		int maxY = y + radius + 3;
		if (minX < 0) {
			minX = 0;
		}
		if (minY < 0) {
			minY = 0;
		}
		if (maxX > 32) {
			maxX = 32;
		}
		if (maxY > 32) {
			maxY = 32;
		}
		int src = GetIndexOf(x, y);
		int dst = (minY << 5) + minX;
		// range is compared against the squared distance.
		int range = sight < 100 ? (int)Numerical[100 + sight] : sight;
		int row = minY;
		while (row < maxY) {
			int dy = row - y;
			int dy2 = dy * dy;
			int col = minX;
			while (col < maxX) {
				int dx = col - x;
				// Fields this player already has marked in the high pair skip the line of sight
				// check.
				if (dx * dx + dy2 <= range && (mapValues[2048 + dst] & (4 << player)) == 0
						&& checkLineOfSight2(src, dst, sight, player)) {
					mapValues[2048 + dst] |= 5 << player;
				}
				col++;
				dst++;
			}
			row++;
			// Back to minX, one row down.
			dst = dst - (maxX - minX) + 32;
		}
		// Marks units on fields the active player sees, whichever party was passed in.
		for (int id = 223; id >= 0; id--) {
			if (unitValues[id] != 0
					&& (mapValues[2048 + GetIndexOf(unitValues[224 + id], unitValues[448 + id])] & (4 << actPlayer)) != 0) {
				unitValues[12768 + id] |= 1;
			}
		}
	}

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

    //
    //
    // GLOBALS
    //
    //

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

	public int actPlayer;//party index
	/**
	 * One bit per unit type, 128 types: type 10 is byte 1, bit 2.
	 */
	public byte[] missionRejectUT = new byte[16]; //bit
	/**
	 * Each check overwrites actions, so after a true result the list belongs to the check that
	 * succeeded; the final magic check leaves the list of magic targets.
	 */
	public boolean unitCanAct(int u) {
		showFOWHelper(unitValues[224 + u], unitValues[448 + u], Data[33384 + unitValues[u]], getUnitParty(u));
		if(unitCanAttack(u)){
			return true;
		}else if(this.unitIsMovePossible(u) == 1){
			return true;
		}else if(this.unitCanRepair(u)){
			return true;
		}else if(unitCanDestroy(u)){
			return true;
		}else{
			int hA = IsUnitTypeHero(unitValues[u]);
			if(hA >= 0){
				int p1 = GetIndexOf(unitValues[224 + u],unitValues[448 + u]);
				if(Hero.HeroHasExtraLE(hA)>=0){
					if(unitValues[6720 + u] != 0){
						computeActionTypeHeal(p1);
						if(actions > 0){
							return true;
						}
					}
				}
				if(Hero.HeroHasExtraAE(hA)>=0){
					if(unitValues[6720 +u] != 0 && unitValues[3136 + u] < unitValues[11424 + u]){
						return true;
					}
				}
				computeActionTypeTake(p1, actPlayer + 1,-1,-1);
				if(actions > 0 ){
					return true;
				}
				if(Hero.HeroHasObjects(hA)){
					computeActionTypeGive(p1, hA);
					if(actions > 0 ){
						return true;
					}
				} 
			}
			// Every unit type is tried with complete set, so space, cost and free tiles all count.
			for(int i = 127; i >= 0; i--){
				if(unitCanProduce(u,i, true)){
					return true;
				} 
			}
		}
		return unitCanAnyMagic(u);
	}
	boolean unitCanAttack(int u) {
		if(unitValues[6720 + u] == 0)return false;
		if(unitValues[7840 +u] != 0)return false;
		int p = this.getUnitParty(u)-1;
		if(p < 0){return false;}//neutral units can not attack
		int ut = unitValues[u];
		byte rang = Data[38931+ut];
		// Only targets with zero action points count as attackable now.
		this.computeActionTypeAttack(GetIndexOf(unitValues[224 + u],unitValues[448 + u]), rang, Data[39060 + ut], p+1, rang <= 1 || Data[33255 + ut] == 1);
		for(int i = actions -1; i >= 0; i--){
			if(actionPoints[i] == 0){
				return true;
			}  
		}
		return false;
	}
	
	public boolean unitCanAttackDest(int s, int d){
		int p = this.getUnitParty(s)-1;
		if(p < 0){return false;}//neutral units can not attack
		if(unitValues[5376 + d] > 0){
			int ut = unitValues[s];
			byte rang = Data[38931+ut];
			int i = GetIndexOf(unitValues[224 + s],unitValues[448 + s]); 
			this.computeActionTypeAttack(i, rang, Data[39060 + ut], p+1, rang <= 1 || Data[33255 + ut] == 1);
			for(int j = actions-1; j >= 0; j--){
				// Target d is found through actionPrevIndices; the attack position comes from
				// actionIndices at the same slot.
				if(actionPrevIndices[j] == d){
					return checkLineOfSight1(i, actionIndices[j], rang, rang == 1 || Data[33255 + ut] == 1, false) >= 0;
				}
			}
		}
		return false;
	}
	
	private boolean unitCanAttackFrom(int u, int i, int d){
		int p = this.getUnitParty(u)-1;
		if(p < 0){return false;}//neutral units can not attack
		if(unitValues[5376 + d] > 0){
			int ut = unitValues[u];
			byte rang = Data[38931+ut];
			this.computeActionTypeAttack(i, rang, Data[39060 + ut], p+1, rang <= 1 || Data[33255 + ut] == 1);
			for(int j = actions-1; j >= 0; j--){
				if(actionPrevIndices[j] == d){
					return checkLineOfSight1(i, actionIndices[j], rang, rang == 1 || Data[33255 + ut] == 1, false) >= 0;
				}  
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 or 2, never 1.
	 */
	public int unitIsAttackPossible(int u) {
		if(unitValues[7840 +u] != 0){
			return 0;
		}else if(unitValues[6720 + u] == 0){
			return 0;
		}else{
			return 2;
		}
	}
	
	public boolean unitCanMagic(int u, int j, InfoArea ia) {
		if(unitValues[6720 + u] == 0)return false;
		if(unitValues[7840 +u] != 0)return false;
		if(getUnitParty(u) == 0){return false;}
		computeActionTypeMagic(u, j, ia );
		for(int i = actions-1; i >= 0; i--){
			if(actionPoints[i] == 0){
				return true;
			} 
		}
		return false;
	}
	
	public boolean unitCanAnyMagic(int u) {
		// Cleared first so every early false leaves an empty action list.
		actions = 0;
		if(unitValues[6720 + u] == 0)return false;
		if(unitValues[7840 + u] != 0)return false;
		if(getUnitParty(u) == 0)return false;
		int q = Data[42027 +unitValues[u]];
		if(q == 0)return false;//not magical unit
		// collect the distinct targets of all spells behind index 1024, then move them to the front
		int i = 1024;
		for(int j = 12; j >=0; j--){
			if((q & Data[44514 + j]) != 0){
				if(unitCanMagic(u, 68 + j, null)){
					for(int k = actions-1; k >= 0; k--){
						if(actionPoints[k] == 0){
							int x = actionIndices[k];
							actionIndices[i] = x;
							// actionPoints carries the target temporarily; it is moved to
							// actionPrevIndices after the loop.
							actionPoints[i] = actionPrevIndices[k];
							i++;
							for(int p = i-2; p >= 1024; p--){
								if(actionIndices[p] == x){
									i--;
									break;
								}
							}
						} 
					}
				} 
			} 
		}
		actions = i-1024;
		System.arraycopy(actionIndices,1024, actionIndices, 0, actions);
		System.arraycopy(actionPoints,1024, actionPrevIndices, 0, actions);
		// All merged entries are marked reachable so callers filtering on zero points see every
		// target.
		for(int k = actions-1; k >= 0; k--){
			actionPoints[k] = 0;
		}
		return actions != 0;
	}
	
	boolean partyCanProduce(int p){
		// A slot is free when its unit type is 0; all 224 slots are checked whatever the party.
		for(int i = 223; i >= 0; i--){
			if(unitValues[i] == 0)return true; 
		}
		System.out.println("the maximum of units is reached: 224");
		return false;
	}
	
	public boolean unitCanProduce(int u, int ut, boolean complete) {
		if(unitValues[7840 + u] != 0){
			return false;
		}else if((missionRejectUT[ut >>3]&(1<<(ut&7)))!=0)return false; //unit type rejected by the mission
		else if(unitValues[10528 + u]<=0){
			return false;
		}else{
			int p = unitValues[u]; 
			if(Data[40608 +ut] != p){
				return false;
			}else{
				//a hero can exist only once
				int ah = IsUnitTypeHero(ut);
				if(ah >= 0){
					// A hero is producible only when its bit is set in missionHeros and no unit of
					// its type exists.
					if((missionHeros & (1<<ah)) == 0)return false;
					for(int i = 223; i >= 0; i--){
						if(unitValues[i] == ut){
							return false;
						}	 
					}
				}
				// Without complete, space, free tiles and gold are not checked.
				if(!complete){
					return true;
				}else{
					if(!partyCanProduce(u)) return false;
					computeActionTypeProduce(getUnitPos(u), ut);
					return (actions != 0) && Data[40737+ut] <=gold[getUnitParty(u)-1];
				}
			}
		}
	}
	
	private boolean unitCanRepair(int u) {
		if(unitValues[7840 + u] != 0){
			return false;
		}else if(unitValues[10528 + u]<=0){
			return false;
		}else{
			int px = GetIndexOf(unitValues[224 + u],unitValues[448 + u]);
			this.computeActionTypeRepair(px, getUnitParty(u));
			return actions > 0;
		}
	}
	
	private boolean unitCanDestroy(int u) {
		if(unitValues[7840 + u] != 0){
			return false;
		}else if(unitValues[10528 + u]<=0){
			return false;
		}else{
			int px = GetIndexOf(unitValues[224 + u],unitValues[448 + u]);
			this.computeActionTypeDestroy(px, getUnitParty(u));
			return actions > 0;
		}
	}
	
	// moves the cursor unit a step; returns the time not used by this step
	private int moveUnit(int timeElapsed){
		if(timeElapsed <= 0)return 0;
		boolean move = false;
		int p;
		int p2 = p = GetIndexOf(unitValues[224+cursorUnit],unitValues[448+cursorUnit]);
		int d = timeElapsed;
		boolean stop = false;
		// The target tile is taken from the sign of the current sub-tile offset, 32 tiles per map
		// row; when both tiles have the actor's bit and the 0x80 bit clear, the move stops.
		if((mapValues[2048+p] & (4<<actPlayer)) == 0 && (mapValues[1024 + p] & 0x80) == 0){
			if(cursorUnitDeltaX < 0)p--;
			if(cursorUnitDeltaY < 0)p-=32;
			if(cursorUnitDeltaX > 0) p++;
			if(cursorUnitDeltaY > 0) p+= 32;
			if((mapValues[2048 + p] & (4<<actPlayer)) == 0&& (mapValues[1024 + p] & 0x80) == 0){
				if(!Game.CHEAT){
					// 410 gives 65 sub-steps, so the unit finishes crossing the tile in this one
					// call.
					d = 410;
				}
				stop = true;
				unitValues[12768 + cursorUnit] = 0;
			}
		}
		if(!stop){
			this.mapShowField(p2);
			this.mapShowField(p);
		}
		// 400 time units move a unit one full tile of 64 sub-steps, so 100 units give 16; at least
		// 1 sub-step is taken so a small time slice never stalls the move.
		int s = (d * 64)/400;
		int e = 0;
		if(s <=0){
			s = 1;
		}
		byte b = unitValues[672 + cursorUnit];
		if(b == 0){
			cursorUnitDeltaX -= s;
			if(cursorUnitDeltaX <= -64){
				// The overshoot past the tile is turned back into time: 8 sub-steps past the edge
				// returns 50, which the caller can spend on the next step.
				e = (-64-cursorUnitDeltaX)*400/64;
				cursorUnitDeltaX = 0;
				unitValues[224 + cursorUnit]--;
				move = true;
			}
		}else if(b == 2){
			cursorUnitDeltaX += s;
			if(cursorUnitDeltaX >= 64){
				e = (cursorUnitDeltaX-64)*400/64;
				cursorUnitDeltaX = 0;
				unitValues[224 + cursorUnit]++;
				move = true;
			}
		}else{
			s = (d * 64)/400;
			if(s <=0){
				s = 1;
			}
			if(b == 1){
				cursorUnitDeltaY -= s;
				if(cursorUnitDeltaY <= -64){
					e = (-64-cursorUnitDeltaY)*400/64;
					cursorUnitDeltaY = 0;
					unitValues[448 + cursorUnit]--;
					move = true;
				}
			}else{
				cursorUnitDeltaY += s;
				if(cursorUnitDeltaY >= 64){
					e = (cursorUnitDeltaY-64)*400/64;
					cursorUnitDeltaY = 0;
					unitValues[448 + cursorUnit]++;
					move = true;
				}
			}
		}
		if(move){
			handleEvents(false,false);
		}
		// After a stop outside cheat mode, the whole time slice is reported as unused.
		return !Game.CHEAT && stop ? timeElapsed : e;
	}
	
	public void unitDies(int i, boolean f) {
		killUnit(i);
		//clear all references to unit i
		for(int j = 223; j >= 0; j--){
			// Only the low byte is compared, so stored references to unit i are matched whatever
			// their sign.
			if((unitValues[13216 +j]&0xff)==i){
				unitValues[13216 +j]=-1;
			} 
		}
		for(int j = battleRegenNum-1; j >= 0; j--){
			if((battleRegeneration[j]&0xff) == i){
				// The entry stays but loses its top byte; the low byte still names unit i.
				battleRegeneration[j] &= 0x00ffffff;
			}
		}
		byte u = unitValues[i];
		int heroID = IsUnitTypeHero(u);
		if(heroID >= 0){
			missionDeadHeros |= 1<<heroID;
		} else {
			if(getUnitParty(i) == 1){
				missionAllExperience += getUnitExperience(i);
			}
		}
		if(cursorUnit == i){
			cursorUnit = -1;
			this.setCursor(cursorUserIndex, false, true);
			cursorDeltaY = cursorDeltaX = 0;
			status = 0;
			this.unitsClose();
			showCursor = true;
			showFOW();
		}
		// A hero whose field at 3360 is negative is kept in its slot with its field at 5376 at
		// zero instead of being removed, unless f is set.
		if(heroID >= 0 && f==false&&unitValues[3360 + i] < 0){
			unitValues[3360 + i]  = 5;
			unitValues[5376 + i] = 0;
			if((Hero.HeroValues[384*heroID+15]&0x80) != 0){
				unitValues[3360 + i] = 9;
			}
		}else{
			byte x = unitValues[224 + i];
			byte y = unitValues[448 + i];
			if(Data[41640+u]>0&&f == false){
				// Other units of the replacement type on the same tile die first, so the slot is
				// converted without a duplicate there.
				for(int j = 223; j >= 0; j--){
					if(x ==unitValues[224 + j] &&y ==unitValues[448 + j]&& j != i && unitValues[j] ==Data[41640+u]){
						this.unitDies(j, false);
					}
				}
				// The slot is reused in place as the replacement type with its battle fields
				// reset.
				unitValues[i] = Data[41640+u];
				unitValues[10752 + i] = 32;
				unitValues[3360 + i] = Data[41769 +unitValues[i]];
				unitValues[5376 + i] = 0;
				unitValues[11200 + i] = 0;
				unitValues[5824 + i] = 0;
				unitValues[10976+i]=0;
				unitValues[9408+i]=0;
				unitValues[7392 + i] = 0;
				unitValues[7616 + i] = 0;
				unitValues[7840 + i] = 0;
				unitValues[8736 + i] = 0;
				unitValues[12320 + i] = 0;
				unitValues[10080 + i] = 0;
			}else{
				unitValues[i] = 0;
			}
			recomputeMapTypes();
			if(Data[41253+u] != 0){
				mapValues[1024+GetIndexOf(x,y)]&=~0x40;
				showFOW();
			}
		}
	}
	
	private void applyAttackValues(int st, int a, int d, boolean battleFinished){
		for(int j = 64-1; j >= 0; j--){
			unitValues[a + 224*j] += unitChangeAttacker[st+j];
			unitValues[d + 224*j] += unitChangeDefender[st+j];
		}
		if(battleFinished){
			byte aU = unitValues[a];
			byte dU = unitValues[d];
			if(unitValues[11648 + a] > 12)unitValues[11648 + a] = 12;
			if(unitValues[11648 + d] > 12)unitValues[11648 + d] = 12;
			if(unitValues[5376 + a] < 0)unitValues[5376 +a] = 0;
			if(unitValues[5376 + d] < 0)unitValues[5376+d] = 0;
			int heroID = IsUnitTypeHero(aU);
			int l;
			if(heroID >= 0){
				l = 384*heroID;
				if(Hero.HeroValues[4+l]>10){
					l = 8*Hero.HeroValues[4+l];
				}else{
					l = 80;
				}
				// Unit values are written back to the hero record before HeroRecompute, then
				// copied to the unit again.
				Hero.HeroValues[96+Hero.HeroValues[39+384*heroID]+384*heroID]=unitValues[11648 + a];
				Hero.HeroValues[256+Hero.HeroValues[39+384*heroID]+384*heroID]=unitValues[12992 + a];
				// The threshold is 8 times the hero value above 10, else 80: a value of 15 gives
				// 120. The counter is read unsigned, and each threshold passed lowers the field at
				// 5600, never below 1.
				while((unitValues[11872 + a]&0xff)>=l){
					unitValues[11872 + a]-=l;
					unitValues[5600 + a]-=1;
					if(unitValues[5600 + a]<1){
						unitValues[5600 + a]=1;
					}
				}
				Hero.HeroValues[160+Hero.HeroValues[63+384*heroID]+384*heroID]=unitValues[5600 + a];
				Hero.HeroValues[192+Hero.HeroValues[63+384*heroID]+384*heroID]=unitValues[11872 + a];
				Hero.HeroRecompute(heroID);
				copyHeroValues(heroID, a, false);
			}
			if(unitValues[4928+a] < 0)unitValues[4928 + a] = 0;
			if(unitValues[4032+a] < 0)unitValues[4032 + a] = 0;
			if(unitValues[3808+a] < 0)unitValues[3808 + a] = 0;
			if(unitValues[3584+a] < 0)unitValues[3584 + a] = 0;
			heroID = IsUnitTypeHero(dU);
			if(heroID >= 0){
				l = 384*heroID;
				if(Hero.HeroValues[4+l]>10){
					l = 8*Hero.HeroValues[4+l];
				}else{
					l = 80;
				}
				Hero.HeroValues[96+Hero.HeroValues[39+384*heroID]+384*heroID]=unitValues[11648 + d];
				Hero.HeroValues[256+Hero.HeroValues[39+384*heroID]+384*heroID]=unitValues[12992 + d];
				while((unitValues[11872 + d]&0xff)>=l){
					unitValues[11872 + d]-=l;
					unitValues[5600 + d]-=1;
					if(unitValues[5600 + d]<1){
						unitValues[5600 + d]=1;
					}
				}
				Hero.HeroValues[160+Hero.HeroValues[63+384*heroID]+384*heroID]=unitValues[5600 + d];
				Hero.HeroValues[192+Hero.HeroValues[63+384*heroID]+384*heroID]=unitValues[11872 + d];
				Hero.HeroRecompute(heroID);
				copyHeroValues(heroID, d, false);
			}
			if(unitValues[4928+d] < 0)unitValues[4928 + d] = 0;
			if(unitValues[4032+d] < 0)unitValues[4032 + d] = 0;
			if(unitValues[3808+d] < 0)unitValues[3808 + d] = 0;
			if(unitValues[3584+d] < 0)unitValues[3584 + d] = 0;
			// A change of 1 in field 32 grants no experience; 3 grants 2.
			if(unitChangeAttacker[32+st]>1){
				this.addUnitExperience(a, unitChangeAttacker[32+st]-1);
			}
			if(unitChangeDefender[32+st]>1){
				this.addUnitExperience(d, unitChangeDefender[32+st]-1);
			}
		}
	}
	
	boolean testAttackValues(int st){
		for(int j = 64-1; j>=0; j--){
			if(unitChangeAttacker[st+j] != 0)return true;
			if(unitChangeDefender[st+j] != 0)return true;
		}
		return false;
	}
	
	private void clearAttackValues(int st) {
		for(int j =64-1; j >= 0; j--){
			unitChangeAttacker[st + j] = 0;
			unitChangeDefender[st + j] = 0;
		}
	}
	
	private void copyAttackValues(int a, int d){
		for(int j =64-1; j >= 0; j--){
			unitChangeAttacker[j] = unitValues[a + 224*j];
			unitChangeDefender[j] = unitValues[d + 224*j];
		}
		// Only slot 0 keeps the snapshot; later slots start empty for the next battle steps.
		for(int j =64; j < 2560; j++){
			unitChangeAttacker[j] = 0;
			unitChangeDefender[j] = 0;
		}
	}
	/**
	 * Restores both units from the slot 0 snapshot taken by copyAttackValues.
	 */
	private void resetAttackValues(int a, int d){
		for(int j =64-1; j >= 0; j--){
			unitValues[a + 224*j] = unitChangeAttacker[j];
			unitValues[d + 224*j] = unitChangeDefender[j];
		}
	}

    private boolean computeAttackValues(int attacker, AttackValues p, int atAttack,
                    int atDefense, int tpAttack, int random)
    {
        // With a non-negative random this is two 0..5 values plus 2, so 2..12.
        int tpAt = ((random >> 8) % 6) + ((random >> 12) % 6) + 2;
        
        if (p.attackerAT <= 0)
        {
            // Returns before any counter changes. An AT of 0 or less means nothing happens this
            // half-turn.
            return false;
        }

        // Values of 19 and above become 18, matching the cap in fillAttackValues.
        if (p.defenderPA >= 19)
        {
            p.defenderPA = 18;
        }

        while (p.attackerTPW > 0)
        {
            p.attackerTP += (random % 6) + 1;
            p.attackerTPW--;
            // Rotates the base-6 digits of random: the lowest digit, just used for one die, moves
            // to the 6^10 (36^5) place, so each pass reads the next digit. A value below 6^11
            // stays below it.
            random = (random / 6) + (random % 6) * 36 * 36 * 36 * 36 * 36;
        }

        int szAnsage = (int) ((p.ansage & 8) != 0 ? p.ansage >> 24 : 0);
        // Takes 1.5 times the value, rounded half up: 4 gives (12 + 1) >> 1 = 6, and 3 gives 5.
        // fillAttackValues ORs both hero values into bits 24 and up, so with flags 8 and 512 both
        // set this reads their bitwise OR.
        int szAnsage2 = (int) (((p.ansage & 512) != 0 ? p.ansage >> 24
                        : szAnsage) * 3 + 1) >> 1;

        // Example: TP 10, no bonus, AT 10, PA 8 and heroFactor 100 give 10 * 10 * 19 * 11 * 100 /
        // 100 = 20900. PA was capped at 18, so (19 - PA) is at least 1.
        int tpa = ((p.attackerTP + (szAnsage2)) * p.attackerAT * 19 * (19 - p.defenderPA) * (p.heroFactor)) / 100;

        
        // Little-endian 16-bit read. Only the low byte is masked, so the high byte keeps its sign.
        int tpa20 = (((int) Data[10]) & 0xff) | ((int) Data[11]) << 8;
        
        if ((p.ansage & 4) != 0)
        {
            tpa20 = (((int) Data[12]) & 0xff) | ((int) Data[13]) << 8;
            if ((p.ansage & 256) == 0)
            {
                // Applies with flag 4 unless the attacker has a class (flag 256). The divisor
                // grows by 200 per AT point above 8 and shrinks below 8.
                tpa20 += (p.attackerAT - 8) * 200;
            }
        }
        
        // Rounded division: tpa 20900 over tpa20 2000 gives (20900 + 1000) / 2000 = 10.
        int s = (tpa + (tpa20 >> 1)) / tpa20;

        String str = null;
        int strp = 0;
        
        
        if (p.defenderPA > 0)
        {
            
            if (atAttack == 1 && atDefense < 20
                            && atDefense > ((p.defenderPA + 1) >> 1)
                            && tpAttack <= p.attackerAT)
            {
                s += 11;
                strp = 0x6000;
                str = "TXT_INFOAREA_BATTLE_AT1";
                if ((p.ansage & 32) != 0)
                {
                    strp += 0x10000;
                    str = "TXT_INFOAREA_BATTLE_AT1_";
                }
            }
            if (atAttack == 1 && atDefense == 20 && tpAttack <= p.attackerAT)
            {
                s += 18;

                strp = 0x4000;
                str = "TXT_INFOAREA_BATTLE_AT1PA20";
                if ((p.ansage & 32) != 0)
                {
                    // With flag 32 the nibble drops by one (4 to 3), so this text outranks its
                    // flag-free variant. The same holds for 0x17000 below.
                    strp = 0x13000;
                }
            }
            if (atAttack > 1 && atAttack <= p.attackerAT && atDefense == 20)
            {
                s += 7;
                strp = 0x8000;
                str = "TXT_INFOAREA_BATTLE_PA20";
                if ((p.ansage & 32) != 0)
                {
                    strp = 0x17000;
                }
            }
            if (atAttack == 1 && atDefense == 1 && tpAttack <= p.attackerAT)
            {
                unitChangeDefender[attacker + 32] += 40;
                // Flag 16 is set only when the attacker belongs to the active player, so this text
                // appears for the other side's attacks.
                if ((p.ansage & 16) == 0)
                {
                    strp = 0x9000;
                    str = "TXT_INFOAREA_BATTLE_AT1PA1";
                }
            }
            if (atAttack == 1 && atDefense > p.attackerAT)
            {
                unitChangeAttacker[attacker + 32] += 20;
            }
            if (atAttack > 1 && atAttack <= p.attackerAT && atDefense == 1)
            {
                unitChangeDefender[attacker + 32] += 10;
            }
            if ((p.ansage & 1) != 0 && atAttack > p.attackerAT
                            && atDefense <= p.defenderPA)
            {
                unitChangeAttacker[attacker + 24]--;
            }
            if ((p.ansage & 2) != 0 && atAttack <= p.attackerAT
                            && atDefense > p.defenderPA)
            {
                unitChangeDefender[attacker + 24]--;
            }
            if ((p.ansage & 8) != 0 && atAttack > p.attackerAT
                            && atDefense <= p.defenderPA)
            {
                unitChangeAttacker[attacker + 24] -= (int) p.ansage >> 24;
            }
        }
        unitChangeDefender[attacker + 32]++;
        unitChangeAttacker[attacker + 32]++;
        // The lower nibble in bits 12 to 15 wins. computeAttackResults starts at 0xF000, so any
        // text here replaces the initial state. Bit 0x10000 lies outside the compared mask.
        if (str != null && (strp & 0xf000) < (unitChangeTexts & 0xf000))
        {
            // Stores the block number minus one in bits 24 and up. Slot 64 * (2t + 1) gives 2t,
            // and a reattack slot gives 2t + 1.
            unitChangeTexts = strp | ((attacker / 64 - 1) << 24);
            unitChangeText = str;
        }
        // Compound assignment on a byte narrows silently, so totals outside -128..127 wrap.
        unitChangeDefender[attacker + 53] += s;

        // At most RS. With flag 4 it is the attack roll divided by 6 instead.
        int sInfoAdd = s < p.defenderRS ? s : p.defenderRS;
        if ((p.ansage & 4) != 0)
        {
            sInfoAdd = atAttack / 6;
        }
        if (atAttack <= p.ansageValues)
        {
            sInfoAdd += (atAttack + 1) >> 1;
        }
        unitChangeAttacker[attacker + 58] += sInfoAdd;
        p.attackerWeaponTP += sInfoAdd;
        if ((p.ansage & 64) != 0)
        {
            // Once weapon TP reaches its maximum, the counter loses the whole accumulated value. A
            // tpAt at or below BF adds 12 to the +52 counter. A higher tpAt adds 1, and a negative
            // BF adds nothing.
            if (p.attackerWeaponTP >= p.attackerWeaponMaxTP)
            {
                unitChangeAttacker[attacker + 58] -= p.attackerWeaponTP;
                if (tpAt <= p.attackerBF)
                {
                    unitChangeAttacker[attacker + 52] += 12;
                } else if (p.attackerBF >= 0)
                {
                    unitChangeAttacker[attacker + 52]++;
                }
            }
        }

        // Difficulty is in tenths: 10 leaves s unchanged, and 15 turns 12 into 18.
        if (p.defenderDifficulty != 10)
        {
            s = (s * p.defenderDifficulty) / 10;
        }
        s -= p.defenderRS;
        if (s < 0)
            s = 0;
        // Damage past WS costs 2 per whole WS: s 9 with WS 4 gives l = 4. With WS 0 the cost stays
        // 2.
        if (s > p.defenderWS)
        {
            int l = 2;
            if (p.defenderWS > 0)
            {
                l *= (s / p.defenderWS);
            }
            unitChangeDefender[attacker + 22] -= l;
            for (int i = 2; i >= 0; i--)
            {
                unitChangeDefender[attacker + i + 16] -= l;
            }
        }
        // The defender's block loses the full s. The attacker's +32 credit below is clamped to LE
        // and, for a classed attacker, halved rounding up (5 becomes 3).
        unitChangeDefender[attacker + 24] -= s;
        s = (p.defenderLE < s) ? p.defenderLE : s;
        if (p.attackerClass != 0)
        {
            s = (s + 1) >> 1;
        }

        unitChangeAttacker[attacker + 32] += s;

        // True only when the defender has a nonzero PA. The caller records this as the parade bit.
        return p.defenderPA != 0;
    }

    private boolean computeAttackValuesRandom(int attacker, AttackValues p)
    {
        int w = CLResourceManager.Random(8000);
        int d = CLResourceManager.Random(362797056);

        // With w in 0..7999 (20 * 20 * 20), its three base-20 digits give three separate 1..20
        // rolls: the top digit for attack, the lowest for defense, the middle one for the roll
        // passed as tpAttack.
        return computeAttackValues(attacker, p, w / 400 + 1, w % 20 + 1, w/20 % 20 + 1, d);
    }
    
    public boolean checkParadeVersusArcher(int att, int def, int attackerIndex, int defenderIndex)
    {
        int att3, def3;

        // Only the four neighbours at index distance 1 and 32 qualify. Each mask pair tests the
        // wall bit on the attacker's side and the opposite bit on the defender's side.
        if (defenderIndex == attackerIndex + 1)
        {
            att3 = 64;
            def3 = 16;
        } else
        if (defenderIndex == attackerIndex - 1)
        {
            att3 = 16;
            def3 = 64;
        } else
        if (defenderIndex == attackerIndex + 32)
        {
            att3 = 128;
            def3 = 32;
        } else
        if (defenderIndex == attackerIndex - 32)
        {
            att3 = 32;
            def3 = 128;
        } else
            return false;

        byte unitAttacker = unitValues[0 + att];
        byte unitDefender = unitValues[0 + def];
        
        // Same >1 test that sets flag 4 in fillAttackValues. A classed unit on either side also
        // rules the parade out.
        if (Data[38931 + unitDefender] > 1 || Data[33255 + unitDefender] != 0 || Data[33255 + unitAttacker] != 0)
            return false;
        
        int s = getWallMask(GetXOf(attackerIndex), GetYOf(attackerIndex), attackerIndex) & att3;
        int d = getWallMask(GetXOf(defenderIndex), GetYOf(defenderIndex), defenderIndex) & def3;
        
        return (s | d) == 0;
    }
    
    AttackValues fillAttackValues(int att, int def, int attackerIndex, int defenderIndex)
    {
        byte unitAttacker = unitValues[0 + att];
        byte unitDefender = unitValues[0 + def];
        
        int heroAttacker = IsUnitTypeHero(unitAttacker);
        int heroDefender = IsUnitTypeHero(unitDefender);
        
        int ansage = 32;
        int ansageValues = 0;
        
        byte attackerWeaponTP = unitValues[12992 + att];
        int attackerWeaponMaxTP = 100;

        byte defenderLE = unitValues[5376 + def];
        int defenderParty = (int) getUnitParty(def);
        // Refreshes difficulty[0] from the options on every call. Party 0 always uses index 2.
        difficulty[0] = MainMenu.Options[0] + 2;
        int b = defenderParty == 0 ? 2 : difficulty[defenderParty - 1];
        byte defenderDifficulty = Data[23 + b];
        
        if (getUnitParty(att) == (actPlayer + 1))
        {
            // 32 ^ 0x30 is 16. This clears flag 32 and sets flag 16 for the active player's units.
            ansage = 32 ^ 0x30;
        }
    
        int attackerClass, defenderClass;
        attackerClass = Data[33255 + unitAttacker];
        defenderClass = Data[33255 + unitDefender];
        if (attackerClass != 0) ansage |= 0x100;
        // Scaled by 224, the per-field stride of unitValues, so the AT read below comes from the
        // block for the defender's class. p.attackerClass keeps the scaled value, which is zero
        // exactly when the class is.
        defenderClass *= 224;
        attackerClass *= 224;
        
        byte defenderRS = unitValues[5600 + def];
        int defenderPA = unitValues[4928 + def];
        if ((Data[40995 + unitDefender] & 0x10) != 0)
        {
            defenderPA -= defenderRS;
        }
        if (heroDefender >= 0)
        {
            ansage |= 0x80;
            int at = 384 * heroDefender;
            if ((Hero.HeroValues[at + 16] & 0x2) != 0)
            {
                defenderPA += 3;
            }
            if ((Hero.HeroValues[at + 16] & 0x4) != 0)
            {
                defenderPA += 3;
            }
            if ((Hero.HeroValues[at + 16] & 0x8) != 0)
            {
                defenderPA += 3;
            }
            if (defenderPA > Hero.HeroValues[at + 381])
            {
                defenderPA -= Hero.HeroValues[at + 381];
                if (Hero.HeroValues[at + 381] != 0)
                {
                    ansage |= 2;
                }
            }
        }
        if (unitValues[6944 + def] == 0)
        {
            defenderPA = 0;
        }
        if (unitValues[7840 + def] != 0)
        {
            defenderPA = 0;
        }
        if (unitValues[7392 + att] != 0)
        {
            defenderPA -= 2;
        }
        if (Data[38931 + unitAttacker] > 1)
        {
            defenderPA = 0;
            ansage |= 4;
        }
        if (isUnconscious(def))
        {
            defenderPA = 0;
        }

        if (defenderPA < 0)
        {
            defenderPA = 0;
        }
        
        int attackerAT = unitValues[3584 + att + defenderClass];
        int attackerTP = unitValues[6048 + att];
        byte attackerTPW = unitValues[6272 + att];
        byte defenderWS = unitValues[2688 + def];
        if (heroAttacker >= 0)
        {
            ansage |= 0x40;
            int at = 384 * heroAttacker;
            if (Hero.HeroValues[at + 4] > 10)
            {
                attackerWeaponMaxTP = 100 + (Hero.HeroValues[at + 4] - 10) * 10;
            }
            if (unitValues[4928 + att] > Hero.HeroValues[at + 381])
            {
                attackerAT += Hero.HeroValues[at + 381];
            }
            if (attackerAT > Hero.HeroValues[at + 380])
            {
                attackerAT -= Hero.HeroValues[at + 380];
                defenderPA -= Hero.HeroValues[at + 380];
                if (Hero.HeroValues[at + 380] != 0)
                {
                    ansage |= 1;
                }
                if (defenderPA <= 0)
                {
                    defenderPA = 0;
                }
            }
            if (attackerAT > Hero.HeroValues[at + 383])
            {
                attackerAT -= Hero.HeroValues[at + 383];
                attackerTP += Hero.HeroValues[at + 383];
                if (Hero.HeroValues[at + 383] != 0)
                {
                    ansage |= 8 + (Hero.HeroValues[at + 383] << 24);
                }
            }
            if (attackerAT > Hero.HeroValues[at + 382])
            {
                attackerAT -= Hero.HeroValues[at + 382];
                attackerTP += Hero.HeroValues[at + 382];
                if (Hero.HeroValues[at + 382] != 0)
                {
                    ansage |= 512 + (Hero.HeroValues[at + 382] << 24);
                }
            }
            // Summed hero values. An attack roll at or below this sum adds half the roll, rounded
            // up, to the weapon TP counter.
            ansageValues += Hero.HeroValues[at + 381];
            ansageValues += Hero.HeroValues[at + 380];
            ansageValues += Hero.HeroValues[at + 383];
            ansageValues += Hero.HeroValues[at + 382];
            attackerAT += Data[39705 + unitAttacker + 129 * Data[33255 + unitDefender]]
                            - Data[39705 + unitAttacker];
        }

        // Scales the maximum by Data[17] percent: 120 at 50 gives 60.
        attackerWeaponMaxTP = (attackerWeaponMaxTP * Data[17]) / 100;
        
        int heroFactor = 100 + isUnitSupported(att);
        
        
        // Only a positive PA gets terrain modifiers, and they never push it below 1. A PA already
        // forced to 0 stays 0.
        if (defenderPA > 0)
        {
            int modPA1 = Data[35835 + (mapValues[1024 * 3 + defenderIndex] & 15) + unitDefender * 8];
            int modPA2 = Data[37899 + (mapValues[1024 * 3 + attackerIndex] & 15) + unitDefender * 8];
            
            if (heroDefender >= 0 && (Hero.HeroValues[heroDefender * 384 + 16] & 0x20) != 0)
            {
                // The right shift rounds toward minus infinity, so a modifier of -3 becomes -2.
                if ((mapValues[1024 * 3 + defenderIndex] & 15) == 5) modPA1 >>= 1;
                if ((mapValues[1024 * 3 + attackerIndex] & 15) == 5) modPA2 >>= 1;
            }
            
            defenderPA = defenderPA + modPA1 + modPA2;

            if (defenderPA < 1)
            {
                defenderPA = 1;
            }
        }

        if (defenderPA > 19)
        {
            defenderPA = 18;
        }
        
        if (attackerAT > 0)
        {
            int modAT1 = Data[36867 + (mapValues[1024 * 3 + defenderIndex] & 15) + unitAttacker * 8];
            int modAT2 = Data[34803 + (mapValues[1024 * 3 + attackerIndex] & 15) + unitAttacker * 8];
            
            if (heroAttacker >= 0 && (Hero.HeroValues[heroAttacker * 384 + 16] & 0x20) != 0)
            {
                if ((mapValues[1024 * 3 + defenderIndex] & 15) == 5) modAT1 >>= 1;
                if ((mapValues[1024 * 3 + attackerIndex] & 15) == 5) modAT2 >>= 1;
            }
            
            attackerAT = attackerAT + modAT1 + modAT2;
            
            if (Data[38931 + unitAttacker] > 1)
            {
                if (testForBlindShotMalus(attackerIndex, defenderIndex, unitAttacker, unitDefender))
                {
                    attackerAT -= Data[15];
                }
                // A difference of 2 or more in the low 5 bits of this layer adds or subtracts
                // Data[16]. A difference of 1 changes nothing.
                int d0 = mapValues[1024 + attackerIndex] & 31;
                int d1 = mapValues[1024 + defenderIndex] & 31;
                
                if (d0 >= d1 + 2)
                {
                    attackerAT += Data[16];
                } else
                if (d0 <= d1 - 2)
                {
                    attackerAT -= Data[16];
                }
            }
            // The floor of 1 applies only to a positive AT. A value of 0 or less passes through,
            // and computeAttackValues then returns false.
            if (attackerAT < 1)
            {
                attackerAT = 1;
            }
        }
        
        AttackValues p = new AttackValues();
        
        p.attackerAT = attackerAT;
        p.defenderPA = defenderPA;
        p.attackerTP = attackerTP;
        p.attackerTPW = attackerTPW;
        p.defenderRS = defenderRS;
        p.defenderWS = defenderWS;
        p.attackerClass = attackerClass;
        p.defenderClass = defenderClass;
        p.attackerBF = unitValues[11648 + att];
        p.defenderBF = unitValues[11648 + def];
        p.ansage = ansage;
        p.ansageValues = ansageValues;
        p.heroFactor = heroFactor;
        
        p.attackerWeaponTP = attackerWeaponTP;
        p.attackerWeaponMaxTP = attackerWeaponMaxTP;
        
        p.defenderLE = defenderLE;
        p.defenderDifficulty = defenderDifficulty;
        
        p.defenderReattack = (Data[40995 + unitValues[0 + def]] & 32) != 0;
        p.defenderReattack &= unitValues[7840 + def] == 0;
        p.defenderReattack &= unitValues[6944 + def] > 0;
        // Same conditions as the reattack test in computeAttackResults, without the
        // unconsciousness check.
        p.defenderReattack &= Data[38931 + unitAttacker] <= 1 || checkParadeVersusArcher(att, def, attackerIndex, defenderIndex);
        
        return p;
    }
    
    private boolean fillAttackValuesTurn(int slot, int att, int def, int attackerIndex, int defenderIndex)
    {
        boolean attacked = computeAttackValuesRandom(slot, fillAttackValues(att, def, attackerIndex, defenderIndex));
        applyAttackValues(slot, att, def, false);
        return attacked;
    }
    
    public boolean computeAttackResults(int att, int def, int attackerIndex)
    {
        difficulty[0] = MainMenu.Options[0] + 2;
        minDifficulty[0] = Math.min(minDifficulty[0], difficulty[0]);
        
        byte unitAttacker = unitValues[0 + att];
     
        // Paired with resetAttackValues below. The loop only breaks, so that call is always
        // reached.
        copyAttackValues(att, def);
        
        unitChangeTexts = 60 * 1024; // prio
        unitChangeText = null;
        
        int slot = 64;
        
        if (attackerIndex < 0)
        {
            attackerIndex = (int) GetIndexOf(unitValues[224 + att], unitValues[448 + att]);
        }
        int defenderIndex = (int) GetIndexOf(unitValues[224 + def], unitValues[448 + def]);
        
        boolean attacked = false;
        
        battleComputeParades = 0;
        int turns = Data[39189 + unitAttacker];
        
        int heroAttacker;
        if ((heroAttacker = IsUnitTypeHero(unitAttacker)) >= 0 && (Hero.HeroValues[17 + heroAttacker * 384] & 8) != 0)
        {
            turns++;
        }
            
        // Caps turns so the highest block, 64 * 40 plus its largest offset 58, stays inside the
        // 2624-byte (41 * 64) unitChange arrays.
        if (turns > 20) turns = 20;
        
        int turn = 0;
        while (turn < turns)
        {
            if (!isUnconscious(att) && unitValues[7840 + att] == 0)
            {
                // Equals 64 * (2 * turn + 1). Each half-turn owns its own 64-byte block: odd
                // blocks for the attacker, even ones for the defender's reattack.
                slot = 14336 * ((turn + turn + 1)) / 224;
                if (fillAttackValuesTurn(slot, att, def, attackerIndex, defenderIndex))
                {
                    attacked = true;
                    battleComputeParades |= 1 << (turn + turn + 1);
                }
            }
            
            if (unitValues[5376 + def] <= 0)
            {
                break;
            }
            
            if ((Data[40995 + unitValues[0 + def]] & 0x20) != 0 // defender has reattack
                            && ! isUnconscious(def)
                            && unitValues[6944 + def] > 0
                            && unitValues[7840 + def] == 0
                            && (Data[38931 + unitAttacker] <= 1 || checkParadeVersusArcher(att, def, attackerIndex, defenderIndex))
            )
            {
                // defender can attack back
                slot = 14336 * ((turn + turn + 2)) / 224;
                if (fillAttackValuesTurn(slot, def, att, defenderIndex, attackerIndex))
                {
                    battleComputeParades |= 1 << (turn + turn + 2);
                }
                // A reattack counts as an attack even when it reports no parade.
                attacked = true;
                
                if (unitValues[5376 + att] <= 0)
                {
                    break;
                }
            }
            
            
            turn++;
        }
        
        resetAttackValues(att, def);
        
        if (!attacked) return false;
        
        // the parity of slot / 64 tells whether the last slot was an attacker or a defender turn
        
        boolean attacker = ((slot / 64) & 1) == 0;
                        
        if (attacker)
        {
            unitChangeAttacker[slot + 31]--;
        } else
        {
            unitChangeDefender[slot + 31]--;
        }            

        return true;
    }
    
    private int computeAttackPriority(int att, int def, int attackerIndex)
    {
        
        int priority;
        int damageAt = 0;
        int damagePa = 0;
        byte unitAttacker = unitValues[0 + att];
        byte unitDefender = unitValues[0 + def];
        
        byte attackerClass, defenderClass;
        attackerClass = Data[33255 + unitAttacker];
        defenderClass = Data[33255 + unitDefender];
        
        if (attackerIndex < 0)
        {
            attackerIndex = (int) GetIndexOf(unitValues[224 + att], unitValues[448 + att]);
        }

        // Gives -2000 when getUnitAttacking does not pick this defender from the attacker's
        // position.
        if (def != getUnitAttacking(GetIndexOf(unitValues[224 + def], unitValues[448 + def]), GetXOf(attackerIndex), GetYOf(attackerIndex), Data[38931 + unitAttacker], getUnitParty(att), attackerClass == 1))
        {
            priority = -2000;
        } else
        {
            int copies = 3;
            
            while (copies > 0)
            {
                computeAttackResults(att, def, attackerIndex);
                int transferAt = 0, transferDef = 0;
                // Odd blocks are the attacker's half-turns and even ones the reattacks. Each sum
                // therefore gathers the +24 changes that land on one unit, whichever side acted,
                // over blocks 1..40.
                for (int i = 1; i <= 40; i += 2)
                {
                    transferAt += unitChangeAttacker[i * 64 + 24];
                    transferDef += unitChangeDefender[i * 64 + 24];
                    transferAt += unitChangeDefender[(i + 1) * 64 + 24];
                    transferDef += unitChangeAttacker[(i + 1) * 64 + 24];
                }
                int limitAt = attackerClass == 0 ? 5 : 0;
                // Ending at LE 5 or less (0 or less for a classed unit) adds an extra penalty: 10
                // for the attacker, 40 for the defender.
                if (transferAt + (int)unitValues[5376 + att] <= limitAt)
                {
                    transferAt -= 10;
                }
                int limitDef = defenderClass == 0 ? 5 : 0;
                if (transferDef + (int)unitValues[5376 + def] <= limitDef)
                {
                    transferDef -= 40;
                }
                damageAt += transferAt;
                damagePa += transferDef;
                copies--;
            }
            
            // A type value of 0 for the defender halves its damage weight, and a value above 1
            // quadruples it.
            if (Data[38931 + unitDefender] == 0)
            {
                damagePa >>= 1;
            } else
            if (Data[38931 + unitDefender] > 1)
            {
                damagePa <<= 2;
            }
            
            byte b = 0;
            for (int i = 2; i >= 0; i--)
            {
                if (b <= Data[39705 + unitAttacker + 129 * i])
                {
                    b = Data[39705 + unitAttacker + 129 * i];
                }
            }
            byte bClass = Data[39705 + unitAttacker + 129 * defenderClass];
            
            // When the row for the defender's class is not the attacker's best and is below 8, the
            // attack is kept only if the runs cost the defender more than 3 (more than 0 for a
            // type above 1).
            if (b != bClass && bClass < 8)
            {
                if (-damagePa <= ((Data[38931 + unitAttacker] <= 1) ? 3 : 0))
                {
                    return -1000;
                }
            } else
            {
                damageAt += 10;
                if (damageAt < 0) damageAt = 0;
            }
            
            if ((int)unitValues[3584 + att + 224 * defenderClass] <= 0)
            {
                priority = -2000;
            } else
            {
                // The damage sums are negative, so hurting the defender raises the priority and
                // taking damage lowers it.
                priority = damageAt * 2 - damagePa * 3;
            }
        }
        
        return priority;
    }
    
    private void computeActionTypeIgnifaxius(int att, InfoArea infoArea)
    {
        if (infoArea != null) infoArea.fillUnitAstral(att, 1, 54, 0);

        if ((int)unitValues[3136 + att] >= 1)
        {
            int party = (int)getUnitParty(att);
            
            byte unitx = unitValues[224 + att];
            byte unity = unitValues[448 + att];
            int attackerIndex = (int) GetIndexOf(unitx, unity);

            byte dimension = Data[44475];
            
            String text = Texts.get("TXT_INFOAREA_MAGIC_NO_ENEMY");
            
            for (int i = 223; i >= 0; i--)
            {
                // Parties 1 and 2 sum to 3, so only units of the opposing party qualify. Party 0
                // units and empty slots never do.
                if (unitValues[0 + i] == 0 || getUnitParty(i) + party != 3 || isKoma(i))
                    continue;
                int dx = unitx - unitValues[224 + i];
                int dy = unity - unitValues[448 + i];
                if (dx * dx + dy * dy > Numerical[100 + dimension])
                {
                    continue;
                }

                int ix = (int) GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
                
                // Visibility bit per party: 4 for party 1, 8 for party 2.
                if ((mapValues[2048 + ix] & (4 << (party - 1))) == 0)
                {
                    continue;
                }
                // The text switches to NO_SIGHT once any visible enemy lies this close, even if
                // another target passes the line-of-sight check. It is shown only when no target
                // was added.
                if (dx * dx + dy * dy <= dimension)
                {
                    text = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");
                }
                if (checkLineOfSight1(attackerIndex, ix, dimension, true, true) < 0)
                {
                    continue;
                }
                
                // Appends after any existing entries, since actions is not reset here.
                actionIndices[actions] = ix;
                actionPrevIndices[actions] = i;
                actionPoints[actions] = 0;
                actions++;
            }
            
            if (infoArea != null && actions <= 0)
            {
                infoArea.reset(3);
                infoArea.appendObject(3, text);
            }
        }
        
    }

    private void computeActionTypeBalsam(int currentUnit_, InfoArea playView_infoArea) {

        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, 1, 30, 1);

        // The value at 3136 is checked against the second value given to fillUnitAstral. Below it
        // nothing is collected and no text is shown.
        if (unitValues[3136 + currentUnit_] >= 1) {

            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224 + currentUnit_];
            int Vorschau_y = unitValues[448 + currentUnit_];
            int index_dest;

            int distance2;
            String TXT_INFOAREA_MAGIC_NO_INJUREES = Texts.get("TXT_INFOAREA_MAGIC_NO_INJUREES");
            // This starts as the no-injured text. It switches to the no-sight text once a
            // candidate's squared distance is at most Data[44476]. Balsam takes only same-party
            // units whose value at 5376 is below their value at 11200.
            String TXT_INFOAREA_MAGIC_NO_SIGHT = TXT_INFOAREA_MAGIC_NO_INJUREES;

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            // Slots are scanned from 223 down, so the list runs from high slot to low. Type 0
            // marks an empty slot.
            for (int i = 223; i >= 0; i--) {
                if (unitValues[0 + i] != 0
                        && getUnitParty(i) == unitParty
                        && Data[33255 + unitValues[0 + i]] == 0
                        && unitValues[5376 + i] < unitValues[11200 + i]) {

                    distance2 = (Vorschau_x - unitValues[224 + i])
                            * (Vorschau_x - unitValues[224 + i]) +
                            (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100+Data[44476]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if (distance2 <= Data[44476])
                            TXT_INFOAREA_MAGIC_NO_SIGHT = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                        // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                        if (checkLineOfSight1(index_start, index_dest, Data[44476], true, true) >= 0) {

                            actionIndices[actions] = index_dest;
                            actionPrevIndices[actions] = i;
                            actionPoints[actions] = 0;
                            actions++;
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, TXT_INFOAREA_MAGIC_NO_SIGHT);
            }
        }
    }

    private void computeActionTypeArmatrutz(int currentUnit_, InfoArea playView_infoArea)
    {


            if (playView_infoArea != null)
                    playView_infoArea.fillUnitAstral(currentUnit_, 1, 25, 2);

        if (unitValues[3136+currentUnit_]>=1)
        {
            // Only the caster's own cell is offered. actions is set to 1 rather than incremented,
            // so any earlier entries drop out of the count.
            actionIndices[0] = GetIndexOf(unitValues[224+currentUnit_],unitValues[448+currentUnit_]);
            actionPrevIndices[0] = currentUnit_;
            actionPoints[0] = 0;
            actions = 1;
        }
    }

    private void computeActionTypeAxxeleratus(int currentUnit_, InfoArea playView_infoArea)
    {
        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, Data[44491], Data[44491], 3);

        if (unitValues[3136+currentUnit_] >= Data[44491])
        {
            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224 + currentUnit_];
            int Vorschau_y = unitValues[448 + currentUnit_];
            int index_dest;

            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_UNITS");

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {
                if (unitValues[0 + i] != 0
                        && getUnitParty(i) == unitParty
                        && !isKoma(i)
                        && Data[33255 + unitValues[0 + i]] == 0) {

                    distance2 = (Vorschau_x - unitValues[224 + i])
                            * (Vorschau_x - unitValues[224 + i]) +
                            (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100+Data[44478]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if (distance2 <= Data[44478])
                            message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                        // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                        if (checkLineOfSight1(index_start, index_dest, Data[44478], true, true) >= 0) {
                            message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                            // A target in sight with a nonzero value at 7392 only switches the
                            // text to already and is not added.
                            if (unitValues[7392 + i] == 0) {

                                actionIndices[actions] = index_dest;
                                actionPrevIndices[actions] = i;
                                actionPoints[actions] = 0;
                                actions++;
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    public void computeActionTypeBlitzDichFind(int currentUnit_, InfoArea playView_infoArea)
    {

        if (playView_infoArea != null)
                    playView_infoArea.fillUnitAstral(currentUnit_, Data[44492], Data[44492], 4);

        if (unitValues[3136+currentUnit_] >= Data[44492])
        {

            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest;

            // A target qualifies only if its value at 8512 is below this ZfP. The same ZfP also
            // serves as the range for the bound and the line-of-sight check.
            int zfp_mindest = getUnitZfP(currentUnit_, 4);
            int timed_zfp = zfp_mindest;
            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_ENEMY");
            int return_zfp_ziel = 0;


            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {
                // With parties 1 and 2, the sum is 3 only for units on opposite sides.
                if (unitValues[0 + i] != 0 && (getUnitParty(i)) + unitParty == 3  && !isKoma(i) && Data[33642 + unitValues[0 + i]] != 0) {
                    distance2 = (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i]) + (
                            Vorschau_y - unitValues[448 + i]) * (Vorschau_y - unitValues[448 + i]);

                    if (distance2 <= Numerical[100+timed_zfp]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        // Bit 4 << (party - 1) of the cell's byte at 2048 is the caster party's
                        // flag: 4 for party 1, 8 for party 2. Cells without it are skipped before
                        // any line-of-sight check.
                        if ((mapValues[2048+index_dest] & (4 << (unitParty - 1))) != 0) {

                            if (distance2 <= timed_zfp) {
                                message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");
                            }


                            if (checkLineOfSight1(index_start, index_dest, timed_zfp, true, true) >= 0) {
                                // This keeps the last in-sight target's value. If nothing is
                                // added, a nonzero value is shown as value+1, the least ZfP that
                                // would pass. For example, a target at 7 shows 8.
                                return_zfp_ziel = unitValues[8512 + i];
                                if (zfp_mindest > (unitValues[8512 + i])) {
                                    message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                                    // A nonzero value at 8736 blocks the target even when the ZfP
                                    // is high enough.
                                    if (unitValues[8736 + i] == 0) {
                                        actionIndices[actions] = index_dest;
                                        actionPrevIndices[actions] = i;
                                        actionPoints[actions] = 0;
                                        actions++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                if (return_zfp_ziel > 0) {
                    playView_infoArea.appendInt(3,return_zfp_ziel+1);
                    playView_infoArea.appendObject(3, Texts.get("TXT_INFOAREA_MAGIC_LOW_ZFP"));
                } else playView_infoArea.appendObject(3, message);
            }
        }
    }

    private void computeActionTypeCorpofrigo(int currentUnit_, InfoArea playView_infoArea)
    {

        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, Data[44493], Data[44493], 5);

        if (unitValues[3136+currentUnit_] >= Data[44493])
        {


            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest ;

            int zfp_ziel;

            int my_distance = Numerical[100+Data[44480]] ;

            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_ENEMY");
            int return_zfp_ziel = 0;


            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            int timed_zfp = getUnitZfP(currentUnit_, 5);
            int distance2;

            for (int i = 223; i >= 0; i--) {

                if (unitValues[0 + i] != 0 && (getUnitParty(i)) + unitParty == 3 && !isKoma(i) && Data[33255+ unitValues[0 + i]] == 0) {

                    distance2 =  (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i]) +
                            (Vorschau_y - unitValues[448 + i]) * (Vorschau_y - unitValues[448 + i]);

                    if (distance2<=my_distance) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if ((mapValues[2048+index_dest] & 4 << (unitParty - 1)) != 0) {


                            if (distance2 <= Data[44480])
                                message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");



                            if (checkLineOfSight1(index_start, index_dest, Data[44480], true, true) >= 0) {
                                zfp_ziel = return_zfp_ziel = unitValues[8512 + i];

                                // The ZfP must be at least the target's value plus 6, for example
                                // 10 against 4. A passing target clears return_zfp_ziel, so the
                                // low-ZfP hint (value+6) reflects only the last in-sight target
                                // scanned that failed.
                                if ((timed_zfp) > (zfp_ziel + 5)) {
                                    return_zfp_ziel = 0;
                                    message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                                    // A nonzero value at 7840 blocks the target and leaves the
                                    // already text.
                                    if (unitValues[7840 + i] == 0) {
                                        actionIndices[actions] = index_dest;
                                        actionPrevIndices[actions] = i;
                                        actionPoints[actions] = 0;
                                        actions++;
                                    }
                                }
                            }
                        }
                    }
                }
            }


            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                if (return_zfp_ziel > 0) {
                    playView_infoArea.appendInt(3, return_zfp_ziel + 6);
                    playView_infoArea.appendObject(3, Texts.get("TXT_INFOAREA_MAGIC_LOW_ZFP"));
                } else playView_infoArea.appendObject(3, message);
            }
    }
    }


    private void computeActionTypeFalkenAuge(int currentUnit_, InfoArea playView_infoArea) {
        if (playView_infoArea != null)
                    playView_infoArea.fillUnitAstral(currentUnit_, Data[44494], Data[44494], 6);

        if (unitValues[3136+currentUnit_] >= Data[44494])
        {
            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest;

            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_BOW");

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {


                // Data[38931 + type] must exceed 1 here, the complement of the test in
                // computeActionTypeBrazoragh.
                if (unitValues[0 + i] != 0
                        && getUnitParty(i) == unitParty
                        && !isKoma(i)
                        && Data[33255+ unitValues[0 + i]]==0
                        && Data[38931+ unitValues[0 + i]]>1) {

                    distance2 =
                            (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i])
                                    + (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100+Data[44481]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if (distance2 <= Data[44481])
                            message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                        // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                        if (checkLineOfSight1(index_start, index_dest, Data[44481], true, true) >= 0) {
                            message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                            // A nonzero value at 7616 blocks the target and leaves the already
                            // text.
                            if (unitValues[7616 + i] == 0) {
                                actionIndices[actions] = index_dest;
                                actionPrevIndices[actions] = i;
                                actionPoints[actions] = 0;
                                actions++;
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    public void computeActionTypeFulminictus(int currentUnit_, InfoArea playView_infoArea) {


        int Zfp = getUnitZfP(currentUnit_,7);

        // At least 1 astral is needed. The upper value grows with ZfP, for example 17 for ZfP 5.
        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, 1, Zfp+12, 7);

        if (unitValues[3136 + currentUnit_] >= 1) {
            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224 + currentUnit_];
            int Vorschau_y = unitValues[448 + currentUnit_];
            int index_dest;

            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_ENEMY");

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {
                if (unitValues[0 + i] != 0
                        && (getUnitParty(i)) + unitParty == 3
                        && !isKoma(i)
                        && Data[33255 + unitValues[0 + i]] == 0) {

                    distance2 =
                            (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i])
                                    + (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100 + Data[44482]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if ((mapValues[2048+index_dest] & (4 << (unitParty - 1))) != 0) {
                            if (distance2 <= Data[44482])
                                message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                            // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                            if (checkLineOfSight1(index_start, index_dest, Data[44482], true, true) >= 0) {
                                actionIndices[actions] = index_dest;
                                actionPrevIndices[actions] = i;
                                actionPoints[actions] = 0;
                                actions++;
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    private void computeActionTypeSkelettarius(int currentUnit_, InfoArea playView_infoArea)
    {

        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, Data[44496], Data[44496], 8);

        if (unitValues[3136+currentUnit_] >= Data[44496])
        {


            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest ;

            int my_distance = Numerical[100+Data[44483]] ;

            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_SKELETON");


            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            int distance2;

            for (int i = 223; i >= 0; i--) {

                if (isUnitSkeleton(i)) {

                    index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
                    // A skeleton is offered only if getUnit reports it for its own cell. One
                    // sharing a cell with another reported unit is skipped.
                    if (i == getUnit(index_dest)) {
                        distance2 =  (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i]) +
                                (Vorschau_y - unitValues[448 + i]) * (Vorschau_y - unitValues[448 + i]);
                        if (distance2<=my_distance) {

                            if ((mapValues[2048+index_dest] & (4 << (unitParty - 1))) != 0) {


                                if (distance2 <= Data[44483])
                                    message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");



                                if (checkLineOfSight1(index_start, index_dest, Data[44483], true, true) >= 0) {

                                    actionIndices[actions] = index_dest;
                                    actionPrevIndices[actions] = i;
                                    actionPoints[actions] = 0;
                                    actions++;
                                }
                            }
                        }
                    }
                }
            }


            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    private void computeActionTypeTransversalis(int currentUnit_, InfoArea playView_infoArea)
    {


        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, Data[44497], Data[44497], 9);

        if (unitValues[3136+currentUnit_] >= Data[44497])
        {


            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];


            int index_dest = GetIndexOf(Vorschau_x, Vorschau_y);

            // Each caster type has a row of 8 flags; for example, type 3 starts at 33771 + 24. The
            // low 4 bits of the cell's byte at 3072 select the entry.
            int m = 33771 + (unitValues[0 + currentUnit_] * 8);

            // Every cell except the caster's own is a candidate. Both actionIndices and
            // actionPrevIndices store the cell index here, not a unit slot.
            for (int i = 1023; i >= 0; i--) {
                if (i != index_dest) {
                    if ((mapValues[2048+i] & (4 << (unitParty - 1))) != 0) {

                        if (Data[m + (mapValues[3072+i] & 0xF)]!=0) {
                            actionIndices[actions] = i;
                            actionPrevIndices[actions] = i;
                            actionPoints[actions] = 0;
                            // The cell is added first and withdrawn again if it holds a unit that
                            // is not an extra. It stays only if that unit is of the caster's party
                            // and a border unit.
                            actions++;
                            int unit = getUnit(i);
                            if (unit >= 0) {
                                if (!isUnitExtra(unit)) {
                                    actions--;
                                    if (
                                            (getUnitParty(unit) == unitParty)
                                                    && isUnitBorder(unit)
                                    ) actions++;
                                }
                            }
                        }
                    }
                }
            }


            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, Texts.get("TXT_INFOAREA_MAGIC_NO_PLACE"));
            }
        }
    }


    public void computeActionTypeBrazoragh(int currentUnit_, InfoArea playView_infoArea) {


        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, 3, 24, 10);

        if (unitValues[3136 + currentUnit_] >= 3) {
            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224 + currentUnit_];
            int Vorschau_y = unitValues[448 + currentUnit_];
            int index_dest;

            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_UNITS");

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {

                int type = unitValues[0 + i];
                // With exactly 3 astral only the caster itself qualifies. With more, other
                // same-party units whose value at Data[38931 + type] is at most 1 also qualify.
                if (type != 0
                        && getUnitParty(i) == unitParty
                        && !isKoma(i)
                        && Data[33255+type]==0
                        && Data[38931+type]<=1
                        && (i == currentUnit_
                        || unitValues[3136+currentUnit_]!=3
                )
                        ) {

                    distance2 =
                            (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i])
                                    + (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100+Data[44485]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        // Here and in computeActionTypeTairach, the no-sight text is set for every
                        // candidate within the coarse bound, not only those within the raw range
                        // value.
                        message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                        // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                        if (checkLineOfSight1(index_start, index_dest, Data[44485], true, true) >= 0) {
                            message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                            // A nonzero value at 12320 blocks the target and leaves the already
                            // text.
                            if (unitValues[12320 + i] == 0) {
                                actionIndices[actions] = index_dest;
                                actionPrevIndices[actions] = i;
                                actionPoints[actions] = 0;
                                actions++;
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    public void computeActionTypeTairach(int currentUnit_, InfoArea playView_infoArea)
    {

        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, 3, 18, 11);

        if (unitValues[3136+currentUnit_]>=3)
        {


            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest ;

            int my_distance = Numerical[100+Data[44486]] ;

            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_SKELETON");


            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {

                if (isUnitSkeleton(i)) {

                    index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
                    if (i == getUnit(index_dest)) {
                        int distance2 =  (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i]) +
                                (Vorschau_y - unitValues[448 + i]) * (Vorschau_y - unitValues[448 + i]);
                        if (distance2<=my_distance) {


                            if ((mapValues[2048+index_dest] & (4 << (unitParty - 1))) != 0) {


                                message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");



                                if (checkLineOfSight1(index_start, index_dest, Data[44486], true, true) >= 0) {

                                    actionIndices[actions] = index_dest;
                                    actionPrevIndices[actions] = i;
                                    actionPoints[actions] = 0;
                                    actions++;
                                }
                            }
                        }
                    }
                }
            }


            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    private void computeActionTypeOgerruf(int currentUnit_, InfoArea playView_infoArea) {
        if (playView_infoArea != null)
                    playView_infoArea.fillUnitAstral(currentUnit_, 4, 24, 12);

        if (unitValues[3136+currentUnit_] >= 4) {
            int i;
            for(i=223;i>=0;i--)
            {
                // Any unit of type 30 already present stops the spell with the already text.
                // Otherwise the caster's own cell is the single target.
                if (unitValues[0+i]==(byte)30)
                {
                    if (playView_infoArea !=null)
                    {
                        playView_infoArea.reset(3);
                        playView_infoArea.appendObject(3,Texts.get("TXT_INFOAREA_MAGIC_ALREADY"));
                    }
                    return;
                }
            }


            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);
            actionIndices[actions] = index_start;
            actionPrevIndices[actions] = currentUnit_;
            actionPoints[actions] = 0;
            actions++;
        }
    }

    /**
     * Runs one three-stage check. A d20 roll fails the whole round if it exceeds its probe plus
     * the remaining pool. A roll above the probe but within that sum spends the excess from the
     * pool. Returns the pool left over, so 0 is still a success and -1 marks failure. Example:
     * probes 12, 11, 13, pool 5, rolls 14, 9, 15 leave 3, then 3, then 1, so 1 is returned.
     */
    private int computeMagicRound(int probe1, int probe2, int probe3, int resistenz_como)
    {
        int ganzeWurfProbe = 0;
        int ergebnis = 0;

        // Alle drei Würfe werden vorab ausgeführt
        int wurf1 = CLResourceManager.Random(20)+1;
        int wurf2 = CLResourceManager.Random(20)+1;
        int wurf3 = CLResourceManager.Random(20)+1;

        // All three rolls are drawn before any is tested, so every round consumes exactly three
        // random values whatever its outcome.
        if ((
                (probe1+resistenz_como)
                        <
                        wurf1
        ))
        {ergebnis = -1;}
        else
        {

            ganzeWurfProbe = probe1;
            if (ganzeWurfProbe < wurf1) {
                // The pool cannot go negative here, because reaching this line means wurf1 -
                // probe1 is at most the pool.
                resistenz_como -= wurf1-ganzeWurfProbe;
            }

            if ((
                    (probe2+resistenz_como)
                            <
                            wurf2
            ))
            {ergebnis = -1;}
            else
            {
                ganzeWurfProbe = probe2;
                if (ganzeWurfProbe < wurf2) {
                    resistenz_como -= wurf2-ganzeWurfProbe;
                }

                if ((
                        (probe3+resistenz_como)
                                <
                                wurf3
                ))
                {ergebnis = -1;}
                else
                {
                    ganzeWurfProbe = probe3;
                    if (ganzeWurfProbe < wurf3) {
                        resistenz_como -= wurf3-ganzeWurfProbe;
                    }

                    ergebnis = resistenz_como;
                }
            }
        }
        return ergebnis;
    }

    /**
     * Up to three rounds are tried. The first uses the full pool p4, and each retry takes a
     * further 3 off the original p4, floored at 0. Returns the pool left by the first success, or
     * the third round's result, which may be -1. Example: p4 = 4 retries with 1, then 0.
     */
    private int computeMagicRounds(int p1, int p2,int p3,int p4)
    {
        int res = 0;

        if (!MAGIC_SUCCESS)
        {
            res = computeMagicRound(p1, p2, p3, p4);
            // Erster Versuch gelungen
            if (res>=0)
            {
                p4 = res;
            }
            else
            {
                // Erster Versuch misslungen

                // Modifikator um 3 senken, aber nicht unter 0
                res = p4-3;
                // In diesem Fall sind es 0
                if (res<0) res = 0;

                // 2. Versuch erfolgreich?
                res = computeMagicRound(p1, p2, p3, res);
                if (res>=0)
                {
                    p4 = res;
                }
                else
                {
                    // 3. Versuch mit nochmals um 3 gesenktem Modifikator
                    res = p4-3-3;
                    // In diesem Fall sind es 0
                    if (res<0) res = 0;
                    // Unlike the first two rounds, a failure here is returned as -1 directly.
                    p4 = computeMagicRound(p1, p2, p3, res);
                }
            }
        }

        return p4;
    }

    /**
     * Rolls the three probe values of iterationsUnit, read from unitValues at the given block
     * offsets. The pool is that unit's ZfP for iterationsZfP minus ziel_modifikator_ein. When
     * playViewTargetingActionPoints is set and modifikator_mindest is not negative,
     * modifikator_mindest is used as a unit index and that unit's value at 8512 is also
     * subtracted. Example: ZfP 9, modifier 2 and target value 3 give a pool of 4.
     */
    private int computeMagic(int offsetProbe1, int offsetProbe2, int offsetProbe3, int ziel_modifikator_ein,
                             boolean playViewTargetingActionPoints, int iterationsUnit, int modifikator_mindest, int iterationsZfP)
    {
        // Erst einmal die Probenwerte beziehen
        byte probe1 = unitValues[offsetProbe1 + iterationsUnit];
        byte probe2 = unitValues[offsetProbe2 + iterationsUnit];
        byte probe3 = unitValues[offsetProbe3 + iterationsUnit];

        // Der Modifikator aufgrund der ZfP*-Mindestanforderung wird aktualisiert
        int modifikator_gesamt = getUnitZfP(iterationsUnit,iterationsZfP)
                - ziel_modifikator_ein;

        // Gegebenenfalls zusätzlich den Wert des Ziels abziehen
        if (
                (playViewTargetingActionPoints)
                        &&
                        ((modifikator_mindest)>=0)
        )
        {
            modifikator_gesamt -= unitValues[8512+modifikator_mindest];
        }

        // Der Algorithmus
        if (modifikator_gesamt<0)
        {
            // A negative pool fails without rolling, even when MAGIC_SUCCESS is set.
            modifikator_gesamt = -1;
        }
        else
        {
            modifikator_gesamt = computeMagicRounds(probe1, probe2, probe3, modifikator_gesamt);
        }

        return modifikator_gesamt;
    }

  /**
   * Damage spell. The caster pays the rolled power, and the target may parry part of it. The
   * target's 5600 and 2688 then weaken it further.
   */
  public boolean computeIgnifaxius(int sourceUnit, int targetUnit, int targetOffset) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    // Tile to pixel gives the centre of a 64-pixel tile, e.g. tile 3 gives 3 * 64 + 32 = 224.
    battleProjectileSX = unitValues[224 + sourceUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + sourceUnit] * 64 + 32;
    battleProjectileDX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileDY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectile = Game.Data[44501];

    // Zufallsmodifikator
    int randomNumber = CLResourceManager.Random(6 * 6 * 6 * 6 * 6 * 6 * 6 * 6 * 6);
    int ignifaxiusPower = 0;
    // Each base-6 digit of the random number gives one 1..6 roll, three rolls per targetOffset. If
    // Random stays below its argument, the nine digits cover targetOffset up to 3. Past that the
    // digits are zero and each further roll adds only 1.
    for (int i = targetOffset * 3; i > 0; i--) {
      ignifaxiusPower += randomNumber % 6 + 1;
      randomNumber /= 6;
    }

    // Probe ablegen
    int skillValue = computeMagic(896, 1120, 1344, 0, false, sourceUnit, -1, 0);
    // Failure halves the power and never takes more than the caster has, so 3136 cannot go below
    // zero.
    if (skillValue < 0) {
      ignifaxiusPower = ignifaxiusPower >> 1;
      if (ignifaxiusPower > unitValues[3136 + sourceUnit]) {
        ignifaxiusPower = unitValues[3136 + sourceUnit];
      }
      unitValues[3136 + sourceUnit] -= ignifaxiusPower;
      info.fillUnitAE(sourceUnit, ignifaxiusPower, true, 0);
    } else {
      // On success, a power the caster cannot afford is cut to what is left, which empties 3136.
      if (unitValues[3136 + sourceUnit] >= ignifaxiusPower) {
        unitValues[3136 + sourceUnit] -= ignifaxiusPower;
      } else {
        ignifaxiusPower = unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, ignifaxiusPower, false, 0);
      // A parry needs a positive value at 4928 and a use left at 6944. Example: 4928 = 15 and a
      // d20 of 4 give 15 - 9 = 6, so power drops by 12 and one use is spent.
      if (unitValues[4928 + targetUnit] > 0 && unitValues[6944 + targetUnit] > 0) {
        randomNumber = CLResourceManager.Random(20) + 1;
        skillValue = unitValues[4928 + targetUnit] - (randomNumber + 5);
        if (skillValue > 0) {
          ignifaxiusPower = ignifaxiusPower - skillValue * 2;
          battleParade = true;
          unitValues[6944 + targetUnit]--;
        }
      }
      // Power may be zero or negative after the parry. The target then takes nothing, but the cast
      // still counts.
      if (ignifaxiusPower > 0) {
        // 5600 first loses a tenth of the power, floored at 0, and what remains is subtracted from
        // the power. Example: power 25 with 5600 = 5 leaves 5600 at 3 and power at 22.
        unitValues[5600 + targetUnit] -= ignifaxiusPower / 10;
        if (unitValues[5600 + targetUnit] < 0) {
          unitValues[5600 + targetUnit] = 0;
        }
        ignifaxiusPower -= unitValues[5600 + targetUnit];
        if (ignifaxiusPower > 0) {
          // Packs 0x05DC in the top half, the target's 5376 before the hit in bits 8..15, and the
          // unit index in the low byte. The index fits because units stay below 224.
          battleLEAnim = 0x05DC0000 | unitValues[5376 + targetUnit] << 8 | targetUnit;
          byte protection = unitValues[2688 + targetUnit];
          skillValue = 0;
          // Power above 2688 lowers 4928 and the three slices from 3584 by twice power /
          // protection. It uses 2 when protection is 0 or less, which avoids dividing by zero.
          // Example: power 22 and protection 5 give 8, reported as 4. All four values stay at
          // least 1.
          if (ignifaxiusPower > protection) {
            int attackReduction = protection > 0 ? 2 * (ignifaxiusPower / protection) : 2;
            int paradeReduction = (attackReduction >> 1);
            int atl = attackReduction;
            int atnl = paradeReduction;
            unitValues[4928 + targetUnit] -= atl;
            if (unitValues[4928 + targetUnit] <= 0) {
              unitValues[4928 + targetUnit] = 1;
            }
            for (int i = 2; i >= 0; i--) {
              unitValues[3584 + targetUnit + i * 224] -= atl;
              if (unitValues[3584 + targetUnit + i * 224] <= 0) {
                unitValues[3584 + targetUnit + i * 224] = 1;
              }
            }
            skillValue = atnl;
          }
          // A hit that takes all of 5376 reports no reduction.
          if (ignifaxiusPower >= unitValues[5376 + targetUnit]) {
            ignifaxiusPower = unitValues[5376 + targetUnit];
            skillValue = 0;
          }
          unitValues[5376 + targetUnit] -= ignifaxiusPower;
          // Damage goes in bits 8 and up, the reduction in the low four bits. Power 22 with
          // reduction 4 gives 0x1604.
          battleDef = ignifaxiusPower << 8 | skillValue & 0xF;
          computeNumberPositions(unitValues[224 + targetUnit], unitValues[448 + targetUnit], getUnitParty(targetUnit));
          battleNumTime = -1600;
        }
      }
      validMove = true;
    }
    return validMove;
  }

  /**
   * Healing spell. It restores the target's 5376 from the caster's 3136 and also heals wounds for
   * every full 10 points.
   */
  public boolean computeBalsamSalabunde(int sourceUnit, int targetUnit, int targetOffset) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44502];

    // The amount is capped first by the gap between 11200 and 5376, then by the caster's 3136, so
    // neither goes past its bound. A failure spends half of the capped amount.
    int balsamAmount = targetOffset * Game.Data[44489];
    if (balsamAmount > unitValues[11200 + targetUnit] - unitValues[5376 + targetUnit]) {
      balsamAmount = unitValues[11200 + targetUnit] - unitValues[5376 + targetUnit];
    }
    if (balsamAmount > unitValues[3136 + sourceUnit]) {
      balsamAmount = unitValues[3136 + sourceUnit];
    }
    int skillValue = computeMagic(896, 1568, 1792, 0, false, sourceUnit, -1, 1);
    if (skillValue < 0) {
      balsamAmount = balsamAmount >> 1;
      unitValues[3136 + sourceUnit] -= balsamAmount;
      info.fillUnitAE(sourceUnit, balsamAmount, true, 0);
    } else {
      battleLEAnim = 0x05DC0000 | unitValues[5376 + targetUnit] << 8 | targetUnit;
      unitValues[3136 + sourceUnit] -= balsamAmount;
      unitValues[5376 + targetUnit] += balsamAmount;
      // A negative amount in the upper bits marks a gain. The count returned by healWounds goes
      // into bits 4..7, so only 0..15 survive the mask.
      battleDef = (-balsamAmount << 8);
      computeNumberPositions(unitValues[224 + targetUnit], unitValues[448 + targetUnit], getUnitParty(targetUnit));
      battleNumTime = -1600;
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, balsamAmount, false, 0);
      byte unitType = unitValues[targetUnit];
      // Wound healing needs at least 10 points, e.g. 27 points try to heal 2.
      int heal = balsamAmount / 10;
      if (heal > 0) {
        heal = healWounds(targetUnit, heal);
        battleDef |= ((heal << 4) & 0xF0);
      }
      validMove = true;
    }
    return validMove;
  }

  /**
   * Cost grows with the square of targetOffset. A value of 3 costs 9 points and raises the
   * caster's 5600 by 3; a failure costs 4 (9 >> 1).
   */
  public boolean computeArmatrutz(int sourceUnit, int targetOffset) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + sourceUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + sourceUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44503];

    int skillValue = computeMagic(1568, 2016, 1344, 0, false, sourceUnit, -1, 2);
    if (skillValue < 0) {
      unitValues[3136 + sourceUnit] -= (byte) (targetOffset * targetOffset >> 1);
      info.fillUnitAE(sourceUnit, (targetOffset * targetOffset) >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= (byte) (targetOffset * targetOffset);
      unitValues[5600 + sourceUnit] += targetOffset;
      info.fillUnitAE(sourceUnit, (targetOffset * targetOffset), false, 0);
      validMove = true;
    }
    return validMove;
  }

  public boolean computeAxxeleratus(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44504];

    // Here a result of 0 already counts as failure, as in BlitzDichFind, Corpofrigo, FalkenAuge
    // and Brazoragh. The other spells fail only below 0.
    int skillValue = computeMagic(896, 2016, 1344, 0, false, sourceUnit, -1, 3);
    if (skillValue <= 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44491] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44491] >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= Game.Data[44491];
      increaseParade(targetUnit, 2);
      unitValues[6048 + targetUnit] += 2;
      unitValues[6496 + targetUnit] <<= 1;
      // The low 16 bits hold the unit's index in the slice at 7392, and the upper bits hold the
      // skill. In Java, + binds before <<, and << before |. Since 7392 + 223 stays below 65536,
      // the two fields do not overlap.
      battleMagicValue = targetUnit + 7392 | skillValue << 16;
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44491], false, 0);
      // A target that can neither attack nor move gets 1 added to the upper field.
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeBlitzDichFind(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44505];

    int skillValue = computeMagic(896, 1568, 2016, 0, true, sourceUnit, targetUnit, 4);
    if (skillValue <= 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44492] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44492] >> 1, true, 0);
    } else {
      // Capped at 15, so the halved field packed below is at most 8.
      if (skillValue > 15) {
        skillValue = 15;
      }
      unitValues[3136 + sourceUnit] -= Game.Data[44492];
      // The upper field is the skill halved and rounded up, e.g. 7 gives 4.
      battleMagicValue = targetUnit + 8736 | skillValue + 1 >> 1 << 16;
      // Units whose entry at 38931 is above 1 lose the full skill on attack; others lose half,
      // rounded up. Parade always loses half, rounded down. 8960 and 9184 keep the amounts
      // returned by decreaseAttack and decreaseParade.
      int atl = decreaseAttack(targetUnit, Game.Data[38931 + unitValues[0 + targetUnit]] > 1 ? skillValue : (skillValue + 1) >> 1);
      int atnl = decreaseParade(targetUnit, (skillValue >> 1));
      unitValues[8960 + targetUnit] = (byte) atl;
      unitValues[9184 + targetUnit] = (byte) atnl;
      byte unitType = unitValues[targetUnit];
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44492], false, 0);
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeCorpofrigo(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + sourceUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + sourceUnit] * 64 + 32;
    battleProjectileDX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileDY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectile = Game.Data[44506];

    int skillValue = computeMagic(1792, 2016, 1344, 5, true, sourceUnit, targetUnit, 5);
    if (skillValue <= 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44493] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44493] >> 1, true, 0);
    } else {
      // Experience and the packed field use the skill before doubling. The damage and 8064 use the
      // doubled value. Example: skill 5 gives a field of 3 and damage 10, capped at what 5376
      // holds.
      int expValue = skillValue * 3;
      unitValues[3136 + sourceUnit] -= Game.Data[44493];
      battleMagicValue = targetUnit + 7840 | skillValue + 1 >> 1 << 16;
      skillValue = skillValue << 1;
      unitValues[8064 + targetUnit] = (byte) skillValue;
      battleLEAnim = 0x05DC0000 | unitValues[5376 + targetUnit] << 8 | targetUnit;
      if (unitValues[5376 + targetUnit] <= skillValue) {
        skillValue = unitValues[5376 + targetUnit];
      }
      unitValues[5376 + targetUnit] -= skillValue;
      battleDef = (skillValue << 8);
      computeNumberPositions(unitValues[224 + targetUnit], unitValues[448 + targetUnit], getUnitParty(targetUnit));
      battleNumTime = -1600;
      byte unitType = unitValues[targetUnit];
      addUnitExperience(sourceUnit, expValue);
      info.fillUnitAE(sourceUnit, Game.Data[44493], false, 0);
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeFalkenAuge(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44507];

    int skillValue = computeMagic(1568, 1120, 2016, 0, false, sourceUnit, -1, 6);
    if (skillValue <= 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44494] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44494] >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= Game.Data[44494];
      increaseAttack(targetUnit, skillValue);
      battleMagicValue = targetUnit + 7616 | skillValue + 1 >> 1 << 16;
      unitValues[13664 + targetUnit] = (byte) skillValue;

      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44494], false, 0);
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeFulminictus(int sourceUnit, int targetUnit) {
    // Zauber vorbereiten
    int fulminictusPower;
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44508];

    // Two 1..6 rolls, 2..12 in total.
    fulminictusPower = CLResourceManager.Random(6) + 1 + (CLResourceManager.Random(6) + 1);
    int skillValue = computeMagic(1568, 2016, 1344, 0, false, sourceUnit, -1, 7);
    if (skillValue < 0) {
      fulminictusPower = (fulminictusPower >> 1);
      if (fulminictusPower > unitValues[3136 + sourceUnit]) {
        fulminictusPower = unitValues[3136 + sourceUnit];
      }
      unitValues[3136 + sourceUnit] -= fulminictusPower;
      info.fillUnitAE(sourceUnit, fulminictusPower, true, 0);
    } else {
      // Experience uses the bare skill. Damage is the skill plus the roll, limited by the caster's
      // 3136.
      int expValue = skillValue * 3;
      skillValue += fulminictusPower;
      if (unitValues[3136 + sourceUnit] >= skillValue) {
        unitValues[3136 + sourceUnit] -= skillValue;
      } else {
        skillValue = unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      battleLEAnim = 0x05DC0000 | unitValues[5376 + targetUnit] << 8 | targetUnit;
      // 5376 may go negative here. It is clamped to 0 below, and then no reduction is reported.
      unitValues[5376 + targetUnit] -= skillValue;
      byte protection = unitValues[2688 + targetUnit];
      fulminictusPower = 0;
      if (skillValue > protection) {
        int attackReduction = protection > 0 ? 2 * (skillValue / protection) : 2;
        int paradeReduction = (attackReduction >> 1);
        int atl = attackReduction;
        int atnl = paradeReduction;
        unitValues[4928 + targetUnit] -= atl;
        if (unitValues[4928 + targetUnit] <= 0) {
          unitValues[4928 + targetUnit] = 1;
        }
        for (int i = 2; i >= 0; i--) {
          unitValues[3584 + targetUnit + i * 224] -= atl;
          if (unitValues[3584 + targetUnit + i * 224] <= 0) {
            unitValues[3584 + targetUnit + i * 224] = 1;
          }
        }
        fulminictusPower = atnl;
      }
      if (unitValues[5376 + targetUnit] <= 0) {
        unitValues[5376 + targetUnit] = 0;
        fulminictusPower = 0;
      }
      battleDef = skillValue << 8 | fulminictusPower & 0xF;
      computeNumberPositions(unitValues[224 + targetUnit], unitValues[448 + targetUnit], getUnitParty(targetUnit));
      battleNumTime = -1600;
      byte unitType = unitValues[targetUnit];
      addUnitExperience(sourceUnit, expValue);
      info.fillUnitAE(sourceUnit, skillValue, false, 0);
      validMove = true;
    }
    return validMove;
  }

  public boolean computeSkelettarius(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44509];

    int skillValue = computeMagic(2240, 2240, 1792, 3, false, sourceUnit, -1, 8);
    if (skillValue < 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44496] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44496] >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= Game.Data[44496];
      // Party 1 summons type 7, and any other party summons type 41. The target's type is cleared,
      // then the new unit is placed on its tile with its 672 value. battleDefender keeps the new
      // index.
      int unitType = getUnitParty(sourceUnit) == 1 ? 7 : 41;
      unitValues[0 + targetUnit] = 0;
      battleDefender = createUnit(unitValues[224 + targetUnit], unitValues[448 + targetUnit], unitType, unitValues[672 + targetUnit], 0, false);
      showFOW();
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44496], false, 0);
      validMove = true;
    }
    return validMove;
  }

  public boolean computeTransversalis(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + sourceUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + sourceUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44510];

    int skillValue = computeMagic(896, 1568, 1344, 0, false, sourceUnit, -1, 9);
    if (skillValue < 0) {
      unitValues[3136 + sourceUnit] -= Game.Data[44497] >> 1;
      info.fillUnitAE(sourceUnit, Game.Data[44497] >> 1, true, 0);
    } else {
      unitValues[3136 + sourceUnit] -= Game.Data[44497];
      // Flag 0x01 goes in bits 24 and up, the caster in bits 16..23, and the target in the low 16
      // bits.
      battleTransversalis = 0x01000000 | sourceUnit << 16 | targetUnit;
      showFOW();
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, Game.Data[44497], false, 0);
      validMove = true;
    }
    return validMove;
  }

  public boolean computeBrazoragh(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    int brazoraghPower;
    int lewt;
    int randomNumber = CLResourceManager.Random(6 * 6 * 6 * 6);
    // Three base-6 digits give 3d6, 3..18. The fourth digit (randomNumber / 216, 0..5) adds a
    // fourth 1..6 roll only when casting on another unit.
    brazoraghPower = randomNumber % 6 + randomNumber / 36 % 6 + randomNumber / 6 % 6 + 3;
    if (sourceUnit != targetUnit) {
      brazoraghPower += randomNumber / 216 + 1;
    }
    // Zauber vorbereiten
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44511];

    int skillValue = computeMagic(896, 1568, 1792, 0, false, sourceUnit, -1, 10);
    if (skillValue <= 0) {
      // The cost is paid even beyond 3136. Any shortfall comes out of the caster's 5376 and is
      // passed on as lewt. Example: 4 points and a cost of 7 leave 3136 at -3, so 5376 drops by 3,
      // lewt is 3 and 3136 is reset to 0.
      unitValues[3136 + sourceUnit] -= brazoraghPower >> 1;
      lewt = 0;
      if (unitValues[3136 + sourceUnit] < 0) {
        battleLEAnim = 0x05DC0000 | unitValues[5376 + sourceUnit] << 8 | sourceUnit;
        unitValues[5376 + sourceUnit] += unitValues[3136 + sourceUnit];
        lewt = 0 - unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      info.fillUnitAE(sourceUnit, brazoraghPower >> 1, true, lewt);
    } else {
      unitValues[3136 + sourceUnit] -= brazoraghPower;
      lewt = 0;
      if (unitValues[3136 + sourceUnit] < 0) {
        battleLEAnim = 0x05DC0000 | unitValues[5376 + sourceUnit] << 8 | sourceUnit;
        unitValues[5376 + sourceUnit] += unitValues[3136 + sourceUnit];
        lewt = 0 - unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      // The three gains add up to the skill: 7 gives 3 attack, 2 parade and 2 at 6048.
      increaseAttack(targetUnit, (skillValue + 2) / 3);
      increaseParade(targetUnit, (skillValue + 1) / 3);
      unitValues[6048 + targetUnit] += skillValue / 3;
      battleMagicValue = targetUnit + 12320 | skillValue << 16;
      unitValues[12544 + targetUnit] = (byte) skillValue;
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, brazoraghPower, false, lewt);
      if (!unitCanAttack(targetUnit) && !unitCanMove(targetUnit)) {
        battleMagicValue += 65536;
      }
      validMove = true;
    }
    return validMove;
  }

  public boolean computeTairach(int sourceUnit, int targetUnit) {
    boolean validMove = false;
    int tairachPower;
    final InfoArea info = new InfoArea(this);
    info.setFirst();
    int randomNumber = CLResourceManager.Random(6 * 6 * 6);
    // Random(216) holds three base-6 digits. The top one is taken by / 36 without % 6 because it
    // is already below 6. The result is 3..18.
    tairachPower = randomNumber % 6 + randomNumber / 36 + randomNumber / 6 % 6 + 3;
    battleProjectileAnim = 0;
    battleProjectileSX = unitValues[224 + targetUnit] * 64 + 32;
    battleProjectileSY = unitValues[448 + targetUnit] * 64 + 32;
    battleProjectileDX = battleProjectileSX;
    battleProjectileDY = battleProjectileSY;
    battleProjectile = Game.Data[44512];

    int lewt = 0;
    int skillValue = computeMagic(2240, 1568, 1792, 3, false, sourceUnit, -1, 11);
    if (skillValue < 0) {
      // Same shortfall rule as Brazoragh: points missing from 3136 come out of 5376 and are
      // reported as lewt.
      unitValues[3136 + sourceUnit] -= tairachPower >> 1;
      if (unitValues[3136 + sourceUnit] < 0) {
        battleLEAnim = 0x05DC0000 | unitValues[5376 + sourceUnit] << 8 | sourceUnit;
        unitValues[5376 + sourceUnit] += unitValues[3136 + sourceUnit];
        lewt = 0 - unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      info.fillUnitAE(sourceUnit, tairachPower >> 1, true, lewt);
    } else {
      unitValues[3136 + sourceUnit] -= tairachPower;
      if (unitValues[3136 + sourceUnit] < 0) {
        battleLEAnim = 0x05DC0000 | unitValues[5376 + sourceUnit] << 8 | sourceUnit;
        unitValues[5376 + sourceUnit] += unitValues[3136 + sourceUnit];
        lewt = 0 - unitValues[3136 + sourceUnit];
        unitValues[3136 + sourceUnit] = 0;
      }
      // Same summoning as Skelettarius, but the new unit's index is not kept.
      int unitType = (getUnitParty(sourceUnit) == 1 ? 7 : 41);
      unitValues[0 + targetUnit] = 0;
      createUnit(unitValues[224 + targetUnit], unitValues[448 + targetUnit], unitType, unitValues[672 + targetUnit], 0, false);
      showFOW();
      addUnitExperience(sourceUnit, skillValue * 3);
      info.fillUnitAE(sourceUnit, tairachPower, false, lewt);
      validMove = true;
    }
    return validMove;
  }

    /**
     * When set, computeMagicRounds hands back its pool without rolling.
     */
    public static boolean MAGIC_SUCCESS = false;
    
    /**
     * Returns true only if computeMagic gives a non-negative result. A failed cast costs the
     * caster half the rolled amount, and a successful one costs the full amount unless
     * MAGIC_SUCCESS is set.
     */
    public boolean computeOgerruf(int index) {
        int dmg;
        boolean ok;
        int val;
        dmg = 0;
        InfoArea info = new InfoArea(this);
        if (!MAGIC_SUCCESS) {
            info.setFirst();
        }
        battleProjectileAnim = 0;
        // The projectile starts and ends at the caster's tile centre on a 64-pixel grid. For
        // example, X = 3 gives 32 + 192 = 224.
        battleProjectileSX = 32 + 64 * unitValues[224 + index]; // X
        battleProjectileSY = 32 + 64 * unitValues[448 + index]; // Y
        battleProjectileDX = battleProjectileSX;
        battleProjectileDY = battleProjectileSY;
        battleProjectile = Data[44513];
        
        dmg = CLResourceManager.Random(36);
        // A roll r becomes r%6 + r/6 + 2. For example, r = 20 gives 2 + 3 + 2 = 7. The second roll
        // below is added the same way.
        dmg = dmg % 6 + dmg / 6 + 2;
        val = CLResourceManager.Random(36);
        dmg += val % 6 + val / 6 + 2;
        val = 0;
        int res = this.computeMagic(0x8c0, 0x620, 0x700, 6, false, index, -1, 12);
        if (res < 0) {
            // Field 0xc40 (3136) pays the cost first. Any shortfall is taken from field 0x1500
            // (5376), val keeps the excess and 0xc40 is left at 0.
            unitValues[0xc40 + index] = (byte)(unitValues[0xc40 + index] - (dmg >> 1));
            if (unitValues[0xc40 + index] < 0) {
                // Packs 0x5dc in the high bits, the old 0x1500 value in bits 8 and up, and the
                // unit index in the low byte. It must be built before 0x1500 is reduced.
                this.battleLEAnim = 0x5dc0000 | (unitValues[0x1500 + index] << 8) | index;
                unitValues[0x1500 + index] = (byte)(unitValues[0x1500 + index] + unitValues[0xc40 + index]);
                val = 0 - unitValues[0xc40 + index];
                unitValues[0xc40 + index] = 0;
            }
            info.fillUnitAE(index, dmg >> 1, true, val);
            ok = false;
        } else {
            if (!MAGIC_SUCCESS) {
                unitValues[0xc40 + index] = (byte)(unitValues[0xc40 + index] - dmg);
                if (unitValues[0xc40 + index] < 0) {
                    this.battleLEAnim = 0x5dc0000 | (unitValues[0x1500 + index] << 8) | index;
                    unitValues[0x1500 + index] = (byte)(unitValues[0x1500 + index] + unitValues[0xc40 + index]);
                    val = 0 - unitValues[0xc40 + index];
                    unitValues[0xc40 + index] = 0;
                }
            }
            
            // ogerPos holds three x,y pairs. A type-30 unit is created only on the positions that
            // getUnit reports as empty.
            int pos1 = this.ogerPos[0];
            int pos2 = this.ogerPos[1];
            int pos3 = this.ogerPos[2];
            int pos4 = this.ogerPos[3];
            int pos5 = this.ogerPos[4];
            int pos6 = this.ogerPos[5];
            
            int unitIndex = this.getUnit(GetIndexOf(pos1, pos2));
            
            if (unitIndex < 0) {
                this.createUnit(pos1, pos2, 30, 0, 0, false);
            }
            
            unitIndex = this.getUnit(GetIndexOf(pos3, pos4));
            if (unitIndex < 0) {
                this.createUnit(pos3, pos4, 30, 0, 0, false);
            }
            
            unitIndex = this.getUnit(GetIndexOf(pos5, pos6));
            if (unitIndex < 0) {
                this.createUnit(pos5, pos6, 30, 0, 0, false);
            }
            
            showFOW();
            
            // Experience grows with computeMagic's result, e.g. 4 gives 12.
            addUnitExperience(index, 3 * res);
            
            info.fillUnitAE(index, dmg, false, val);
                        
            ok = true;
        }
        return ok;
    }


    /**
     * Erzeugt eine Einheit im Spiel
     *@return den Index der Einheit ODER -1, wenn kein freier Platz
     * vorhanden war
     */
    public int createUnit( int x, int y, int typ, int dir, int power, boolean noShow) {
        int pos,id2;
        pos=-1;
        // Slots are searched from 223 downward, so the highest free slot is taken, and the loop
        // stops after filling one. If every slot is taken, the method returns -1 and changes
        // nothing.
        for (id2=223;id2 >=0;id2--)
        {
            if (unitValues[0 + id2] != 0) {
                continue;
            }
            unitValues[0 + id2] = (byte) typ;
            unitValues[224 + id2] = (byte) x;
            unitValues[448 + id2] = (byte) y;
            unitValues[672 + id2] = (byte) dir;
            for (int i2=2;i2>=0;i2--)
            {
                // The three values at 3584 + i*224 are current values and those at 4256 + i*224
                // are their maxima. Both start from the same table entry, in rows 129 apart per i.
                unitValues[3584 + id2 + i2*224] = (byte) Data[39705+typ+i2*129];
                unitValues[4256 + id2 + i2*224] = (byte) Data[39705+typ+i2*129];
            }
            unitValues[4928 + id2] = (byte) Data[39963+129+typ];
            unitValues[5152 + id2] = (byte) Data[39963+129+typ];
            unitValues[6048 + id2] = (byte) Data[40221+typ];
            unitValues[6272 + id2] = (byte) Data[40350+typ];
            unitValues[6496 + id2] = (byte) Data[33642+typ];
            unitValues[6720 + id2] = (byte) Data[39318+typ];
            unitValues[6944 + id2] = (byte) Data[39447+typ];
            unitValues[5376 + id2] = (byte) Data[40479+typ];
            unitValues[5600 + id2] = (byte) Data[40866+typ];
            unitValues[3360 + id2] = (byte)Data[41769+typ];
            unitValues[3136 + id2] = (byte)Data[41898+typ];
            unitValues[11200 + id2] = (byte)Data[40479+typ];
            unitValues[11424 + id2] = (byte)Data[41898+typ];
            unitValues[896 + id2] = (byte) Data[42156+typ];
            unitValues[1120 + id2] = (byte) Data[42285+typ];
            unitValues[1344 + id2] = (byte) Data[42414+typ];
            unitValues[1568 + id2] = (byte) Data[42543+typ];
            unitValues[1792 + id2] = (byte) Data[42672+typ];
            unitValues[2016 + id2] = (byte) Data[42801+typ];
            unitValues[2240 + id2] = (byte) Data[42930+typ];
            unitValues[2464 + id2] = (byte) Data[43059+typ];
            unitValues[8512 + id2] = (byte) Data[43188+typ];
            unitValues[2688 + id2] = (byte) Data[43317+typ];
            unitValues[2912 + id2] = (byte) Data[43446+typ];
            unitValues[7392 + id2] = 0;
            unitValues[7616 + id2] = 0;
            unitValues[13664 + id2] = 0;
            unitValues[7840 + id2] = 0;
            unitValues[8064 + id2] = 0;
            unitValues[8736 + id2] = 0;
            unitValues[8960 + id2] = 0;
            unitValues[9184 + id2] = 0;
            unitValues[10080 + id2] = 0;

            unitValues[9408 + id2] = (byte) power;
            // Power bonuses are applied after the base values are copied, because increaseAttack
            // and increaseParade add only where the type's table entry is positive.
            this.increaseAttack(id2, Data[19]*power);
            this.increaseParade(id2, Data[18]*power);
            if (unitValues[2912 + id2] > 0) {
                unitValues[2912 + id2]+=Data[22]*power;
            }
            if (unitValues[11424 + id2] > 0) {
                unitValues[11424 + id2]+=Data[21]*power;
                unitValues[3136 + id2]+=Data[21]*power;
            }

            unitValues[11200 + id2]+=Data[20]*power;
            unitValues[5376 + id2]+=Data[20]*power;

            unitValues[9632 + id2] = 0;
            unitValues[10304 + id2] = -1;
            unitValues[13440 + id2] = 0;
            unitValues[10528 + id2] = (byte) Data[39576+typ];
            // Derived from the direction, e.g. dir 2 gives 32 + 16 = 48.
            unitValues[10752 + id2] = (byte) (32+((dir&3)<<3));
            for (int i2=0;i2<7;i2++)
            {
                unitValues[11648+id2+i2*224]=0;
            }
            unitValues[13216 + id2] = -1;
            unitValues[8288 + id2] = (byte) this.setNextUntouchedUnitPriority(id2);
            this.unitVal[id2] = -1;
            if (Data[41253+typ] != 0) {
                mapValues[1024+this.GetIndexOf(unitValues[224 + id2], unitValues[448 + id2])] |= 64;
            }
            pos=id2;
            // Each power level grants 50 experience. For types whose Data[33513] entry is 1,
            // missionAllExperience is reduced by the same amount.
            int f = power*50;
            unitValues[5824 + id2] = 0;
            unitValues[10976 + id2] = 0;
            addUnitExperience(id2, f);
            if (Data[33513+typ] == 1) {
                this.missionAllExperience -= f;                
            }

            
            // id2 is reused here as the hero index, and pos keeps the slot that gets returned.
            // Each hero sets its own bit in missionHeros.
            id2=this.IsUnitTypeHero(typ);
            if (id2 >= 0) {
                this.copyHeroValues(id2, pos, true);
                Hero.HeroValues[378+id2*384] = 0;
                Hero.HeroValues[379+id2*384] = 0;
                missionHeros |= 1 << id2;
            }
            // With noShow, map types and fog of war are not refreshed; the caller has to do that.
            if (!noShow) {
                recomputeMapTypes();
                showFOW();
            }
            
            break;
        }
        return pos;
    }
    
    private void increaseAttack( int id, int val) {
        
        int i;
        int typ;

        typ = this.unitValues[0 + id];
        for (i=2;i>=0;i--) {
            if (Data[39705+typ+i*129]>0) {
                
                unitValues[3584 + id + i*224]+=val;
                unitValues[4256 + id + i*224]+=val;
            }
        }
    }
    
    /**
     * Never lowers a value below 1 and always returns val, even when it was clamped.
     */
    private int decreaseAttack( int id, int val) {
        
        int i;
        int typ;

        typ = this.unitValues[0 + id];
        for (i=2;i>=0;i--) {
            if (Data[39705+typ+i*129]>0) {
                
                if (unitValues[3584 + id + i*224] > val) {
                    unitValues[3584 + id + i*224]-=val;
                } else {
                    unitValues[3584 + id + i*224]=1;
                }                
                if (unitValues[4256 + id + i*224] > val) {
                    unitValues[4256 + id + i*224]-=val;
                } else {
                    unitValues[4256 + id + i*224]=1;
                }
            }
        }
        return val;
    }
    
    private void increaseParade( int id, int val) {
        
        int typ;

        typ = this.unitValues[0 + id];
        if (Data[ 40092+typ]>0) {
            unitValues[4928 + id]+=val;
            unitValues[5152 + id]+=val;
        }
    }
    
    /**
     * Returns how much the maximum at 5152 really dropped. For example, with a maximum of 4 and
     * val 10 it returns 3 and leaves 1.
     */
    private int decreaseParade( int id, int val) {
        
        int typ;
        int ret = 0;

        typ = this.unitValues[0 + id];
        if (Data[ 40092+typ]>0) {
            
            if (this.unitValues[4928 + id]>val) {
                this.unitValues[4928 + id]-=val;
            } else {
                this.unitValues[4928 + id]=1;
            }
            if (this.unitValues[5152 + id]>val) {
                this.unitValues[5152 + id]-=val;
                ret = val;
            } else {
                ret = this.unitValues[5152 + id]-1;
                this.unitValues[5152 + id]=1;
            }
        }
        return ret;
    }
    
    /**
     * Wounds are the largest gap between a maximum and its current value, across parade and the
     * three attack values.
     */
    public int getWounds(int id) {
        
        int i;
        
        int ret = this.unitValues[5152 + id]-this.unitValues[4928 + id];
        int val;
        for (i=2; i>=0; i--) {
            val = this.unitValues[4256 + id + i*224] - this.unitValues[3584 + id + i*224];
            if (val > ret) {
                ret = val;
            }
        }
        return ret;
    }
    
    /**
     * Restores up to 2*val points, capped at the current wounds, and returns half of that rounded
     * up. For example, val 3 with 5 wounds heals 5 and returns 3. A parade value above its maximum
     * raises the maximum, while attack values are clamped to theirs.
     */
    public int healWounds(int id, int val) {
        
        int i,val_parade;
        
        val_parade=val<<1;
        
        val = this.getWounds(id);
        
        if (val_parade > val) {
            val_parade = val;
        }
        
        this.unitValues[4928 + id]+=val_parade;
        if (this.unitValues[4928 + id] > this.unitValues[5152 + id]) {
            this.unitValues[5152 + id] = this.unitValues[4928 + id];
        }
        for (i=2; i>=0; i--) {
            this.unitValues[3584 + id + i*224]+=val_parade;
            if (this.unitValues[3584 + id + i*224]>this.unitValues[4256 + id + i*224]) {
                this.unitValues[3584 + id + i*224]=this.unitValues[4256 + id + i*224];
            }
        }
        return (val_parade+1)>>1;
    }
    
    /**
     * A unit index of 0 or more overrides xp and yp with that unit's position.
     */
    int getGoldForField(int unit, int xp, int yp) {
        int i;
        if (unit >= 0) {
            xp = this.unitValues[224 + unit];
            yp = this.unitValues[448 + unit];
        }

        // check, if field belongs to previous gold-fields:
        for (i=missionGoldFields.length-3;i>=0;i-=3) {
            // missionGoldFields holds 16 triples of x, y and gold, scanned from the last one. If
            // no triple matches, Data[14] is used.
            if (xp==missionGoldFields[i] && yp==missionGoldFields[i+1]) {
                return missionGoldFields[i+2];
            }
        }

        return Data[14];
    }

    private boolean initDoors( boolean isBegin) {        
        int id2;
        // Party numbers are 1 or 2, so the party to move is cy + 1.
        int cy = this.actTurn % 2;
        int typ;
        
        for (id2=223;id2>=0;id2--) {
            typ = this.unitValues[0 + id2];
            if (typ > 0 && this.IsUnitTypeDoor(typ)) { 
                this.GetIndexOf(unitValues[224 + id2], unitValues[448 + id2]);
                if (isBegin || this.getUnitParty(id2) == cy+1) {
                    // open closed doors unless a task keeps them shut
                    int task = Task.SearchForDoor(this.tasks, id2);
                    // A closed door type is its open type + 1. A door is opened unless a task is
                    // found for it whose data is 0.
                    if (IsUnitTypeClosedDoor(typ) && (task < 0 || this.tasks[task].data != 0)) {
                        unitValues[0 + id2] = (byte) (typ - 1);
                    }
                } else {
                    // doors of the other party get closed
                    if (!IsUnitTypeClosedDoor(typ)) {
                        // Only doors of the party not moving are closed.
                        unitValues[0 + id2] = (byte) (typ + 1);
                    }
                }
            }
        }
        return false;
    }


    /**
     * Clears field 10080 on units of the moving party that lie within Data[43833] squared distance
     * and line of sight of a unit of that party whose entry is non-zero, which can be the unit
     * itself. For example, a reach of 9 covers (2,2) because 8 <= 9.
     */
    public void checkPoisoned( int unit) {
        
        int cy = 1 + this.actTurn % 2;
        
        // For one unit, nothing happens if it is unflagged, if its type's Data[33255] entry is
        // non-zero, or if it is not of the moving party.
        if (unit >= 0) {
            if (unitValues[10080 + unit]==0) {
                return;
            }
            int typ = unitValues[0 + unit];
            if (Data[33255+typ] != 0 || cy != Data[33513+typ]) {
                return;
            }
        }
            
        for (  int id2=223;id2>=0;id2--) {
                        
            int typ = unitValues[0 + id2];
            if (typ> 0 && cy== Data[33513+typ]) {
                
                int p = Data[43833+typ];
                
                if (p!=0) {
                    
                    int xp = unitValues[224 + id2];
                    int yp = unitValues[448 + id2];
                    
                    int pn = GetIndexOf(xp, yp);
                    
                    if (unit >= 0) {
                        int dx = xp - unitValues[224 + unit];
                        int dy = yp - unitValues[448 + unit];
                        if (dx * dx + dy * dy <= p) {
                            if (this.checkLineOfSight1(pn, GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]), p, true, true) >= 0) {
                                unitValues[10080 + unit]=0;
                                // The first unit found in reach is enough for this single unit.
                                break;
                            }
                        }
                    } else {
                        // With unit < 0, every flagged unit of the moving party is checked,
                        // skipping types whose Data[33255] entry is non-zero.
                        for (  int u2=223;u2>=0;u2--) {
                                        
                            typ = unitValues[0 + u2];
                            if (typ> 0 && cy== Data[33513+typ]) {
                                if (Data[33255+typ] != 0)
                                {
                                    continue;
                                }
                                if (unitValues[10080 + u2]==0)
                                {
                                    continue;
                                }
                                int dx = xp - unitValues[224 + u2];
                                int dy = yp - unitValues[448 + u2];
                                if (dx * dx + dy * dy <= p) {
                                    if (this.checkLineOfSight1(pn, GetIndexOf(unitValues[224 + u2], unitValues[448 + u2]), p, true, true) >= 0) {
                                        unitValues[10080 + u2]=0;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

	public void nextTurn() {
		actTurn++;
		
		eventsViewRect = 0;
		
		for(int j = 6; j >= 0; j--) {
			nextTurnRegeneration[j] = 0;
		}
		int nextPlayer = actTurn % 2;
		
		battleRegenNum = 0;
		
		// 17 random bits, rotated once per living unit
		int rnd = CLResourceManager.Random(131072);
		 
		// Clears bit 0x80 of every entry in the region from 1024, 32 entries per map row.
		for(int i = 32*mapHeight-1; i >= 0; i--) {
			mapValues[1024+i] &= ~0x80;
		}
		
		initDoors(false);
		checkPoisoned(-1);
		
		for(int unit = 223; unit >= 0; unit--) {
			byte type = unitValues[unit];
			if(type > 0) {
				// Rotates right within 17 bits, moving bit 0 to bit 16, so each living unit reads
				// a different bit and the pattern repeats after 17 units.
				rnd = rnd >> 1 | (rnd & 1) << 16;
				unitValues[9632 + unit] = 0;
				unitValues[12768 + unit] = 0;
				unitValues[6496 + unit] = Data[33642 + type];
				unitValues[10528 + unit] = Data[39576 + type];
				if(unitValues[7392 + unit] != 0) {
					// The doubling follows the reset from Data, so the flag doubles the base value
					// every turn; its expiry below halves it again.
					unitValues[6496 + unit] <<= 1;
				}
				if(unitValues[7840 + unit] != 0) {
					unitValues[6496 + unit] = 0;
				}
				unitValues[6720 + unit] = Data[39318 + type];
				int hero = IsUnitTypeHero(type);
				unitValues[6944 + unit] = Data[39447 + type];
				if(unitValues[5376 + unit] > 0 && hero >= 0) {
					unitValues[3360 + unit] = -1;
				}
				// In 3360, -1 means not counting. A positive value drops by one per turn, and
				// reaching exactly 0 kills a non-hero or queues a hero entry. Negatives clamp back
				// to -1, so a hero with 5376 > 0, set to -1 above, never expires.
				unitValues[3360 + unit]--;
				if(unitValues[3360 + unit] < 0) {
					unitValues[3360 + unit] = -1;
				}
				if(unitValues[3360 + unit] == 0) {
					if(hero < 0) {
						unitDies(unit, false);
					} else {
						// Amount 1 (0x1000000) with kind 0x300.
						battleRegeneration[battleRegenNum++] = 0x1000000 | unit | 0x300;
					}
				} else {
					unitValues[8288 + unit] = (byte)setNextUntouchedUnitPriority(unit);
					// Parties are numbered from 1, while nextPlayer is 0 or 1. Units of the other
					// party only count down their 8736 and 7840 timers here.
					if(getUnitParty(unit) != nextPlayer + 1) {
						if(unitValues[8736 + unit] != 0) {
							unitValues[8736 + unit]--;
							if(unitValues[8736 + unit] == 0) {
								increaseAttack(unit, unitValues[8960 + unit]);
								increaseParade(unit, unitValues[9184 + unit]);
							}
						}
						if(unitValues[7840 + unit] != 0) {
							unitValues[7840 + unit]--;
						}
					} else {
						if(isUnconscious(unit) && !isKoma(unit) && unitValues[7840 + unit] == 0
								&& unitValues[10080 + unit] == 0) {
							int heal = Data[175 + mapValues[GetIndexOf(unitValues[224 + unit], unitValues[448 + unit])]];
							if(heal > 0 && hero >= 0 && (Hero.HeroValues[16 + hero*384] & 1) != 0) {
								heal++;
							}
							battleRegeneration[battleRegenNum++] = heal << 24 | unit;
						}
						if((rnd & 1) == 0) {
							unitValues[13216 + unit] = -1;
						}
						if(IsUnitTypeWorker(type) && !isUnconscious(unit) && unitValues[7840 + unit] == 0
								&& (mapValues[3072 + GetIndexOf(unitValues[224 + unit], unitValues[448 + unit])] & 0xf) == 1) {
							int goldForField = getGoldForField(unit, -1, -1);
							gold[nextPlayer] += goldForField;
							battleRegeneration[battleRegenNum++] = goldForField << 24 | unit | 0x200;
						}
						if(unitValues[10080 + unit] != 0) {
							int damage = CLResourceManager.Random(6) + 1;
							battleRegeneration[battleRegenNum++] = -damage << 24 | unit;
							unitValues[10080 + unit]--;
						}
						if(unitValues[7840 + unit] != 0) {
							battleRegeneration[battleRegenNum++] = -unitValues[8064 + unit] << 24 | unit;
						}
						if(unitValues[7392 + unit] != 0) {
							unitValues[7392 + unit]--;
							if(unitValues[7392 + unit] == 0) {
								decreaseParade(unit, 2);
								unitValues[6048 + unit] -= 2;
								unitValues[6496 + unit] >>= 1;
							}
						}
						if(unitValues[7616 + unit] != 0) {
							unitValues[7616 + unit]--;
							if(unitValues[7616 + unit] == 0) {
								decreaseAttack(unit, unitValues[13664 + unit]);
								unitValues[13664 + unit] = 0;
							}
						}
						if(unitValues[12320 + unit] != 0) {
							unitValues[12320 + unit]--;
							if(unitValues[12320 + unit] == 0) {
								byte bonus = unitValues[12544 + unit];
								// Splits bonus across three values so the parts add back to bonus,
								// e.g. bonus 5 gives attack 2, parade 2 and 1 off 6048.
								decreaseAttack(unit, (bonus + 2) / 3);
								decreaseParade(unit, (bonus + 1) / 3);
								unitValues[6048 + unit] -= bonus / 3;
								unitValues[12544 + unit] = 0;
							}
						}
						// the unit heals friendly units in range and line of sight
						if(Data[43833 + type] > 0) {
							byte x = unitValues[224 + unit];
							byte y = unitValues[448 + unit];
							int index = GetIndexOf(x, y);
							byte range = Data[43833 + type];
							for(int other = 223; other >= 0; other--) {
								byte otherType = unitValues[other];
								if(otherType > 0 && getUnitParty(other) == nextPlayer + 1 && Data[33255 + otherType] == 0
										&& (nextTurnRegeneration[other >> 5] & 1 << (other & 0x1f)) == 0 && !isKoma(other)) {
									int dx = x - unitValues[224 + other];
									int dy = y - unitValues[448 + other];
									// range is compared with the squared distance, so range 2
									// reaches orthogonal and diagonal neighbours but not a tile
									// two steps straight away.
									if(dx*dx + dy*dy <= range && checkLineOfSight1(index,
											GetIndexOf(unitValues[224 + other], unitValues[448 + other]), range, true, true) >= 0) {
										nextTurnRegeneration[other >> 5] |= 1 << (other & 0x1f);
										int dice = CLResourceManager.Random(36);
										// Random(36) holds two independent d6 digits: dice%6+1
										// plus dice/6+1 gives 2..12.
										int heal = dice % 6 + dice / 6 + 2;
										battleRegeneration[battleRegenNum++] = heal << 24 | healWounds(other, 2) << 20 | other;
										// IsUnitTypeHero is negative for non-heroes, so the
										// product stays negative and heroOffset >= 0 tests for a
										// hero.
										int heroOffset = IsUnitTypeHero(otherType) * 384;
										if(heroOffset >= 0 && (Hero.HeroValues[heroOffset + 16] & 1) != 0) {
											int bonusHeal = CLResourceManager.Random(6) + 1;
											// Adds to the amount byte of the entry just written.
											battleRegeneration[battleRegenNum - 1] += bonusHeal << 24;
										}
										if(unitValues[11424 + other] != 0) {
											int aeDice = CLResourceManager.Random(36);
											// Random(216) holds three base-6 digits; each set bit
											// of HeroValues[+15] consumes one digit as an extra
											// d6.
											int extraDice = CLResourceManager.Random(216);
											int astral = aeDice % 6 + aeDice / 6 + 2;
											if(heroOffset >= 0) {
												if((Hero.HeroValues[heroOffset + 15] & 1) != 0) {
													astral += extraDice % 6 + 1;
													extraDice /= 6;
												}
												if((Hero.HeroValues[heroOffset + 15] & 2) != 0) {
													astral += extraDice % 6 + 1;
													extraDice /= 6;
												}
												if((Hero.HeroValues[heroOffset + 15] & 4) != 0) {
													astral += extraDice % 6 + 1;
													extraDice /= 6;
												}
											}
											// Caps the value in 3136 at the maximum in 11424. Only
											// a nonzero gain gets an entry.
											if(unitValues[3136 + other] + astral > unitValues[11424 + other]) {
												astral = unitValues[11424 + other] - unitValues[3136 + other];
											}
											unitValues[3136 + other] += astral;
											if(astral != 0) {
												battleRegeneration[battleRegenNum++] = astral << 24 | other | 0x100;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		recomputeMapTypes();
		
		showFOW();
		
		if(nextPlayer == 0) {
			setCursor(cursorIndices[nextPlayer], false, true);
			decTurns();
			handleEvents(true, false);
			
			
			InfoArea info = new InfoArea(this);
			String txt = Texts.get(nextPlayer == 0? "TXT_INFOAREA_TURN_PLAYER" : "TXT_INFOAREA_TURN_ENEMY");
			// Both players advance actTurn, so the shown round is actTurn/2 + 1, e.g. actTurn 3
			// shows round 2.
			String txt2 = txt + ((actTurn >> 1) + 1);
			int split = txt2.indexOf((char)126);	
			info.reset(12);
			info.reset(13);
			if(split >= 0) {
				info.appendColoredText(12, nextPlayer == 0? 0 : 1, txt2.substring(0, split));
				info.appendColoredText(13, nextPlayer == 0? 0 : 1, txt2.substring(split+1));
			} else {
				info.appendColoredText(12, nextPlayer == 0? 0 : 1, txt2);
			}
			info.setFirst();
			
		} else {
			handleEvents(true, false);
			
			InfoArea info = new InfoArea(this);
			String txt = Texts.get(nextPlayer == 0? "TXT_INFOAREA_TURN_PLAYER" : "TXT_INFOAREA_TURN_ENEMY");
			String txt2 = txt + ((actTurn >> 1) + 1);
			int split = txt2.indexOf((char)126);	
			info.reset(12);
			info.reset(13);
			if(split >= 0) {
				info.appendColoredText(12, nextPlayer == 0? 0 : 1, txt2.substring(0, split));
				info.appendColoredText(13, nextPlayer == 0? 0 : 1, txt2.substring(split+1));
			} else {
				info.appendColoredText(12, nextPlayer == 0? 0 : 1, txt2);
			}
			info.setFirst();
			
			midlet.ownPainting = true;
			
			midlet.screen.serviceRepaints();
			
			// Tasks advance and are recomputed only when the turn passes to player 1.
			for(int j = tasks.length-1; j >= 0; j--) {
				tasks[j].nextTurn();
			}
			Task.Recompute(tasks);
		}
		
		int cx = GetXOf(cursorIndex);
		int cy = GetYOf(cursorIndex);
		
		// order the regeneration entries as a nearest-neighbour path starting at the cursor
		for (int i = battleRegenNum; i > 1; i--) {
			// Each pass moves the entry nearest to (cx, cy) among the first i to slot i-1, so the
			// path runs from the last slot down to slot 0. Reading from battleRegenNum-1 downward
			// visits the units in path order. Distances stay squared, and with fewer than two
			// entries nothing moves.
			int nearestIndex = 0; 
			int nearestValue = (unitValues[224 + (battleRegeneration[0] & 0xff)] - cx)*
					(unitValues[224 + (battleRegeneration[0] & 0xff)] - cx) +
					(unitValues[448 + (battleRegeneration[0] & 0xff)] - cy)*
					(unitValues[448 + (battleRegeneration[0] & 0xff)] - cy);
			for (int j = 1; j < i; j++) {
				if ((unitValues[224 + (battleRegeneration[j] & 0xff)] - cx)*
						(unitValues[224 + (battleRegeneration[j] & 0xff)] - cx) +
						(unitValues[448 + (battleRegeneration[j] & 0xff)] - cy)*
						(unitValues[448 + (battleRegeneration[j] & 0xff)] - cy) < nearestValue) {
					nearestValue = ((unitValues[224 + (battleRegeneration[j] & 0xff)] - cx)*
						(unitValues[224 + (battleRegeneration[j] & 0xff)] - cx) +
						(unitValues[448 + (battleRegeneration[j] & 0xff)] - cy)*
						(unitValues[448 + (battleRegeneration[j] & 0xff)] - cy));
					nearestIndex = j;
				}
			}
			int k = battleRegeneration[nearestIndex];
			cx = unitValues[224 + (k & 0xff)];
			cy = unitValues[448 + (k & 0xff)];
			
			// cx and cy already follow the chosen unit, so skipping the swap when it is in place
			// leaves the path unchanged.
			if (nearestIndex == i-1){
				continue;
			}
			battleRegeneration[nearestIndex] = battleRegeneration[i-1];
			battleRegeneration[i-1] = k;
		}
		
		
		menuAction(19, -1, -1);
	}
	
	
	public void computeNumberPositions(int x, int y, int party) {
		
		int index = status == 5 || status == 1286 ? battleNumCursor : cursorIndex;
		
		int summaryY = GetYOf(index) - 5;
		// Tiles are 64 pixels wide, so this is the tile centre, e.g. x 2 gives 160.
		battleDefX = x * 64 + 32;
		battleDefY = y * 64;
		battleDefDY = battleDefY - 32;
		// Shifts 10 pixels right when bit party-1 of missionView is set, else 10 left; party is
		// 1-based.
		battleDefDX = battleDefX + ( ((missionView >> (party-1)) & 1) * 2 - 1) * 10;
		// Both x positions are clamped to 21 pixels inside the map edges.
		if (battleDefX < 21) { battleDefX = 21; }
		if (battleDefDX < 21) { battleDefDX = 21; }
		if (battleDefX > mapWidth*64-21) { battleDefX = mapWidth*64-21; }
		if (battleDefDX > mapWidth*64-21) { battleDefDX = mapWidth*64-21; }
	}
	

	
	public CLMenu createUnitMenu(int unit, InfoArea info) {
		InfoArea menuInfo = info;
		int hero = IsUnitTypeHero(unitValues[unit]);
		info.fillUnit(unit, true, -1, false);
		CLMenu ret = new CLMenu(this, unit, unit);
		
		// nextTurn clears 9632 each turn. While its low 7 bits are nonzero, only the hero and undo
		// entries are offered.
		if((unitValues[9632 + unit] & 0x7f) != 0) {
			if(hero >= 0 && unitValues[11648 + unit] >= 12) {
				String txt = Texts.get("TXT_INFOAREA_BATTLE_WEAPON");
				int split = txt.indexOf((char)126);
				if(split >= 0) {
					info.appendColoredText(12, InfoArea.COLOR_RED, txt.substring(0, split));
					info.appendColoredText(13, InfoArea.COLOR_RED, txt.substring(split + 1));
				} else {
					info.appendColoredText(12, InfoArea.COLOR_RED, txt);
				}
			}
			if(hero >= 0) {
				if(!isUnconscious(unit)) {
					ret.add(10, Texts.get("TXT_ACTION_UNIT_HERO"), 56, info);
				} else {
					info.fillUnit(unit, false, -1, false);
					ret.add(138, Texts.get("TXT_ACTION_UNIT_HERO"), -1, info);
					// The entries after this use a separate info filled with flag true, while the
					// hero entry keeps the one filled with false.
					menuInfo = new InfoArea(this);
					menuInfo.fillUnit(unit, true, -1, false);
				}
			} 
			if(oldState != null) {
				ret.add(31, Texts.get("TXT_ACTION_UNIT_UNDO_MOVE"), 64, menuInfo);
			}
		} else {
			if(!isUnconscious(unit)) {
				if (unitCanAttack(unit)) {
					ret.add(0, Texts.get("TXT_ACTION_UNIT_ATTACK"), 0, info);
				}
				if (unitCanMove(unit)) {
					ret.add(1, Texts.get("TXT_ACTION_UNIT_MOVE"), 2, info);
				} else if(unitIsMovePossible(unit) == 1) {
					ret.add(129, Texts.get("TXT_ACTION_UNIT_MOVE"), -1, info);
				}
				
				byte magicType = Data[42027 + unitValues[unit]];
				if(magicType != 0 && unitValues[6720 + unit] > 0) {
					if(magicType == 65) {
						// Type 65 offers the spell menu only if one of the 13 spells matches mask
						// 0x41, has ZfP and passes unitCanMagic with id s+68.
						for (int s = 12; s >= 0; s--) {
							if ((Data[44514 + s] & 0x41) != 0 &&
									getUnitZfP(unit, s) != 0 && unitCanMagic(unit, s+68, null)) {
								ret.add(2, Texts.get("TXT_ACTION_UNIT_MAGIC_MENU"), 33, info);
								break;
							}
						}
					} else {
						for (int s = 12; s >= 0; s--) {
							if ((Data[44514 + s] & magicType) != 0 &&
									getUnitZfP(unit, s) != 0) {
								ret.add(2, Texts.get("TXT_ACTION_UNIT_MAGIC_MENU"), 1, info);
								break;
							}
						}
					}
				}
				if (IsUnitTypeWorker(unitValues[unit])) {
					if(unitValues[10528 + unit] > 0) {
						int j;
						for(j = 0; j < 128; j++) {
							if(unitCanProduce(unit, j, true)) {
								ret.add(12, Texts.get("TXT_ACTION_UNIT_BUILD"), 13, info);
								break;
							}
						}
						// j reaches 128 only when no type passed unitCanProduce.
						if(j >= 128 && ! partyCanProduce(unit)) {
							InfoArea noUnitsInfo = new InfoArea(this);
							
							noUnitsInfo.copyFrom(info);
							noUnitsInfo.resetGround(1);
							noUnitsInfo.reset(0);
							noUnitsInfo.reset(1);
							noUnitsInfo.reset(2);
							noUnitsInfo.reset(3);
							
							{
							String txt = Texts.get("TXT_INFOAREA_NOUNITS"); 
							int split = txt.indexOf((char)126);
							if(split >= 0) {
								noUnitsInfo.appendColoredText(12, InfoArea.COLOR_RED, txt.substring(0, split));
								noUnitsInfo.appendColoredText(13, InfoArea.COLOR_RED, txt.substring(split+1));		
							} else {
								noUnitsInfo.appendColoredText(12, InfoArea.COLOR_RED, txt);		
							}
							}
							
							ret.add(140, Texts.get("TXT_ACTION_UNIT_BUILD"), -1, noUnitsInfo);
						}
					}
					if(unitCanRepair(unit)) {
						ret.add(13, Texts.get("TXT_ACTION_UNIT_REPAIR"), 49, info);
					}
					if(unitCanDestroy(unit)) {
						ret.add(14, Texts.get("TXT_ACTION_UNIT_DESTROY"), 48, info);
					}				
				} else { 
					int sort = 38;
					for(int j = 127; j >= 0; j--) {
						if(unitCanProduce(unit, j, false)) {
							InfoArea subinfo = new InfoArea(this);
							subinfo.fillProduction(unit, j);
							subinfo.fillUnit(unit, true, -1, false);
							
							boolean able = unitCanProduce(unit, j, true);
							// Bit 128 marks a type that fails unitCanProduce with the strict flag.
							// Such entries get sort key -1 and the others get consecutive keys
							// from 38, so the menu is sorted only if at least one got a key.
							int icon = CLMenu.GetUnitProduceIcon(j) | (able? 0 : 128);
							ret.addSorted(icon,
									Texts.getIndexed("TXT_UNIT_001", j - 1), able? sort++ : -1, subinfo, j);
							menuInfo = new InfoArea(this);
							menuInfo.fillUnit(unit, true, -1, false);
						}
					}
					if (sort != 38) ret.sort();
				}
				
				if(hero >= 0) {
					if(Hero.HeroHasExtraLE(hero) >= 0 && unitValues[6720 + unit] != 0) {
						computeActionTypeHeal(GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]));
						if(actions > 0) {
							InfoArea araInfo = new InfoArea(this);
							araInfo.copyFrom(menuInfo);
							araInfo.reset(12);
							araInfo.reset(13);
							araInfo.addMarkers(actionIndices, actions);
							if(actions == 1) {
								araInfo.fillEnemy(actionPrevIndices[0], false, false, false, -1, false);
							}
							ret.add(0x1000003, Texts.get("TXT_ACTION_UNIT_HEAL"), 59, araInfo);
						}
					}
					if(Hero.HeroHasExtraAE(hero) >= 0 && unitValues[3136 + unit] < unitValues[11424 + unit] &&
							unitValues[6720 + unit] != 0) {
						InfoArea araInfo = new InfoArea(this);
						araInfo.copyFrom(menuInfo);
						araInfo.reset(12);
						araInfo.reset(13);
						araInfo.fillEnemy(unit, false, false, false, -1, false);
						araInfo.reset(3);
						araInfo.appendSymbol(3, 3);
						araInfo.appendChar(3, ' ');
						araInfo.appendInt(3, unitValues[3136 + unit]);
						araInfo.appendChar(3, '/');
						araInfo.appendInt(3, unitValues[11424 + unit]);
						ret.add(0x4000003, Texts.get("TXT_ACTION_UNIT_ASTRAL"), 15, araInfo);
					}
					computeActionTypeTake(GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]), actPlayer + 1, -1, -1);
					if(actions > 0) {
						InfoArea araInfo = new InfoArea(this);
						araInfo.copyFrom(menuInfo);
						araInfo.reset(12);
						araInfo.reset(13);
						araInfo.addMarkers(actionIndices, actions);
						if(actions == 1) {
							araInfo.fillExtra(actionPrevIndices[0]);
						}
						ret.add(5, Texts.get("TXT_ACTION_UNIT_TAKE"), 57, araInfo);
					}

					computeActionTypeTake(GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]), actPlayer + 1, hero, unit);
					if(actions > 0) {
						InfoArea araInfo = new InfoArea(this);
						araInfo.copyFrom(menuInfo);
						araInfo.reset(12);
						araInfo.reset(13);
						araInfo.addMarkers(actionIndices, actions);
						if(actions == 1) {
							araInfo.fillExtra(actionPrevIndices[0]);
						}
						ret.add(6, Texts.get("TXT_ACTION_UNIT_USE"), 18, araInfo);
					}
					if(Hero.HeroHasObjects(hero)) {
						computeActionTypeGive(GetIndexOf(unitValues[224 + unit], unitValues[448 + unit]), hero);
						if(actions > 0) {
							InfoArea araInfo = new InfoArea(this);
							araInfo.copyFrom(menuInfo);
							araInfo.reset(12);
							araInfo.reset(13);
							for(int j = actions-1; j >= 0; j--) {
								// Packs the map index with the points shifted above bit 12.
								araInfo.addMarker(actionIndices[j] | (actionPoints[j]<<12));
							}
							if(actions == 1) {
								araInfo.fillEnemy(actionPrevIndices[0], false, false, false, -1, false);
								araInfo.reset(2);
								araInfo.appendColoredText(2, InfoArea.COLOR_BLACK, Hero.HeroGetName(IsUnitTypeHero(unitValues[actionPrevIndices[0]])));
							}
							ret.add(7, Texts.get("TXT_ACTION_UNIT_GIVE"), 58, araInfo);
						}
					}
					
					ret.add(10, Texts.get("TXT_ACTION_UNIT_HERO"), 56, menuInfo);
				}
				
				if(oldState != null) {
					ret.add(31, Texts.get("TXT_ACTION_UNIT_UNDO_MOVE"), 64, menuInfo);
				}
			} else {
				if(hero >= 0) {
					info.fillUnit(unit, false, -1, false);
					ret.add(138, Texts.get("TXT_ACTION_UNIT_HERO"), -1, info);
					new InfoArea(this).fillUnit(unit, true, -1, false);
				}
			}
		}
		return ret;
	
	}

///////////////////////////////////////////////////////////////////////////////

public int kiComputeNextUnitAction(int unit)
{
	if (levelFinished != 0)
		return 0;
	if (isUnconscious(unit))
		return 0;
	int nextAction = kiComputeNextUnitActionHelper(unit);
	// The attack search only runs when the helper found no action and unitIsAttackPossible returns
	// 2.
	if ((nextAction == 0) && (unitIsAttackPossible(unit) == 2))
	{
		int nextActionAttack = kiSearchTarget(unit);
		int target = nextActionAttack & 0xFF;
		// When kiSearchTarget finds nothing it returns -1, and -1 & 0xFF is 255. That fails this
		// test, so only a real unit index (0..223) can become an attack target.
		if (target < 224)
		{
			if (unitCanAttackDest(unit, target))
				nextAction = 2 | (target << 8) | (nextActionAttack << 20);
		}
	}
	return nextAction;
}

// Returns the info area text explaining why the unit has no action left
private String unitGetNoActionMessage(int unit)
{
	String reason;
	byte unitType = unitValues[0+unit];
	if (isKoma(unit))
		{ reason = "TXT_INFOAREA_KOMA"; }
	else if (isUnconscious(unit))
		{ reason = "TXT_INFOAREA_UNCONSCIOUS"; }
	else if (unitValues[7840+unit] != 0)
		{ reason = "TXT_INFOAREA_CORPOFRIGO"; }
	else if ((Data[33642+unitType] != 0) && (unitValues[6496+unit] != 0))
		{ reason = "TXT_INFOAREA_NO_MOVE"; }
	else if ((Data[38931+unitType] != 0) && (unitValues[6720+unit] != 0) && (unitValues[10528+unit] == 0))
		{ reason = "TXT_INFOAREA_NO_ENEMY"; }
	else if (!(((Data[33642+unitType] == 0) && (Data[38931+unitType] == 0)) ||
			 ((Data[33642+unitType] != 0) && (unitValues[6496+unit] != 0)) ||
			 ((Data[38931+unitType] != 0) && (unitValues[6720+unit] != 0))))
		{ reason = "TXT_INFOAREA_NO_TURN"; }
	else if (Data[39576+unitType] == 0)
		{ reason = "TXT_INFOAREA_SELECT_UNIT"; }
	else if (unitValues[10528+unit] == 0)
		{ reason = "TXT_INFOAREA_NO_TURN"; }
	else if (!partyCanProduce(unit))
		{ reason = "TXT_INFOAREA_TOO_MANY_UNITS"; }
	else
	{
		String fallback = "TXT_INFOAREA_SELECT_UNIT";
		int party = getUnitParty(unit) - 1;
		int noPlace = 0, noGold = 0;
		// Checks all 128 unit types produced by this unit type. Each bit of missionRejectUT marks
		// one type as rejected.
		for (int ut2 = 127; ut2 >= 0; ut2--)
		{
			if (Data[40608+ut2] != unitType)
				continue;
			if ((missionRejectUT[ut2 / 8] & (1 << (ut2 % 8))) != 0)
				continue;
			int hero = IsUnitTypeHero(ut2);
			if (hero >= 0)
			{
				if ((missionHeros & (1 << hero)) == 0)
					continue;
				// a hero can only be produced while he is not on the map
				int unit0;
				for (unit0 = 224 - 1; unit0 >= 0; unit0--)
				{
					if (unitValues[0+unit0] == ut2)
					{
						fallback = "TXT_INFOAREA_NO_HERO";
						break;
					}
				}
				// The inner loop only ends above -1 when the hero is already on the map.
				if (unit0 >= 0)
					continue;
			}
			computeActionTypeProduce(GetIndexOf(unitValues[224+unit], unitValues[448+unit]), ut2);
			if (actions == 0)
				noPlace++;
			if (Data[40737+ut2] > gold[party])
				noGold++;
		}
		// Gold wins ties. Example: two types short of gold and two without place give NO_GOLD.
		if ((noGold > 0) && (noGold >= noPlace))
			{ reason = "TXT_INFOAREA_NO_GOLD"; }
		else if (noPlace > 0)
			{ reason = "TXT_INFOAREA_NO_PLACE"; }
		else
			{ reason = fallback; }
	}
	return reason;
}

public void menuAction(int action, int param1, int param2)
{
	Action.Actions[action].perform(this, midlet, param1, param2);
}

// Returns the position (x | y << 8 | range << 16) of a damaged unit of the
// same party within alarm range, or -1
public int kiTestForAlarm(int unit)
{
	byte unitType = unitValues[0+unit];
	byte party = Data[33513+unitType];
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	byte range = Data[33384+unitType];
	for (int u2 = 223; u2 >= 0; u2--)
	{
		byte unitType2 = unitValues[0+u2];
		if (unitType2 == 0)
			continue;
		if (Data[33513+unitType2] != party)
			continue;
		// Units whose two health values are equal are skipped; only damaged units raise the alarm.
		if (unitValues[5376+u2] == unitValues[11200+u2])
			continue;
		byte unitX = unitValues[224+u2], unitY = unitValues[448+u2];
		int dx = posX - unitX, dy = posY - unitY;
		// range is compared with the squared distance. The result packs x, y and the damaged
		// unit's own range into bytes 0, 1 and 2.
		if (dx * dx + dy * dy <= range)
			return unitX | (unitY << 8) | (Data[33384+unitType2] << 16);
	}
	return -1;
}

public int kiSearchTargetCircle(int unit, int centerX, int centerY, int attackDist)
{
	int party = getUnitParty(unit);
	int target = 224;
	// A negative centerX means the search centres on the unit itself and spells are considered
	// too. Otherwise only plain targets around the given point are checked.
	if (centerX < 0)
	{
		centerX = unitValues[224+unit];
		centerY = unitValues[448+unit];
		target = kiSearchTargetMagic(unit, attackDist, 0, 0, mapWidth, mapHeight);
	}
	// The initial 224 shifts to a priority of 0, so without a spell an enemy needs priority above
	// 0 to be chosen.
	int bestPrio = target >> 16;
	for (int u2 = 223; u2 >= 0; u2--)
	{
		if (unitValues[0+u2] == 0)
			continue;
		// Parties are 1 and 2, so 3 - party is the opposing party.
		if (getUnitParty(u2) != 3 - party)
			continue;
		if (isKoma(u2))
			continue;
		// ignore if enemy not visible
		if ((mapValues[2048+GetIndexOf(unitValues[224+u2], unitValues[448+u2])] & (4 << (party-1))) == 0)
			continue;
		int dx = centerX - unitValues[224+u2], dy = centerY - unitValues[448+u2];
		// attackDist is compared with the squared distance, not the distance.
		if (dx * dx + dy * dy > attackDist)
			continue;
		int prio = kiComputeAttackPrio(unit, u2);
		if (prio > bestPrio)
		{
			bestPrio = prio;
			target = u2 | 0x200 | (bestPrio << 16);
		}
	}
	return target;
}

int kiSearchTargetRect(int unit, int minX, int minY, int maxX, int maxY)
{
	int party = getUnitParty(unit);
	int target = kiSearchTargetMagic(unit, 2048, minX, minY, maxX, maxY);
	int bestPrio = target >> 16;
	for (int u2 = 223; u2 >= 0; u2--)
	{
		if (unitValues[0+u2] == 0)
			continue;
		if (getUnitParty(u2) != 3 - party)
			continue;
		if (isKoma(u2))
			continue;
		byte unitX = unitValues[224+u2], unitY = unitValues[448+u2];
		if ((unitX < minX) || (unitX > maxX) || (unitY < minY) || (unitY > maxY))
			continue;
		// ignore if enemy not visible
		if ((mapValues[2048+GetIndexOf(unitValues[224+u2], unitValues[448+u2])] & (4 << (party-1))) == 0)
			continue;
		int prio = kiComputeAttackPrio(unit, u2);
		// Unlike the circle search this uses >=. Because the loop runs downwards, ties go to the
		// lowest unit index.
		if (prio >= bestPrio)
		{
			bestPrio = prio;
			target = u2 | 0x200 | (bestPrio << 16);
		}
	}
	return target;
}

private int kiSearchTarget(int unit)
{
	actions = 0;
	byte unitType = unitValues[0+unit];
	if (Data[38931+unitType] <= 0)
		return -1;
	int targetUnit = -1;
	int bestDmg = 0;
	byte attackRange = Data[38931+unitType];
	computeActionTypeAttack(GetIndexOf(unitValues[224+unit], unitValues[448+unit]), attackRange,
			Data[39060+unitType], getUnitParty(unit),
			(attackRange <= 1) || (Data[33255+unitType] == 1));
	if (actions == 0)
		return -1;
	for (int u2 = actions - 1; u2 >= 0; u2--)
	{
		// A result of -2000 rules the target out. Other results are scaled by 15, so a
		// stored-target bonus of 1500 equals 100 raw points.
		int dmg = computeAttackPriority(unit, actionPrevIndices[u2], -1);
		if (dmg == -2000)
			continue;
			dmg *= 15;
			if (actionPrevIndices[u2] == (unitValues[13216+unit] & 255))
				dmg += 15 * 100;
			if (isUnconscious(actionPrevIndices[u2]))
				dmg += 200;
			// Scores start at 0 and must beat the best strictly, so a target scoring zero or less
			// is never picked.
			if (dmg > bestDmg)
			{
				bestDmg = dmg;
				targetUnit = actionPrevIndices[u2];
			}
	}
	if (targetUnit < 0)
		return -1;
	// Flag 0x200 plus the target unit, with the score from bit 16. Example: target 5 with score
	// 1500 gives 0x200 | 5 | (1500 << 16).
	return (1 << 9) | targetUnit | (bestDmg << 16);
}

// Result: target unit | spell code | priority << 16; 224 if no spell is chosen
private int kiSearchTargetMagic(int unit, int attackDist, int minX, int minY, int maxX, int maxY)
{
	byte unitType = unitValues[0+unit];
	int party = getUnitParty(unit) - 1;
	int best = 224;
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	if ((Data[42027+unitType] & Data[44525]) != 0) // tairach
	{
		// Each spell fires with a chance read from one byte of missionMagicProbability (byte 6
		// here, bytes 5, 7, 4 and 3 below). The roll is derived from actTurn and the unit, so it
		// gives the same answer for the same turn and unit.
		if (((actTurn * 37 + unit * 31) % 100) < ((missionMagicProbability >> (8 * 6)) & 0xFF))
		{
			// Party is 0-based here, so the visibility bit is 4 for party 1 and 8 for party 2.
			int partyB = 4 << party;
			for (int unit2 = 223; unit2 >= 0; unit2--)
			{
				if (!isUnitSkeleton(unit2))
					continue;
				if (isKoma(unit2))
					continue;
				byte unitX = unitValues[224+unit2], unitY = unitValues[448+unit2];
				int unitIndex = GetIndexOf(unitX, unitY);
				if ((mapValues[2048+unitIndex] & partyB) == 0)
					continue;
				if ((unitX < minX - 1) || (unitY < minY - 1) || (unitX > maxX + 1) || (unitY > maxY + 1))
					continue;
				int deltaX = unitX - posX, deltaY = unitY - posY;
				if (deltaX * deltaX + deltaY * deltaY > attackDist)
					continue;
				if (getUnit(unitIndex) != unit2)
					continue;
				int value = (kiComputeMagicPrioTairach(unit, unit2) << 16) | 0x600 | unit2;
				if (value >= best)
					best = value;
			}
		}
	}
	
	if ((Data[42027+unitType] & Data[44526]) != 0) // ogerruf
	{
		if (((actTurn * 31 + unit * 47) % 100) < ((missionMagicProbability >> (8 * 5)) & 0xFF))
		{
			int value = (kiComputeMagicPrioOgerruf(unit) << 16) | 0x500 | unit;
			if (value > best)
				best = value;
		}
	}
	
	if ((Data[42027+unitType] & Data[44524]) != 0) // brazoragh
	{
		if (((actTurn * 47 + unit * 13) % 100) < ((missionMagicProbability >> (8 * 7)) & 0xFF))
		{
			for (int unit2 = 223; unit2 >= 0; unit2--)
			{
				byte unitType2 = unitValues[0+unit2];
				if ((Data[33255+unitType2] != 0) || (Data[38931+unitType2] > 1))
					continue;
				if (getUnitParty(unit2) != party+1)
					continue;
				if (isKoma(unit2))
					continue;
				byte unitX = unitValues[224+unit2], unitY = unitValues[448+unit2];
				if ((unitX < minX) || (unitY < minY) || (unitX > maxX) || (unitY > maxY))
					continue;
				int deltaX = unitX - posX, deltaY = unitY - posY;
				if ((deltaX * deltaX + deltaY * deltaY) > attackDist)
					continue;
				int value = (kiComputeMagicPrioBrazoragh(unit, unit2) << 16) | 0x700 | unit2;
				if (value >= best)
					best = value;
			}
		}
	}
	
	if ((Data[42027+unitType] & Data[44518]) != 0) // blitz
	{
		if (((actTurn * 17 + unit * 43) % 100) < ((missionMagicProbability >> (8 * 4)) & 0xFF))
		{
			for (int unit2 = 223; unit2 >= 0; unit2--)
			{
				// With the 0-based party, 2-party is the 1-based index of the other party.
				if (getUnitParty(unit2) != 2-party)
					continue;
				if (isKoma(unit2))
					continue;
				byte unitType2 = unitValues[0+unit2];
				if (Data[33255+unitType2] != 0)
					continue;
				byte unitX = unitValues[224+unit2], unitY = unitValues[448+unit2];
				if ((unitX < minX) || (unitY < minY) || (unitX > maxX) || (unitY > maxY))
					continue;
				int unitIndex = GetIndexOf(unitX, unitY);
				if ((mapValues[2048+unitIndex] & (4 << party)) == 0)
					continue;
				int deltaX = unitX - posX, deltaY = unitY - posY;
				if ((deltaX * deltaX + deltaY * deltaY) > attackDist)
					continue;
				int value = (kiComputeMagicPrioBlitz(unit, unit2) << 16) | 0x800 | unit2;
				if (value >= best)
					best = value;
			}
		}
	}
	
	if ((Data[42027+unitType] & Data[44521]) != 0) // fulminictus
	{
		if (((actTurn * 23 + unit * 37) % 100) < ((missionMagicProbability >> (8 * 3)) & 0xFF))
		{
			for (int unit2 = 223; unit2 >= 0; unit2--)
			{
				if (getUnitParty(unit2) != 2-party)
					continue;
				if (isKoma(unit2))
					continue;
				byte unitType2 = unitValues[0+unit2];
				if (Data[33255+unitType2] != 0)
					continue;
				byte unitX = unitValues[224+unit2], unitY = unitValues[448+unit2];
				if ((unitX < minX) || (unitY < minY) || (unitX > maxX) || (unitY > maxY))
					continue;
				int unitIndex = GetIndexOf(unitX, unitY);
				if ((mapValues[2048+unitIndex] & (4 << party)) == 0)
					continue;
				int deltaX = unitX - posX, deltaY = unitY - posY;
				if ((deltaX * deltaX + deltaY * deltaY) > attackDist)
					continue;
				int value = (kiComputeMagicPrioFulminictus(unit, unit2) << 16) | 0x900 | unit2;
				if (value >= best)
					best = value;
			}
		}
	}
	
	return best;
}

private int kiTestRepair(int unit)
{
	if (unitValues[7840+unit] != 0)
		return -1;
	int targetUnit = -1;
	int bestDmg = 0;
	int party = getUnitParty(unit);
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	// update action array
	computeActionTypeRepair(GetIndexOf(posX, posY), party);
	if (unitIsMovePossible(unit) == 1)
	{
	}
	for (int u2 = 223; u2 >= 0; u2--)
	{
		byte unitType2 = unitValues[0+u2];
		if (unitType2 == 0)
			continue;
		if (Data[33513+unitType2] != party) // same party
			continue;
		if (Data[33255+unitType2] == 0)
			continue;
		if (unitValues[5376+u2] >= unitValues[11200+u2])
			continue;
		// Missing points are weighted by 32, then the squared distance is subtracted.
		int dmg = (unitValues[11200+u2] - unitValues[5376+u2]) * 32;
		byte unitX = unitValues[224+u2], unitY = unitValues[448+u2];
		int nU = GetIndexOf(unitX, unitY);
		if (u2 != getUnitToRepair(nU, party))
			continue;
		{
			int dx = unitX - posX, dy = unitY - posY;
			dmg -= dx * dx + dy * dy;
		}
		if (unitValues[10528+unit] > 0)
		{
			// favour units already within repair reach
			for (int u3 = actions - 1; u3 >= 0; u3--)
			{
				if (actionIndices[u3] == nU)
					dmg += 100;
			}
		}
		// Compute priority in dependency of unit type
		if (Data[43833+unitType2] > 0)
			dmg = (dmg + 20) * 4;
		if (Data[38931+unitType2] > 0)
			dmg = (dmg + 20) * 3;
		if (Data[39576+unitType2] > 0)
			dmg = (dmg + 20) * 2;
		// Uses >= from a start of 0, so a zero score still qualifies and ties go to the lowest
		// unit index.
		if (dmg >= bestDmg)
		{
			bestDmg = dmg;
			targetUnit = u2;
		}
	}
	return targetUnit;
}

private int kiActionRepair(int unit, int targetUnit)
{
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	int party = getUnitParty(unit);
	int dest = GetIndexOf(unitValues[224+targetUnit], unitValues[448+targetUnit]);
	// analyse move options
	{
		computeActionTypeRepair(GetIndexOf(posX, posY), party);
		// target already within repair reach
		for (int u3 = actions - 1; u3 >= 0; u3--)
			if (actionIndices[u3] == dest)
				return (unitValues[10528+unit] <= 0) ? 0 : (10 | (targetUnit << 8) | (1023 << 20));
		if (unitIsMovePossible(unit) == 1)
		{
			// compute move destination
			int dest2 = kiComputeMove(unit, dest, 1, -1, false, true);
			if (dest2 < 0)
				return 0; // no way to reach repair area
			if (dest2 == GetIndexOf(posX, posY))
				return 0; // already at destination
			int action = 1 | (dest2 << 8);
			if (dest2 == dest)
			{
				// 1023 in the top bits marks that the move ends on the destination itself.
				action |= 1023 << 20;
			}
			return action;
		}
	}
	return 0;
}

private int kiActionRegenerate(int unit)
{
	// no regenerate action
	if ((unitValues[5376+unit] * 10 > unitValues[11200+unit] * (9)) &&
		(unitValues[3136+unit] * 10 >= unitValues[11424+unit] * 7))
		return 0;
	int party = getUnitParty(unit)-1;
	int allyUnit = -1, dist = 2048;
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	for (int u = 223; u >= 0; u--)
	{
		if (unitValues[0+u] == 0)
			continue;
		if (getUnitParty(u) != party+1)
			continue;
		if (Data[43833+unitValues[0+u]] == 0)
			continue;
		int dx = posX - unitValues[224+u], dy = posY - unitValues[448+u];
		int dist2 = dx * dx + dy * dy;
		// <= keeps the last match in the downward loop, so among equally near allies the lowest
		// index wins.
		if (dist2 <= dist)
		{
			dist = dist2;
			allyUnit = u;
		}
	}
	if (allyUnit < 0)
		return 0;
	if (unitIsMovePossible(unit) == 0)
		return 0;
	int dist2 = Data[43833+unitValues[0+allyUnit]];
	// The ally's Data value is compared with the squared distance.
	if (dist <= dist2)
		return 0; // already in valid distance
	int dest = kiComputeMove(unit, GetIndexOf(unitValues[224+allyUnit], unitValues[448+allyUnit]), Data[43833+unitValues[0+allyUnit]], -1, false, true);
	if (dest < 0)
		return 0; // cant reach
	if (dest == GetIndexOf(unitValues[224+unit], unitValues[448+unit]))
		return 0; // cant reach
	int action = 1 | (dest << 8);
	return action;
}

public int kiActionAimTarget(int unit, int action)
{
	int actionId = (action >> 8) & 255;
	// Ids beyond the table use its last entry.
	if (actionId >= KIAction.Actions.length)
		return KIAction.Actions[KIAction.Actions.length - 1].aimTarget(this, unit, action);
	return KIAction.Actions[actionId].aimTarget(this, unit, action);
}

public boolean isFreeField(int field)
{
	if ((mapValues[3072+field] & 15) != 1)
		return false;
	if ((mapValues[2048+field] & 2) == 0)
		return false;
	if (mapValues[4096+field] < 0)
		return false;
	if (getWorkerForField(field) >= 0)
		return false;
	return true;
}

public int kiTestMakeGold(int unit)
{
	int party = getUnitParty(unit)-1;
	int bestGoldI = -1, bestDist = 0x7FFFFFF;
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	int posI = GetIndexOf(posX, posY);
	byte destX = unitValues[13888+unit], destY = unitValues[14112+unit];
	// (0,0) is read as "no stored destination", so field (0,0) is never reused from here.
	if ((destX != 0) || (destY != 0))
	{
		int to = GetIndexOf(destX, destY);
		if (getWorkerForField(to) == unit) // already got move order
			return to;
	}
	// Walks a 32-column grid and skips columns at or beyond mapWidth.
	for (int field = 32 * mapHeight - 1; field >= 0; field--)
	{
		int x = GetXOf(field);
		if (x >= mapWidth)
			continue;
		if (!isFreeField(field))
			continue;
		int y = GetYOf(field);
		// field must be reachable from the unit's position
		int points = -1;
		// The search starts from the field and looks for the unit's position. It overwrites
		// actions and actionIndices on every field.
		computeActionTypeMovePossible(field, 34051, party+1);
		for (int i = actions - 1; i >= 0; i--)
			if (actionIndices[i] == posI)
				points = actionPoints[i];
		if (points < 0)
			continue;
		int anotherUnit;
		for (anotherUnit = 224 - 1; anotherUnit >= 0; anotherUnit--)
		{
			int type = unitValues[0+anotherUnit];
			if (type == 0)
				continue;
			if (!IsUnitTypeWorker(type))
				continue;
			if (anotherUnit == unit)
				continue;
			// another worker already stands on this field
			if ((unitValues[224+anotherUnit] == x) && (unitValues[448+anotherUnit] == y))
				break;
			if ((unitValues[13888+anotherUnit] == x) &&
				(unitValues[14112+anotherUnit] == y))
			{
				int pos2 = GetIndexOf(unitValues[224+anotherUnit], unitValues[448+anotherUnit]);
				int points2 = -1;
				for (int i = actions - 1; i >= 0; i--)
					if (actionIndices[i] == pos2)
						points2 = actionPoints[i];
				// another worker heading here keeps the field if its points are lower
				if ((points2 > 0) && (points > points2))
					break;
			}
		}
		if (anotherUnit >= 0)
			continue;
		// minimize distance
		int dx = x - posX, dy = y - posY;
		int dist = dx * dx + dy * dy;
		// Ties keep the later, lower-indexed field.
		if (dist > bestDist)
			continue;
		bestDist = dist;
		bestGoldI = field;
	}
	return bestGoldI;
}

public int kiActionMakeGold(int unit, int dest)
{
	int x = GetXOf(dest), y = GetYOf(dest);
	// The destination is stored before any check, so it is kept even when 0 is returned.
	unitValues[13888+unit] = (byte) x;
	unitValues[14112+unit] = (byte) y;
	// already got gold point
	if (dest == GetIndexOf(unitValues[224+unit], unitValues[448+unit]))
	{
		// update task list
		for (int i = tasks.length - 1; i >= 0; i--)
		{
			if (tasks[i].type != 9)
				continue;
			tasks[i].killUnit(unit);
			kiAddTask(dest);
			unitValues[12096+unit] = 0;
			break;
		}
		return 0;
	}
	if (unitIsMovePossible(unit) == 0)
		return 0;
	// Only the low 16 bits are kept as the field index.
	dest &= 65535;
	int dest2 = kiComputeMove(unit, dest, 0, -1, false, true);
	if (dest2 == GetIndexOf(unitValues[224+unit], unitValues[448+unit]))
		return 0;
	if (dest2 < 0)
		return 0; // cant reach
	int action = 1 | (dest2 << 8);
	if (dest == dest2)
		action |= 1023 << 20;
	return action;
}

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

    public Task[] tasks; // actual tasks

    // ////////////////////////////////////////////////////////////////////// KI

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
                    if (tasks[unitValues[12096+i] - 1] == a) {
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
            // Counts the living units whose task number (index + 1) refers to task a.
            if (unitValues[0+i] != 0) {
                if (unitValues[12096+i] != 0) {
                    if (tasks[unitValues[12096+i] - 1] == a) {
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

// end of Game.java
