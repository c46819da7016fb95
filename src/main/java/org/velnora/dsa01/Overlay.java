/*
 * Runs as a state stacked above the Game state: it marks a set of candidate map fields, lets the
 * player move a cursor among them by direction keys or taps, and hands the chosen field to
 * game.menuAction under the action code it was created with. The constructor copies the game's
 * entries (field index, points, predecessor link) into the lower half of three 2048-slot arrays,
 * plus a second copy of the links into the upper half. sortPoints later overwrites the lower-half
 * links with direction sort keys, so path walking reads the upper half. setShowMove can load a
 * separate entry set into the upper half instead, replacing that link copy. update and paint first
 * delegate to the state below, then add markers, path arrows and the info area only while this
 * overlay is on top.
 */
package org.velnora.dsa01;

public class Overlay extends CLState {	
			
	/**
	 * Entry field indices: slots 0-1023 hold the constructor's copy of the game's entries, slots
	 * from 1024 the set loaded by setShowMove.
	 */
	private int[] actionIndices = new int[2048];
	/**
	 * The lower half starts as predecessor links but is reused by sortPoints for direction keys;
	 * the upper half keeps links, either lower-half indices copied in the constructor or
	 * upper-half indices written by setShowMove.
	 */
	private int[] actionPrevIndices = new int[2048];
	/**
	 * Per-entry points; most code treats 0 as a selectable field, while action 58 accepts any
	 * value.
	 */
	private int[] actionPoints = new int[2048];
	
	/**
	 * Direction (0-3) the lower-half sort keys were last computed for, -1 when none are valid;
	 * setShowMove reuses it to hold the number of entries it loaded into the upper half.
	 */
	private int oldDir = -1;
	
	/**
	 * Returns this so the call can be chained; the value caps the points accepted for moves under
	 * actions 36 and 37.
	 */
	public Overlay setMaxMoves(int _maxMoves) {
		this.maxMoves = _maxMoves;
		return this;
	}
	
	/**
	 * Has the game compute a show-move entry set, then copies it into the upper half of the
	 * arrays, overwriting the link copy the constructor made there.
	 */
	public Overlay setShowMove(int startIndex, int cursorIndex, int maxMoves, int actionType) {
		game.computeActionTypeShowMove(startIndex, cursorIndex, maxMoves, actionType);		
		this.maxMoves = maxMoves;
		System.arraycopy(game.actionIndices, 0, actionIndices, 1024, 1024);
		System.arraycopy(game.actionPrevIndices, 0, actionPrevIndices, 1024, 1024);
		System.arraycopy(game.actionPoints, 0, actionPoints, 1024, 1024);
		// From here on oldDir counts the upper-half entries, which keyReleased scans for action
		// 36.
		this.oldDir = game.actions;
		// Shifts each loaded link by 1024 so it points straight into the upper half; e.g. an entry
		// linking to 3 now links to slot 1027, which createPath then follows with no further
		// offset.
		for (int i = this.oldDir - 1 + 1024; i >= 1024; --i) {
			this.actionPrevIndices[i] += 1024;
		}
		return this;
	}
	
	/**
	 * Replaces the lower-half links of all selectable entries with a sort key for direction
	 * oldDir, measured from the current cursor field. Directions 0, 1, 2 and 3 give the vectors
	 * (-1,0), (0,-1), (1,0) and (0,1) as (dX, dY). The key packs the forward distance into the
	 * high bits and the sideways distance and side into the low bits, so ascending keys order
	 * fields first by how far ahead they lie, then by how far off-axis.
	 */
	private void sortPoints() {
		// rotate the offsets so that the requested direction points along distX
		final int vertical = 1 & this.oldDir;
		final int dirSign = (2 & this.oldDir) - 1;
		final int dY = vertical * dirSign;
		final int dX = dirSign - dY;
		final int el0X = Game.GetXOf(this.cursorIndex);
		final int el0Y = Game.GetYOf(this.cursorIndex);
		for (int i = this.actions - 1; i >= 0; --i) {			
			if (this.actionPoints[i] == 0 || this.userAction == 58) {
				final int elX = Game.GetXOf(this.actionIndices[i]) - el0X;
				final int elY = Game.GetYOf(this.actionIndices[i]) - el0Y;
				final int distX = (elX * dX) + (elY * dY);
				int distY = (elX * dY) + (elY * dX);
				// sign is 1 for fields on the negative side, so of two fields equally far off-axis
				// the positive side sorts first.
				final int sign = (distY >> 31) & 1;
				distY = distY < 0 ? -distY : distY;
				// Fields ahead but more sideways than forward get -1000, so neither pass of
				// getNextPoint picks them; fields behind keep their negative distance. Example,
				// direction 2 from (5,5): (7,6) gives distX 2, distY 1, key 131074; (6,8) gives
				// distX 1 < 3, so it is marked -1000.
				final int negDistX = distX >= 0 && distX < distY  ? -1000 : distX;
				this.actionPrevIndices[i] = (negDistX << 16) | (distY << 1) | sign;				
			}
		}		
	}	
	
	/**
	 * Returns the field of the next selectable entry in the given direction, or the cursor field
	 * when none qualifies. Keys are recomputed only when the direction changes, so repeated
	 * presses in one direction step through the order computed where the first press happened: the
	 * cursor's own key is looked up and the smallest larger key wins.
	 */
	private int getNextPoint(final int direction) {
		if (direction != this.oldDir) {
			this.oldDir = direction;
			this.sortPoints();
		}
		// Stays 0 if the cursor is on no selectable entry; right after a sort the cursor's own key
		// is also 0, since both its offsets are zero.
		int retIdx = 0;
		for (int i = this.actions - 1; i >= 0; --i) {			
			if (this.actionIndices[i] == this.cursorIndex && 
			(this.actionPoints[i] == 0 || this.userAction == 58)) {
				retIdx = this.actionPrevIndices[i];
				break;
			}
		}
		// Ties go to the lowest entry index, because the loop runs downward and accepts equal
		// keys.
		int bestIdx = -1;
		int minDist = Integer.MAX_VALUE;
		for (int i = this.actions - 1; i >= 0; --i) {			
			if (this.actionPoints[i] == 0 || this.userAction == 58) {
				final int sortCur = this.actionPrevIndices[i];
				if (sortCur > retIdx && sortCur <= minDist) {
					minDist = sortCur;
					bestIdx = i;
				}				
			}
		}
		if (bestIdx >= 0) {
			return this.actionIndices[bestIdx];
		}
		// wrap around, skipping the points marked with -1000 in sortPoints
		for (int i = this.actions - 1; i >= 0; --i) {			
			if (this.actionPoints[i] == 0 || this.userAction == 58) {
				final int sortCur = this.actionPrevIndices[i];
				// The bound is -999 shifted left by 16, just above the -1000 marker keys. With
				// minDist still at its maximum, this takes the smallest remaining key overall,
				// which is the field farthest behind when there is one, so pressing past the last
				// field jumps to the opposite end.
				if (sortCur > -65470464 && sortCur <= minDist) {
					minDist = sortCur;
					bestIdx = i;
				}
			}
		}
		// Forces the next call to re-sort from the new cursor position instead of continuing the
		// old order.
		this.oldDir = -1;
		if (bestIdx >= 0) {
			return this.actionIndices[bestIdx];
		}
		return this.cursorIndex;
	}
	
	/**
	 * Keeps the midlet used for popping and forwarding states, sets its frame time to 0 and turns
	 * on the game's cursor.
	 */
	@Override
	public void setMIDlet(CLMIDlet midlet) {
		this.midlet = midlet;
		this.midlet.msPerFrame = 0;
		this.game.showCursor = true;
	}

	/**
	 * Captures the game's entry set and cursor, then chooses a starting cursor field and fills the
	 * info area for the action. action selects the mode, value is handed back to menuAction,
	 * cursor enables cursor movement between entries, and cIndex overrides the automatic choice if
	 * it is a selectable entry.
	 */
	public Overlay(Game game, int action, int value, boolean cursor, int cIndex, InfoArea infoArea) {
		this.game = game;
		this.userAction = action;
		this.userValue = value;
		this.differentCursor = cursor;
		this.cursorIndex = game.cursorIndex;
		this.oldCursorIndex = this.cursorIndex;
		this.actions = game.actions;
		System.arraycopy(game.actionIndices, 0, this.actionIndices, 0, 1024);
		System.arraycopy(game.actionPrevIndices, 0, this.actionPrevIndices, 0, 1024);
		// Second link copy into the upper half, which stays intact for path drawing after
		// sortPoints rewrites the lower half.
		System.arraycopy(game.actionPrevIndices, 0, this.actionPrevIndices, 1024, 1024);
		System.arraycopy(game.actionPoints, 0, this.actionPoints, 0, 1024);
		
		this.infoArea = infoArea;		
		
		// Action 27 copies info rows 2-3 into 6-7 before refilling ground and unit for the cursor
		// field; in mission 0 on turn 0 the info area is replaced by a fresh one showing tutorial
		// text.
		if (this.userAction == 27) {
			this.infoArea.list[6] = this.infoArea.list[2];
			this.infoArea.list[7] = this.infoArea.list[3];
			this.infoArea.fillGroundAndUnit(this.cursorIndex, this.userValue);
			if (this.game.missionId == 0 && this.game.actTurn == 0) {
				this.infoArea = new InfoArea(game);
				InfoArea ia = this.infoArea;
				ia.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_DEST_SELECT"));
				ia.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_CURSOR"));
			}
		}
		
		// Without cursor movement or without entries, the cursor stays on the game's field and no
		// action-specific info is filled.
		if (!this.differentCursor || this.actions == 0) {
			return;
		}
		
		final int x0 = Game.GetXOf(this.cursorIndex);
		final int y0 = Game.GetYOf(this.cursorIndex);
		int minDist = Integer.MAX_VALUE;
		// Picks the selectable entry nearest the cursor by Manhattan distance; on equal distance
		// the later-visited, lower entry index wins, because only a strictly larger distance is
		// skipped.
		for (int i = this.actions - 1; i >= 0; --i) {
			if (this.actionPoints[i] != 0  && this.userAction != 58) {
				continue;
			}
			int dist = Game.GetXOf(this.actionIndices[i]) - x0;
			int dY = Game.GetYOf(this.actionIndices[i]) - y0;
			if (dist < 0) {
				dist = -dist;
			}
			if (dY < 0) {
				dY = -dY;
			}
			dist += dY;
			if (minDist < dist) {
				continue;
			}
			minDist = dist;
			this.cursorIndex = this.actionIndices[i];
		}
		
		// Action 12 instead starts on the entry with the largest x when bit actPlayer of
		// missionView is set (fact +1), otherwise on the smallest x (fact -1). This scan ignores
		// points, and on ties the earlier holder, starting with entry 0, is kept.
		if (this.userAction == 12) {
			int bestIdx = 0;
			final int fact = -1 + ((this.game.missionView >> this.game.actPlayer) & 1) * 2;
			int bestVal = fact * Game.GetXOf(this.actionIndices[bestIdx]);
			for (int i = this.actions - 1; i > 0; --i) {
				int newVal = fact * Game.GetXOf(this.actionIndices[i]);
				if (newVal <= bestVal) {
					continue;
				}
				bestVal = newVal;
				bestIdx = i;
			}
			this.cursorIndex = this.actionIndices[bestIdx];
		}		
				
		// A caller-supplied cIndex overrides both choices, but only when it is a selectable entry.
		for (int i = this.actions - 1; i >= 0; --i) {
			if ((this.actionPoints[i] != 0 && this.userAction != 58) ||
					this.actionIndices[i] != cIndex) {
				continue;
			}
			this.cursorIndex = cIndex;
			break;
		}	
		
		// Written back so the game and this overlay share the chosen cursor field.
		game.cursorIndex = this.cursorIndex;
		
		if (this.userAction == 17 ||
		this.userAction == 30) {
			// startIdx is the upper-half link of the matching entry; without a break the lowest
			// matching index wins, and -1 remains if the cursor is on no entry.
			int startIdx = -1;
			for (int i = this.actions - 1; i >= 0; --i) {
				if (this.actionIndices[i] == this.cursorIndex) {
					startIdx = this.actionPrevIndices[i + 1024];
				}
			}
			final int unitValue = this.userValue / 224;
			boolean rightPos = false;
			if (unitValue == 72 || unitValue == 73) {
				rightPos = true;
			}											
			this.infoArea.fillEnemy(startIdx, false, rightPos, false, -1, false);
			if (this.userAction == 17) {
				final String formatString = game.getUnitParty(startIdx) == 1 
				? Texts.get("TXT_INFOAREA_BALSAM")
				: Texts.get("TXT_INFOAREA_FULMINICTUS");
				// The text may hold one '~': the part before it goes to row 12 and the rest to row
				// 13; without one, the whole text goes to row 12.
				final int tampIdx = formatString.indexOf('~');
				this.infoArea.reset(12);
				this.infoArea.reset(13);
				if (tampIdx >= 0) {
					this.infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, formatString.substring(0, tampIdx));
					this.infoArea.appendColoredText(13, InfoArea.COLOR_BLACK, formatString.substring(tampIdx + 1));						
				} else {
					this.infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, formatString);	
				}
			}
		} else
			
		if (this.userAction == 29){
			// Finds the unit the acting unit would attack at the cursor, passing its values at
			// offsets 224 and 448 and two per-type table entries, then fills the enemy, attacker
			// and defender rows from that result.
			final int enemyIdx = this.game.getUnitAttacking(this.cursorIndex, 
			this.game.unitValues[224 + this.userValue], 
			this.game.unitValues[448 + this.userValue], 
			Game.Data[38931 + this.game.unitValues[0 + this.userValue]], 
			this.game.getUnitParty(this.userValue), 
			Game.Data[33255 + this.game.unitValues[0 + this.userValue]] == 1);
			
			this.infoArea.fillEnemy(enemyIdx, true, false, true, -1, false);
			this.infoArea.fillAttacker(this.userValue, enemyIdx);
			this.infoArea.fillDefender(this.userValue, enemyIdx);
		} else 
			
		if (this.userAction == 59) {
			final int unit = this.game.getUnit(this.cursorIndex);
			this.infoArea.fillEnemy(unit, false, false, false, -1, false);
		} else 
			
		if (this.userAction == 57 || this.userAction == 18) {
			this.infoArea.fillExtra(this.game.getExtraUnit(this.cursorIndex));
		} else 
			
		if (this.userAction == 51) {
			this.infoArea.fillEnemy(this.game.getUnitToRepair(this.cursorIndex, this.game.getUnitParty(this.userValue)), true, false, false, -1, false);
		} else 		
			
		if (this.userAction == 58) {
			this.infoArea.reset(2);
			this.infoArea.appendColoredText(2, InfoArea.COLOR_BLACK, Hero.HeroGetName(Game.IsUnitTypeHero(this.game.unitValues[0 + this.game.getUnit(this.cursorIndex)])));
		}
			
	}
	
	/**
	 * Moves the cursor for both this overlay and the game and refreshes the info area as the
	 * constructor does, except that the fourth fillEnemy argument for actions 17 and 30 is true
	 * here.
	 */
	public void setCursor(int cursorIndex) {
		this.cursorIndex = cursorIndex;
		this.game.cursorIndex = this.cursorIndex;
		if (this.userAction == 17 ||
		this.userAction == 30) {
			int startIdx = -1;
			for (int i = this.actions - 1; i >= 0; --i) {
				if (this.actionIndices[i] == this.cursorIndex) {
					startIdx = this.actionPrevIndices[i + 1024];
				}
			}
			final int unitValue = this.userValue / 224;
			this.infoArea.fillEnemy(startIdx, false, unitValue == 72 || unitValue == 73, true, -1, false);
			if (this.userAction == 17) {
				final String formatString = this.game.getUnitParty(startIdx) == 1 
				? Texts.get("TXT_INFOAREA_BALSAM")
				: Texts.get("TXT_INFOAREA_FULMINICTUS");
				final int tampIdx = formatString.indexOf('~');
				this.infoArea.reset(12);
				this.infoArea.reset(13);
				if (tampIdx >= 0) {
					this.infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, formatString.substring(0, tampIdx));
					this.infoArea.appendColoredText(13, InfoArea.COLOR_BLACK, formatString.substring(tampIdx + 1));
				} else {
					this.infoArea.appendColoredText(12, InfoArea.COLOR_BLACK, formatString);
				}
			}
		} else
			
		if (this.userAction == 29) {
			final int enemyIdx = this.game.getUnitAttacking(this.cursorIndex, 
			this.game.unitValues[224 + this.userValue], 
			this.game.unitValues[448 + this.userValue], 
			Game.Data[38931 + this.game.unitValues[0 + this.userValue]], 
			this.game.getUnitParty(this.userValue), 
			Game.Data[33255 + this.game.unitValues[0 + this.userValue]] == 1);
			
			this.infoArea.fillEnemy(enemyIdx, true, false, true, -1, false);
			this.infoArea.fillAttacker(this.userValue, enemyIdx);
			this.infoArea.fillDefender(this.userValue, enemyIdx);
		} else
			
		if (this.userAction == 59) {
			this.infoArea.fillEnemy(this.game.getUnit(this.cursorIndex), false, false, false, -1, false);
		} else
			
		if (this.userAction == 57 || this.userAction == 18) {
			this.infoArea.fillExtra(this.game.getExtraUnit(this.cursorIndex));
		} else
			
		if (this.userAction == 51) {
			this.infoArea.fillEnemy(this.game.getUnitToRepair(this.cursorIndex, this.game.getUnitParty(this.userValue)), true, false, false, -1, false);
		} else
			
		if (this.userAction == 58) {
			this.infoArea.reset(2);
			this.infoArea.appendColoredText(2, InfoArea.COLOR_BLACK, Hero.HeroGetName(Game.IsUnitTypeHero(this.game.unitValues[0 + this.game.getUnit(this.cursorIndex)])));
		}
	}
		
	/**
	 * Restores the original cursor, unwinds every state above the game, then replays a press and
	 * release of key 35 on the game itself.
	 */
	private void onNextUnit() {
		this.game.cursorIndex = this.oldCursorIndex;
		while (this.midlet.getState() != this.game) {
			this.midlet.popState();
		}
		this.game.keyPressed(35);
		this.game.keyReleased(35);
	}
	
	/**
	 * Acts only when the cursor is on a selectable entry; for action 27 the path is written to
	 * game.cursorUnitPath before menuAction runs.
	 */
	private void onSelect() {
		for (int i = this.actions - 1; i >= 0; --i) {			
			if (this.actionIndices[i] == this.cursorIndex && 
			(this.actionPoints[i] == 0 || this.userAction == 58)) {
				if (this.userAction == 27) {
					this.createPath(i);
				}
				this.game.menuAction(this.userAction, this.userValue, this.cursorIndex);
				break;
			}				
		}
	}
	
	/**
	 * Pops this overlay and restores the cursor field it was opened on.
	 */
	void onBack() {
		this.midlet.popState();
		this.game.cursorIndex = this.oldCursorIndex;		
	}
	
	/**
	 * Records the scroll origin that onScroll and onScrollEnd offset from.
	 */
	@Override
	public void onScrollStart() {
		this.game.originalScreenDeltaX = this.game.screenDeltaX;
		this.game.originalScreenDeltaY = this.game.screenDeltaY;		
	}
	
	/**
	 * The view moves opposite to the drag, so dragging right by 10 lowers screenDeltaX by 10.
	 */
	@Override
	public void onScroll(int deltaX, int deltaY) {
		this.game.screenDeltaX = this.game.originalScreenDeltaX - deltaX;
		this.game.screenDeltaY = this.game.originalScreenDeltaY - deltaY;
	}
	
	@Override
	public void onScrollEnd(int deltaX, int deltaY) {
		this.game.screenDeltaX = this.game.originalScreenDeltaX - deltaX;
		this.game.screenDeltaY = this.game.originalScreenDeltaY - deltaY;
	}
	
	/**
	 * Handles a tap on map field touchIndex. With cursor movement on, a first tap on a selectable
	 * field moves the cursor there and a second tap on the same field selects it. Action 36 only
	 * moves the cursor, to any entry; action 37 attempts a move through a fresh overlay; otherwise
	 * one tap selects. A tap on no valid field closes the overlay, with an error sound except
	 * under actions 36 and 37.
	 */
	public void onClickOnField(int touchIndex) {
		if (this.game.showCursor && this.differentCursor) {
			for (int i = this.actions - 1; i >= 0; --i) {
				if (touchIndex == this.actionIndices[i] && 
				(this.actionPoints[i] == 0 || this.userAction == 58)) {
					this.playSoundResponse();
					if (this.cursorIndex == touchIndex) {
						this.onSelect();
					} else {							
						this.setCursor(touchIndex);
						this.updateCursor();
					} 
					return;
				}
			}
			this.playSoundError();
			this.onBack();
		} else 
					
		if (this.userAction == 36) {
			for (int i = this.actions - 1; i >= 0; --i) {
				if (touchIndex == this.actionIndices[i]) {
					this.playSoundResponse();
					if (this.cursorIndex != touchIndex) {
						this.cursorIndex = touchIndex;
						this.updateCursor();
					}
					return;
				}
			}
			this.playSoundResponse();
			this.onBack();
		} else 
			
		if (this.userAction == 37) {									
			// Only units of the active player (party equal to actPlayer + 1) can be moved; other
			// taps just close the overlay.
			if (this.game.getUnitParty(this.userValue) == this.game.actPlayer + 1) {
				for (int i = this.actions - 1; i >= 0; --i) {
					if (touchIndex != this.actionIndices[i] || this.actionPoints[i] < 0) {
						continue;
					}
					final int unit = this.game.getUnit(this.actionIndices[i]);
					// A field held by a unit the mover may not stay on is refused, as is a cost
					// above maxMoves or a cost of 0.
					if (unit >= 0 && !this.game.mayStayOnUnit(unit, this.game.actPlayer + 1)) {
						this.playSoundError();
						return;
					} else
					if (this.actionPoints[i] > this.maxMoves || this.actionPoints[i] == 0) {
						this.playSoundError();
						return;
					} else {
						// Unwinds to the game; menuActions 28 and 2 must then leave an Overlay on
						// top, since the cast below requires it.
						this.game.oldState = null;
						this.game.cursorIndex = this.oldCursorIndex;
						while (midlet.getState() != game) {
							midlet.popState();
						}
						this.game.menuAction(28, this.userValue, -1);
						this.game.menuAction(2, this.userValue, -1);
						Overlay ov = (Overlay) midlet.getState();
						// If the tapped field is selectable in that new overlay, the tap is
						// replayed there; otherwise everything is unwound again with an error
						// sound.
						for (int j = ov.actions - 1; j >= 0; --j) {
							if (touchIndex == ov.actionIndices[j] && ov.actionPoints[j] == 0) {
								ov.onClickOnField(touchIndex);
								return;
							}						
						}
						this.game.oldState = null;						
						while (midlet.getState() != game) {
							midlet.popState();
						}
						this.playSoundError();
						return;
					}				
				}
			}
			this.playSoundResponse();								
			this.onBack();									
		} else {
			for (int i = this.actions - 1; i >= 0; --i) {
				if (touchIndex == this.actionIndices[i] && 
				(this.actionPoints[i] == 0 || this.userAction == 58)) {
					this.playSoundResponse();
					this.game.setCursor(touchIndex, false, false);
					this.cursorIndex = this.game.cursorIndex;
					this.updateCursor();
					this.onSelect();
					return;
				}
			}
			this.playSoundError();
			this.onBack();
		}
	}
	
	/**
	 * The map area starts at (16,16) and spans 448 by 640 pixels, i.e. 7 by 10 fields of 64; e.g.
	 * a tap at (100,200) with zero scroll maps to column 1, row 2. Taps at a raw y of 720 or more
	 * go to the bottom buttons, and taps in the band between are ignored.
	 */
	@Override
	public void onClick(int xx, int yy) {
		xx -= 16;
		yy -= 16;
		if (xx >= 0 && yy >= 0 && xx < 448 && yy < 640) {
			xx += this.game.screenDeltaX;
			yy += this.game.screenDeltaY;
			xx /= 64;
			yy /= 64;
			this.onClickOnField(Game.GetIndexOf(xx, yy));
		} else 
		if (yy >= 704) {
			xx += 16;
			yy += 16;
			int menuItem = 0;
			// menuItem ends as the first button whose boundary lies right of xx, the boundary
			// being the midpoint between button m's right edge and button m+1's left edge; past
			// all five boundaries it is 5.
			for (; menuItem < 5; ++menuItem) {
				if (xx < (MENU_BUTTON_X[menuItem + 1] + MENU_BUTTON_X[menuItem] +
				Sprites.GFX_BUTTONS.getWidth(0)) >> 1) {
					break;					
				}
			}
			// Tapping button 3 while the attack range shows, or button 1 while the movement range
			// shows, only closes the overlay; any other button closes it and replays the full
			// press, drag and release on the state below.
			if (this.game.isAttackRange() && menuItem == 3 ||
			this.game.isMovementRange() && menuItem == 1) {
				this.onBack();				
			} else
			{
				this.onBack();
				this.midlet.getState().pointerPressed(xx, yy);
				this.midlet.getState().pointerDragged(xx, yy);
				this.midlet.getState().pointerReleased(xx, yy);				
			}
		}
	}
	
	/**
	 * With cursor movement on, keys 2, 1, 5 and 6 jump to the next entry in directions 0 to 3
	 * respectively; otherwise they add 1, 2, 3 or 4 into game.actCursorKey.
	 */
	@Override
	public void keyPressed(int keyCode) {
		if (this.game.showCursor && this.differentCursor) {
			if (this.actions != 0) {
				if (keyCode == 2) {
					this.setCursor(this.getNextPoint(0));
				} else
				if (keyCode == 5) {
					this.setCursor(this.getNextPoint(2));
				} else
				if (keyCode == 1) {
					this.setCursor(this.getNextPoint(1));
				} else
				if (keyCode == 6) {
					this.setCursor(this.getNextPoint(3));
				}									
			}	
		} else
		if (keyCode == 6) {
			this.game.actCursorKey += 4;
		} else 
		if (keyCode == 5) {
			this.game.actCursorKey += 3;
		} else 
		if (keyCode == 1) {
			this.game.actCursorKey += 2;
		} else 
		if (keyCode == 2) {
			++this.game.actCursorKey;
		} 
	}

	/**
	 * Key 35 always jumps to the next unit. Under actions 36 and 37, direction releases are
	 * ignored and fire (8) for the active player's unit commits a move via menuAction 27; every
	 * other release closes the overlay. Other actions close on -7 and select on 8.
	 */
	@Override
	public void keyReleased(int keyCode) {
		if (keyCode == 35) {
			this.onNextUnit();
		} else
		if (this.userAction == 36 ||
		this.userAction == 37) {
			int value = this.userValue;
			this.game.actCursorKey = 0;
			if (keyCode == 2 ||
			keyCode == 1 ||
			keyCode == 5 ||
			keyCode == 6) {
				return;
			} else 
			if (keyCode == 8 && this.game.actPlayer + 1 == this.game.getUnitParty(this.userValue)) {
				// Action 37 checks the lower-half entry under the cursor, while action 36 checks
				// the upper-half show-move entries counted by oldDir. Either way the move is made
				// only when the points lie in 0..maxMoves and the field is free or may be stayed
				// on; otherwise the overlay stays open.
				if (this.userAction == 37) {
					for (int i = this.actions - 1; i >= 0; --i) {
						final int unit; 										
						if (this.actionIndices[i] != this.cursorIndex) {
							continue;
						} else
						if (this.actionPoints[i] < 0 || this.actionPoints[i] > this.maxMoves) {
							return;
						} else 
						if ((unit = this.game.getUnit(this.cursorIndex)) >= 0 && 
						!this.game.mayStayOnUnit(unit, this.game.getUnitParty(this.userValue))) {
							return;
						} else {
							this.createPath(i);										
							this.game.menuAction(27, this.userValue, this.cursorIndex);
							return;
						}
					}
					return;
				} else {
					for (int i = 1024 + this.oldDir - 1; i >= 1024; --i) {
						final int unit;
						if (this.actionIndices[i] != this.cursorIndex ||
						this.actionPoints[i] < 0 || this.actionPoints[i] > this.maxMoves) {
							continue;
						} else 
						if ((unit = this.game.getUnit(this.cursorIndex)) >= 0 && 
						!this.game.mayStayOnUnit(unit, this.game.getUnitParty(this.userValue))) {
							return;
						} else {
							this.createPath(i);										
							this.game.menuAction(27, this.userValue, this.cursorIndex);
							return;
						}
					}
					return;
				}				
			}
			// value was read before closing; key 49 under action 36 or key 51 under action 37
			// reopens the same action from the original cursor field.
			this.onBack();
			if (this.userAction == 36 && keyCode == 49
			|| this.userAction == 37 && keyCode == 51) {
				this.game.menuAction(this.userAction, value, this.oldCursorIndex);
			}
			return;
		} else {
			if (!this.differentCursor) {
				this.game.actCursorKey = 0;
			}
			if (keyCode == -7) {
				this.onBack();
			} else
			if (keyCode == 8) {
				this.onSelect();				
			}
		}
	}
	
	/**
	 * Writes the step directions from the root of startIndex's link chain to startIndex into
	 * game.cursorUnitPath, first step at slot 0. The chain must end at an entry that links to
	 * itself, or the first loop never ends.
	 */
	private void createPath(int startIndex) {
		// A lower-half start follows the untouched links in the upper half, as sortPoints may have
		// overwritten the lower half; setShowMove's upper-half chains link within the upper half.
		final int links = startIndex < 1024 ? 1024 : 0;
		int actIndex = startIndex;
		int iters = 0;
		while (actIndex != this.actionPrevIndices[actIndex + links]) {
			actIndex = this.actionPrevIndices[actIndex + links];
			++iters;
		}
		// When the chain is longer, only the last 63 steps, those nearest startIndex, are written.
		if (iters >= 63) {
			iters = 63;
		}
		// Walks back from startIndex filling slots from the end; e.g. for chain root R, A, B,
		// start S, iters is 3 and the steps B to S, A to B and R to A land in slots 2, 1 and 0.
		while (iters > 0) {
			final int newIndex = this.actionPrevIndices[startIndex + links];
			final int diff = this.actionIndices[startIndex] - this.actionIndices[newIndex];
			// Field index differences of -32, -1, 1 and 32 map to codes 2, 1, 3 and 4; any other
			// difference leaves that slot as it was.
			if (diff == -32) {
				this.game.cursorUnitPath[iters - 1] = 2;
			} else 
			if (diff == -1) {
				this.game.cursorUnitPath[iters - 1] = 1;
			} else 
			if (diff == 1) {
				this.game.cursorUnitPath[iters - 1] = 3;
			} else 
			if (diff == 32) {
				this.game.cursorUnitPath[iters - 1] = 4;
			} 
			startIndex = newIndex;
			--iters;
		}
	}
	
	/**
	 * Refreshes the info area after the cursor moved. In mission 0 on turn 0 it shows tutorial
	 * guidance instead, chosen by whether the cursor is on a selectable field, how that field lies
	 * relative to the original cursor, and its terrain nibble.
	 */
	private void updateCursor() {
		if (this.game.missionId == 0 && this.game.actTurn == 0) {
			this.infoArea = new InfoArea(game);
			for (int i = this.actions - 1; i >= 0; --i) {
				if (this.actionPoints[i] != 0 || this.actionIndices[i] != this.cursorIndex) {
					continue;
				}
				int xDiff = Game.GetXOf(this.cursorIndex) - Game.GetXOf(this.oldCursorIndex);
				int yDiff = Game.GetYOf(this.cursorIndex) - Game.GetYOf(this.oldCursorIndex);
				// Unless the field lies below the start and at least as far down as sideways (1
				// right and 2 down passes, 2 right and 1 down fails), the hint asks to go down.
				if (yDiff <= 0 || (xDiff < 0 ? -xDiff : xDiff) > yDiff) {
					InfoArea ia = this.infoArea;
					ia.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_DEST_DOWN"));
					ia.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_CURSOR"));
					return;
				}					
				// Terrain is the low four bits of the map value block at offset 3072; only values
				// 7 and 4 can end this tutorial step.
				final int terrain = this.game.mapValues[3072 + this.actionIndices[i]] & 0xf;
				if (terrain != 7 && terrain != 4) {
					InfoArea ia = this.infoArea;
					ia.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_DEST_CONTINUE"));
					ia.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_CURSOR"));
					return;
				}
				// Another selectable field of terrain 7 or 4 with a higher field index means the
				// target lies further on; paint uses the same rule to decide which marker blinks.
				for (int j = this.actions - 1; j >= 0; --j) {
					if (this.actionPoints[j] != 0) {
						continue;
					}
					final int terrain1 = this.game.mapValues[3072 + this.actionIndices[j]] & 0xf;
					if ((terrain1 == 7 || 
					terrain1 == 4) && this.actionIndices[j] > this.cursorIndex) {
						InfoArea ia = this.infoArea;
						ia.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_DEST_CONTINUE"));
						ia.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_CURSOR"));
						return;
					}
				}
				InfoArea ia = this.infoArea;
				ia.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_DEST_SELECT3"));
				ia.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_SELECT"));
				return;
			}
			// Reached when the cursor is on no selectable entry.
			InfoArea ia = this.infoArea;
			ia.appendColoredText(12, InfoArea.COLOR_BLACK, Texts.get("TXT_TUTORIAL_DEST_SELECT2"));
			ia.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK, Texts.get("TXT_TUTORIAL_CURSOR"));
			return;
		} else
		if (this.userAction == 27) {
			for (int i = this.actions - 1; i >= 0; --i) {
				if (this.actionPoints[i] == 0 && this.actionIndices[i] == this.cursorIndex) {
					this.infoArea.fillGroundAndUnit(this.cursorIndex, this.userValue);
					return;
				}
			}
			this.infoArea.reset(2);
			this.infoArea.reset(3);
			this.infoArea.resetGround(1);
		} else 
		if (this.userAction == 36) {
			// The cursor field is passed only when bit actPlayer of the map value at offset 2048
			// is set, else -1.
			this.infoArea.fillShowAttack(this.userValue, (this.game.mapValues[2048 + this.cursorIndex] & (1 << game.actPlayer)) == 0 ? -1 : this.cursorIndex);
		}
	}
	
	/**
	 * While this overlay is on top and not in action 36, its cursor is pushed to the game before
	 * the state below updates; if that update moved game.cursorIndex, the overlay adopts the new
	 * field and refreshes the info area.
	 */
	@Override
	public void update(int deltaTime) {
		if (this.midlet.getState() == this && this.userAction != 36) {
			this.game.cursorIndex = this.cursorIndex;
		}
		this.midlet.getStateBefore(this).update(deltaTime);
		if (this.midlet.getState() == this) {
			if (this.userAction != 36) {
				this.infoArea.update(deltaTime);
				if (this.cursorIndex != game.cursorIndex) {
					this.cursorIndex = game.cursorIndex;
					this.updateCursor();
				}
			}
		}		
	}
	
	/**
	 * Draws the path arrows for the entry at field cursor, clipped to the map area; nothing is
	 * drawn if no entry matches.
	 */
	void paintLine(CLScreen screen, int cursor) {
		screen.setClip(16, 16, 464, 656);
		for (int i = this.actions - 1; i >= 0; --i) {
			if (this.actionIndices[i] == cursor) {
				this.paintLineHelper(screen, i, this.actionPoints[i] == 0);
				break;
			}
		}
	}
		
	/**
	 * Draws one arrow sprite per field along the upper-half links from startIndex to the chain
	 * root, beginning at the position of this.cursorIndex. Each sprite is looked up as
	 * Numerical[2890 + incoming*5 + outgoing], where the sides are 0 up, 1 right, 2 down, 3 left
	 * and 4 none.
	 */
	private void paintLineHelper(CLScreen screen, int startIndex, boolean showActionTypeActiveCursor) {
		int nextX = 0, nextY = 0;
		int dirValue = 4;
		int cX0 = Game.GetXOf(this.cursorIndex) * 64 - this.game.screenDeltaX + 16;
		int cY0 = Game.GetYOf(this.cursorIndex) * 64 - this.game.screenDeltaY + 16;
		int actIndex = startIndex;
		while (actIndex != this.actionPrevIndices[actIndex + 1024]) {
			final int cIx = this.actionIndices[this.actionPrevIndices[actIndex + 1024]];
			nextX = Game.GetXOf(cIx) * 64 - this.game.screenDeltaX + 16;
			nextY = Game.GetYOf(cIx) * 64 - this.game.screenDeltaY + 16;
			int cX = cX0;
			int cY = cY0;
			// E.g. a path leaving the first field to the right and then going up gives keys 21
			// (4*5+1) and 15 (3*5+0), and the end field gets 14 (2*5+4).
			int destDirValue = dirValue * 5;
			if (cX < nextX) {
				++destDirValue;
				dirValue = 3;
			} else 
			if (cX > nextX) {
				destDirValue += 3;
				dirValue = 1;
			} else {
				if (cY > nextY) {
					dirValue = 2;
				} else {
					destDirValue += 2;
					dirValue = 0;
				}
			}
			screen.drawSprite(cX, cY, Sprites.GFX_CURSOR, 
			Game.Numerical[2890 + destDirValue], 20);
			// Sprite 18 additionally marks the first field when it is selectable.
			if (actIndex == startIndex && showActionTypeActiveCursor) {
				screen.drawSprite(cX, cY, Sprites.GFX_CURSOR, 18, 20);
			}
			actIndex = this.actionPrevIndices[actIndex + 1024];
			cX0 = nextX;
			cY0 = nextY;
		}
		int cX = cX0;
		int cY = cY0;
		int destDirValue = dirValue * 5 + 4;
		// Key 24 means no step was taken, so a chain of a single field draws nothing.
		if (destDirValue < 24) {
			screen.drawSprite(cX, cY, Sprites.GFX_CURSOR, 
			Game.Numerical[2890 + destDirValue], 20);
		}
	}
	
	/**
	 * Paints the state below, then, only while this overlay is on top, the field markers, path and
	 * info area. The action decides the cursor sprite, and whether units are drawn before the
	 * markers (hideUnits false) or after them.
	 */
	@Override
	public void paint(CLScreen screen) {
		this.midlet.getStateBefore(this).paint(screen);
		if (this.midlet.getState() == this) {
			screen.setClip(16, 16, 464, 656);
			int spriteIndex = this.game.cursor;
			boolean hideUnits = false;
			int values = -1;
			if (this.userAction == 27 ||
				this.userAction == 37 ||
				this.userAction == 51) {				
				spriteIndex = 4;		
				hideUnits = this.userAction != 37;
			} else 
			if (this.userAction == 29 ||
				this.userAction == 36 ||
				this.userAction == 50 ||
				this.userAction == 30 ||
				this.userAction == 17) {
				spriteIndex = 5;
				hideUnits = true;				
			} else
			if (this.userAction == 12) {
				spriteIndex = Game.Data[33642 + this.userValue / 224] == 0 ? 7 : 6;
			} else 
			if (this.userAction == 58 || 
				this.userAction == 59 || 
				this.userAction == 57 || 
				this.userAction == 18) {
				spriteIndex = 4; 
			}
			
			if (!hideUnits) {
				this.game.paintUnits(screen, -1, true);
			}
			if (this.userAction == 27) {
				this.game.paintUnits(screen, 7, true);
			}
			for (int i = this.actions - 1; i >= 0; --i) {
				final int cursorIndex = this.actionIndices[i];
				final int px, py;
				if (this.userAction == 37) {										
					if (this.actionPoints[i] < 0) {
						continue;
					}
				} else 
				if (this.userAction == 58) {
					// Action 58 picks each marker from the entry's points plus 4, with 6 replaced
					// by 19, and draws every entry.
					spriteIndex = this.actionPoints[i] + 4;
					if (spriteIndex == 6) {
						spriteIndex = 19;
					}
				} else 
				if (this.actionPoints[i] != 0) {
					continue;
				}
				px = Game.GetXOf(cursorIndex) * 64 - this.game.screenDeltaX + 16;
				// Markers lying fully outside the map area, 16..464 by 16..656, are skipped.
				if (px + 64 < 16 || px >= 464) {
					continue;
				}
				py = Game.GetYOf(cursorIndex) * 64 - this.game.screenDeltaY + 16;
				if (py + 64 < 16 || py >= 656) {
					continue;
				}
				if (this.userAction == 37) {
					if (this.actionPoints[i] > this.maxMoves) {
						continue;
					}
				}
				// Tutorial blinking: during the upper half of each 750-unit cycle of startTime, a
				// field of terrain 7 or 4 is drawn only if another selectable such field has a
				// higher index, so the highest one flashes.
				if (this.game.missionId == 0 && this.game.actTurn == 0 && (this.game.startTime % 750) > 750/2 ){
					int terrain = this.game.mapValues[3072 + this.actionIndices[i]] & 0xf;
					if (terrain == 7 || terrain == 4) {
						boolean newFound = false;
						for (int j = this.actions - 1; j >= 0; --j) {
							if (this.actionPoints[j] != 0) {
								continue;
							}
							int terrain1 = this.game.mapValues[3072 + this.actionIndices[j]] & 0xf;
							if ((terrain1 == 7 || 
							terrain1 == 4) && this.actionIndices[j] > this.actionIndices[i]) {
								newFound = true;
								break;
							}					
						}
						if (newFound) {
							screen.drawSprite(px, py, Sprites.GFX_CURSOR, spriteIndex, 20);
						}					
						continue;
					}
				}
				screen.drawSprite(px, py, Sprites.GFX_CURSOR, spriteIndex, 20);
			}
			// Action 27 draws the path to the cursor, and units are painted afterwards with
			// argument -8.
			if (this.userAction == 27) {
				values = -8;
				for (int i = this.actions - 1; i >= 0; --i) {
					if (this.actionIndices[i] == this.cursorIndex) {
						this.paintLineHelper(screen, i, this.actionPoints[i] == 0);
						break;
					}
				}
			}			
			if (this.userAction == 36) {
				for (int i = this.actions - 1; i >= 0; --i) {
					if (this.actionIndices[i] != this.cursorIndex) {
						continue;
					}
					final int dX = Game.GetXOf(this.cursorIndex) * 64 - this.game.screenDeltaX;
					if (dX + 64 < 0 || dX >= 448) {
						break;
					}
					final int dY = Game.GetYOf(this.cursorIndex) * 64 - this.game.screenDeltaY;
					if (dY + 64 < 0 || dY >= 640) {
						break;
					}
					final int px = dX + 16;
					final int py = dY + 16;
					screen.drawSprite(px, py, Sprites.GFX_CURSOR, this.game.cursor, 20);
					break;
				}
			}

			if (this.userAction == 37) {
				// Action 37 draws the path for the active player's unit, with the active marker
				// only when the cost is within maxMoves and the field may be stayed on.
				if (this.game.actPlayer + 1 == this.game.getUnitParty(this.userValue)) {
					for (int i = this.actions - 1; i >= 0; --i) {
						if (this.actionIndices[i] != this.cursorIndex || this.actionPoints[i] < 0) {
							continue;
						}
						final int unit = this.game.getUnit(this.cursorIndex);
						this.paintLineHelper(screen, i, this.actionPoints[i] <= this.maxMoves && (unit < 0 || 
						this.game.mayStayOnUnit(unit, this.game.getUnitParty(this.userValue))));
						break;
					}				
				}				
				// Each positive cost is printed centred on its field, in red above maxMoves and in
				// black otherwise.
				for (int i = this.actions - 1; i >= 0; --i) {
					final int cursorIndex = this.actionIndices[i];
					if (this.actionPoints[i] <= 0) {
						continue;
					}
					final int dX = Game.GetXOf(cursorIndex) * 64 - this.game.screenDeltaX;
					if (dX + 64 < 0 || dX >= 448) {
						continue;
					}
					final int dY = Game.GetYOf(cursorIndex) * 64 - this.game.screenDeltaY;
					if (dY + 64 < 0 || dY >= 640) {
						continue;
					}
					final int px = dX + 16;
					final int py = dY + 16;
					ISprite fontNumbers = Sprites.GFX_FONT_NUMBERS_BLACK;
					if (this.actionPoints[i] > this.maxMoves) {
						fontNumbers = Sprites.GFX_FONT_NUMBERS_RED;
					}
					screen.drawSpriteText(px + 64 / 2, py + 64 / 2, 
					String.valueOf(this.actionPoints[i]), fontNumbers, 3);
				}					
			}
			// Units go on top of the markers when hideUnits is set.
			if (hideUnits) {
				this.game.paintUnits(screen, values, true);
			}
			
			this.infoArea.paint(screen);
			
			if (this.userAction == 37) {
				screen.drawSprite(MENU_BUTTON_X[0], 730, Sprites.GFX_BUTTONS, 16, 20);
			}
			if (this.userAction == 36) {
				screen.drawSprite(MENU_BUTTON_X[1], 730, Sprites.GFX_BUTTONS, 1, 20);
			}
		}
		
	}
	
	/**
	 * Pause and resume are forwarded to the state below.
	 */
	@Override
	public void onPause() {
		this.midlet.getStateBefore(this).onPause();
	}
	@Override
	public void onResume() {
		this.midlet.getStateBefore(this).onResume();
	}

	/**
	 * Action code that chooses the mode; it is handed back to game.menuAction.
	 */
	int userAction;
	/**
	 * Passed back to menuAction and used as an index into unitValues (blocks read at offsets 0,
	 * 224 and 448) and into getUnitParty.
	 */
	public int userValue;
	private CLMIDlet midlet;
	private Game game; 
	/**
	 * Upper bound on points for moves under actions 36 and 37; entries above it are refused and
	 * shown in red.
	 */
	private int maxMoves; 
	/**
	 * Enables moving the cursor between entries with keys and taps.
	 */
	private boolean differentCursor;
	private int cursorIndex;
	/**
	 * Game cursor field at construction, restored whenever the overlay closes.
	 */
	private int oldCursorIndex;
	/**
	 * Number of lower-half entries copied from the game.
	 */
	private int actions;
	private InfoArea infoArea;
	 
}
