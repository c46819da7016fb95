package org.velnora.dsa01;

public class InfoArea implements Constants,HeroSettings,Settings
{
	private static final int DEPTH = 20;
	private static final int WIDTH = 20;
	private static final int SPACE_WIDTH = 2;

	private short[] marker;
	private int[] ground;
	private int[] unitType;
	private int[] unitAnim;
	Object[][] list;
	private int time;
	private int hidden;
	private Game game;

	public static final int COLOR_BLACK = 0x000000;
	static final int COLOR_RED = 0x000001;
	private static final int COLOR_BLUE = 0x000002;
	/**
	 * Bits 24 and 26 make an entry blink and give up its space while it is off; bit 25 picks the
	 * phase. BLINK1 shows during even periods and BLINK2 during odd ones, so two texts on the same
	 * row swap in place. With BLINK_TIME 300, the first shows for times 0-299 and the second for
	 * 300-599.
	 */
	private static final int COLOR_BLACK_BLINK1 = 0x5000000;
	private static final int COLOR_BLACK_BLINK2 = 0x7000000;
	/**
	 * Blinks but keeps its width, so the rest of the row never moves.
	 */
	private static final int COLOR_RED_BLINK = 0x1000001;
	public static final int COLOR_BLACK_BLINK = 0x1000000;
	public static final int BLINK_TIME = 300;
	public static final int DISPLAY_TIME = 500000;

	/**
	 * These constants serve both as frames of GFX_SYMBOLS and as row indices into list, so
	 * appendSymbol(SYMBOL_LE_NE, ...) writes to row 2.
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
	 * The marker, ground and unit arrays are copied. The outer list array is new, but its rows are
	 * shared with the source. When the source has no markers or no list, this area keeps its own.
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
	 * Each bit of vValue is one row index (1 << row).
	 */
	void show(int vValue)
	{
		hidden &= ~vValue;
	}

	public void hide(int vValue)
	{
		hidden |= vValue;
	}

	/**
	 * Slot 0 is filled when the array is created. Later markers take the highest free slot from 8
	 * down to 1. Once all nine are used, further markers are ignored. A value that comes out
	 * negative as a short counts as free and is never drawn.
	 */
	void addMarker(int vValue)
	{
		if (marker != null)
		{
			for (int i = 8; i > 0; --i)
			{
				if (marker[i] < 0)
				{
					marker[i] = (short)vValue;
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

			marker[0] = (short)vValue;
		}

	}

	/**
	 * Adds the first i entries last to first. Returns this so calls can be chained.
	 */
	InfoArea addMarkers(int[] vValue, int i)
	{
		for (i = i-1; i >= 0; i--)
			addMarker(vValue[i]);
		return this;
	}

	private void initList(int i)
	{
		if (list == null)
			list = new Object[DEPTH][];
		if (list[i] == null)
			list[i] = new Object[DEPTH];
	}

	/**
	 * Rows whose index has bit 1 set (2, 3, 6, 7, 10, 11, 14, 15, 18, 19) are painted right to
	 * left, so new entries are pushed in at the front. That keeps the reading order correct when
	 * painting from the right edge. Other rows fill the first free slot. On a full row, left rows
	 * drop the new entry and right rows push the oldest one off the end.
	 */
	private void append(int i, Object vValue)
	{
		Object obj2 = (Object)vValue;
		if ((i & 0x3) < 2)
		{
			for (int k = 0; k < DEPTH; k++)
			{
				if (list[i][k] == null)
				{
					list[i][k] = vValue;
					break;
				}
			}
		}
		else
		{
			for (int k = 0; (k < DEPTH) && obj2 != null; k++)
			{
				Object obj1 = list[i][k];
				list[i][k] = obj2;
				obj2 = obj1;
			}
		}
	}

	/**
	 * Adds a colour Integer followed by its item as a pair. In right-hand rows both are shifted in
	 * together, so the colour still comes before its item and paintList applies it to the right
	 * entry. A left row needs two free slots, otherwise the pair is dropped.
	 */
	private void append(int i, Object vValue, Object obj)
	{
		Object obj2 = vValue;
		Object obj3 = obj;
		if ((i & 0x3) < 2)
		{
			for (int k = 0; k < DEPTH-1; k++)
			{
				if (list[i][k] == null)
				{
					list[i][k] = vValue;
					list[i][k+1] = obj;
					break;
				}
			}
		}
		else
		{
			for (int k = 0; k < DEPTH; k++)
			{
				Object obj1 = list[i][k];
				list[i][k] = obj2;
				obj2 = obj3;
				obj3 = obj1;
			}
		}
	}

	public void prepend(int i, Object vValue)
	{
		Object obj2 = vValue;
		initList(i);
		for (int j = 0; (j < DEPTH) && obj2 != null; j++)
		{
			Object obj1 = list[i][j];
			list[i][j] = obj2;
			obj2 = obj1;
		}
	}

	public void appendObject(int i, Object vValue)
	{
		initList(i);
		append(i,vValue);
	}

	public void appendChar(int i, char vValue)
	{
		initList(i);
		append(i,new Character(vValue));
	}

	public void appendInt(int i, int vValue)
	{
		initList(i);
		append(i,Integer.toString(vValue));
	}

	public void appendSymbol(int i, int vValue)
	{
		initList(i);
		append(i,new Short((short)vValue));
	}

	private void appendColoredInt(int i, int vValue, int i1)
	{
		initList(i);
		append(i,new Integer(vValue),Integer.toString(i1));
	}

	public void appendColoredText(int i, int vValue, String s0)
	{
		if (i == SYMBOL_WOUNDS)
		{
			// '~' splits the text onto the two centred lines
			int j = s0.indexOf('~');
			if (j >= 0)
			{
				appendColoredText(SYMBOL_WOUNDS,vValue,s0.substring(0, j));
				appendColoredText(SYMBOL_WOUNDS+1,vValue,s0.substring(j + 1));
				return;
			}
		}
		initList(i);
		append(i,new Integer(vValue),s0);
	}

	private void appendColoredChar(int i, int vValue, char vValue1)
	{
		initList(i);
		append(i,new Integer(vValue),new Character(vValue1));
	}

	private void appendValue(int i, int vValue, int i1, int vValue2)
	{
		appendSymbol(i,i1);
		appendChar(i,' ');
		appendColoredInt(i,vValue,vValue2);
	}

	private void appendActMaxValue(int i, int vValue, int i1, int vValue2, int vValue3)
	{
		appendSymbol(i,i1);
		appendChar(i,' ');
		appendColoredInt(i,vValue,vValue2);
		appendColoredChar(i,COLOR_BLACK,'/');
		appendColoredInt(i,COLOR_BLACK,vValue3);
	}

	public void reset(int vValue)
	{
		if (list != null)
			list[vValue] = null;
	}

	/**
	 * The ground layout uses even indices for the left side and odd for the right. Slots 0/1 hold
	 * the field tile, 2/3 the bar value, 4/5 the bar maximum, 6/7 the level and 8/9 the supported
	 * flag. A new array starts with both tiles at -1 and everything else at 0.
	 */
	private void setGround(int i, int vValue)
	{
		if (ground == null)
		{
			ground = new int[10];
			ground[0] = -1;
			ground[1] = -1;
		}
		ground[i] = vValue;
	}

	private void setGroundAndPos(boolean b, int s1, int vValue3)
	{
		if (ground == null)
		{
			ground = new int[10];
			ground[0] = -1;
			ground[1] = -1;
		}
		// Packs the tile kind in bits 0-7 and the field index above them; paint uses the field
		// index to pick the tree sprite.
		ground[b?1:0] = s1 | vValue3 << 8;
	}

	/**
	 * Dropping the array when both tiles are empty also discards the bars, levels and flags in
	 * slots 2-9.
	 */
	void resetGround(int vValue)
	{
		if (ground != null)
		{
			ground[vValue] = -1;
			if (ground[1 - vValue] == -1)
				ground = null;
		}

	}

	/**
	 * Slots 0 and 2 are drawn on the left and slots 1 and 3 on the right. The animation base must
	 * stay below 65536.
	 */
	private void setUnit(int i, int vValue, int vValue2, int vValue3)
	{
		if (unitType == null)
		{
			unitType = new int[] { -1, -1, -1, -1 };
			unitAnim = new int[4];
		}

		unitType[i] = vValue;
		unitAnim[i] = vValue2;
		// count the animation frames up to the first negative entry
		int j;
		for (j = 0; Game.Data[231+vValue2+j+vValue*256] >= 0; ++j)
			;

		// Packs the frame count into bits 16-23 and vValue3 into bits 24 and up. The count must be
		// at least 1, because paint takes the time modulo it.
		unitAnim[i] |= j << 16;
		unitAnim[i] |= vValue3 << 24;
	}

	private void resetUnit(int vValue)
	{
		if (unitType != null)
			unitType[vValue] = -1;

	}

	void fillGround(int vValue)
	{
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		reset(7);
		setGroundAndPos(true,game.mapValues[vValue],vValue);
		int diff = game.mapValues[3072+vValue] & 0x000f;
		int min = 0x7f7f;
		int max = 0x00;

		// Tracks the minimum and maximum nonzero value per category, packed one byte each into min
		// and max. The category value must be 0 or 1. For example, values 3 and 5 print "3-5",
		// only 4s print "4", and none prints a red X.
		for (int j = 127; j >= 0; j--)
		{
			if (Game.Data[40479+j] != 0 &&
				Game.Data[33513+j] == game.actPlayer+1)
			{
				int index = Game.Data[33255+j] << 3;
				byte data = (j < 128) ? Game.Data[33771+j*8+diff] : 0;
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

		if ((game.mapValues[3072+vValue] & 0x000f) == 1)
		{
			// list is non-null here because the rows above were just appended to.
			if (list[SYMBOL_BEW_SG] == null &&
				game.getUnit(vValue) < 0)
			{
				appendSymbol(SYMBOL_BEW_SG,SYMBOL_GOLD);
				appendChar(SYMBOL_BEW_SG,' ');
				appendObject(SYMBOL_BEW_SG,"+0");
				setGroundAndPos(false,game.mapValues[vValue],vValue);
			}
			else
			{
				appendSymbol(7,SYMBOL_GOLD);
				appendChar(7,' ');
				appendObject(7,"+0");
			}

		}
	}

	void fillGroundAndUnit(int vValue, int vValue2)
	{
		setGroundAndPos(true,game.mapValues[vValue],vValue);
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		byte vValue3 = game.unitValues[vValue2];
		// Terrain tables hold 8 entries per unit type, indexed by the low nibble of the field's
		// terrain value.
		byte i1 = Game.Data[34803+(game.mapValues[3072+vValue]&0x000f)+vValue3*8];
		if (Game.Data[38931+vValue3] == 1)
		{
			if (i1 != 0)
				appendSymbol(SYMBOL_LE_NE,SYMBOL_AT_NK);
			byte i2 = Game.Data[35835+(game.mapValues[3072+vValue] & 0x000f)+vValue3*8];
			if (i2 != 0 && game.unitValues[4928+vValue2] != 0)
			{
				appendSymbol(SYMBOL_AE,SYMBOL_PA);
				appendChar(SYMBOL_AE,' ');
				if (i2 > 0)
					appendChar(SYMBOL_AE,'+');
				appendInt(SYMBOL_AE,i2);
			}

		}
		else if (i1 != 0)
			appendSymbol(SYMBOL_LE_NE,SYMBOL_AT_FK);
		if (i1 != 0)
		{
			appendChar(SYMBOL_LE_NE,' ');
			if (i1 > 0)
				appendChar(SYMBOL_LE_NE,'+');
			appendInt(SYMBOL_LE_NE,i1);
		}
	}

	private void fillLE(int i, int i1, int i2, boolean flag)
	{
		reset(i1);
		// An unconscious unit is always shown in colour 1.
		if (game.isUnconscious(i))
			i2 = 1;
		int i3 = game.getSymbolLE(i);
		int i4 = game.getAnimatedLE(i);
		if (flag)
			appendValue(i1,i2,i3,i4);
		else
			appendActMaxValue(i1,i2,i3,i4,game.unitValues[11200+i]);
	}

	void fillExtra(int vValue)
	{
		byte vValue2 = game.unitValues[vValue];
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		int i = game.unitValues[672+vValue] & 0xff;
		// Item ids 0-63 are weapons, 64-127 armours and 128 and up extras. Each range is
		// renumbered from 1 for its text list.
		if (i < 64)
		{
			i++;
			appendColoredText(SYMBOL_LE_NE,COLOR_BLACK,Texts.getIndexed("TXT_WEAPON_00",i));
			if (Game.Data[44588+i] != 0)
			{
				// Prints dice count, 'W', then a signed modifier, for example "1W+4".
				appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[44588+i]);
				appendColoredChar(SYMBOL_AE,COLOR_BLACK,'W');
			}
			if (Game.Data[44540+i] > 0)
			{
				appendColoredChar(SYMBOL_AE,COLOR_BLACK,'+');
				appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[44540+i]);
			}
			else if (Game.Data[44540+i] < 0)
				appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[44540+i]);
			appendColoredText(SYMBOL_AE,COLOR_BLACK,Texts.get("TXT_INFOAREA_BF"));
			if (Game.Data[44732+i] >= 0)
				appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[44732+i]);
			else
				appendColoredChar(SYMBOL_AE,COLOR_BLACK,'-');
		}
		else if (i < 128)
		{
			i = i - 63;
			appendColoredText(SYMBOL_LE_NE,COLOR_BLACK,Texts.getIndexed("TXT_ARMOUR_00",i));
			appendColoredText(SYMBOL_AE,COLOR_BLACK,Texts.get("TXT_INFOAREA_RS"));
			appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[45068+i]);
			appendColoredText(SYMBOL_AE,COLOR_BLACK,Texts.get("TXT_INFOAREA_BE"));
			appendColoredInt(SYMBOL_AE,COLOR_BLACK,Game.Data[45100+i]);
		}
		else
		{
			i = i - 127;
			appendColoredText(SYMBOL_LE_NE,COLOR_BLACK,Texts.getIndexed("TXT_EXTRAS_00",i));
		}

	}

	public void fillEnemy(int vValue, boolean flag1, boolean flag0, boolean flag2, int vValue2, boolean flag3)
	{
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		resetUnit(SYMBOL_AE);
		byte vValue3 = game.unitValues[vValue];
		int i1 = Game.GetIndexOf(game.unitValues[224+vValue],game.unitValues[448+vValue]);
		setGroundAndPos(true,game.mapValues[i1],i1);
		setUnit(1,vValue3,32,(game.mapValues[3072+i1] & 0xf) == 5 ? 100 : 0);
		if (game.unitValues[9408+vValue] < 3 &&
			Game.IsUnitTypeHero(vValue3) < 0 &&
			Game.Data[39318+vValue3] > 0)
		{
			// Experience beyond the current level's 50-point steps, capped at 50 so the bar is
			// full at most.
			int i2 = (game.getUnitExperience(vValue) - game.unitValues[9408+vValue] * 50);
			setGround(3,i2 < 50 ? i2 : 50);
			setGround(5,50);
		}
		else
		{
			setGround(3,0);
			setGround(5,0);
		}

		setGround(7,game.unitValues[9408+vValue]);
		setGround(9,game.isUnitSupported(vValue));
		if (vValue2 >= 0 && vValue != vValue2)
		{
			setUnit(3,game.unitValues[vValue2],32,(game.mapValues[3072+i1] & 0xf) == 5 ? 100 : 0);
			if (game.unitValues[11200+vValue2] > 0)
			{
				fillLE(vValue2,SYMBOL_AE,COLOR_BLACK,flag2);
			}
			if (game.unitValues[11200+vValue] > 0)
			{
				fillLE(vValue,SYMBOL_LE_NE,COLOR_BLACK,flag2);
			}
		}
		else
		{
			if (game.unitValues[11200+vValue] > 0)
			{
				fillLE(vValue,SYMBOL_LE_NE,COLOR_BLACK,flag2);
			}
			if (flag1)
			{
				int i2 = 0;
				int i3 = SYMBOL_RS;
				int i4 = Game.IsUnitTypeHero(game.unitValues[vValue]);
				// The armour counts as broken when the hero's current value in the selected slot
				// is below the value of that armour. The armour value comes from the table
				// fillExtra prints as RS.
				if (i4 >= 0 && Hero.HeroValues[i4*384+160+Hero.HeroValues[i4*384+63]] < Game.Data[45068+Hero.HeroValues[i4*384+128+Hero.HeroValues[i4*384+63]]])
				{
					i2 = COLOR_RED;
					i3 = SYMBOL_RS_BROKEN;
				}
				appendValue(SYMBOL_AE,i2,i3,game.unitValues[5600+vValue]);
			}
			if (flag0)
				appendValue(SYMBOL_AE,COLOR_BLACK,SYMBOL_MR,game.unitValues[8512+vValue]);
			if (flag3)
				fillUnitMagic(vValue);
		}
	}

	public void fillUnit(int i, boolean compact, int i2, boolean flag)
	{
		byte vValue = game.unitValues[i];
		reset(SYMBOL_BEW_NE);
		reset(SYMBOL_BEW_SG);
		resetUnit(SYMBOL_LE_NE);
		int i3 = Game.GetIndexOf(game.unitValues[224+i],game.unitValues[448+i]);
		setGroundAndPos(false,game.mapValues[i3],i3);
		// The attacker always uses animation base 0x30; other units use 0x20 plus bits 3-4 of
		// their state.
		setUnit(0,vValue,(i != game.battleAttacker ? (game.unitValues[10752+i]&0x18) | 0x20 : 0x30),(game.mapValues[3072+i3] & 0xf) == 5 ? 100 : 0);
		if (game.unitValues[9408+i] < 3 &&
			Game.IsUnitTypeHero(vValue) < 0 &&
			Game.Data[39318+vValue] > 0)
		{
			int i4 = (game.getUnitExperience(i) - game.unitValues[9408+i] * 50);
			setGround(2,i4 < 50 ? i4 : 50);
			setGround(4,50);
		}
		else
		{
			setGround(2,0);
			setGround(4,0);
		}

		setGround(6,game.unitValues[9408+i]);
		setGround(8,game.isUnitSupported(i));
		if (i2 >= 0 && i2 != i && game.getUnitParty(i) == game.getUnitParty(i2))
		{
			setUnit(2,game.unitValues[i2],32,(game.mapValues[3072+i3] & 0xf) == 5 ? 100 : 0);
			fillLE(i,SYMBOL_BEW_NE,COLOR_BLACK,compact);
			fillLE(i2,SYMBOL_BEW_SG,COLOR_BLACK,compact);
			if (!Game.KI && !Game.KI_ALL)
			{
				if (Game.IsUnitTypeWorker(vValue))
				{
					if ((game.mapValues[3072+Game.GetIndexOf(game.unitValues[224+i],game.unitValues[448+i])] & 0x000f) == 1)
					{
						reset(SYMBOL_BEW_SG);
						appendSymbol(SYMBOL_BEW_SG,SYMBOL_GOLD);
						appendChar(SYMBOL_BEW_SG,' ');
						appendChar(SYMBOL_BEW_SG,'+');
						appendInt(SYMBOL_BEW_SG,game.getGoldForField(i,-1,-1));
					}
					if (list[SYMBOL_LE_NE] == null)
					{
						appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
						appendChar(SYMBOL_LE_NE,' ');
						// Parties are numbered from 1, while gold is indexed from 0.
						appendInt(SYMBOL_LE_NE,game.gold[game.getUnitParty(i)-1]);
					}
				}
				else if (game.isUnitTypeProducer(vValue) &&
						list[SYMBOL_LE_NE] == null)
				{
					appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
					appendChar(SYMBOL_LE_NE,' ');
					appendInt(SYMBOL_LE_NE,game.gold[game.getUnitParty(i)-1]);
				}
			}
		}
		else
		{
			fillLE(i,SYMBOL_BEW_NE,COLOR_BLACK,compact);
			if (!Game.KI && !Game.KI_ALL)
			{
				if (Game.Data[42027+vValue] != 0)
				{
					appendSymbol(SYMBOL_BEW_SG,SYMBOL_AE);
					appendChar(SYMBOL_BEW_SG,' ');
					appendInt(SYMBOL_BEW_SG,game.unitValues[3136+i]);
					if (!compact)
					{
						appendChar(SYMBOL_BEW_SG,'/');
						appendInt(SYMBOL_BEW_SG,game.unitValues[11424+i]);
					}
				}
				if (Game.IsUnitTypeWorker(vValue))
				{
					if ((game.mapValues[3072+Game.GetIndexOf(game.unitValues[224+i],game.unitValues[448+i])] & 0x000f) == 1)
					{
						appendSymbol(SYMBOL_BEW_SG,SYMBOL_GOLD);
						appendChar(SYMBOL_BEW_SG,' ');
						appendChar(SYMBOL_BEW_SG,'+');
						appendInt(SYMBOL_BEW_SG,game.getGoldForField(i,-1,-1));
					}
					if (list[SYMBOL_LE_NE] == null)
					{
						appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
						appendChar(SYMBOL_LE_NE,' ');
						appendInt(SYMBOL_LE_NE,game.gold[game.getUnitParty(i)-1]);
					}
				}
				else if (game.isUnitTypeProducer(vValue) &&
						list[SYMBOL_LE_NE] == null)
				{
					appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
					appendChar(SYMBOL_LE_NE,' ');
					appendInt(SYMBOL_LE_NE,game.gold[game.getUnitParty(i)-1]);
				}
			}
			if (list[SYMBOL_BEW_SG] == null)
			{
				// The Boolean stops this row from being padded to match row 0.
				if (!compact)
					appendObject(SYMBOL_BEW_SG,false);
				int i4 = SYMBOL_RS;
				int i5 = Game.IsUnitTypeHero(game.unitValues[i]);
				int i6 = COLOR_BLACK;
				if (i5 >= 0 && Hero.HeroValues[i5*384+160+Hero.HeroValues[i5*384+63]] < Game.Data[45068+Hero.HeroValues[i5*384+128+Hero.HeroValues[i5*384+63]]])
				{
					i4 = SYMBOL_RS_BROKEN;
					i6 = COLOR_RED;
				}
				appendValue(SYMBOL_BEW_SG,i6,i4,game.unitValues[5600+i]);
				if (!compact)
				{
					// Rounds half up: 3 wounds show as 2 and 1 shows as 1.
					int i7 = (game.getWounds(i)+1) >> 1;
					if (i7 > 0)
					{
						appendChar(SYMBOL_BEW_SG,' ');
						appendChar(SYMBOL_BEW_SG,' ');
						appendValue(SYMBOL_BEW_SG,COLOR_RED,SYMBOL_WOUNDS,i7);
					}
				}
			}
		}
		if (!compact && game.isUnconscious(i))
		{
			if ((game.isKoma(i)))
			{
				appendObject(SYMBOL_AT_FK,Texts.get("TXT_INFOAREA_KOMA"));
				appendChar(SYMBOL_AT_FK,' ');
				appendSymbol(SYMBOL_AT_FK,SYMBOL_TURNS);
				appendChar(SYMBOL_AT_FK,' ');
				// Shows half the stored count, for example 7 shows as 3.
				appendInt(SYMBOL_AT_FK,game.unitValues[3360+i] >> 1);
			}
			else
				appendObject(SYMBOL_AT_FK,Texts.get("TXT_INFOAREA_UNCONSCIOUS"));
		}
		else if (flag)
			fillUnitMagic(i);
	}

	void fillUnitAE(int i, int i1, boolean flag, int i2)
	{
		byte vValue = game.unitValues[i];
		reset(SYMBOL_BEW_NE);
		reset(SYMBOL_BEW_SG);
		int i3 = Game.GetIndexOf(game.unitValues[224+i],game.unitValues[448+i]);
		setGroundAndPos(false,game.mapValues[i3],i3);
		setUnit(0,vValue,(i != game.battleAttacker ? (game.unitValues[10752+i]&0x18) | 0x20 : 0x30),(game.mapValues[3072+i3] & 0xf) == 5 ? 100 : 0);
		if (game.unitValues[9408+i] < 3 &&
			Game.IsUnitTypeHero(vValue) < 0 &&
			Game.Data[39318+vValue] > 0)
		{
			int i2_ = game.getUnitExperience(i) - game.unitValues[9408+i] * 50;
			setGround(2,i2_ < 50 ? i2_ : 50);
			setGround(4,50);
		}

		appendSymbol(SYMBOL_BEW_NE,Game.Data[33255+vValue] == 0 ? SYMBOL_LE_NE : SYMBOL_LE_SG);
		appendChar(SYMBOL_BEW_NE,' ');
		appendColoredInt(SYMBOL_BEW_NE,game.isUnconscious(i) ? COLOR_RED : COLOR_BLACK,game.unitValues[5376+i]);
		if (i2 != 0)
			appendColoredInt(SYMBOL_AT_FK,COLOR_BLUE,-i2);
		if (!Game.KI &&
			!Game.KI_ALL &&
			Game.Data[42027+vValue] != 0)
		{
			appendSymbol(SYMBOL_BEW_SG,SYMBOL_AE);
			appendChar(SYMBOL_BEW_SG,' ');
			appendColoredInt(SYMBOL_BEW_SG,COLOR_BLACK,game.unitValues[3136+i]);
			if (i1 != 0)
			{
				appendSymbol(SYMBOL_AE,SYMBOL_AE);
				appendChar(SYMBOL_AE,' ');
				appendColoredInt(SYMBOL_AE,COLOR_BLUE,-i1);
			}
			if (flag)
				appendColoredText(SYMBOL_LE_NE,COLOR_RED,Texts.get("TXT_INFOAREA_FAILED"));
			else
				appendColoredText(SYMBOL_LE_NE,COLOR_BLACK,Texts.get("TXT_INFOAREA_SUCCESS"));
		}
		else if (Game.Data[42027+vValue] != 0 &&
			flag)
			appendColoredText(SYMBOL_LE_NE,COLOR_RED,Texts.get("TXT_INFOAREA_FAILED"));
	}

	public void fillUnitAstral(int i, int i1, int i2, int i3)
	{
		fillUnit(i,false,-1,false);
		// Below the minimum cost, current and maximum AE blink red instead of the normal value.
		if (game.unitValues[3136+i] < i1)
		{
			reset(SYMBOL_BEW_SG);
			appendSymbol(SYMBOL_BEW_SG,SYMBOL_AE);
			appendChar(SYMBOL_BEW_SG,' ');
			appendColoredInt(SYMBOL_BEW_SG,COLOR_RED_BLINK,game.unitValues[3136+i]);
			appendColoredChar(SYMBOL_BEW_SG,COLOR_RED_BLINK,'/');
			appendColoredInt(SYMBOL_BEW_SG,COLOR_RED_BLINK,game.unitValues[11424+i]);
		}
		appendObject(SYMBOL_LE_NE,Texts.get("TXT_INFOAREA_ZFP"));
		appendChar(SYMBOL_LE_NE,' ');
		appendInt(SYMBOL_LE_NE,game.getUnitZfP(i,i3));
		appendSymbol(SYMBOL_AE,SYMBOL_AE);
		appendChar(SYMBOL_AE,' ');
		appendInt(SYMBOL_AE,i1);
		if (i1 != i2)
		{
			appendChar(SYMBOL_AE,'-');
			appendInt(SYMBOL_AE,i2);
		}
	}

	private void fillUnitMagic(int i)
	{
		int i1 = game.isUnitSupported(i);
		if (game.unitValues[7392+i] == 0 &&
			game.unitValues[12320+i] == 0 &&
			game.unitValues[8736+i] == 0 &&
			game.unitValues[7840+i] == 0 &&
			game.unitValues[7616+i] == 0)
		{
			if (game.unitValues[10080+i] != 0)
			{
				reset(12);
				reset(13);
				appendColoredText(12,COLOR_BLACK,Texts.get("TXT_INFOAREA_POISONED"));
				appendColoredText(13,COLOR_BLACK_BLINK,Texts.get("TXT_INFOAREA_STAR"));
				if (i1 > 0)
				{
					reset(12);
					appendColoredText(12,COLOR_BLACK_BLINK1,Texts.get("TXT_INFOAREA_POISONED"));
					appendColoredText(12,COLOR_BLACK_BLINK2,Texts.get("TXT_INFOAREA_SUPPORTED"));
				}
			}
			else if (i1 > 0)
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
			if (game.unitValues[10080+i] != 0)
			{
				reset(12);
				appendColoredText(12,COLOR_BLACK_BLINK1,Texts.get("TXT_INFOAREA_MAGIC"));
				appendColoredText(12,COLOR_BLACK_BLINK2,Texts.get("TXT_INFOAREA_POISONED"));
			}
			else if (i1 > 0)
			{
				reset(12);
				appendColoredText(12,COLOR_BLACK_BLINK1,Texts.get("TXT_INFOAREA_MAGIC"));
				appendColoredText(12,COLOR_BLACK_BLINK2,Texts.get("TXT_INFOAREA_SUPPORTED"));
			}
		}
	}

	public void fillShowAttack(int i, int i1)
	{
		// Units of the active player use the right-hand rows 2/3; others use rows 0/1.
		int i2 = game.getUnitParty(i) == game.actPlayer+1 ? SYMBOL_LE_NE : SYMBOL_BEW_NE;
		reset(i2);
		reset(i2+1);
		if (i1 >= 0)
		{
			byte vValue = game.unitValues[i];
			byte i3 = Game.Data[38931+vValue];
			if (i3 > 0)
			{
				byte i4 = Game.Data[34803+(game.mapValues[3072+i1] & 0x000f)+(vValue << 3)];
				byte i5 = Game.Data[35835+(game.mapValues[3072+i1] & 0x000f)+(vValue << 3)];
				if (i3 == 1)
				{
					if (Game.IsUnitTypeHero(vValue) >= 0 && game.unitValues[11648+i] >= 12)
						appendSymbol(i2,SYMBOL_AT_BROKEN);
					else
						appendSymbol(i2,SYMBOL_AT_NK);
					if (game.unitValues[5152+i] != 0)
					{
						appendSymbol(i2+1,SYMBOL_PA);
						appendChar(i2+1,' ');
						appendInt(i2+1,game.unitValues[4928+i]);
						if (i5 != 0)
						{
							// The sign is printed separately from the magnitude, so PA 7 with a
							// modifier of -2 reads "7-2".
							appendChar(i2+1,(i5 > 0) ? '+' : '-');
							appendInt(i2+1,i5 < 0 ? -i5 : i5);
						}
					}
				}
				else
				{
					appendSymbol(i2,SYMBOL_AT_FK);
					if ((Game.Data[40995+vValue] & 0x10) != 0)
					{
						// The evasion value is PA minus RS, and it is shown only when positive.
						int i6 = game.unitValues[4928+i]-game.unitValues[5600+i];
						if (game.unitValues[6944+i] >0 && i6 > 0)
							appendValue(i2+1,0,SYMBOL_AUSWEICHEN,i6);
						else
							appendSymbol(i2+1,SYMBOL_NO_PA);
					}
					else if (game.unitValues[5152+i] != 0)
					{
						appendSymbol(i2+1,SYMBOL_PA);
						appendChar(i2+1,' ');
						appendInt(i2+1,game.unitValues[4928+i]);
						if (i5 != 0)
						{
							appendChar(i2+1,(i5 > 0) ? '+' : '-');
							appendInt(i2+1,i5 < 0 ? -i5 : i5);
						}
					}
				}
				appendChar(i2,' ');
				appendInt(i2,game.unitValues[3584+i]);
				if (i4 != 0)
				{
					appendChar(i2,(i4 > 0) ? '+' : '-');
					appendInt(i2,i4 < 0 ? -i4 : i4);
				}
			}
		}
	}

	public void fillAttacker(int i, int i1)
	{
		int i2 = game.getUnitPos(i);
		int i3 = game.getUnitPos(i1);
		AttackValues aval1 = game.fillAttackValues(i,i1,i2,i3);
		AttackValues aval2 = game.fillAttackValues(i1,i,i3,i2);
		reset(4);
		reset(5);
		reset(SYMBOL_MUNITION);
		reset(SYMBOL_TURNS);
		byte vValue = game.unitValues[i];
		if (Game.IsUnitTypeHero(vValue) >= 0 && game.unitValues[11648+i] >= 12)
			appendSymbol(4,SYMBOL_AT_BROKEN);
		else if(Game.Data[38931+vValue] == 1)
			appendSymbol(4,SYMBOL_AT_NK);
		else
			appendSymbol(4,SYMBOL_AT_FK);
		appendChar(4,' ');
		// Displayed values are clamped to at least 1.
		appendInt(4,Math.max(1,aval1.attackerAT));
		if (aval1.defenderReattack &&
			!game.isUnconscious(i1) &&
			game.unitValues[5152+i] != 0)
		{
			appendSymbol(5,SYMBOL_PA);
			appendChar(5,' ');
			appendInt(5,Math.max(1,aval2.defenderPA));
		}
	}

	public void fillDefender(int i, int i1)
	{
		int i2 = game.getUnitPos(i);
		int i3 = game.getUnitPos(i1);
		AttackValues aval1 = game.fillAttackValues(i,i1,i2,i3);
		AttackValues aval2 = game.fillAttackValues(i1,i,i3,i2);
		reset(6);
		reset(7);
		reset(SYMBOL_LE_SG);
		reset(SYMBOL_NO_PA);
		byte type1 = game.unitValues[i];
		byte type2 = game.unitValues[i1];
		// unitValues is laid out in blocks of 224 per unit. Category 1 reads the next block after
		// the AT block.
		int i5 = Game.Data[33255+type1] * 224;

		if (!game.isUnconscious(i1) &&
			(Game.Data[38931+type1] <= 1 ||
			game.checkParadeVersusArcher(i,i1,i2,i3)))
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
						appendValue(6,COLOR_BLACK,SYMBOL_AT_FK,game.unitValues[3584+i1+i5]);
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
						if (game.unitValues[5152+i1] != 0)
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

	public void fillProduction(int i, int i1)
	{
		resetGround(1);
		reset(SYMBOL_LE_NE);
		reset(SYMBOL_AE);
		appendSymbol(SYMBOL_LE_NE,SYMBOL_GOLD);
		appendChar(SYMBOL_LE_NE,' ');
		int i2;
		if (Game.Data[40737+i1] > game.gold[game.actPlayer])
		{
			appendColoredInt(SYMBOL_LE_NE,COLOR_RED_BLINK,Game.Data[40737+i1]);
			i2 = 0;
		}
		else
		{
			appendColoredInt(SYMBOL_LE_NE,COLOR_BLACK,Game.Data[40737+i1]);
			i2 = 0x20;
		}
		appendColoredChar(SYMBOL_LE_NE,COLOR_BLACK,'/');
		appendColoredInt(SYMBOL_LE_NE,COLOR_BLACK,game.gold[game.actPlayer]);
		int i3 = Game.GetIndexOf(game.unitValues[224+i],game.unitValues[448+i]);
		// game.actions is only meaningful after this call.
		game.computeActionTypeProduce(i3,i1);
		if (game.actions == 0)
		{
			appendObject(SYMBOL_AE,Texts.get("TXT_INFOAREA_NOPLACE"));
			i2 = 0;
		}
		else if (!game.partyCanProduce(i))
		{
			reset(SYMBOL_BEW_NE);
			reset(SYMBOL_BEW_SG);
			reset(SYMBOL_LE_NE);
			reset(SYMBOL_AE);
			String str = Texts.get("TXT_INFOAREA_NOUNITS");
			int j = str.indexOf('~');
			if (j >= 0)
			{
				appendColoredText(12,COLOR_RED,str.substring(0, j));
				appendColoredText(13,COLOR_RED,str.substring(j + 1));
			}
			else
				appendColoredText(12,COLOR_RED,str);
			i2 = 0;
		}

		// An unaffordable unit, no free place or a party that cannot produce all use animation
		// base 0.
		setUnit(1,i1,i2,(game.mapValues[3072+i3] & 0xf) == 5 ? 100 : 0);
	}

	/**
	 * This area replaces all others on screen until its display time runs out.
	 */
	public void setFirst()
	{
		First = this;
		displayTime = DISPLAY_TIME;
	}

	/**
	 * While First is set, every other area paints First instead of itself.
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
						// A marker packs (kind << 12) | field index. The cursor frame is kind + 4,
						// except that frame 6 is replaced by 19. Only slots with non-negative
						// values are drawn.
						int i1 = (marker[i] >> 12) + 4;
						int k = marker[i] & 0xfff;
						int l = Game.GetXOf(k) * 64 - game.screenDeltaX + 16;
						if (l + 64 >= 16 &&
							l < 464)
						{
							int i2 = Game.GetYOf(k) * 64 - game.screenDeltaY + 16;
							if (i2 + 64 >= 16 &&
								i2 < 656)
							{
								gc.drawSprite(l,i2,Sprites.GFX_CURSOR,i1 == 6 ? 19 : i1,20);
							}
						}
					}
				}
			}
			gc.setClip(Sprites.GFX_MENU_SET.getWidth(4),Sprites.GFX_MENU_SET.getHeight(8),480-Sprites.GFX_MENU_SET.getWidth(4),800-Sprites.GFX_MENU_SET.getHeight(7));
			gc.drawSprite(0,800-Sprites.GFX_MENU_SET.getHeight(7),Sprites.GFX_MENU_SET,3,36);
			int i = 30;
			int i0 = 30;
			int name = 450;
			int stat_enemy = 450;
			if (ground != null)
			{
				if (ground[0] >= 0)
				{
					gc.drawSprite(16,688,Sprites.GFX_GROUND,ground[0] & 0xff,6);
					if ((ground[0] & 0xff) == 1)
						gc.drawSprite(16,688,Sprites.GFX_TREES,game.computeTreeIndexPos(ground[0] >> 8),6);
					i = 82;
					i0 = 82;
				}
				if (ground[1] >= 0)
				{
					gc.drawSprite(464,688,Sprites.GFX_GROUND,ground[1] & 0xff,10);
					if ((ground[1] & 0xff) == 1)
						gc.drawSprite(464,688,Sprites.GFX_TREES,game.computeTreeIndexPos(ground[1] >> 8),10);
					name = 398;
					stat_enemy = 398;
				}
			}
			if (unitType != null)
			{
				// Slots 2 and 3 are drawn first so that slots 0 and 1 at the same positions end up
				// on top.
				if (unitType[2] >= 0)
				{
					// For example, with base 32 and 4 frames, time 1100 gives 32 + (4 % 4) = 32
					// and time 1300 gives 33.
					int j = (unitAnim[2] & 0xffff) + (time / 250 % ((unitAnim[2] >> 16) & 0xff));
					game.paintUnitType(gc,16,656,unitType[2],j,unitAnim[2] >> 24);
					i = 82;
					i0 = 82;
				}
				if (unitType[3] >= 0)
				{
					int j = (unitAnim[3] & 0xffff) + (time / 250 % ((unitAnim[3] >> 16) & 0xff));
					game.paintUnitType(gc,400,656,unitType[3],j,unitAnim[3] >> 24);
					name = 398;
					stat_enemy = 398;
				}
				if (unitType[0] >= 0)
				{
					int j = (unitAnim[0] & 0xffff) + (time / 250 % ((unitAnim[0] >> 16) & 0xff));
					game.paintUnitType(gc,16,656,unitType[0],j,unitAnim[0] >> 24);
					i = 82;
					i0 = 82;
				}
				if (unitType[1] >= 0)
				{
					int j = (unitAnim[1] & 0xffff) + (time / 250 % ((unitAnim[1] >> 16) & 0xff));
					game.paintUnitType(gc,400,656,unitType[1],j,unitAnim[1] >> 24);
					name = 398;
					stat_enemy = 398;
				}
				if (ground != null)
				{
					if (ground[4] > 0)
					{
						gc.drawFilledRect(16,656,80,662,0xff000000);
						if (ground[2] > 0)
						{
							// For example, at level 2 with 130 experience the bar holds 30 of 50,
							// giving a width of 30 * 63 / 50 = 37 px out of 63.
							int j = (ground[2] * 63) / ground[4];
							gc.drawFilledRect(16,656,16+j,657,0xffe760ff);
							gc.drawFilledRect(16,658,16+j,660,0xffb11ac9);
							gc.drawFilledRect(16,661,16+j,662,0xff830083);
						}
					}
					if (ground[5] > 0)
					{
						gc.drawFilledRect(400,656,464,662,0xff000000);
						if (ground[3] > 0)
						{
							int j = (ground[3] * 63) / ground[5];
							gc.drawFilledRect(400,656,400+j,657,0xffe760ff);
							gc.drawFilledRect(400,658,400+j,660,0xffb11ac9);
							gc.drawFilledRect(400,661,400+j,662,0xff830083);
						}
					}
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
				int i53;
				int i49;
				int i48;
				int i47;
				if (list[SYMBOL_BEW_NE] != null)
					i47 = getWidth(list[SYMBOL_BEW_NE],false);
				else
					i47 = 0;
				if (list[SYMBOL_BEW_SG] != null)
					i48 = getWidth(list[SYMBOL_BEW_SG],false);
				else
					i48 = 0;
				// The width difference pads the narrower row so that both rows of a pair end at
				// the same x. For example, with widths 40 and 30, row 1 gets 10 px after its first
				// symbol.
				if (list[SYMBOL_BEW_NE] != null)
					i = paintList(SYMBOL_BEW_NE,gc,list[SYMBOL_BEW_NE],i,688,36,1,i48-i47);
				if (list[SYMBOL_BEW_SG] != null)
					i0 = paintList(SYMBOL_BEW_SG,gc,list[SYMBOL_BEW_SG],i0,688,20,1,i47-i48);
				if (list[SYMBOL_BEW_NE+2] != null)
					i49 = getWidth(list[SYMBOL_BEW_NE+2],true);
				else
					i49 = 0;
				if (list[SYMBOL_BEW_NE+3] != null)
					i53 = getWidth(list[SYMBOL_BEW_NE+3],true);
				else
					i53 = 0;
				if (list[SYMBOL_BEW_NE+2] != null)
					name = paintList(SYMBOL_BEW_NE+2,gc,list[SYMBOL_BEW_NE+2],name,688,40,-1,i53-i49);
				if (list[SYMBOL_BEW_NE+3] != null)
					stat_enemy = paintList(SYMBOL_BEW_NE+3,gc,list[SYMBOL_BEW_NE+3],stat_enemy,688,24,-1,i49-i53);
				// Both left cursors move to the wider end and both right cursors to the narrower
				// start, so the next column group starts level.
				if (i < i0)
					i = i0;
				else
					i0 = i;
				if (name > stat_enemy)
					name = stat_enemy;
				else
					stat_enemy = name;
				i += 2;
				i0 += 2;
				name -= 2;
				stat_enemy -= 2;
				int i52_ = 0;
				int i53_ = 0;
				if (list[SYMBOL_AT_FK] != null)
					i52_ = getWidth(list[SYMBOL_AT_FK],false);
				if (list[SYMBOL_AT_FK+1] != null)
					i53_ = getWidth(list[SYMBOL_AT_FK+1],false);
				if (list[SYMBOL_AT_FK] != null)
					i = paintList(SYMBOL_AT_FK,gc,list[SYMBOL_AT_FK],i,688,36,1,i53_-i52_);
				if (list[SYMBOL_AT_FK+1] != null)
					i0 = paintList(SYMBOL_AT_FK+1,gc,list[SYMBOL_AT_FK+1],i0,688,20,1,i52_-i53_);
				int i54_ = 0;
				int i55 = 0;
				if (list[SYMBOL_AT_FK+2] != null)
					i54_ = getWidth(list[SYMBOL_AT_FK+2],true);
				if (list[SYMBOL_AT_FK+3] != null)
					i55 = getWidth(list[SYMBOL_AT_FK+3],true);
				if (list[SYMBOL_AT_FK+2] != null)
					name = paintList(SYMBOL_AT_FK+2,gc,list[SYMBOL_AT_FK+2],name,688,40,-1,i55-i54_);
				if (list[SYMBOL_AT_FK+3] != null)
					stat_enemy = paintList(SYMBOL_AT_FK+3,gc,list[SYMBOL_AT_FK+3],stat_enemy,688,24,-1,i54_-i55);
				if (i < i0)
					i = i0;
				else
					i0 = i;
				if (name > stat_enemy)
					name = stat_enemy;
				else
					stat_enemy = name;
				if (list[SYMBOL_AT_FK] != null || list[SYMBOL_AT_FK+1] != null)
				{
					i += 2;
					i0 += 2;
				}
				if (list[SYMBOL_AT_FK+2] != null || list[SYMBOL_AT_FK+3] != null)
				{
					name -= 2;
					stat_enemy -= 2;
				}
				int j1 = 0;
				int j2 = 0;
				if (list[16] != null)
					j1 = getWidth(list[16],false);
				if (list[17] != null)
					j2 = getWidth(list[17],false);
				if (list[16] != null)
					paintList(16,gc,list[16],i,688,36,1,j2-j1);
				if (list[17] != null)
					paintList(17,gc,list[17],i0,688,20,1,j1-j2);
				int j3 = 0;
				int j4 = 0;
				if (list[18] != null)
					j3 = getWidth(list[18],true);
				if (list[19] != null)
					j4 = getWidth(list[19],true);
				if (list[18] != null)
					paintList(18,gc,list[18],name,688,40,-1,j4-j3);
				if (list[19] != null)
					paintList(19,gc,list[19],stat_enemy,688,24,-1,j3-j4);
				if (list[8] != null)
					paintList(8,gc,list[8],241,688,36,1,0);
				if (list[9] != null)
					paintList(9,gc,list[9],241,688,20,1,0);
				if (list[10] != null)
					paintList(10,gc,list[10],239,688,40,-1,0);
				if (list[11] != null)
					paintList(11,gc,list[11],239,688,24,-1,0);
				if (list[12] != null)
				{
					int i6 = getWidth(list[12],false);
					// Centres the row: a width of 100 gives a left edge of (480 - 100) >> 1 = 190.
					// Row 14 paints leftwards from (480 + 100) >> 1 = 290.
					paintList(12,gc,list[12],480-i6 >>1,688,36,1,0);
				}
				if (list[13] != null)
				{
					int i6 = getWidth(list[13],false);
					paintList(13,gc,list[13],480-i6 >>1,688,20,1,0);
				}
				if (list[14] != null)
				{
					int i6 = getWidth(list[14],false);
					paintList(14,gc,list[14],480+i6 >>1,688,10,-1,0);
				}
			}
		}
		else
			First.paint(gc);
	}

	/**
	 * Paints one row starting at x = j, stepping by +1 or -1 (j2) per entry, and returns the x
	 * where the next column may start. A colour Integer applies to every following String and
	 * Character until the next Integer; symbols ignore it. Bits 0-1 of the colour go to
	 * drawSmallText.
	 */
	private int paintList(int i, CLScreen gc, Object[] obj, int j, int j0, int j1, int j2, int l0)
	{
		int i1 = 0;
		int k = 0;
		int l = 0;
		int k0 = 0;
		// The 0x10/0x20 anchor bits of j1 mark the upper or lower line. Text is moved by half a
		// symbol height, and the XOR swaps that bit for 0x02. For example, 0x14 ^ 18 = 0x06 and
		// 0x24 ^ 34 = 0x06.
		if ((j1 & 0x10) != 0)
		{
			i1 = Sprites.GFX_SYMBOLS.getHeight(0)/2;
			k = 18;
		}
		if ((j1 & 0x20) != 0)
		{
			i1 = -(Sprites.GFX_SYMBOLS.getHeight(0)/2);
			k = 34;
		}
		// A bit set in hidden suppresses drawing but still advances x, so the rows that follow
		// keep their place.
		if (((hidden >> i) & 0x1) == 0)
			k0 = 1;
		// l0 is the extra width that pads the narrower row of a pair. Left rows insert it after
		// their first symbol; right rows insert it before. A Boolean entry cancels it.
		if (l0 < 0)
			l0 = 0;
		for (int j2_ = 0; j2_ < DEPTH; j2_++)
		{
			Object obj2 = (Object)obj[j2_];
			if (obj2 == null)
				break;
			else if (obj2 instanceof String)
			{
				// bit 24 of the colour blinks the entry, bit 25 picks the phase
				boolean flag1 = false;
				if ((l & 0x1000000) != 0)
				{
					if ((time / BLINK_TIME & 0x1) == ((l >> 25) & 0x01))
						flag1 = true;
				}
				else
					flag1 = true;
				if (flag1 && k0 != 0)
				{
					String c0_ = (String)obj2;
					gc.drawSmallText(j,j0+i1,c0_,l & 0x03,j1 ^ k);
				}
				// with bits 24 and 26 set the entry also gives up its space while hidden
				boolean flag2 = false;
				if ((l & 0x05000000) != 0x05000000)
					flag2 = true;
				else if ((time / BLINK_TIME & 0x1) == ((l >> 25) & 0x01))
					flag2 = true;
				if (flag2)
					j += (CLScreen.smallStringWidth((String)obj2) + SPACE_WIDTH-1) * j2;
			}
			else if (obj2 instanceof Integer)
			{
				Integer int_ = (Integer)obj2;
				l = int_.intValue();
			}
			else if (obj2 instanceof Character)
			{
				boolean flag1 = false;
				if ((l & 0x1000000) != 0)
				{
					if ((time / BLINK_TIME & 0x1) == ((l >> 25) & 0x01))
						flag1 = true;
				}
				else
					flag1 = true;
				if (flag1 && k0 != 0)
				{
					Character c0 = (Character)obj2;
					gc.drawSmallText(j,j0+i1,c0.toString(),l & 0x03,j1 ^ k);
				}
				boolean flag2 = false;
				if ((l & 0x05000000) != 0x05000000)
					flag2 = true;
				else if ((time / BLINK_TIME & 0x1) == ((l >> 25) & 0x01))
					flag2 = true;
				if (flag2)
				{
					if((((Character)obj2).charValue()) == ' ')
						j += SPACE_WIDTH * j2;
					else
						j += (CLScreen.smallStringWidth(((Character)obj2).toString()) + SPACE_WIDTH - 1) * j2;
				}
			}
			else if (obj2 instanceof Boolean)
			{
				l0 = 0;
			}
			else
			{
				Short short_ = (Short)obj2;
				if (j2 < 0)
					j -= l0;
				if (k0 != 0)
					if (short_ >= 0)
						gc.drawSprite(j,j0,Sprites.GFX_SYMBOLS,short_,j1);
				j += (Sprites.GFX_SYMBOLS.getWidth(short_) + SPACE_WIDTH - 1) * j2;
				if (j2 > 0)
					j += l0;
				l0 = 0;
			}

		}

		return j;
	}

	/**
	 * Measures a row using the same spacing and blink rules as paintList. The hidden mask is not
	 * applied here. An empty row, or a row whose reading-first entry is a bare String, returns 0.
	 * That is the first slot for left rows and the last filled slot for right rows.
	 */
	private int getWidth(Object[] obj, boolean flag)
	{
		int j = 0;
		int l = 0;
		Object obj2 = obj[0];
		if (flag)
		{
			for (int k = 0; k < DEPTH; k++)
			{
				if (obj[k] == null)
					break;
				obj2 = obj[k];
			}

		}

		if (obj2 == null ||
			!(obj2 instanceof String))
		{
			for (int j2 = 0; j2 < DEPTH; j2++)
			{
				Object obj2_ = obj[j2];
				if (obj2_ == null)
					break;
				if (obj2_ instanceof String)
				{
					boolean flag2 = false;
					if ((l & 0x05000000) != 0x05000000)
						flag2 = true;
					else if ((time / BLINK_TIME & 0x1) == ((l >> 25) & 0x01))
						flag2 = true;
					if (flag2)
						j += CLScreen.smallStringWidth((String)obj2_) + SPACE_WIDTH - 1;
				}
				else if (obj2_ instanceof Integer)
				{
					Integer int_ = (Integer)obj2_;
					l = int_.intValue();
				}
				else if (obj2_ instanceof Character)
				{
					boolean flag2 = false;
					if ((l & 0x05000000) != 0x05000000)
						flag2 = true;
					else if ((time / BLINK_TIME & 0x1) == ((l >> 25) & 0x01))
						flag2 = true;
					if (flag2)
					{
						if (((Character)obj2_).charValue() == ' ')
							j += SPACE_WIDTH;
						else
							j += CLScreen.smallStringWidth(((Character)obj2_).toString()) + SPACE_WIDTH - 1;
					}
				}
				else if (!(obj2_ instanceof Boolean))
					j += (Sprites.GFX_SYMBOLS.getWidth(((Short)obj2_)) + SPACE_WIDTH - 1);
			}

			return j;
		}
		else
			return 0;
	}

	/**
	 * Advances this area's clock and also First's, so First's countdown runs whichever area gets
	 * updated.
	 */
	void update(int vValue)
	{
		time += vValue;
		if (this != InfoArea.First &&
			InfoArea.First != null)
			InfoArea.First.update(vValue);
		if (this == InfoArea.First)
		{
			// First is cleared once its time reaches zero, after which each area paints itself
			// again.
			displayTime = displayTime-vValue;
			if (displayTime <= 0)
				InfoArea.First = null;
		}
	}

	public static InfoArea First;
	public int displayTime;
}
