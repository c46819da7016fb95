/*
 * Shows a language-specific image, optional campaign text below it and a button sprite in a
 * scrolling menu, and opens a URL taken from the texts when the button area is selected. init
 * loads both sprites and fills entries, maxEntry and linesCentered, which getScrollMax, paintMain
 * and onClickMain all read. While waiting is set, from onSelect until onResume, the menu buttons
 * are not painted.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.ISprite;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuAppStore extends UpDownLimitOkBack
{		
	private ISprite image, button;
	private boolean waiting = false;
	
	public MenuAppStore()
	{
		super(179);
		
		initMenu(null, true);
		init();
	}

	private void init()
	{
		offset = 0;
		entries = new String[64];
		smallFont = 0;
		
		// Sprites from an earlier call are unloaded before the new ones are loaded. The garbage
		// collector is only requested when a button sprite existed.
		if (image != null)
		{  
			image.unload();
		}
		
		if (button != null)
		{  
			button.unload();
			System.gc();
		}
		
		image = Sprites.GFX_APPSTORE[CLResourceManager.UserLanguage]; // for translations
		image.load();
		
		button = Sprites.GFX_APPSTORE_BUTTON;
		button.load();
		
		// number of text lines covered by the image
		int i = (image.getHeight(0) + 40 - 1) / 40;
		String text = Texts.get("TXT_MENU_APPSTORE_TEXT" + Game.ACT_CAMPAIGN);
		if (text.length() > 0)
		{
			// initText places the text after the i lines the image covers. For an image 130 pixels
			// high, i = (130 + 39) / 40 = 4.
			maxEntry = initText(text, i);
			// Sets every bit from maxEntry upward, so only the lines appended below get a
			// linesCentered bit and the text lines keep none.
			linesCentered = -1L << maxEntry;
			entries[maxEntry++] = "";
			// The blank line plus these three lines form the last four lines. onClickMain accepts
			// these as the button area, and paintLine draws the button over them.
			for (int j = 3; j > 0; j--)
			{
				entries[maxEntry++] = " ";
			}
		}
		else
		{
			// Without text, the line count comes from the image alone and is one less than the
			// number of lines it covers.
			maxEntry = i - 1;
		}
	}
	
	protected boolean onSelect()
	{
		waiting = true;
		// Repaints at once so the screen shows the state without buttons before OpenURL runs.
		midlet.screen.serviceRepaints();
		CLResourceManager.OpenURL(Texts.get("TXT_MENU_NEXT_URL_SMALL_CMP" + Game.ACT_CAMPAIGN).replace("~", ""));
		return true;
	}
		
	public void onResume()
	{
		waiting = false;
		midlet.getStateBefore(this).onResume();
	}
		
	protected int getScrollMax()
	{
			// With text, for maxEntry 24 and linesCentered set, the result is 24 * 40 + 40 - 720 +
			// header height + 1. Without text, only the image height counts. Math.max keeps the
			// result at 0 or above.
			return (Texts.get("TXT_MENU_APPSTORE_TEXT" + Game.ACT_CAMPAIGN).length() == 0) ? Math.max(0, image.getHeight(0) - 720 + Sprites.GFX_MENU_SET.getHeight(0)) : Math.max(0, maxEntry * 40 + (linesCentered != 0 ? 40 : 0) - 720 + Sprites.GFX_MENU_SET.getHeight(0) + 1);
	}
	
	protected void paintLine(CLScreen screen, int y, int line)
	{
		if (line == 0)
		{
			// When line is 0, the whole image and the button are drawn in content coordinates,
			// both shifted up by offset. Other lines with an entry go through the inherited text
			// painting.
			screen.drawSprite(240, Sprites.GFX_MENU_SET.getHeight(0) - offset, image, 0, 17);
			screen.drawSprite(240, Sprites.GFX_MENU_SET.getHeight(0) + maxEntry * 40 - 130 - offset, button, 0, 17);
		}
		else if (entries[line] != null)
		{
			super.paintLine(screen, y, line);
		}
	}
		
	protected void paintMain(CLScreen screen)
	{
		screen.setClip(0, Sprites.GFX_MENU_SET.getHeight(0), 480, 720);
		int y = Sprites.GFX_MENU_SET.getHeight(0) + 3 + 20 - offset;
		for (int line = 0; line < maxEntry; line++)
		{
			paintLine(screen, y, line);
			y += 40;
		}
	}
		
	protected void paintBackground(CLScreen screen)
	{
		int y;
		
		screen.setClip(0, 0, 480, 800);
		for (y = Sprites.GFX_MENU_SET.getHeight(13); y < 800; y += Sprites.GFX_MENU_SET.getHeight(4))
		{
			screen.drawSprite(0, y, Sprites.GFX_MENU_SET, 4, 20);
			screen.drawSprite(0, y, Sprites.GFX_MENU_SET, 5, 20);
		}
		
		for (y = Sprites.GFX_MENU_SET.getHeight(0); y < 800; y += Sprites.GFX_MENU_SET.getHeight(3))
		{
			screen.drawSprite(0, y, Sprites.GFX_MENU_SET, 3, 20);
		}
		
		screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 0, 20);
		screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 7, 36);
		screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 13, 20);
		screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 14, 20);
		screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 11, 36);
		screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 12, 36);
	}
	
	protected void paintButtons(CLScreen screen)
  {
			if (!waiting) super.paintButtons(screen);
  }
		
	public void onClickMain(int x, int y)
	{
			// pos is the click's distance into the scrolled content, and pos/40 is the line index.
			// Clicks with pos below 0 are ignored without any sound.
			int pos = y - 81 - 1 + offset;
			if (pos >= 0)
			{
					if ((pos/40) >= ((Texts.get("TXT_MENU_APPSTORE_TEXT" + Game.ACT_CAMPAIGN).length() > 0) ? maxEntry - 4 : 0))
					{
							playSound(onSelect());
					}
					else
					{
						playSoundError();
					}
			}
	}

}
