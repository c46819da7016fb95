package org.velnora.dsa01;

public class Game extends CLState {

	public static boolean CHEAT;

	public static String[] Campaigns;

	public static byte[] Data;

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

	static ISprite GfxMagic;
	private static ISprite[] GfxProjectile;
	private static ISprite[] GfxUnit;

	public static boolean KI;
	public static boolean KI_ALL;
	private static int[] KI_INDICES1;
	private static int[] KI_INDICES2;
	private static int[] KI_INDICES3;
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

	private static int[] Marks = {4, 5, 19};

	public static final int START_MISSION_ID = J2ABMIDletActivity.DEFAULT_ACTIVITY.getStartMissionId();

	public static final int END_MISSION_ID = J2ABMIDletActivity.DEFAULT_ACTIVITY.getEndMissionId();

	public static final int ACT_CAMPAIGN = J2ABMIDletActivity.DEFAULT_ACTIVITY.getCampaign();

	public static final String[] TextCodes;
	public static String[] TextReplacements;
	private static CLSound[] AmbientSounds;
	private static CLSound[] MagicSounds;
	private static long AmbientDungeonSounds;
	public static boolean MAGIC_SUCCESS;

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
	public int actPlayer;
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
	public Task[] tasks;
	public int waitTimer;
	private int[] difficulty = new int[2];
	public int[] minDifficulty = new int[2];
	private int[] cursorIndices = new int[2];
	public byte[] mapValues = new byte[6144];
	private byte[] ogerPos = new byte[6];
	public byte[] unitValues = new byte[14336];
	public byte[] missionRejectUT = new byte[16];
	public int cursorUnit = -1;
	public byte[] cursorUnitPath = new byte[64];
	public int[] actionPrevIndices = new int[1024];
	public int[] actionPoints = new int[2048];
	public byte[] unitChangeAttacker = new byte[2624];
	public byte[] unitChangeDefender = new byte[2624];
	private int[] unitVal = new int[224];
	public boolean cursorSetsScreen = true;
	public int battleFieldUnit = -1;
	public int battleFieldDest = -1;
	private int battleBurnAnimIdx = -1;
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


	public int missionId;

	public int missionVictoryNext;

	public long missionMagicProbability;

	public byte[] missionGoldFields = new byte[48];


	private int[] nextTurnRegeneration = new int[7];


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

	public int[] battleRegeneration = new int[896];
	public boolean battleParade;
	public int battleComputeParades;

	private int battleTransversalis;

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

}
