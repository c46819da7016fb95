package org.velnora.dsa01;

public class Game extends CLState {
	
	public static byte[] Data;
	private static ISprite[] GfxProjectile;

	private static ISprite[] GfxUnit;

	public int missionView;

	public CLMIDlet midlet;

	public int mapWidth, mapHeight;

	public byte[] mapValues = new byte[48 * 128];

	/**
	 * 64 rows of 224 units; value r of unit i sits at r*224+i.
	 */
	public byte[] unitValues = new byte[224 * 64];

	public int cursorUnit = -1;

	public int status;

	public boolean showCursor = true;

	public boolean showEndOfTurnButton = false;

	public boolean blinkNextTurnButton = false;

	private int battleDefX, battleDefY, battleDefDX, battleDefDY;

	public int battleProjectileDX, battleProjectileDY, battleProjectileSX,
			battleProjectileSY, battleProjectileDir;

	public int battleProjectile, battleProjectileAnim, battleDef, battleLEAnim,
			battleAttacker;

	public int battleTime, battleMaxTime, battleNumTime;

	int cursor;

	public int cursorDeltaX, cursorDeltaY, cursorIndex;

	int screenDeltaX, screenDeltaY;

	public ISprite battleCol;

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
}
