package org.velnora.dsa01;

import javax.microedition.lcdui.AccountBox;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.velnora.dsa01.menus.Empty;
import org.velnora.dsa01.menus.MenuMain;
import org.velnora.dsa01.menus.MenuSound;

public class CLMIDlet extends MIDlet implements Runnable, CommandListener {
	/**
	 * Event words keep the type in bits 32–39 and the payload in the low 32 bits, so GUI_MASK
	 * separates the two.
	 */
	private static final long GUI_KEY_PRESSED       = 0x1L << 32;
	private static final long GUI_KEY_RELEASED      = 0x2L << 32;
	private static final long GUI_POINTER_PRESSED   = 0x3L << 32;
	private static final long GUI_POINTER_RELEASED  = 0x4L << 32;
	private static final long GUI_POINTER_DRAGGED   = 0x5L << 32;
	private static final long GUI_BACK              = 0x6L << 32;
	private static final long GUI_MASK              = 0xFFL << 32;
	// Queue of pending input events
	private long[] guiCodes = new long[63]; 
	/**
	 * Number of valid entries at the front of guiCodes; events arriving while all 63 slots are
	 * full are dropped.
	 */
	private int guiCodesBuffered;

	/**
	 * Holds at most 16 states and pushState does not grow it. It is created only in run(), so null
	 * means the loop thread has not started yet.
	 */
	private CLState stack[];
	private int stackSize;
	/**
	 * Priority of the last command chosen: 0 while waiting, 1 for OK, 2 for cancel.
	 */
	private int otherScreen;

	public CLScreen screen;
	private Thread thread = new Thread(this);
	boolean paused = true;
	private long lastTime;
	long msPerFrame;

	public final void commandAction(Command c, Displayable d) {
		if (c != null) {
			otherScreen = c.getPriority();
		}
	}		

	// Basic MIDlet stuff

	public final void destroyApp(boolean unconditional) {
		setCurrent(null);
		MainMenu.game = null;
	}

	public final void pauseApp() {
		paused = true;
		if (this.getState() != null) this.getState().onPause();
	}

	public final void resumeApp() {
		// Restart the clock so time spent paused is not passed to update() as elapsed time.
		lastTime = System.currentTimeMillis();
		paused = false;
		if (stack == null) {
			thread.start();
		} else {
			if (this.getState() != null) this.getState().onResume();
		}
	}

	public final void stopApp() {
		screen = null;
		setCurrent(null);
	}

	public final void startApp() {
		screen = new CLScreen(this);
		this.setCurrent(screen);
	}

	/**
	 * Returns false when back is not handled here. Checks run in order and the first matching type
	 * wins.
	 */
	public final boolean onBackKey() {
		CLState state = getState();
		// Check if we're in a simple menu screen; the main menu doesn't handle back
		if (state instanceof Empty) {
			if (state instanceof MenuMain)
				return false;
			((Empty) state).onBack();
			return true;
		// Check if we're in the game
		} else if (state instanceof Game) {
			Game game = (Game) state;
			// Simulate click on a menu button
			game.onClick(Game.MENU_BUTTON_X[2]+1, 721);
			return true;
		// Check if we're in a menu
		} else if (state instanceof CLMenu) {
			((CLMenu) state).onBackKey();
			return true;
		// Check if we're in an overlay
		} else if (state instanceof Overlay) {
			((Overlay) state).onBack();
			return true;
		} else if (state instanceof Selector) {
			// Just go back
			((Selector) state).onBack();
			return true;
		} else if (state instanceof MiniMap) {
			// Simulate cancel button
			((MiniMap) state).onClick(1, 721);
			return true;
		} else if (state instanceof Animator) {
			// Simulate cancel button
			((Animator) state).onCancel();
			return true;
		} else {
			return false;
		}
	}

	public final void run() {
		stack = new CLState[16];

		MainMenu.Initialize();
		pushState(new MenuSound());

		CLState state = getState();
		System.gc();

		// The loop ends only when the state stack becomes empty, after which the app destroys
		// itself.
		while (state != null) {
			long msElapsed  = 0;

			try {
				// If paused, wait a little and abandon the main loop
				if (paused) {
					Thread.sleep(100);
					continue;
				} else {
					// Yield briefly to lighten the load on the system
					Thread.sleep(1);
					// Don't bother updating the game and screen until a long enough time has elapsed
					msElapsed = System.currentTimeMillis() - lastTime;
					// Sleep until within 20 ms of a frame; with msPerFrame 50 and 10 ms elapsed it
					// sleeps 30 ms. Since elapsed + 20 < msPerFrame, each sleep is always more
					// than 10 ms.
					for (; msElapsed + 20 < msPerFrame; msElapsed = System.currentTimeMillis() - lastTime) {
						Thread.sleep(msPerFrame-msElapsed-10);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MainMenu.AddException(e);
			}

			// If paused, just abandon the main loop
			if (paused) continue;

			// Advance timer by the elapsed time
			lastTime = lastTime + msElapsed;

			// lastTime is advanced by msElapsed rather than set to now, so time spent updating and
			// painting counts toward the next frame.
			try {
				// Update the current state
				state.update((int) msElapsed);
			} catch (Exception e) {
				e.printStackTrace();
				MainMenu.AddException(e);
			}

			// Go through the user input, and delegate it
			try {
				// Refetch because update() may have pushed or popped states; it is refetched after
				// each event too, so later events go to whatever state is then on top.
				state = getState();
				while (hasGUICodes()) {
					long events = getNextGUICode();
					// Extract bits indicating event type
					long type = events & GUI_MASK;
					if (state != null) {
						if (type == GUI_KEY_PRESSED) {
							state.keyPressed((int) events);
						} else if (type == GUI_KEY_RELEASED) {
							state.keyReleased((int) events);
						} else if (type == GUI_POINTER_PRESSED) {
							// x sits in bits 16–31 and y in bits 0–15 of the event word.
							state.pointerPressed((int) (events >> 16) & 0xFFFF, (int) events & 0xFFFF);
						} else if (type == GUI_POINTER_RELEASED) {
							state.pointerReleased((int) (events >> 16) & 0xFFFF, (int) events & 0xFFFF);
						} else if (type == GUI_POINTER_DRAGGED) {
							state.pointerDragged((int) (events >> 16) & 0xFFFF, (int) events & 0xFFFF);
						} else if (type == GUI_BACK) {
							onBackKey();
						}						
						// Make sure the events are still relevant after they have been handled.
						state = getState();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MainMenu.AddException(e);
			}

			// Draw the state stack anew on the screen!
			try {
				// Copy the field so a concurrent stopApp() cannot null it between the check and
				// the call.
				CLScreen s = screen;
				if (s != null) {
                    ownPainting = true;
					s.serviceRepaints();
                }
			} catch (Exception e) {
				e.printStackTrace();
				MainMenu.AddException(e);
			}

		}

		destroyApp(false);
		notifyDestroyed();
	}

	// // // User input

	// Register keyPress actions
	final void keyPressed(int keyCode) {
		synchronized (this) {

			// Remap some key codes
			if (keyCode == -6) keyCode = 8; 
			else if (keyCode == 50) keyCode = 1;
			else if (keyCode == 52) keyCode = 2;
			else if (keyCode == 53) keyCode = 8; 
			else if (keyCode == 54) keyCode = 5;
			else if (keyCode == 56) keyCode = 6;

			// Add key code to the event queue, if queue not full
			if (guiCodesBuffered < guiCodes.length) {
				// Masking stops a negative code sign-extending into the type bits; -7 becomes
				// 0x00000001FFFFFFF9.
				guiCodes[guiCodesBuffered++] =  GUI_KEY_PRESSED | ((long) keyCode & 0xFFFFFFFFL);
			}		
		}
	}

	// Register keyReleased actions
	final void keyReleased(int keyCode) {
		synchronized (this) {

			// Remap some key codes
			if (keyCode == -6) keyCode = 8; 
			else if (keyCode == 50) keyCode = 1;
			else if (keyCode == 52) keyCode = 2;
			else if (keyCode == 53) keyCode = 8;
			else if (keyCode == 54) keyCode = 5;
			else if (keyCode == 56) keyCode = 6;

			// Add key code to the event queue, if queue not full
			if (guiCodesBuffered < guiCodes.length) {
				guiCodes[guiCodesBuffered++] =  GUI_KEY_RELEASED | ((long) keyCode & 0xFFFFFFFFL);
			}		
		}
	}

	// Android's back key, handled by onBackKey in the main loop
	final void backPressed() {
		synchronized (this) {
			if (guiCodesBuffered < guiCodes.length) {
				guiCodes[guiCodesBuffered++] = GUI_BACK;
			}
		}
	}

	// Tap on touchscreen
	final void pointerPressed(int x, int y) {
		synchronized (this) {
			// Only execute if there's room in the event queue
			if (guiCodesBuffered < guiCodes.length) {
				// Clamp coordinates to the 16-bit range
				x = Math.min(Math.max(x, 0), 0xFFFF);
				y = Math.min(Math.max(y, 0), 0xFFFF);
				guiCodes[guiCodesBuffered++] =  GUI_POINTER_PRESSED | x << 16 | y;
			}
		}
	}

	// Release touchscreen input
	final void pointerReleased(int x, int y) { 
		synchronized (this) {
			// Only execute if there's room in the event queue
			if (guiCodesBuffered < guiCodes.length) {
				// Clamp coordinates to the 16-bit range
				x = Math.min(Math.max(x, 0), 0xFFFF);
				y = Math.min(Math.max(y, 0), 0xFFFF);
				guiCodes[guiCodesBuffered++] =  GUI_POINTER_RELEASED | x << 16 | y;
			}
		}
	}

	// Drag over touchscreen
	final void pointerDragged(int x, int y) { 
		synchronized (this) {
			// Only execute if there's room in the event queue
			if (guiCodesBuffered < guiCodes.length) {
				// Clamp coordinates to the 16-bit range
				x = Math.min(Math.max(x, 0), 0xFFFF);
				y = Math.min(Math.max(y, 0), 0xFFFF);
				guiCodes[guiCodesBuffered++] =  GUI_POINTER_DRAGGED | x << 16 | y;
			}
		}
	}

	// Are there events in the event queue?
	private final boolean hasGUICodes() {
		synchronized (this)
		{
			return guiCodesBuffered > 0;
		}
	}

	// Get next event
	private final long getNextGUICode() {
		synchronized (this) {
			// 0 matches no event type, so the dispatch loop ignores it.
			if (guiCodesBuffered <= 0) return 0;

			// Remove the first event, order of events must be kept
			long code = guiCodes[0];
			// Shift the rest down so events stay in arrival order.
			guiCodesBuffered--;
			for (int i = 0; i < guiCodesBuffered; i++) {
				guiCodes[i] = guiCodes[i+1];
			}

			// Return the event
			return code;
		}
	}

	// // // State control

	public final CLState getState() {
		synchronized (this) {
			// Return null if stack is empty, else the current state
			return stackSize > 0 ? stack[stackSize-1] : null;
		}
	}
	
	/**
	 * Compares by identity; returns null when state is at the bottom or not on the stack.
	 */
	public final CLState getStateBefore(CLState state) {
		synchronized (this) {
			// For every state after the base of the stack
			for (int i = 1; i < stackSize; i++) {
				// If found, return state below
				if (state == stack[i])
					return stack[i-1];
			}
			return null;
		}
	}

	/**
	 * Precondition: the stack is not empty. The newly exposed top is linked to this MIDlet again.
	 */
	public final CLState popState() {
		synchronized (this) {
			// Pop state by reducing size of stack, then wipe the reference to the state
			CLState state = stack[--stackSize];
			stack[stackSize] = null;
			// Associate state below with this MIDlet
			if (stackSize > 0) {
				stack[stackSize-1].setMIDlet(this);
			}
			return state;
		}
	}
	
	public final void popStatePreserveKeys(boolean preserve) {
        synchronized (this) {
            // Pop state by reducing size of stack, then wipe the reference to the state
            stackSize--;
            stack[stackSize] = null;
            // Associate state below with this MIDlet
            if (stackSize > 0) {
                stack[stackSize-1].setMIDlet(this);
            }
        }
	}
	
	/**
	 * Once the stack is empty the main loop sees a null state and shuts the app down.
	 */
	public final void popAllStates() {
        synchronized (this) {
            for (int i = 0; i < stackSize; i++) {
                stack[i] = null;
			}
            stackSize = 0;
        }
	}

	public final void pushState(CLState state) {
		synchronized (this) {
			// Put state on top of stack and increase size
			stack[stackSize++] = state;
			// Link this MIDlet to the state
			state.setMIDlet(this);
		}
	}
	
	/**
	 * Blocks the calling thread, polling every 400 ms until commandAction sets otherScreen. The
	 * empty CLState pushed first receives updates and input from the main loop while the box is
	 * up.
	 */
	public String getUserString(String title, String OKButton, String cancelButton, String oldValue, int length, boolean password) {
        // Save state, create new screen
        pushState(new CLState());
        screen.showNotify();
        screen.serviceRepaints();
        screen.serviceRepaints();
        // Create text box
        TextBox box = new TextBox(Texts.get(title), oldValue, length, password ? 64 : 0);
        otherScreen = 0;
        // Create OK and cancel buttons; the chosen command's priority tells which was pressed
        Command ok = new Command(Texts.get(OKButton), Command.STOP, 1);
        Command cancel = new Command(Texts.get(cancelButton), Command.SCREEN, 2);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(this);
        // Display text box
        this.setCurrent(box);
        // Wait until text box dismissed
        while (otherScreen == 0) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
                MainMenu.AddException(e);
            }
        }
        // Clean up and restore state
        box.removeCommand(ok);
        box.removeCommand(cancel);      
        setCurrent(screen);
        popState();
        screen.showNotify();
        // Drop input queued while the text box was shown.
        guiCodesBuffered = 0;
        // Return string if OK, else null
        return otherScreen == 1 ? box.getString() : null;
	}
	
	/**
	 * Same blocking flow as getUserString; the box's result is returned only on OK.
	 */
	public String[] getUserAccount(String title, String promptTitle, String subjectText, String OKButton, String cancelButton, String defaultEmail, String defaultName, String defaultPassword) {
        // Save state, create new screen
        pushState(new CLState());
        screen.showNotify();
        screen.serviceRepaints();
        screen.serviceRepaints();
        // Create account box
        AccountBox box = new AccountBox(Texts.get(title), promptTitle == null ? null : Texts.get(promptTitle), Texts.get(subjectText), defaultName, defaultEmail, defaultPassword);
        otherScreen = 0;
        // Create OK and cancel buttons; the chosen command's priority tells which was pressed
        Command ok = new Command(Texts.get(OKButton), Command.STOP, 1);
        Command cancel = new Command(Texts.get(cancelButton), Command.SCREEN, 2);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(this);
        // Display account box
        this.setCurrent(box);
        // Wait until account box dismissed
        while (otherScreen == 0) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
                MainMenu.AddException(e);
            }
        }
        // Clean up and restore state
        box.removeCommand(ok);
        box.removeCommand(cancel);      
        setCurrent(screen);
        popState();
        screen.showNotify();
        guiCodesBuffered = 0;
        // Return account data if OK, else null
        return otherScreen == 1 ? box.getResult() : null;
	}
	
    protected boolean ownPainting;
}
