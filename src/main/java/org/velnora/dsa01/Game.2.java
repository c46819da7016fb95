package org.velnora.dsa01;
import org.velnora.dsa01.menus.MenuUnitMagic;

public class Game extends CLState {
	public static byte [] Data;
	public CLState [] oldState;

	public byte [] mapValues   = new byte [3*2048];
	public byte [] unitValues  = new byte [7*1024*2];

	public int cursorIndex;
	public int mapWidth, mapHeight;

	public boolean showCursor = true;
	public boolean cursorSetsScreen = true;       

	public static boolean CHEAT = false;
	public static boolean KI_ALL = false;

	public CLMIDlet midlet;
	public int actPlayer;
	public byte [] missionActions;
	public byte [] missionEvents;
	public long eventsTriggered;
	public long eventsActive;
	public int actions;
	private static boolean Mutex;
	public int displayCounter;
	public int battleRegenNum;  
	public int status;
	public static final byte [] EventLength = {1,3,1,3,3,2,3,4,6,2,1,2,2,2,2,3,3,5,5,6,3,5,8};
	public static final byte [] ActionLength= {1,2,6,2,4,3,2,4,5,3,3,4,4,3,4,6,3,4,2,2,5,20,18,7,7};

	public boolean showEndOfTurnButton = false;
	public boolean blinkNextTurnButton = false;  
    private int lastKeyTime;
    int actCursorKey;
    int screenDeltaX;
    int screenDeltaY;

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
    
    int originalScreenDeltaX;
    int originalScreenDeltaY;    
   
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
                      ia2.appendColoredText(13, 0, noAction.substring(noActionHelp + 1));
                      noAction = noAction.substring(0, noActionHelp);
                   }                   
                   ia2.appendColoredText(12, 0, noAction);                   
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
}
