/*
 * Turns unit, map and item data from Game into a panel of text and symbol rows at the bottom of
 * the screen, plus ground tiles, unit sprites, progress bars and cursor markers on the map. The
 * fill methods reset their rows and append entries to list: Short symbols, String or Character
 * text, Integer colour switches and Boolean padding stops. paint lays the rows out in pairs from
 * the screen edges inwards, using getWidth to pad the narrower row of each pair and paintList to
 * draw it. setFirst makes one area, stored in the static First, paint in place of all others until
 * update has counted displayTime down; update also advances time, which drives blinking and sprite
 * animation.
 */
package org.velnora.dsa01;

public class InfoArea implements Constants,HeroSettings,Settings
{
	/**
	 * Both the number of rows in list and the number of entries per row, so row indices lie in
	 * 0-19.
	 */
	private static final int DEPTH = 20;
	private static final int WIDTH = 20;
	/**
	 * A space character advances exactly this many pixels; every other entry advances its own
	 * width plus SPACE_WIDTH-1.
	 */
	private static final int SPACE_WIDTH = 2;

	/**
	 * Nine packed markers, -1 marking a free slot: the low 12 bits hold a map field and the bits
	 * above hold a frame offset.
	 */
	private short[] marker;
	/**
	 * Ten slots, created lazily. 0 and 1 hold the left and right tiles (-1 for none), 2/3 hold bar
	 * values, 4/5 bar maxima, 6/7 level badges and 8/9 values from isUnitSupported; even slots
	 * belong to the left side, odd slots to the right.
	 */
	private int[] ground;
	private int[] unitType;
	private int[] unitAnim;
	/**
	 * One array per row, read up to the first null entry; rows are created on first append by
	 * initList.
	 */
	Object[][] list;
	/**
	 * Sum of all elapsed values passed to update; paintList derives the blink phase from it and
	 * paint the unit animation frame.
	 */
	private int time;
	/**
	 * One bit per row; a hidden row still takes its width in the layout but draws nothing.
	 */
	private int hidden;
	private Game game;

	/**
	 * paintList reads colour words as follows: bits 0-1 go to drawSmallText as the text colour,
	 * bit 24 makes the text blink, bit 25 picks the half of the blink period in which it shows,
	 * and bit 26 together with bit 24 makes the text give up its width while hidden.
	 */
	public static final int COLOR_BLACK = 0x000000;
	static final int COLOR_RED = 0x000001;
	private static final int COLOR_BLUE = 0x000002;
	private static final int COLOR_BLACK_BLINK1 = 0x5000000;
	private static final int COLOR_BLACK_BLINK2 = 0x7000000;
	private static final int COLOR_RED_BLINK = 0x1000001;
	public static final int COLOR_BLACK_BLINK = 0x1000000;
	public static final int BLINK_TIME = 300;
	public static final int DISPLAY_TIME = 500000;

	/**
	 * These values serve both as row indices into list and as GFX_SYMBOLS frame numbers;
	 * fillGround, for example, appends symbol frame 0 into row SYMBOL_LE_NE (2).
	 */
	public static final int SYMBOL_BEW_NE = 0;
	public static final int SYMBOL_BEW_SG = 1;
	public static final int SYMBOL_LE_NE = 2;
	public static final int SYMBOL_LE_SG = 18;
	public static final int SYMBOL_AE = 3;
	public static final int SYMBOL_AT_FK = 4;
	public static final int SYMBOL_AT_NK = 5;
	public static final int SYMBOL_PA = 6;
	public static final int SYMBOL_RS = 7;
	public static final int SYMBOL_MR = 8;
	public static final int SYMBOL_AT_BROKEN = 9;
	public static final int SYMBOL_RS_BROKEN = 10;
	public static final int SYMBOL_AUSWEICHEN = 11;
	public static final int SYMBOL_WOUNDS = 12;
	public static final int SYMBOL_TP = 14;
	public static final int SYMBOL_GOLD = 15;
	public static final int SYMBOL_MUNITION = 16;
	public static final int SYMBOL_TURNS = 17;
	public static final int SYMBOL_NO_PA = 19;

	public InfoArea(Game game)
	{
		this.game = game;
	}

	/**
	 * marker, ground, unitType and unitAnim get fresh copies. list gets a new outer array but
	 * shares the row arrays, so appending to a row held by both areas changes both, while reset
	 * only detaches the row here. When the source has no marker or list, the current one is kept;
	 * ground and unitType instead become null. hidden is not copied.
	 */
	void copyFrom(InfoArea area)
	{
		displayTime = area.displayTime;
		time = area.time;
		if (area.marker != null)
		{
			marker = new short[area.marker.length];
			System.arraycopy(area.marker,0,marker,0,marker.length);
		}
		unitType = area.unitType;
		unitAnim = area.unitAnim;
		ground = area.ground;
		if (ground != null)
		{
			ground = new int[area.ground.length];
			System.arraycopy(area.ground,0,ground,0,ground.length);
		}

		if (unitType != null)
		{
			unitType = new int[area.unitType.length];
			unitAnim = new int[area.unitAnim.length];
			System.arraycopy(area.unitType,0,unitType,0,unitType.length);
			System.arraycopy(area.unitAnim,0,unitAnim,0,unitAnim.length);
		}

		if (area.list != null)
		{
			list = new Object[DEPTH][];
			System.arraycopy(area.list,0,list,0,DEPTH);
		}
	}

	/**
	 * Each bit of rowMask is one row index (1 << row).
	 */
	void show(int rowMask)
	{
		hidden &= ~rowMask;
	}

	/**
	 * paintList still advances x over a hidden row, so the columns painted after it keep their
	 * places.
	 */
	public void hide(int rowMask)
	{
		hidden |= rowMask;
	}

	/**
	 * Fills the first free slot, searching from 8 down to 1. The first marker creates the array
	 * and goes to slot 0, which later calls never write again. Once slots 1-8 are taken, further
	 * markers are dropped without notice.
	 */
	void addMarker(int markerValue)
	{
		if (marker != null)
		{
			for (int i = 8; i > 0; --i)
			{
				if (marker[i] < 0)
				{
					marker[i] = (short)markerValue;
					return;
				}
			}

		}
		else
		{
			marker = new short[9];
			for (int i = 8; i > 0; --i)
			{
				marker[i] = -1;
			}

			marker[0] = (short)markerValue;
		}

	}

	/**
	 * Adds the first count entries last to first. Returns this so calls can be chained.
	 */
	InfoArea addMarkers(int[] markers, int count)
	{
		// Walking down from count-1 adds markers[count-1] first; on a fresh area it takes slot 0
		// and markers[count-2] takes slot 8.
		for (count = count-1; count >= 0; count--)
			addMarker(markers[count]);
		return this;
	}

	/**
	 * Existing rows are kept as they are, which is why the fill methods call reset before
	 * refilling a row.
	 */
	private void initList(int row)
	{
		if (list == null)
			list = new Object[DEPTH][];
		if (list[row] == null)
			list[row] = new Object[DEPTH];
	}

	/**
	 * Left rows, where (row & 3) is 0 or 1, put the item in the first free slot and drop it when
	 * the row is full. Right rows push it in at slot 0. Because right rows are painted leftwards
	 * starting from slot 0, items appended in reading order still read left to right: appending a
	 * symbol, ' ' and "7" to row 3 stores ["7", ' ', symbol].
	 */
	private void append(int row, Object item)
	{
		Object carried = (Object)item;
		if ((row & 0x3) < 2)
		{
			for (int k = 0; k < DEPTH; k++)
			{
				if (list[row][k] == null)
				{
					list[row][k] = item;
					break;
				}
			}
		}
		else
		{
			// The shift stops once a null has been carried forward, that is, once the first free
			// slot is filled; in a full row the last entry falls off.
			for (int k = 0; (k < DEPTH) && carried != null; k++)
			{
				Object displaced = list[row][k];
				list[row][k] = carried;
				carried = displaced;
			}
		}
	}

	/**
	 * The colour Integer comes directly before its item, so it applies to the item and to every
	 * later text entry in the array.
	 */
	private void append(int row, Object color, Object item)
	{
		Object carried = color;
		Object carriedNext = item;
		if ((row & 0x3) < 2)
		{
			// The loop stops at DEPTH-2 so that k+1 stays in range; when there is no free slot
			// below the last one, the pair is dropped.
			for (int k = 0; k < DEPTH-1; k++)
			{
				if (list[row][k] == null)
				{
					list[row][k] = color;
					list[row][k+1] = item;
					break;
				}
			}
		}
		else
		{
			// Two steps on [a, b, ...] give [color, item, a, b, ...]; a full row loses its last
			// two entries.
			for (int k = 0; k < DEPTH; k++)
			{
				Object displaced = list[row][k];
				list[row][k] = carried;
				carried = carriedNext;
				carriedNext = displaced;
			}
		}
	}

	/**
	 * Always inserts at slot 0, whichever side the row belongs to, so on a left row the item goes
	 * in front of the existing entries.
	 */
	public void prepend(int row, Object item)
	{
		Object carried = item;
		initList(row);
		for (int j = 0; (j < DEPTH) && carried != null; j++)
		{
			Object displaced = list[row][j];
			list[row][j] = carried;
			carried = displaced;
		}
	}

	public void appendObject(int row, Object item)
	{
		initList(row);
		append(row,item);
	}

	public void appendChar(int row, char ch)
	{
		initList(row);
		append(row,new Character(ch));
	}

	public void appendInt(int row, int value)
	{
		initList(row);
		// The number is stored as a String, so paintList measures and colours it like any other
		// text.
		append(row,Integer.toString(value));
	}

	/**
	 * paintList treats an entry as a symbol only when it is none of its other types, which is why
	 * the frame is boxed as a Short.
	 */
	public void appendSymbol(int row, int symbol)
	{
		initList(row);
		append(row,new Short((short)symbol));
	}

	private void appendColoredInt(int row, int color, int value)
	{
		initList(row);
		append(row,new Integer(color),Integer.toString(value));
	}

	public void appendColoredText(int row, int color, String text)
	{
		// Only row 12 is split, at the first '~': "ab~cd" puts "ab" in row 12 and "cd" in row 13,
		// both in the same colour. The recursive calls never split again.
		if (row == SYMBOL_WOUNDS)
		{
			// '~' splits the text onto the two centred lines
			int tildeIndex = text.indexOf('~');
			if (tildeIndex >= 0)
			{
				appendColoredText(SYMBOL_WOUNDS,color,text.substring(0, tildeIndex));
				appendColoredText(SYMBOL_WOUNDS+1,color,text.substring(tildeIndex + 1));
				return;
			}
		}
		initList(row);
		append(row,new Integer(color),text);
	}

	private void appendColoredChar(int row, int color, char ch)
	{
		initList(row);
		append(row,new Integer(color),new Character(ch));
	}

	/**
	 * The colour stays in force for later text in the row, because no other colour follows it.
	 */
	private void appendValue(int row, int color, int symbol, int value)
	{
		appendSymbol(row,symbol);
		appendChar(row,' ');
		appendColoredInt(row,color,value);
	}

	/**
	 * For value 12 and max 20 the row reads symbol, " 12" in the given colour, then "/20" in
	 * black.
	 */
	private void appendActMaxValue(int row, int color, int symbol, int value, int max)
	{
		appendSymbol(row,symbol);
		appendChar(row,' ');
		appendColoredInt(row,color,value);
		appendColoredChar(row,COLOR_BLACK,'/');
		appendColoredInt(row,COLOR_BLACK,max);
	}

	/**
	 * Does nothing while list is still null.
	 */
	public void reset(int row)
	{
		if (list != null)
			list[row] = null;
	}

	/**
	 * Creates the array with both tile slots set to -1 and slots 2-9 at zero, which paint treats
	 * as nothing to draw.
	 */
	private void setGround(int slot, int value)
	{
		if (ground == null)
		{
			ground = new int[10];
			ground[0] = -1;
			ground[1] = -1;
		}
		ground[slot] = value;
	}

	private void setGroundAndPos(boolean right, int tile, int field)
	{
		if (ground == null)
		{
			ground = new int[10];
			ground[0] = -1;
			ground[1] = -1;
		}
		// The tile goes into the low 8 bits and the field from bit 8 up: tile 1 on field 70 gives
		// 1 | 70 << 8 = 17921. paint recovers the tile with & 0xff and the field with >> 8.
		ground[right?1:0] = tile | field << 8;
	}

	/**
	 * When the other side is empty as well, the whole array is dropped, which also clears slots
	 * 2-9.
	 */
	void resetGround(int side)
	{
		if (ground != null)
		{
			ground[side] = -1;
			if (ground[1 - side] == -1)
				ground = null;
		}

	}

	/**
	 * Slots 0 and 2 are drawn on the left and slots 1 and 3 on the right. Both arrays are created
	 * together, so unitAnim exists whenever unitType does.
	 */
	private void setUnit(int slot, int type, int animBase, int offsetDegree)
	{
		if (unitType == null)
		{
			unitType = new int[] { -1, -1, -1, -1 };
			unitAnim = new int[4];
		}

		unitType[slot] = type;
		unitAnim[slot] = animBase;
		// count the animation frames up to the first negative entry
		int frames;
		// Frame lists are laid out in 256-entry blocks per type, starting at offset 231 plus
		// animBase.
		for (frames = 0; Game.Data[231+animBase+frames+type*256] >= 0; ++frames)
			;

		// Packs the frame count into bits 16-23 and offsetDegree into bits 24 and up. The count must be
		// at least 1, because paint takes the time modulo it.
		unitAnim[slot] |= frames << 16;
		unitAnim[slot] |= offsetDegree << 24;
	}

	/**
	 * Only marks the slot as empty; unitAnim keeps its old value until the next setUnit.
	 */
	private void resetUnit(int slot)
	{
		if (unitType != null)
			unitType[slot] = -1;

	}

	/**
	 * Rows 2 and 3 get the smallest and largest non-zero byte found among the current player's
	 * table entries for the field's map nibble. The field's tile is drawn on the right.
	 */
	void fillGround(int field)
	{
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		reset(7);
		setGroundAndPos(true,game.mapValues[field],field);
		int diff = game.mapValues[3072+field] & 0x000f;
		// min and max each pack two byte lanes. min starts at 0x7f in both lanes, so any positive
		// byte lowers it; max starts at zero.
		int min = 0x7f7f;
		int max = 0x00;

		for (int j = 127; j >= 0; j--)
		{
			if (Game.Data[40479+j] != 0 &&
				Game.Data[33513+j] == game.actPlayer+1)
			{
				// Shifting the table value left by 3 turns 0 into bit offset 0 and 1 into bit
				// offset 8.
				int index = Game.Data[33255+j] << 3;
				byte data = (j < 128) ? Game.Data[33771+j*8+diff] : 0;
				// Zero bytes are skipped, so a lane that sees no non-zero byte keeps max at zero
				// and is shown below as a red X.
				if (data != 0)
				{
					if (((min >> index) & 0xff) > data)
					{
						min &= ~(0xff << index);
						min |= data << index;
					}
					if (((max >> index) & 0xff) < data)
					{
						max &= ~(0xff << index);
						max |= data << index;
					}
				}

			}
		}

		// With lane-0 values 3 and 7 the row reads symbol, " 3-7"; a single value 5 makes min
		// equal max and shows " 5".
		if ((max & 0xff) != 0)
		{
			appendSymbol(SYMBOL_LE_NE,0x00);
			appendChar(SYMBOL_LE_NE,' ');
			appendInt(SYMBOL_LE_NE,min&0xff);
			if (((min >> 0) & 0xff) != ((max >> 0) & 0xff))
			{
				appendChar(SYMBOL_LE_NE,'-');
				appendInt(SYMBOL_LE_NE,max&0xff);
			}

		}
		else
		{
			appendSymbol(SYMBOL_LE_NE,0x00);
			appendChar(SYMBOL_LE_NE,' ');
			appendColoredChar(SYMBOL_LE_NE,COLOR_RED,'X');
		}

		if ((max & 0xff00) != 0)
		{
			appendSymbol(SYMBOL_AE,0x01);
			appendChar(SYMBOL_AE,' ');
			appendInt(SYMBOL_AE,((min >> 8) & 0xff));
			if (((min >> 8) & 0xff) != ((max >> 8) & 0xff))
			{
				appendChar(SYMBOL_AE,'-');
				appendInt(SYMBOL_AE,((max >> 8) & 0xff));
			}

		}
		else
		{
			appendSymbol(SYMBOL_AE,0x01);
			appendChar(SYMBOL_AE,' ');
			appendColoredChar(SYMBOL_AE,COLOR_RED,'X');
		}

		// list is not null here, since rows 2 and 3 were filled above. The "+0" entry goes to row
		// 1, together with the left tile, only when row 1 is empty and getUnit reports no unit on
		// the field; otherwise it goes to row 7.
		if ((game.mapValues[3072+field] & 0x000f) == 1)
		{
			if (list[SYMBOL_BEW_SG] == null &&
				game.getUnit(field) < 0)
			{
				appendSymbol(SYMBOL_BEW_SG,SYMBOL_GOLD);
				appendChar(SYMBOL_BEW_SG,' ');
				appendObject(SYMBOL_BEW_SG,"+0");
				setGroundAndPos(false,game.mapValues[field],field);
			}
			else
			{
				appendSymbol(7,SYMBOL_GOLD);
				appendChar(7,' ');
				appendObject(7,"+0");
			}

		}
	}

	/**
	 * Row 2 gets the AT modifier and row 3 the PA modifier from the tables indexed by the map
	 * nibble and type*8. Row 3 is used only for types whose value at 38931 is 1, and only when the
	 * value at 4928+unit is non-zero.
	 */
	void fillGroundAndUnit(int field, int unit)
	{
		setGroundAndPos(true,game.mapValues[field],field);
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		byte type = game.unitValues[unit];
		byte atModifier = Game.Data[34803+(game.mapValues[3072+field]&0x000f)+type*8];
		if (Game.Data[38931+type] == 1)
		{
			if (atModifier != 0)
				appendSymbol(SYMBOL_LE_NE,SYMBOL_AT_NK);
			byte paModifier = Game.Data[35835+(game.mapValues[3072+field] & 0x000f)+type*8];
			if (paModifier != 0 && game.unitValues[4928+unit] != 0)
			{
				appendSymbol(SYMBOL_AE,SYMBOL_PA);
				appendChar(SYMBOL_AE,' ');
				if (paModifier > 0)
					appendChar(SYMBOL_AE,'+');
				appendInt(SYMBOL_AE,paModifier);
			}

		}
		else if (atModifier != 0)
			appendSymbol(SYMBOL_LE_NE,SYMBOL_AT_FK);
		// A positive modifier gets an explicit '+', while Integer.toString already writes the '-':
		// +2 reads " +2" and -3 reads " -3".
		if (atModifier != 0)
		{
			appendChar(SYMBOL_LE_NE,' ');
			if (atModifier > 0)
				appendChar(SYMBOL_LE_NE,'+');
			appendInt(SYMBOL_LE_NE,atModifier);
		}
	}

	/**
	 * Uses colour 1 (COLOR_RED) for an unconscious unit. The compact form is "symbol le"; the full
	 * form appends "/max", with max taken from 11200+unit.
	 */
	private void fillLE(int unit, int row, int color, boolean compact)
	{
		reset(row);
		if (game.isUnconscious(unit))
			color = 1;
		int symbol = game.getSymbolLE(unit);
		int le = game.getAnimatedLE(unit);
		if (compact)
			appendValue(row,color,symbol,le);
		else
			appendActMaxValue(row,color,symbol,le,game.unitValues[11200+unit]);
	}

	void fillExtra(int unit)
	{
		byte type = game.unitValues[unit];
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		int item = game.unitValues[672+unit] & 0xff;
		// The item code falls into three ranges, each renumbered from 1: 0-63 become weapon
		// indices 1-64, 64-127 armour indices 1-64, and 128-255 extras indices 1-128. Code 70, for
		// example, shows armour index 7.
		if (item < 64)
		{
			item++;
			appendColoredText(SYMBOL_LE_NE,COLOR_BLACK,Texts.getIndexed("TXT_WEAPON_00",item));
			// The weapon's figures are an optional "<n>W", a bonus with an explicit '+' when
			// positive, then the BF label followed by its value, or by '-' when that value is
			// negative.
			if (Game.Data[44588+item] != 0)
			{
				appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[44588+item]);
				appendColoredChar(SYMBOL_AE,COLOR_BLACK,'W');
			}
			if (Game.Data[44540+item] > 0)
			{
				appendColoredChar(SYMBOL_AE,COLOR_BLACK,'+');
				appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[44540+item]);
			}
			else if (Game.Data[44540+item] < 0)
				appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[44540+item]);
			appendColoredText(SYMBOL_AE,COLOR_BLACK,Texts.get("TXT_INFOAREA_BF"));
			if (Game.Data[44732+item] >= 0)
				appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[44732+item]);
			else
				appendColoredChar(SYMBOL_AE,COLOR_BLACK,'-');
		}
		else if (item < 128)
		{
			item = item - 63;
			appendColoredText(SYMBOL_LE_NE,COLOR_BLACK,Texts.getIndexed("TXT_ARMOUR_00",item));
			appendColoredText(SYMBOL_AE,COLOR_BLACK,Texts.get("TXT_INFOAREA_RS"));
			appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[45068+item]);
			appendColoredText(SYMBOL_AE,COLOR_BLACK,Texts.get("TXT_INFOAREA_BE"));
			appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[45100+item]);
		}
		else
		{
			item = item - 127;
			appendColoredText(SYMBOL_LE_NE,COLOR_BLACK,Texts.getIndexed("TXT_EXTRAS_00",item));
		}

	}

	/**
	 * Fills the right half of the panel: the unit's tile and sprite in slot 1, bar and badges in
	 * the odd ground slots, and rows 2 and 3. Because SYMBOL_AE is 3, resetUnit(SYMBOL_AE) clears
	 * partner slot 3.
	 */
	public void fillEnemy(int unit, boolean showRS, boolean showMR, boolean compact, int otherUnit, boolean showMagic)
	{
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		resetUnit(SYMBOL_AE);
		byte type = game.unitValues[unit];
		int field = Game.GetIndexOf(game.unitValues[224+unit],game.unitValues[448+unit]);
		setGroundAndPos(true,game.mapValues[field],field);
		// Map nibble 5 passes 100 as offsetDegree and every other nibble passes 0; paint hands the
		// value to paintUnitType from bits 24 and up.
		setUnit(1,type,32,(game.mapValues[3072+field] & 0xf) == 5 ? 100 : 0);
		// The bar shows experience beyond 50 per level, capped at 50 against a maximum of 50.
		// Experience 130 at level 2 gives 30 of 50, which paint draws as 30*63/50 = 37 pixels. In
		// every other case both slots are zero and no bar is drawn.
		if (game.unitValues[9408+unit] < 3 &&
			Game.IsUnitTypeHero(type) < 0 &&
			Game.Data[39318+type] > 0)
		{
			int experience = (game.getUnitExperience(unit) - game.unitValues[9408+unit] * 50);
			setGround(3,experience < 50 ? experience : 50);
			setGround(5,50);
		}
		else
		{
			setGround(3,0);
			setGround(5,0);
		}

		setGround(7,game.unitValues[9408+unit]);
		setGround(9,game.isUnitSupported(unit));
		// A distinct otherUnit takes slot 3 and shows its LE in row 3; each LE row appears only
		// when that unit's value at 11200 is positive.
		if (otherUnit >= 0 && unit != otherUnit)
		{
			setUnit(3,game.unitValues[otherUnit],32,(game.mapValues[3072+field] & 0xf) == 5 ? 100 : 0);
			if (game.unitValues[11200+otherUnit] > 0)
			{
				fillLE(otherUnit,SYMBOL_AE,COLOR_BLACK,compact);
			}
			if (game.unitValues[11200+unit] > 0)
			{
				fillLE(unit,SYMBOL_LE_NE,COLOR_BLACK,compact);
			}
		}
		else
		{
			if (game.unitValues[11200+unit] > 0)
			{
				fillLE(unit,SYMBOL_LE_NE,COLOR_BLACK,compact);
			}
			if (showRS)
			{
				int color = 0;
				int symbol = SYMBOL_RS;
				int hero = Game.IsUnitTypeHero(game.unitValues[unit]);
				// The RS row uses the broken symbol in red when the hero entry read on the left is
				// below the table value on the right; the number shown is the value at 5600 either
				// way.
				if (hero >= 0 && Hero.HeroValues[hero*384+160+Hero.HeroValues[hero*384+63]] < Game.Data[45068+Hero.HeroValues[hero*384+128+Hero.HeroValues[hero*384+63]]])
				{
					color = COLOR_RED;
					symbol = SYMBOL_RS_BROKEN;
				}
				appendValue(SYMBOL_AE,color,symbol,game.unitValues[5600+unit]);
			}
			if (showMR)
				appendValue(SYMBOL_AE,COLOR_BLACK,SYMBOL_MR,game.unitValues[8512+unit]);
			if (showMagic)
				fillUnitMagic(unit);
		}
	}

	/**
	 * Fills the left half, as fillEnemy does the right: sprite in slot 0, bar and badges in the
	 * even ground slots 2-8, LE in row 0, AE, gold, RS and wounds in rows 1 and 2, state in row 4
	 * and status in rows 12-13.
	 */
	public void fillUnit(int unit, boolean compact, int otherUnit, boolean showMagic)
	{
		byte type = game.unitValues[unit];
		reset(SYMBOL_BEW_NE);
		reset(SYMBOL_BEW_SG);
		resetUnit(SYMBOL_LE_NE);
		int field = Game.GetIndexOf(game.unitValues[224+unit],game.unitValues[448+unit]);
		setGroundAndPos(false,game.mapValues[field],field);
		// Units other than battleAttacker start animating at 0x20 plus bits 3-4 of their value at
		// 10752, giving 0x20, 0x28, 0x30 or 0x38; the attacker always uses 0x30.
		setUnit(0,type,(unit != game.battleAttacker ? (game.unitValues[10752+unit]&0x18) | 0x20 : 0x30),(game.mapValues[3072+field] & 0xf) == 5 ? 100 : 0);
		if (game.unitValues[9408+unit] < 3 &&
			Game.IsUnitTypeHero(type) < 0 &&
			Game.Data[39318+type] > 0)
		{
			int experience = (game.getUnitExperience(unit) - game.unitValues[9408+unit] * 50);
			setGround(2,experience < 50 ? experience : 50);
			setGround(4,50);
		}
		else
		{
			setGround(2,0);
			setGround(4,0);
		}

		setGround(6,game.unitValues[9408+unit]);
		setGround(8,game.isUnitSupported(unit));
		// A different unit of the same party shares the left side: it takes slot 2, and row 1
		// shows its LE.
		if (otherUnit >= 0 && otherUnit != unit && game.getUnitParty(unit) == game.getUnitParty(otherUnit))
		{
			setUnit(2,game.unitValues[otherUnit],32,(game.mapValues[3072+field] & 0xf) == 5 ? 100 : 0);
			fillLE(unit,SYMBOL_BEW_NE,COLOR_BLACK,compact);
			fillLE(otherUnit,SYMBOL_BEW_SG,COLOR_BLACK,compact);
			// The AE and gold rows are left out when Game.KI or Game.KI_ALL is set.
			if (!Game.KI && !Game.KI_ALL)
			{
				if (Game.IsUnitTypeWorker(type))
				{
					if ((game.mapValues[3072+Game.GetIndexOf(game.unitValues[224+unit],game.unitValues[448+unit])] & 0x000f) == 1)
					{
						reset(SYMBOL_BEW_SG);
						appendSymbol(SYMBOL_BEW_SG,SYMBOL_GOLD);
						appendChar(SYMBOL_BEW_SG,' ');
						appendChar(SYMBOL_BEW_SG,'+');
						appendInt(SYMBOL_BEW_SG,game.getGoldForField(unit,-1,-1));
					}
					// Gold is written only into an empty row 2, and the gold array is indexed by
					// party minus one.
					if (list[SYMBOL_LE_NE] == null)
					{
						appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
						appendChar(SYMBOL_LE_NE,' ');
						appendInt(SYMBOL_LE_NE,game.gold[game.getUnitParty(unit)-1]);
					}
				}
				else if (game.isUnitTypeProducer(type) &&
						list[SYMBOL_LE_NE] == null)
				{
					appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
					appendChar(SYMBOL_LE_NE,' ');
					appendInt(SYMBOL_LE_NE,game.gold[game.getUnitParty(unit)-1]);
				}
			}
		}
		else
		{
			fillLE(unit,SYMBOL_BEW_NE,COLOR_BLACK,compact);
			if (!Game.KI && !Game.KI_ALL)
			{
				if (Game.Data[42027+type] != 0)
				{
					appendSymbol(SYMBOL_BEW_SG,SYMBOL_AE);
					appendChar(SYMBOL_BEW_SG,' ');
					appendInt(SYMBOL_BEW_SG,game.unitValues[3136+unit]);
					if (!compact)
					{
						appendChar(SYMBOL_BEW_SG,'/');
						appendInt(SYMBOL_BEW_SG,game.unitValues[11424+unit]);
					}
				}
				if (Game.IsUnitTypeWorker(type))
				{
					if ((game.mapValues[3072+Game.GetIndexOf(game.unitValues[224+unit],game.unitValues[448+unit])] & 0x000f) == 1)
					{
						appendSymbol(SYMBOL_BEW_SG,SYMBOL_GOLD);
						appendChar(SYMBOL_BEW_SG,' ');
						appendChar(SYMBOL_BEW_SG,'+');
						appendInt(SYMBOL_BEW_SG,game.getGoldForField(unit,-1,-1));
					}
					if (list[SYMBOL_LE_NE] == null)
					{
						appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
						appendChar(SYMBOL_LE_NE,' ');
						appendInt(SYMBOL_LE_NE,game.gold[game.getUnitParty(unit)-1]);
					}
				}
				else if (game.isUnitTypeProducer(type) &&
						list[SYMBOL_LE_NE] == null)
				{
					appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
					appendChar(SYMBOL_LE_NE,' ');
					appendInt(SYMBOL_LE_NE,game.gold[game.getUnitParty(unit)-1]);
				}
			}
			// RS and wounds fill row 1 only when nothing above has written to it.
			if (list[SYMBOL_BEW_SG] == null)
			{
				// The Boolean autoboxed from false makes paintList drop the row's padding, so in
				// full mode this row is not padded against row 0.
				if (!compact)
					appendObject(SYMBOL_BEW_SG,false);
				int symbol = SYMBOL_RS;
				int hero = Game.IsUnitTypeHero(game.unitValues[unit]);
				int color = COLOR_BLACK;
				if (hero >= 0 && Hero.HeroValues[hero*384+160+Hero.HeroValues[hero*384+63]] < Game.Data[45068+Hero.HeroValues[hero*384+128+Hero.HeroValues[hero*384+63]]])
				{
					symbol = SYMBOL_RS_BROKEN;
					color = COLOR_RED;
				}
				appendValue(SYMBOL_BEW_SG,color,symbol,game.unitValues[5600+unit]);
				if (!compact)
				{
					// Halves the wounds, rounding up: 3 gives 2, 1 gives 1, and 0 gives 0, which
					// shows nothing.
					int wounds = (game.getWounds(unit)+1) >> 1;
					if (wounds > 0)
					{
						appendChar(SYMBOL_BEW_SG,' ');
						appendChar(SYMBOL_BEW_SG,' ');
						appendValue(SYMBOL_BEW_SG,COLOR_RED,SYMBOL_WOUNDS,wounds);
					}
				}
			}
		}
		// Row 4 shows the unconscious state only in full mode, with turns equal to the value at
		// 3360 halved (7 gives 3). In every other case showMagic decides whether rows 12-13 are
		// filled.
		if (!compact && game.isUnconscious(unit))
		{
			if ((game.isKoma(unit)))
			{
				appendObject(SYMBOL_AT_FK,Texts.get("TXT_INFOAREA_KOMA"));
				appendChar(SYMBOL_AT_FK,' ');
				appendSymbol(SYMBOL_AT_FK,SYMBOL_TURNS);
				appendChar(SYMBOL_AT_FK,' ');
				appendInt(SYMBOL_AT_FK,game.unitValues[3360+unit] >> 1);
			}
			else
				appendObject(SYMBOL_AT_FK,Texts.get("TXT_INFOAREA_UNCONSCIOUS"));
		}
		else if (showMagic)
			fillUnitMagic(unit);
	}

	/**
	 * Shows a cast's outcome on the left: LE in row 0, AE in row 1, success or failure in row 2,
	 * and the AE cost and LE lost, negated in blue, in rows 3 and 4. When the bar condition fails,
	 * slots 2 and 4 keep their previous values.
	 */
	void fillUnitAE(int unit, int aeCost, boolean failed, int leLost)
	{
		byte type = game.unitValues[unit];
		reset(SYMBOL_BEW_NE);
		reset(SYMBOL_BEW_SG);
		int field = Game.GetIndexOf(game.unitValues[224+unit],game.unitValues[448+unit]);
		setGroundAndPos(false,game.mapValues[field],field);
		setUnit(0,type,(unit != game.battleAttacker ? (game.unitValues[10752+unit]&0x18) | 0x20 : 0x30),(game.mapValues[3072+field] & 0xf) == 5 ? 100 : 0);
		if (game.unitValues[9408+unit] < 3 &&
			Game.IsUnitTypeHero(type) < 0 &&
			Game.Data[39318+type] > 0)
		{
			int experience = game.getUnitExperience(unit) - game.unitValues[9408+unit] * 50;
			setGround(2,experience < 50 ? experience : 50);
			setGround(4,50);
		}

		// Chooses symbol frame 2 or 18 according to the type's value at 33255.
		appendSymbol(SYMBOL_BEW_NE,Game.Data[33255+type] == 0 ? SYMBOL_LE_NE : SYMBOL_LE_SG);
		appendChar(SYMBOL_BEW_NE,' ');
		appendColoredInt(SYMBOL_BEW_NE,game.isUnconscious(unit) ? COLOR_RED : COLOR_BLACK,game.unitValues[5376+unit]);
		if (leLost != 0)
			appendColoredInt(SYMBOL_AT_FK,COLOR_BLUE,-leLost);
		if (!Game.KI &&
			!Game.KI_ALL &&
			Game.Data[42027+type] != 0)
		{
			appendSymbol(SYMBOL_BEW_SG,SYMBOL_AE);
			appendChar(SYMBOL_BEW_SG,' ');
			appendColoredInt(SYMBOL_BEW_SG,COLOR_BLACK,game.unitValues[3136+unit]);
			if (aeCost != 0)
			{
				appendSymbol(SYMBOL_AE,SYMBOL_AE);
				appendChar(SYMBOL_AE,' ');
				appendColoredInt(SYMBOL_AE,COLOR_BLUE,-aeCost);
			}
			if (failed)
				appendColoredText(SYMBOL_LE_NE,COLOR_RED,Texts.get("TXT_INFOAREA_FAILED"));
			else
				appendColoredText(SYMBOL_LE_NE,COLOR_BLACK,Texts.get("TXT_INFOAREA_SUCCESS"));
		}
		else if (Game.Data[42027+type] != 0 &&
			failed)
			appendColoredText(SYMBOL_LE_NE,COLOR_RED,Texts.get("TXT_INFOAREA_FAILED"));
	}

	/**
	 * Starts from a full fillUnit without partner or status, then adds ZfP in row 2 and the cost
	 * in row 3: minCost 5 and maxCost 8 read " 5-8", and equal costs read as one number. When
	 * current AE is below minCost, row 1 is rebuilt as current/max AE blinking red.
	 */
	public void fillUnitAstral(int unit, int minCost, int maxCost, int spell)
	{
		fillUnit(unit,false,-1,false);
		if (game.unitValues[3136+unit] < minCost)
		{
			reset(SYMBOL_BEW_SG);
			appendSymbol(SYMBOL_BEW_SG,SYMBOL_AE);
			appendChar(SYMBOL_BEW_SG,' ');
			appendColoredInt(SYMBOL_BEW_SG,COLOR_RED_BLINK,game.unitValues[3136+unit]);
			appendColoredChar(SYMBOL_BEW_SG,COLOR_RED_BLINK,'/');
			appendColoredInt(SYMBOL_BEW_SG,COLOR_RED_BLINK,game.unitValues[11424+unit]);
		}
		appendObject(SYMBOL_LE_NE,Texts.get("TXT_INFOAREA_ZFP"));
		appendChar(SYMBOL_LE_NE,' ');
		appendInt(SYMBOL_LE_NE,game.getUnitZfP(unit,spell));
		appendSymbol(SYMBOL_AE,SYMBOL_AE);
		appendChar(SYMBOL_AE,' ');
		appendInt(SYMBOL_AE,minCost);
		if (minCost != maxCost)
		{
			appendChar(SYMBOL_AE,'-');
			appendInt(SYMBOL_AE,maxCost);
		}
	}

	/**
	 * Rows 12 and 13 are filled only when one of three states applies: a non-zero value among five
	 * unit values (magic text), a non-zero value at 10080 (poisoned) or a positive
	 * isUnitSupported. With none, both rows are left as they were. One state shows its text steady
	 * above a blinking star.
	 */
	private void fillUnitMagic(int unit)
	{
		int supported = game.isUnitSupported(unit);
		if (game.unitValues[7392+unit] == 0 &&
			game.unitValues[12320+unit] == 0 &&
			game.unitValues[8736+unit] == 0 &&
			game.unitValues[7840+unit] == 0 &&
			game.unitValues[7616+unit] == 0)
		{
			if (game.unitValues[10080+unit] != 0)
			{
				reset(12);
				reset(13);
				appendColoredText(12,COLOR_BLACK,Texts.get("TXT_INFOAREA_POISONED"));
				appendColoredText(13,COLOR_BLACK_BLINK,Texts.get("TXT_INFOAREA_STAR"));
				if (supported > 0)
				{
					reset(12);
					// BLINK1 and BLINK2 differ only in bit 25, so the two texts alternate in the
					// same place every BLINK_TIME, and with bit 26 set each gives up its width
					// while hidden. getWidth then measures only the text currently shown, which
					// keeps the row centred.
					appendColoredText(12,COLOR_BLACK_BLINK1,Texts.get("TXT_INFOAREA_POISONED"));
					appendColoredText(12,COLOR_BLACK_BLINK2,Texts.get("TXT_INFOAREA_SUPPORTED"));
				}
			}
			else if (supported > 0)
			{
				reset(12);
				reset(13);
				appendColoredText(12,COLOR_BLACK,Texts.get("TXT_INFOAREA_SUPPORTED"));
				appendColoredText(13,COLOR_BLACK_BLINK,Texts.get("TXT_INFOAREA_STAR"));
			}
		}
		else
		{
			reset(12);
			reset(13);
			appendColoredText(12,COLOR_BLACK,Texts.get("TXT_INFOAREA_MAGIC"));
			appendColoredText(13,COLOR_BLACK_BLINK,Texts.get("TXT_INFOAREA_STAR"));
			if (game.unitValues[10080+unit] != 0)
			{
				reset(12);
				appendColoredText(12,COLOR_BLACK_BLINK1,Texts.get("TXT_INFOAREA_MAGIC"));
				appendColoredText(12,COLOR_BLACK_BLINK2,Texts.get("TXT_INFOAREA_POISONED"));
			}
			else if (supported > 0)
			{
				reset(12);
				appendColoredText(12,COLOR_BLACK_BLINK1,Texts.get("TXT_INFOAREA_MAGIC"));
				appendColoredText(12,COLOR_BLACK_BLINK2,Texts.get("TXT_INFOAREA_SUPPORTED"));
			}
		}
	}

	/**
	 * Uses rows 2 and 3 for units of the active player's party and rows 0 and 1 for all others. A
	 * negative field only clears those rows, and types whose value at 38931 is 0 or below show
	 * nothing.
	 */
	public void fillShowAttack(int unit, int field)
	{
		int row = game.getUnitParty(unit) == game.actPlayer+1 ? SYMBOL_LE_NE : SYMBOL_BEW_NE;
		reset(row);
		reset(row+1);
		if (field >= 0)
		{
			byte type = game.unitValues[unit];
			byte attackKind = Game.Data[38931+type];
			if (attackKind > 0)
			{
				byte atModifier = Game.Data[34803+(game.mapValues[3072+field] & 0x000f)+(type << 3)];
				byte paModifier = Game.Data[35835+(game.mapValues[3072+field] & 0x000f)+(type << 3)];
				if (attackKind == 1)
				{
					// For heroes whose value at 11648 is 12 or more, the broken AT symbol replaces
					// the normal one.
					if (Game.IsUnitTypeHero(type) >= 0 && game.unitValues[11648+unit] >= 12)
						appendSymbol(row,SYMBOL_AT_BROKEN);
					else
						appendSymbol(row,SYMBOL_AT_NK);
					if (game.unitValues[5152+unit] != 0)
					{
						appendSymbol(row+1,SYMBOL_PA);
						appendChar(row+1,' ');
						appendInt(row+1,game.unitValues[4928+unit]);
						if (paModifier != 0)
						{
							// Sign and magnitude are written separately, so PA 8 with modifier -3
							// reads "8-3" and with +2 reads "8+2".
							appendChar(row+1,(paModifier > 0) ? '+' : '-');
							appendInt(row+1,paModifier < 0 ? -paModifier : paModifier);
						}
					}
				}
				else
				{
					appendSymbol(row,SYMBOL_AT_FK);
					if ((Game.Data[40995+type] & 0x10) != 0)
					{
						// Evasion is the value at 4928 minus the value at 5600. It is shown only
						// when it and the value at 6944 are both positive; otherwise SYMBOL_NO_PA
						// stands alone.
						int evasion = game.unitValues[4928+unit]-game.unitValues[5600+unit];
						if (game.unitValues[6944+unit] >0 && evasion > 0)
							appendValue(row+1,0,SYMBOL_AUSWEICHEN,evasion);
						else
							appendSymbol(row+1,SYMBOL_NO_PA);
					}
					else if (game.unitValues[5152+unit] != 0)
					{
						appendSymbol(row+1,SYMBOL_PA);
						appendChar(row+1,' ');
						appendInt(row+1,game.unitValues[4928+unit]);
						if (paModifier != 0)
						{
							appendChar(row+1,(paModifier > 0) ? '+' : '-');
							appendInt(row+1,paModifier < 0 ? -paModifier : paModifier);
						}
					}
				}
				appendChar(row,' ');
				appendInt(row,game.unitValues[3584+unit]);
				if (atModifier != 0)
				{
					appendChar(row,(atModifier > 0) ? '+' : '-');
					appendInt(row,atModifier < 0 ? -atModifier : atModifier);
				}
			}
		}
	}

	/**
	 * aval2 is computed with the two units swapped, so there the attacker sits in the defender
	 * position. AT and PA are raised to at least 1, so an AT of -2 shows as 1. Rows 16 and 17 are
	 * cleared as well.
	 */
	public void fillAttacker(int attacker, int defender)
	{
		int attackerPos = game.getUnitPos(attacker);
		int defenderPos = game.getUnitPos(defender);
		AttackValues aval1 = game.fillAttackValues(attacker,defender,attackerPos,defenderPos);
		AttackValues aval2 = game.fillAttackValues(defender,attacker,defenderPos,attackerPos);
		reset(4);
		reset(5);
		reset(SYMBOL_MUNITION);
		reset(SYMBOL_TURNS);
		byte type = game.unitValues[attacker];
		if (Game.IsUnitTypeHero(type) >= 0 && game.unitValues[11648+attacker] >= 12)
			appendSymbol(4,SYMBOL_AT_BROKEN);
		else if(Game.Data[38931+type] == 1)
			appendSymbol(4,SYMBOL_AT_NK);
		else
			appendSymbol(4,SYMBOL_AT_FK);
		appendChar(4,' ');
		appendInt(4,Math.max(1,aval1.attackerAT));
		if (aval1.defenderReattack &&
			!game.isUnconscious(defender) &&
			game.unitValues[5152+attacker] != 0)
		{
			appendSymbol(5,SYMBOL_PA);
			appendChar(5,' ');
			appendInt(5,Math.max(1,aval2.defenderPA));
		}
	}

	/**
	 * Fills the right-hand rows 6 and 7 for the defender and clears rows 18 and 19. Nothing is
	 * shown when the defender is unconscious, or when the attacker's value at 38931 is above 1 and
	 * checkParadeVersusArcher fails.
	 */
	public void fillDefender(int attacker, int defender)
	{
		int attackerPos = game.getUnitPos(attacker);
		int defenderPos = game.getUnitPos(defender);
		AttackValues aval1 = game.fillAttackValues(attacker,defender,attackerPos,defenderPos);
		AttackValues aval2 = game.fillAttackValues(defender,attacker,defenderPos,attackerPos);
		reset(6);
		reset(7);
		reset(SYMBOL_LE_SG);
		reset(SYMBOL_NO_PA);
		byte type1 = game.unitValues[attacker];
		byte type2 = game.unitValues[defender];
		// Moves the AT lookup by 224 for each step of the attacker's value at 33255: a value of 1
		// reads 3808+defender instead of 3584+defender.
		int categoryOffset = Game.Data[33255+type1] * 224;

		if (!game.isUnconscious(defender) &&
			(Game.Data[38931+type1] <= 1 ||
			game.checkParadeVersusArcher(attacker,defender,attackerPos,defenderPos)))
		{
			if (Game.Data[38931+type2] > 1)
			{
				if ((Game.Data[40995+type2] & 0x10) != 0)
				{
					if (aval1.defenderReattack && aval1.defenderPA > 0)
						appendValue(7,COLOR_BLACK,SYMBOL_AUSWEICHEN,aval1.defenderPA);
					else
						appendSymbol(7,SYMBOL_NO_PA);
				}
				if ((Game.Data[40995+type2] & 0x20) != 0)
				{
					if (!aval1.defenderReattack)
						appendSymbol(6,SYMBOL_NO_PA);
					else
						appendValue(6,COLOR_BLACK,SYMBOL_AT_FK,game.unitValues[3584+defender+categoryOffset]);
				}
			}
			else
			{
				if ((Game.Data[40995+type2] & 0x20) != 0)
				{
					if (!aval1.defenderReattack)
						appendSymbol(7,SYMBOL_NO_PA);
					else
					{
						appendSymbol(6,SYMBOL_AT_NK);
						appendChar(6,' ');
						appendInt(6,Math.max(1,aval2.attackerAT));
						if (game.unitValues[5152+defender] != 0)
						{
							appendSymbol(7,SYMBOL_PA);
							appendChar(7,' ');
							appendInt(7,Math.max(1,aval1.defenderPA));
						}
					}
				}
			}
		}
	}

	/**
	 * Row 2 shows cost/gold, with the cost blinking red when it exceeds the active player's gold.
	 * Slot 1 animates from 0x20 only when nothing below resets animBase to 0.
	 */
	public void fillProduction(int unit, int type)
	{
		resetGround(1);
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
		appendChar(SYMBOL_LE_NE,' ');
		int animBase;
		if (Game.Data[40737+type] > game.gold[game.actPlayer])
		{
			appendColoredInt(SYMBOL_LE_NE,COLOR_RED_BLINK,Game.Data[40737+type]);
			animBase = 0;
		}
		else
		{
			appendColoredInt(SYMBOL_LE_NE,COLOR_BLACK,Game.Data[40737+type]);
			animBase = 0x20;
		}
		appendColoredChar(SYMBOL_LE_NE,COLOR_BLACK,'/');
		appendColoredInt(SYMBOL_LE_NE,COLOR_BLACK,game.gold[game.actPlayer]);
		int field = Game.GetIndexOf(game.unitValues[224+unit],game.unitValues[448+unit]);
		// The next line reads game.actions, where this call leaves its result, so the order must
		// stay.
		game.computeActionTypeProduce(field,type);
		if (game.actions == 0)
		{
			appendObject(SYMBOL_AE,Texts.get("TXT_INFOAREA_NOPLACE"));
			animBase = 0;
		}
		else if (!game.partyCanProduce(unit))
		{
			reset(SYMBOL_BEW_NE);
			reset(SYMBOL_BEW_SG);
			reset(SYMBOL_LE_NE);
			reset(SYMBOL_AE);
			// After rows 0-3 are cleared, the message is split at '~' by hand into rows 12 and 13,
			// both in red.
			String str = Texts.get("TXT_INFOAREA_NOUNITS");
			int tildeIndex = str.indexOf('~');
			if (tildeIndex >= 0)
			{
				appendColoredText(12,COLOR_RED,str.substring(0, tildeIndex));
				appendColoredText(13,COLOR_RED,str.substring(tildeIndex + 1));
			}
			else
				appendColoredText(12,COLOR_RED,str);
			animBase = 0;
		}

		setUnit(1,type,animBase,(game.mapValues[3072+field] & 0xf) == 5 ? 100 : 0);
	}

	/**
	 * The timer counts down in update, which clears First once it runs out.
	 */
	public void setFirst()
	{
		First = this;
		displayTime = DISPLAY_TIME;
	}

	/**
	 * While another area is First, only First is painted. In order, paint draws the markers
	 * clipped to the map view, then the panel, tiles, sprites, bars and badges, and finally the
	 * rows in pairs, each column starting where the previous one ended.
	 */
	void paint(CLScreen gc)
	{
		if (First == null ||
			this == First)
		{
			gc.setClip(16,16,464,656);
			if (marker != null)
			{
				for (int i = 8; i >= 0; i--)
				{
					if (marker[i] >= 0)
					{
						// Marker 0x2005 gives field 5 and frame 2+4 = 6, which is drawn as sprite
						// frame 19. Fields are 64-pixel cells shifted by the screen scroll, and
						// markers outside the view are skipped.
						int frame = (marker[i] >> 12) + 4;
						int field = marker[i] & 0xfff;
						int x = Game.GetXOf(field) * 64 - game.screenDeltaX + 16;
						if (x + 64 >= 16 &&
							x < 464)
						{
							int y = Game.GetYOf(field) * 64 - game.screenDeltaY + 16;
							if (y + 64 >= 16 &&
								y < 656)
							{
								gc.drawSprite(x,y,Sprites.GFX_CURSOR,frame == 6 ? 19 : frame,20);
							}
						}
					}
				}
			}
			gc.setClip(Sprites.GFX_MENU_SET.getWidth(4),Sprites.GFX_MENU_SET.getHeight(8),480-Sprites.GFX_MENU_SET.getWidth(4),800-Sprites.GFX_MENU_SET.getHeight(7));
			gc.drawSprite(0,800-Sprites.GFX_MENU_SET.getHeight(7),Sprites.GFX_MENU_SET,3,36);
			// Text columns start at 30 and 450 and move in to 82 and 398 when a tile or sprite
			// occupies that side.
			int leftUpperX = 30;
			int leftLowerX = 30;
			int rightUpperX = 450;
			int rightLowerX = 450;
			if (ground != null)
			{
				if (ground[0] >= 0)
				{
					gc.drawSprite(16,688,Sprites.GFX_GROUND,ground[0] & 0xff,6);
					if ((ground[0] & 0xff) == 1)
						gc.drawSprite(16,688,Sprites.GFX_TREES,game.computeTreeIndexPos(ground[0] >> 8),6);
					leftUpperX = 82;
					leftLowerX = 82;
				}
				if (ground[1] >= 0)
				{
					gc.drawSprite(464,688,Sprites.GFX_GROUND,ground[1] & 0xff,10);
					if ((ground[1] & 0xff) == 1)
						gc.drawSprite(464,688,Sprites.GFX_TREES,game.computeTreeIndexPos(ground[1] >> 8),10);
					rightUpperX = 398;
					rightLowerX = 398;
				}
			}
			// Partner slots 2 and 3 are drawn first, so slots 0 and 1 land on top of them at the
			// same spots.
			if (unitType != null)
			{
				if (unitType[2] >= 0)
				{
					// Base 32 with 4 frames at time 1100 gives 32 + (1100/250) % 4 = 32. The frame
					// count must be at least 1 for the modulo.
					int frame = (unitAnim[2] & 0xffff) + (time / 250 % ((unitAnim[2] >> 16) & 0xff));
					game.paintUnitType(gc,16,656,unitType[2],frame,unitAnim[2] >> 24);
					leftUpperX = 82;
					leftLowerX = 82;
				}
				if (unitType[3] >= 0)
				{
					int frame = (unitAnim[3] & 0xffff) + (time / 250 % ((unitAnim[3] >> 16) & 0xff));
					game.paintUnitType(gc,400,656,unitType[3],frame,unitAnim[3] >> 24);
					rightUpperX = 398;
					rightLowerX = 398;
				}
				if (unitType[0] >= 0)
				{
					int frame = (unitAnim[0] & 0xffff) + (time / 250 % ((unitAnim[0] >> 16) & 0xff));
					game.paintUnitType(gc,16,656,unitType[0],frame,unitAnim[0] >> 24);
					leftUpperX = 82;
					leftLowerX = 82;
				}
				if (unitType[1] >= 0)
				{
					int frame = (unitAnim[1] & 0xffff) + (time / 250 % ((unitAnim[1] >> 16) & 0xff));
					game.paintUnitType(gc,400,656,unitType[1],frame,unitAnim[1] >> 24);
					rightUpperX = 398;
					rightLowerX = 398;
				}
				if (ground != null)
				{
					// A bar needs a positive maximum; at full value it is 63 pixels wide, slot 2
					// over slot 4 on the left and slot 3 over slot 5 on the right.
					if (ground[4] > 0)
					{
						gc.drawFilledRect(16,656,80,662,0xff000000);
						if (ground[2] > 0)
						{
							int barWidth = (ground[2] * 63) / ground[4];
							gc.drawFilledRect(16,656,16+barWidth,657,0xffe760ff);
							gc.drawFilledRect(16,658,16+barWidth,660,0xffb11ac9);
							gc.drawFilledRect(16,661,16+barWidth,662,0xff830083);
						}
					}
					if (ground[5] > 0)
					{
						gc.drawFilledRect(400,656,464,662,0xff000000);
						if (ground[3] > 0)
						{
							int barWidth = (ground[3] * 63) / ground[5];
							gc.drawFilledRect(400,656,400+barWidth,657,0xffe760ff);
							gc.drawFilledRect(400,658,400+barWidth,660,0xffb11ac9);
							gc.drawFilledRect(400,661,400+barWidth,662,0xff830083);
						}
					}
					// Levels 1, 2 and 3 or more use GfxMagic frames 5, 6 and 7, and a positive
					// slot 8 or 9 adds frame 8.
					if (ground[6] > 0)
						gc.drawSprite(16,656,Game.GfxMagic,4+(ground[6] > 3 ? 3 : ground[6]),20);
					if (ground[7] > 0)
						gc.drawSprite(464,656,Game.GfxMagic,4+(ground[7] > 3 ? 3 : ground[7]),24);
					if (ground[8] > 0)
						gc.drawSprite(16,656,Game.GfxMagic,8,20);
					if (ground[9] > 0)
						gc.drawSprite(464,656,Game.GfxMagic,8,24);
				}
			}
			if (list != null)
			{
				int width3;
				int width2;
				int width1;
				int width0;
				// Each row is padded by its partner's width minus its own: with widths 30 and 40,
				// row 0 gets 10 and row 1 gets -10, which paintList clamps to 0.
				if (list[SYMBOL_BEW_NE] != null)
					width0 = getWidth(list[SYMBOL_BEW_NE],false);
				else
					width0 = 0;
				if (list[SYMBOL_BEW_SG] != null)
					width1 = getWidth(list[SYMBOL_BEW_SG],false);
				else
					width1 = 0;
				if (list[SYMBOL_BEW_NE] != null)
					leftUpperX = paintList(SYMBOL_BEW_NE,gc,list[SYMBOL_BEW_NE],leftUpperX,688,36,1,width1-width0);
				if (list[SYMBOL_BEW_SG] != null)
					leftLowerX = paintList(SYMBOL_BEW_SG,gc,list[SYMBOL_BEW_SG],leftLowerX,688,20,1,width0-width1);
				if (list[SYMBOL_BEW_NE+2] != null)
					width2 = getWidth(list[SYMBOL_BEW_NE+2],true);
				else
					width2 = 0;
				if (list[SYMBOL_BEW_NE+3] != null)
					width3 = getWidth(list[SYMBOL_BEW_NE+3],true);
				else
					width3 = 0;
				if (list[SYMBOL_BEW_NE+2] != null)
					rightUpperX = paintList(SYMBOL_BEW_NE+2,gc,list[SYMBOL_BEW_NE+2],rightUpperX,688,40,-1,width3-width2);
				if (list[SYMBOL_BEW_NE+3] != null)
					rightLowerX = paintList(SYMBOL_BEW_NE+3,gc,list[SYMBOL_BEW_NE+3],rightLowerX,688,24,-1,width2-width3);
				// Both lines of a side continue from the further of their two ends plus 2 pixels,
				// so the next pair of rows starts in a shared column.
				if (leftUpperX < leftLowerX)
					leftUpperX = leftLowerX;
				else
					leftLowerX = leftUpperX;
				if (rightUpperX > rightLowerX)
					rightUpperX = rightLowerX;
				else
					rightLowerX = rightUpperX;
				leftUpperX += 2;
				leftLowerX += 2;
				rightUpperX -= 2;
				rightLowerX -= 2;
				int width4 = 0;
				int width5 = 0;
				if (list[SYMBOL_AT_FK] != null)
					width4 = getWidth(list[SYMBOL_AT_FK],false);
				if (list[SYMBOL_AT_FK+1] != null)
					width5 = getWidth(list[SYMBOL_AT_FK+1],false);
				if (list[SYMBOL_AT_FK] != null)
					leftUpperX = paintList(SYMBOL_AT_FK,gc,list[SYMBOL_AT_FK],leftUpperX,688,36,1,width5-width4);
				if (list[SYMBOL_AT_FK+1] != null)
					leftLowerX = paintList(SYMBOL_AT_FK+1,gc,list[SYMBOL_AT_FK+1],leftLowerX,688,20,1,width4-width5);
				int width6 = 0;
				int width7 = 0;
				if (list[SYMBOL_AT_FK+2] != null)
					width6 = getWidth(list[SYMBOL_AT_FK+2],true);
				if (list[SYMBOL_AT_FK+3] != null)
					width7 = getWidth(list[SYMBOL_AT_FK+3],true);
				if (list[SYMBOL_AT_FK+2] != null)
					rightUpperX = paintList(SYMBOL_AT_FK+2,gc,list[SYMBOL_AT_FK+2],rightUpperX,688,40,-1,width7-width6);
				if (list[SYMBOL_AT_FK+3] != null)
					rightLowerX = paintList(SYMBOL_AT_FK+3,gc,list[SYMBOL_AT_FK+3],rightLowerX,688,24,-1,width6-width7);
				if (leftUpperX < leftLowerX)
					leftUpperX = leftLowerX;
				else
					leftLowerX = leftUpperX;
				if (rightUpperX > rightLowerX)
					rightUpperX = rightLowerX;
				else
					rightLowerX = rightUpperX;
				// The extra gap is added only on a side where one of rows 4-7 exists.
				if (list[SYMBOL_AT_FK] != null || list[SYMBOL_AT_FK+1] != null)
				{
					leftUpperX += 2;
					leftLowerX += 2;
				}
				if (list[SYMBOL_AT_FK+2] != null || list[SYMBOL_AT_FK+3] != null)
				{
					rightUpperX -= 2;
					rightLowerX -= 2;
				}
				int width16 = 0;
				int width17 = 0;
				if (list[16] != null)
					width16 = getWidth(list[16],false);
				if (list[17] != null)
					width17 = getWidth(list[17],false);
				if (list[16] != null)
					paintList(16,gc,list[16],leftUpperX,688,36,1,width17-width16);
				if (list[17] != null)
					paintList(17,gc,list[17],leftLowerX,688,20,1,width16-width17);
				int width18 = 0;
				int width19 = 0;
				if (list[18] != null)
					width18 = getWidth(list[18],true);
				if (list[19] != null)
					width19 = getWidth(list[19],true);
				if (list[18] != null)
					paintList(18,gc,list[18],rightUpperX,688,40,-1,width19-width18);
				if (list[19] != null)
					paintList(19,gc,list[19],rightLowerX,688,24,-1,width18-width19);
				// Rows 8-11 ignore the columns and start at the centre, at 241 running right and
				// at 239 running left.
				if (list[8] != null)
					paintList(8,gc,list[8],241,688,36,1,0);
				if (list[9] != null)
					paintList(9,gc,list[9],241,688,20,1,0);
				if (list[10] != null)
					paintList(10,gc,list[10],239,688,40,-1,0);
				if (list[11] != null)
					paintList(11,gc,list[11],239,688,24,-1,0);
				// Subtraction binds tighter than the shift, so a 100-pixel row starts at
				// (480-100)>>1 = 190.
				if (list[12] != null)
				{
					int width = getWidth(list[12],false);
					paintList(12,gc,list[12],480-width >>1,688,36,1,0);
				}
				if (list[13] != null)
				{
					int width = getWidth(list[13],false);
					paintList(13,gc,list[13],480-width >>1,688,20,1,0);
				}
				// Row 14 runs leftwards from (480+width)>>1, so it is centred as well.
				if (list[14] != null)
				{
					int width = getWidth(list[14],false);
					paintList(14,gc,list[14],480+width >>1,688,10,-1,0);
				}
			}
		}
		else
			First.paint(gc);
	}

	/**
	 * Paints one row starting at x, stepping by +1 or -1 (step) per entry, and returns the x
	 * where the next column may start. A colour Integer applies to every following String and
	 * Character until the next Integer; symbols ignore it. Bits 0-1 of the colour go to
	 * drawSmallText.
	 */
	private int paintList(int row, CLScreen gc, Object[] entries, int x, int y, int anchor, int step, int padding)
	{
		int textOffsetY = 0;
		int anchorSwap = 0;
		int color = 0;
		int visible = 0;
		// The 0x10/0x20 bits of anchor mark the upper or lower line. Text is moved by half a
		// symbol height, and the XOR swaps that bit for 0x02. For example, 0x14 ^ 18 = 0x06 and
		// 0x24 ^ 34 = 0x06.
		if ((anchor & 0x10) != 0)
		{
			textOffsetY = Sprites.GFX_SYMBOLS.getHeight(0)/2;
			anchorSwap = 18;
		}
		if ((anchor & 0x20) != 0)
		{
			textOffsetY = -(Sprites.GFX_SYMBOLS.getHeight(0)/2);
			anchorSwap = 34;
		}
		// Hiding only stops the drawing; x still advances, so the returned end point is the same.
		if (((hidden >> row) & 0x1) == 0)
			visible = 1;
		// padding is the extra width that pads the narrower row of a pair. Left rows insert it after
		// their first symbol; right rows insert it before. A Boolean entry cancels it.
		if (padding < 0)
			padding = 0;
		for (int slot = 0; slot < DEPTH; slot++)
		{
			Object entry = (Object)entries[slot];
			if (entry == null)
				break;
			else if (entry instanceof String)
			{
				// bit 24 of the colour blinks the entry, bit 25 picks the phase
				boolean shown = false;
				// With time 650, 650/300 = 2 is even, so entries whose bit 25 is clear are shown
				// and those with bit 25 set wait for the next 300.
				if ((color & 0x1000000) != 0)
				{
					if ((time / BLINK_TIME & 0x1) == ((color >> 25) & 0x01))
						shown = true;
				}
				else
					shown = true;
				if (shown && visible != 0)
				{
					String text = (String)entry;
					gc.drawSmallText(x,y+textOffsetY,text,color & 0x03,anchor ^ anchorSwap);
				}
				// with bits 24 and 26 set the entry also gives up its space while hidden
				boolean takesSpace = false;
				if ((color & 0x05000000) != 0x05000000)
					takesSpace = true;
				else if ((time / BLINK_TIME & 0x1) == ((color >> 25) & 0x01))
					takesSpace = true;
				if (takesSpace)
					x += (CLScreen.smallStringWidth((String)entry) + SPACE_WIDTH-1) * step;
			}
			else if (entry instanceof Integer)
			{
				Integer colorValue = (Integer)entry;
				color = colorValue.intValue();
			}
			else if (entry instanceof Character)
			{
				boolean shown = false;
				if ((color & 0x1000000) != 0)
				{
					if ((time / BLINK_TIME & 0x1) == ((color >> 25) & 0x01))
						shown = true;
				}
				else
					shown = true;
				if (shown && visible != 0)
				{
					Character ch = (Character)entry;
					gc.drawSmallText(x,y+textOffsetY,ch.toString(),color & 0x03,anchor ^ anchorSwap);
				}
				boolean takesSpace = false;
				if ((color & 0x05000000) != 0x05000000)
					takesSpace = true;
				else if ((time / BLINK_TIME & 0x1) == ((color >> 25) & 0x01))
					takesSpace = true;
				if (takesSpace)
				{
					// A space advances exactly SPACE_WIDTH, while every other character, like a
					// String, advances its width plus SPACE_WIDTH-1.
					if((((Character)entry).charValue()) == ' ')
						x += SPACE_WIDTH * step;
					else
						x += (CLScreen.smallStringWidth(((Character)entry).toString()) + SPACE_WIDTH - 1) * step;
				}
			}
			else if (entry instanceof Boolean)
			{
				padding = 0;
			}
			else
			{
				// The first symbol takes the padding once, before drawing in a right-running row
				// and after it in a left-running row, and padding is zero from then on. Negative
				// symbols are not drawn, but x still advances.
				Short symbol = (Short)entry;
				if (step < 0)
					x -= padding;
				if (visible != 0)
					if (symbol >= 0)
						gc.drawSprite(x,y,Sprites.GFX_SYMBOLS,symbol,anchor);
				x += (Sprites.GFX_SYMBOLS.getWidth(symbol) + SPACE_WIDTH - 1) * step;
				if (step > 0)
					x += padding;
				padding = 0;
			}

		}

		return x;
	}

	/**
	 * Measures a row the way paintList advances it, without padding, so that paint can pad the
	 * pair. The entry read first on screen (slot 0 for left rows, the last non-null entry for
	 * right rows) decides: a String there, or an empty row, gives 0. Boolean entries add nothing.
	 */
	private int getWidth(Object[] entries, boolean rightToLeft)
	{
		int width = 0;
		int color = 0;
		Object readingFirst = entries[0];
		if (rightToLeft)
		{
			for (int k = 0; k < DEPTH; k++)
			{
				if (entries[k] == null)
					break;
				readingFirst = entries[k];
			}

		}

		if (readingFirst == null ||
			!(readingFirst instanceof String))
		{
			for (int slot = 0; slot < DEPTH; slot++)
			{
				Object entry = entries[slot];
				if (entry == null)
					break;
				if (entry instanceof String)
				{
					boolean takesSpace = false;
					if ((color & 0x05000000) != 0x05000000)
						takesSpace = true;
					else if ((time / BLINK_TIME & 0x1) == ((color >> 25) & 0x01))
						takesSpace = true;
					if (takesSpace)
						width += CLScreen.smallStringWidth((String)entry) + SPACE_WIDTH - 1;
				}
				else if (entry instanceof Integer)
				{
					Integer colorValue = (Integer)entry;
					color = colorValue.intValue();
				}
				else if (entry instanceof Character)
				{
					boolean takesSpace = false;
					if ((color & 0x05000000) != 0x05000000)
						takesSpace = true;
					else if ((time / BLINK_TIME & 0x1) == ((color >> 25) & 0x01))
						takesSpace = true;
					if (takesSpace)
					{
						if (((Character)entry).charValue() == ' ')
							width += SPACE_WIDTH;
						else
							width += CLScreen.smallStringWidth(((Character)entry).toString()) + SPACE_WIDTH - 1;
					}
				}
				else if (!(entry instanceof Boolean))
					width += (Sprites.GFX_SYMBOLS.getWidth(((Short)entry)) + SPACE_WIDTH - 1);
			}

			return width;
		}
		else
			return 0;
	}

	/**
	 * Called on an area other than First, it also forwards elapsed to First, so the area actually
	 * shown keeps animating. First counts displayTime down and clears itself at zero, after which
	 * each area paints itself again.
	 */
	void update(int elapsed)
	{
		time += elapsed;
		if (this != InfoArea.First &&
			InfoArea.First != null)
			InfoArea.First.update(elapsed);
		if (this == InfoArea.First)
		{
			displayTime = displayTime-elapsed;
			if (displayTime <= 0)
				InfoArea.First = null;
		}
	}

	/**
	 * Shared by all areas; while set, paint on any area draws this one instead.
	 */
	public static InfoArea First;
	/**
	 * setFirst sets it to DISPLAY_TIME and copyFrom copies it; it counts down only while this area
	 * is First.
	 */
	public int displayTime;
}
