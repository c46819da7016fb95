/*
 * Builds the common menu screen that concrete menus extend by overriding the empty hooks. It turns
 * key codes and touch positions into calls to those hooks, with touches split between a main
 * content band and a row of up to five buttons at the bottom. Painting runs in a fixed order
 * (background, title, soft-key texts, clipped main area, hints, buttons), so subclasses usually
 * override single paint steps rather than paint itself.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;

public abstract class Empty extends MainMenu {

	private boolean arrowUp		= false;
	private boolean arrowDown	= false;
	private boolean help        = false;
	
	Empty (int id) {
		super(id);
	}
		
	protected void onUp() {}
	protected void onDown() {}
	protected void onHelp() {}
	protected void onMainHelp() {}
	protected void onContinue() {}
    abstract protected boolean onSelect();
	public void onBack() {
		midlet.popStatePreserveKeys(true);
	}

	/**
	 * Keys with no listed mapping are ignored, and the boolean result of onSelect is dropped here,
	 * unlike the touch paths in subclasses that pass it to playSound.
	 */
	public void keyPressed (int keyCode) {
		if (keyCode == 1) {
			onUp();
		} else if (keyCode == 6) {
			onDown();
		} else if (keyCode == 8) {
			onSelect();
		} else if (keyCode == 42) {
			onHelp();
		} else if (keyCode == -7) {
			onBack();
		}
	}
		
	protected void playSound (boolean r) {
		if (r) {
			playSoundResponse();
		} else {
			playSoundError();
		}
	}

	protected void paintBackground(CLScreen screen) {
		DrawMenuBackground(screen);
	}
	
	/**
	 * The repeating strips are drawn first so the fixed top pieces (anchored at y=0) and bottom
	 * pieces (anchored at y=800 with anchor 36) are painted over them.
	 */
	public static void DrawMenuBackground(CLScreen screen) {
		int offset;
		screen.setClip(0,0,480,800);
		// Frames 4 and 5 are stacked from just below frame 9 until they pass y=800, each row
		// advancing by frame 4's height.
		offset = Sprites.GFX_MENU_SET.getHeight(9);
		while (offset < 800) {
			screen.drawSprite(0, offset, Sprites.GFX_MENU_SET, 4, 20);
			screen.drawSprite(0, offset, Sprites.GFX_MENU_SET, 5, 20);
			offset += Sprites.GFX_MENU_SET.getHeight(4);
		}
		offset = Sprites.GFX_MENU_SET.getHeight(2);
		while (offset < 800) {
			screen.drawSprite(0, offset, Sprites.GFX_MENU_SET, 3, 20);
			offset += Sprites.GFX_MENU_SET.getHeight(3);
		}
		screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 2, 20);
		screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 7, 36);
		screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 9, 20);
		screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 10, 20);
		screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 11, 36);
		screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 12, 36);
	}

	protected void paintTitle(CLScreen screen) {
		if (title != null) {
			screen.drawText(240, 48, title, 3, 3);
		}
	}
	
	private void paintFrame (CLScreen screen) {
		if (leftText != null) {
			screen.drawText(30, 752, leftText, 2, 6);
		}
		if (rightText != null) {
			screen.drawText(450, 752, rightText, 2, 10);
		}
	}
	
	protected void paintMain(CLScreen screen) {
	}
	
	protected void paintHints(CLScreen screen) {
		if (arrowDown) {
			screen.drawText(240, 752+(CLScreen.stringHeight()>>2), "}", 2, 3);
		}
		if (arrowUp) {
			screen.drawText(240, 752-(CLScreen.stringHeight()>>2), "{", 2, 3);
		}
		if (help) {
			// Integer division by 300 flips parity every 300 ms, so the asterisk shows for 300 ms
			// and is hidden for the next 300 ms.
			if (System.currentTimeMillis()/300%2 == 0)	{
				screen.drawText(240, 752, "*       ", 2, 3);
			}
		}
	}

	protected void paintButtons(CLScreen screen) {
		for (int i = 0; i < 5; i ++)	{
			if (buttons[i] >= 0)
			screen.drawSprite(MENU_BUTTON_X[i], 730, Sprites.GFX_BUTTONS, buttons[i], 20);
		}
	}
	
	public void paint (CLScreen screen) {
		if (game!=null)
			game.displayCounter = 0;

		displayCounter++;

		// The hint flags are cleared on every frame before paintHints reads them.
		arrowUp 	= false;
		arrowDown 	= false;
		help		= false;

		paintBackground(screen);
		paintTitle(screen);
		paintFrame(screen);
		// Subclass content is clipped to the band from y=81 down, then the full screen clip is
		// restored so hints and buttons can draw outside it.
		screen.setClip(0,81,480,720);
		paintMain(screen);
		screen.setClip(0,0,480,800);
		paintHints(screen);
		paintButtons(screen);
	}
	
	protected void onClickMain(int x, int y) {}
		
	public void onClick (int x, int y) {
		// Touches at y 81 to 719 go to the main area; touches at y 80 or above it do nothing.
		if (y < 720)	{	
			
			if (y > 80) {
				onClickMain(x,y);
			}
			
		} else	{
			int b;
			// find the button slot under x
			for (b = 0; b < 5; b ++)
				if (x < (MENU_BUTTON_X[b+1] + MENU_BUTTON_X[b] +  Sprites.GFX_BUTTONS.getWidth(0)) >> 1)
					break;

			// A slot holding a button maps slot 0 to back, slot 2 to main help and slot 4 to
			// continue; slots 1 and 3 do nothing.
			if (buttons[b] >= 0) {
				if (b == 0) {
					playSoundResponse();
					onBack();
				} else if (b == 1) {
				} else if (b == 2) {
					playSoundResponse();
					onMainHelp();
				} else if (b == 3) {
				} else {
					playSoundResponse();
					onContinue();
				}
			} else {
				// On an empty slot the corner areas act as soft keys, but only while leftText or
				// rightText is set.
				if (b == 0) {
					if (leftText != null) {
						onSelect();
					}
				} else if (b == 2)	{
					onMainHelp();
				} else if (b == 4) {
					if (rightText != null) {
						onBack();
					}
				}
			}

		}

	}
		
}
