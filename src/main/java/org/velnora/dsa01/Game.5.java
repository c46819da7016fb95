package org.velnora.dsa01;

import org.velnora.dsa01.menus.Empty;

/**
 * Game state that paints the map in layers. The later passes overdraw the earlier ones, so the
 * pass order sets what stays visible.
 */
public class Game extends CLState {
	// data handling
	public int missionId;

	// settings
	public static boolean CHEAT = false;
	public static boolean KI_ALL = false;
	/**
	 * Flag table read as Data[127 + terrain]. Only bits 7 and 4 are used here.
	 */
	public static byte[] Data;

	// menu care
	public int displayCounter;
	public int cursorIndex;
	int startTime;

	// cursor sprite frames used for the field marks
	private static int[] Marks = { 4, 5, 19 };

	// AI care
	private static int[] KI_INDICES1;
	private static int[] KI_INDICES2;
	private static int[] KI_INDICES3;

	// Map data
	int screenDeltaX, screenDeltaY;
	public int mapWidth, mapHeight;
	/**
	 * Holds 1024-byte planes of 32 x 32 fields with a row stride of 32: terrain at 0, a flag plane
	 * at 1024, per-player sight bits at 2048 and overlay type (low nibble) at 3072. mapWidth and
	 * mapHeight must not exceed 32.
	 */
	public byte[] mapValues = new byte[64 * 48 * 2];
	public byte[] unitValues = new byte[224 * 16 * 4];
	public int actPlayer;
	public int actTurn;

	public InfoArea infoArea = new InfoArea(this);

	public CLMIDlet midlet;

	// Game state
	public boolean showEndOfTurnButton = false;
	public boolean blinkNextUnitButton = false;
	public boolean blinkNextTurnButton = false;

	/**
	 * Selected field on the gamefield, -1 if none
	 */
	public int battleFieldUnit = -1;
	/**
	 * Destination field on the gamefield, -1 if none
	 */
	public int battleFieldDest = -1;

	private int battleBurnAnim;
	private int battleFieldTimer;
	private int battleBurnAnimIdx = -1;
	int cursor;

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

}
