/*
 * Implements a radial ring menu that sits on the midlet's state stack above the game view and
 * paints over whatever state lies beneath it. Callers fill entries through add or addSorted,
 * optionally order them with sort, and must call setMIDlet before update, paint or pointer input,
 * since those use midlet. Dragging highlights a ring or a bottom-bar button. Releasing runs that
 * choice through Game, or, on a map tap, closes this menu and selects the tapped unit of the
 * active player. onBackKey unwinds the stack back to the game.
 */
package org.velnora.dsa01;

public class CLMenu extends CLState
{
	public static final int RING_ATTACK = 0;
	public static final int RING_MOVE = 1;
	public static final int RING_MAGIC = 2;
	public static final int RING_EMPTY = 3;
	public static final int RING_BUILD_ICON = 3;
	public static final int RING_HEAL_UNCONSCIOUS = 4;
	public static final int RING_TAKE = 5;
	public static final int RING_USE = 6;
	public static final int RING_GIVE = 7;
	public static final int RING_CHEAT_KI = 8;
	public static final int RING_OPEN_DOOR = 8;
	public static final int RING_CLOSE_DOOR = 9;
	public static final int RING_HERO = 10;
	public static final int RING_CLOSE = 11;
	public static final int RING_EXIT = 11;
	public static final int RING_BUILD = 12;
	public static final int RING_REPAIR = 13;
	public static final int RING_DESTROY = 14;
	public static final int RING_IGNIFAXIUS = 15;
	public static final int RING_BRAZORAGH = 15;
	public static final int RING_ARMATRUTZ = 19;
	public static final int RING_AXXELERATUS = 20;
	public static final int RING_BLITZ = 21;
	public static final int RING_CORPOFRIGO = 22;
	public static final int RING_FALKENAUGE = 23;
	public static final int RING_TAIRACH = 24;
	public static final int RING_FULMINICTUS = 24;
	public static final int RING_SKELETTARIUS = 25;
	public static final int RING_OGERRUF = 26;
	public static final int RING_TRANSVERSALIS = 26;
	public static final int RING_UNIT_TURN = 27;
	public static final int RING_TURN = 27;
	public static final int RING_MINIMAP = 28;
	public static final int RING_MISSION_GOAL = 29;
	public static final int RING_DIFFICULTY = 30;
	public static final int RING_RAM = 34;
	public static final int RING_ARCHER = 35;
	public static final int RING_MAGE = 36;
	public static final int RING_CATAPULT = 37;
	public static final int RING_DISABLED = 39;
	public static final int RING_SAVE = 38;
	public static final int RING_CHEAT_KI_TURN = 6;
	public static final int RING_CHEAT_TASKS = 7;
	public static final int RING_CHEAT_EVENTS = 30;

	public static final int RING_HEAL = 16777219;

	public static final int RING_WARRIOR = 33;
	public static final int RING_WORKER = 32;
	public static final int RING_UNDO_MOVE = 31;
	public static final int RING_BALSAM = 16;
	public static final int RING_BALSAM_NUMBER = 17;
	public static final int RING_BALSAM_COMPLETE = 18;
	public static final int RING_ASTRAL = 67108867;

	/**
	 * Eleven x,y pairs relative to the ring centre (240, 368), one slot per entry, so at most
	 * eleven entries fit. The last pair is always used for the final entry, and pair 6 (-140, 0)
	 * is used for any RING_UNDO_MOVE entry.
	 */
	public static final int[] POSITIONS = { 0, -140,   99,-99,   140,0,   99,99,
											0, 140,  -99, 99,  -140, 0,  0, 240,
								-100, 240,  100,240, -99,-99 };
	/**
	 * Hit radius in pixels, compared squared (55*55 = 3025) against each ring's distance from the
	 * pointer.
	 */
	static final int RING_RADIUS = 55;

	/**
	 * Parallel per-entry arrays indexed 0..entries-1; compareSwap must move all five together to
	 * keep them aligned.
	 */
	private InfoArea[] infos;
	public int[] actions;
	private int[] rings, sorts;
	private String[] strings;
	public int unit,   entries;
	/**
	 * actEntry is the highlighted entry or -1. actButton is the bottom button 0..4, that button
	 * plus 10 when it is unavailable, or -1.
	 */
	private int actEntry,   actButton;
	public int userValue;
	private CLMIDlet midlet;
	private Game game;
	private InfoArea infoArea;

	public CLMenu(Game game, int data, int unit)
	{
		int maxCount;

		this.game = game;

		// One entry per x,y pair: 22 >> 1 = 11.
		maxCount = POSITIONS.length >> 1;

		strings = new String[maxCount];
		actions = new int[maxCount];
		infos = new InfoArea[maxCount];
		rings = new int[maxCount];
		sorts = new int[maxCount];

		userValue = data;
		this.unit = unit;
	}

	public void addSorted(int ring, String str, int action, InfoArea info, int sort)
	{
		// Entries beyond the eleventh are dropped silently.
		if ( entries >= strings.length )
		{
			return;
		}

		strings[entries] = str;
		actions[entries] = action;
		infos[entries] = info;
		rings[entries] = ring;
		sorts[entries] = sort;
		entries++;
	}

	public void add(int ring, String str, int action, InfoArea info)
	{
		addSorted(ring, str, action, info, 0);
	}

	/**
	 * Swaps only when strictly greater, so entries with equal sort keys keep their insertion
	 * order.
	 */
	boolean compareSwap(int i1, int i2)
	{
		String str;
		int s, i, action;
		InfoArea info;

		if ( sorts[i1] > sorts[i2] )
		{
			str = strings[i1];
			action = actions[i1];
			info = infos[i1];
			s = rings[i1];
			i = sorts[i1];

			strings[i1] = strings[i2];
			actions[i1] = actions[i2];
			infos[i1] = infos[i2];
			rings[i1] = rings[i2];
			sorts[i1] = sorts[i2];

			strings[i2] = str;
			actions[i2] = action;
			infos[i2] = info;
			rings[i2] = s;
			sorts[i2] = i;

			return true;
		}

		return false;
	}

	public void sort()
	{
		int i1, i2;

		// Bubble sort: each pass carries the largest remaining sort key to position i1.
		for ( i1 = entries - 1; i1 > 0; --i1 )
		{
			for ( i2 = 0; i2 < i1; ++i2 )
			{
				compareSwap(i2, i2 + 1);
			}
		}
	}

	public void setMIDlet(CLMIDlet midlet)
	{
		this.midlet = midlet;
		this.midlet.msPerFrame = 0;
		// Starts with nothing highlighted, so paint shows the infoArea and no caption.
		actEntry = -1;
		actButton = -1;
		// The last bottom button reads "end turn" when isNextUntouchedUnit(true) is false, and
		// "next unit" otherwise.
		game.showEndOfTurnButton = ! game.isNextUntouchedUnit(true);
	}

	public void setInfoArea(InfoArea i)
	{
		infoArea = i;
	}

	private void onSelect()
	{
		// A negative action marks a disabled entry; paint draws its caption in font 1.
		if ( actions[actEntry] >= 0 )
		{
			playSoundResponse();
			game.menuAction(actions[actEntry], userValue, -1);
		}
		else
		{
			playSoundError();
		}
	}

	public void update(int time)
	{
		CLState state;

		// Updates the state beneath first so the scene keeps animating. If that update replaced
		// the top state, this menu stops here.
		state = midlet.getStateBefore(this);

		if ( state != null )
		{
			state.update(time);
		}

		if ( midlet.getState() != this )
		{
			return;
		}

		if ( entries > 0 && actEntry >= 0 )
		{
			infos[actEntry].update(time);
		}
	}

	static void paintRing(CLScreen s, int item, int x, int y)
	{
		int n, m;
		boolean high;

		// low 7 bits: ring icon, bit 7: disabled, bits from 8 up: extra value
		n = item & 0x7F;
		// high is true when bit 7 is clear, meaning the ring is enabled; otherwise sprite 39 is
		// drawn over it at the end.
		high = (item & 0x80) == 0;

		s.drawSprite(x, y, Sprites.GFX_RINGMENU, n, 3);

		item >>= 8;

		// Example: item 15 | (3 << 8) gives n = 15 and extra value 3, which is drawn as "3"
		// followed by the dice text.
		if ( n == RING_IGNIFAXIUS )
		{
			if ( item > 0 )
			{
				s.drawText(x, y, Integer.toString(item) + Texts.get("TXT_ACTION_IGNIFAXIUS_DICE"), 0, 3);
			}
		}
		else if ( n == RING_BALSAM_NUMBER )
		{
			if ( item > 0 )
			{
				s.drawText(x, y, Integer.toString(item), 0, 3);
			}
		}
		else if ( n == RING_ARMATRUTZ )
		{
			if ( item > 0 )
			{
				s.drawText(x, y, Integer.toString(item), 0, 3);
			}
		}
		else if ( n == RING_EMPTY )
		{
			// RING_EMPTY (also RING_BUILD_ICON) with an extra value below 0x10000 means the low
			// byte is a unit type to draw, with the next byte scaling the size as 32 + 8 * value.
			// Larger values select GFX_EXTRAS frame (value >> 16) - 1.
			if ( (item & ~0xFFFF) == 0 )
			{
				m = item & 0xFF;
				item >>= 8;

				if ( m != 0 )
				{
					Game.paintUnitTypeWithOffset(s, x - 32, y - 32, m, 32 + 8 * item, 0, true, 0, 0);
				}
			}
			else
			{
				s.drawSprite(x, y, Sprites.GFX_EXTRAS, ( item >> 16 ) - 1, 3);
			}
		}

		if ( ! high )
		{
			s.drawSprite(x, y, Sprites.GFX_RINGMENU, 39, 3);
		}
	}

	public void paint(CLScreen s)
	{
		CLState state;
		int i, x, y;

		state = midlet.getStateBefore(this);

		// Unlike update, this call assumes a state exists beneath the menu.
		state.paint(s);

		if ( midlet.getState() != this )
		{
			return;
		}

		if ( entries == 0 )
		{
			return;
		}

		// Takes the first of oldState[0], [1] that is null or an Overlay, else oldState[2]. It
		// draws that slot's line at the cursor only when it holds an Overlay.
		if ( game.oldState != null )
		{
			state = game.oldState[0];

			if ( state == null || state instanceof Overlay )
			{
				;
			}
			else
			{
				state = game.oldState[1];

				if ( state == null || state instanceof Overlay )
				{
					;
				}
				else
				{
					state = game.oldState[2];
				}
			}

			if ( state != null && state instanceof Overlay )
			{
				((Overlay)state).paintLine(s, game.cursorIndex);
			}
		}

		if ( actEntry >= 0 )
		{
			infos[actEntry].paint(s);
		}
		else if ( infoArea != null )
		{
			infoArea.paint(s);
		}

		s.setClip(0, 0, 480, 800);

		for ( i = 0; i < entries; ++i )
		{
			x = POSITIONS[i + i];
			y = POSITIONS[i + i + 1];

			// Placement rules shared with pointerDragged. Example with three entries: entry 0 at
			// (0, -140), entry 1 at (99, -99), entry 2 at (-99, -99).
			if ( i == entries - 1 )
			{
				x = POSITIONS[POSITIONS.length - 2];
				y = POSITIONS[POSITIONS.length - 1];
			}
			else if ( rings[i] == RING_UNDO_MOVE )
			{
				x = POSITIONS[12];
				y = POSITIONS[13];
			}

			paintRing(s, rings[i], 240 + x, 16 + 352 + y);
		}

		// The caption bar is drawn only while something is highlighted.
		if ( actEntry >= 0 || actButton >= 0 )
		{
			s.drawSprite(0, Sprites.GFX_MENU_SET.getHeight(0), Sprites.GFX_MENU_SET, 3, 20);
			s.drawSprite(0, 0, Sprites.GFX_MENU_SET, 19, 20);
		}

		if ( actEntry >= 0 )
		{
			s.drawText(240, (Sprites.GFX_MENU_SET.getHeight(0) + Sprites.GFX_MENU_SET.getHeight(19)) / 2, strings[actEntry], actions[actEntry] < 0 ? 1 : 0, 3);
		}
		else if ( actButton == 0 )
		{
			// the info button has no caption
		}
		else if ( actButton == 1 )
		{
			s.drawText(240, (Sprites.GFX_MENU_SET.getHeight(0) + Sprites.GFX_MENU_SET.getHeight(19)) / 2, Texts.get("TXT_ACTION_MOVEMENT_RANGE"), 0, 3);
		}
		else if ( actButton == 2 )
		{
			s.drawText(240, (Sprites.GFX_MENU_SET.getHeight(0) + Sprites.GFX_MENU_SET.getHeight(19)) / 2, Texts.get("TXT_ACTION_EXIT"), 0, 3);
		}
		else if ( actButton == 3 )
		{
			s.drawText(240, (Sprites.GFX_MENU_SET.getHeight(0) + Sprites.GFX_MENU_SET.getHeight(19)) / 2, Texts.get("TXT_ACTION_ATTACK_RANGE"), 0, 3);
		}
		else if ( actButton == 4 )
		{
			if ( game.showEndOfTurnButton )
			{
				s.drawText(240, (Sprites.GFX_MENU_SET.getHeight(0) + Sprites.GFX_MENU_SET.getHeight(19)) / 2, Texts.get("TXT_ACTION_END_TURN"), 0, 3);
			}
			else
			{
				s.drawText(240, (Sprites.GFX_MENU_SET.getHeight(0) + Sprites.GFX_MENU_SET.getHeight(19)) / 2, Texts.get("TXT_ACTION_NEXT_UNIT"), 0, 3);
			}
		}
	}

	protected void pointerPressed(int x, int y)
	{
	}

	protected void pointerDragged(int x, int y)
	{
		int i, dx, dy;

		actEntry = -1;
		actButton = -1;

		// Moves the pointer into ring-centre coordinates so it can be compared directly with
		// POSITIONS. The first ring within the radius wins.
		x -= 240;
		y -= 352 + 16;

		for ( i = 0; i < entries; ++i )
		{
			dx = x - POSITIONS[i + i];
			dy = y - POSITIONS[i + i + 1];

			if ( i == entries - 1 )
			{
				dx = x - POSITIONS[POSITIONS.length - 2];
				dy = y - POSITIONS[POSITIONS.length - 1];
			}
			else if ( rings[i] == RING_UNDO_MOVE )
			{
				dx = x - POSITIONS[12];
				dy = y - POSITIONS[13];
			}

			if ( dx * dx + dy * dy < RING_RADIUS * RING_RADIUS )
			{
				actEntry = i;
				return;
			}
		}

		x += 240;
		y += 352 + 16;

		// Bottom bar: the loop stops at the first button whose boundary lies right of x. Each
		// boundary is the midpoint between neighbouring button centres. Indices 4 and 5 both fall
		// to the last button.
		if ( y >= 720 )
		{
			for ( i = 0; i < 5 && x >= ( MENU_BUTTON_X[i + 1] + MENU_BUTTON_X[i] + Sprites.GFX_BUTTONS.getWidth(0) ) >> 1; ++i )
			;

			if ( i == 0 )
			{
				if ( game.checkInfo(game.cursorIndex) )
					actButton = 0;
				else
					actButton = 10;
			}
			else if ( i == 1 )
			{
				if ( game.checkMovementRange(game.cursorIndex) )
					actButton = 1;
				else
					actButton = 11;
			}
			else if ( i == 2 )
			{
				// The exit button is unavailable while Game.KI_ALL is set.
				actButton = Game.KI_ALL ? 12 : 2;
			}
			else if ( i == 3 )
			{
				if ( game.checkAttackRange(game.cursorIndex) )
					actButton = 3;
				else
					actButton = 13;
			}
			else
			{
				// && binds tighter than ||: unavailable under KI_ALL, or when there is no next
				// untouched unit and the end-of-turn caption is not shown.
				if ( Game.KI_ALL || game.getNextUntouchedUnit(game.cursorIndex) < 0 && ! game.showEndOfTurnButton )
					actButton = 14;
				else
					actButton = 4;
			}
		}
	}

	protected void pointerReleased(int x, int y)
	{
		int mapX, mapY, n;

		// Runs the hit test again at the release point, so the action matches where the pointer
		// was lifted.
		pointerDragged(x, y);

		if ( actEntry >= 0 )
		{
			onSelect();
		}
		else if ( actButton == 0 )
		{
			playSoundResponse();
			game.onInfo();
		}
		else if ( actButton == 1 )
		{
			playSoundResponse();
			game.onMovementRange();
		}
		else if ( actButton == 2 )
		{
			playSoundResponse();
			// Exit sends action code 9 with no user value.
			game.menuAction(9, -1, -1);
		}
		else if ( actButton == 3 )
		{
			playSoundResponse();
			game.onAttackRange();
		}
		else if ( actButton == 4 )
		{
			playSoundResponse();
			if ( game.showEndOfTurnButton )
			{
				game.onEndOfTurn();
			}
			else
			{
				game.onNextUnit();

				// Same follow-up as in onBackKey: if the menu's unit can no longer act, its
				// unitValues slot is incremented and its animation refreshed.
				if ( ! game.unitCanAct(userValue) )
				{
					game.unitValues[9632 + userValue]++;
					game.setUnitAnim(userValue);
					game.unitsClose();
				}
			}
		}
		else if ( actButton >= 10 )
		{
			playSoundError();
		}
		else if ( y >= 720 )
		{
			// Taps on the bar that miss every button do nothing.
			;
		}
		else
		{
			// The map view starts at (16, 16), spans 448x640 pixels and scrolls by screenDelta,
			// with 64-pixel tiles. Example: a tap at (144, 80) with zero delta gives tile (2, 1).
			mapX = x - 16;
			mapY = y - 16;

			if ( mapX < 0 || mapY < 0 || mapX >= 448 || mapY >= 640 )
			{
				return;
			}

			mapX += game.screenDeltaX;
			mapY += game.screenDeltaY;

			mapX /= 64;
			mapY /= 64;

			if ( mapX < 0 || mapY < 0 || mapX >= game.mapWidth || mapY >= game.mapHeight )
			{
				return;
			}

			n = Game.GetIndexOf(mapX, mapY);
			n = game.getUnit(n);

			if ( n < 0 )
				return;

			// Parties are numbered actPlayer + 1, so only the active player's units are accepted.
			if ( game.getUnitParty(n) != game.actPlayer + 1 )
				return;

			// If the menu built for the tapped unit has no entries, the current menu stays open.
			if ( game.createUnitMenu(n, new InfoArea(game)).entries <= 0 )
				return;

			onBackKey();

			// Recomputed because n now holds the unit rather than the tile index.
			n = Game.GetIndexOf(mapX, mapY);

			game.setCursor(n, false, true);
			game.onSelect();
		}
	}

	public void onBackKey()	//no game.onDeselect()
	{
		playSoundResponse();

		game.oldState = null;

		// Pops every state above the game, including this menu.
		while ( midlet.getState() != game )
		{
			midlet.popState();
		}

		if ( ! game.unitCanAct(userValue) )
		{
			game.unitValues[9632 + userValue]++;
			game.setUnitAnim(userValue);
			game.unitsClose();
		}
	}

	public static int GetUnitProduceIcon(int n)
	{
		int m;

		// Default icon is RING_EMPTY with the unit type in bits 8..15, which paintRing draws as a
		// unit sprite. Example: n = 7 gives 3 | (7 << 8) = 1795.
		m = RING_EMPTY | ( n << 8 );

		// A Data flag of 0 or 1 selects a dedicated icon for the listed types, each paired with
		// its counterpart 34 higher; for example n = 2 with flag 0 gives RING_WARRIOR.
		if ( Game.Data[33255 + n] == 0 )
		{
			if ( n == 1 || n == 35 )
			{
				m = RING_WORKER;
			}
			else if ( n == 2 || n == 36 )
			{
				m = RING_WARRIOR;
			}
			else if ( n == 3 || n == 37 )
			{
				m = RING_ARCHER;
			}
			else if ( n == 6 || n == 40 )
			{
				m = RING_MAGE;
			}
		}
		else if ( Game.Data[33255 + n] == 1 )
		{
			if ( n == 4 || n == 38 )
			{
				m = RING_RAM;
			}
			else if ( n == 5 || n == 39 )
			{
				m = RING_CATAPULT;
			}
		}

		return m;
	}

	public void onPause()
	{
		CLState state;

		state = midlet.getStateBefore(this);

		// Pause and resume go to the state beneath, as with update and paint.
		state.onPause();
	}

	public void onResume()
	{
		CLState state;

		state = midlet.getStateBefore(this);

		state.onResume();
	}
}
