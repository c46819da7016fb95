package org.velnora.dsa01;

public class Game extends CLState
{
	public static byte[] Numerical;
	public static byte[] Data;
	public byte[] mapValues = new byte[6144];
	public byte[] unitValues = new byte[14336];
	public int status;
	public int cursorUnit = -1;
	public byte[] cursorUnitPath = new byte[64];
	public int actPlayer;
	public int eventsViewRect;
	public int battleAttacker;
	public int battleDefender;
	public int battleTime;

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
}
