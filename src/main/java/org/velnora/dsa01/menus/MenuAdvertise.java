package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.ISprite;
import org.velnora.dsa01.SplashScreen;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuAdvertise extends UpDownLimitOkBack {

    private ISprite image;
    private static final int MAX_SCREENS = 1;
    private boolean waiting;
    private int screen;
	
    public MenuAdvertise() {
        super(171);
        waiting = false;
        initMenu (null, true);
        // The random start is reduced modulo MAX_SCREENS in init, so with one screen it is always
        // 0.
        screen = CLResourceManager.Random(100);
        init();
    }
    
    private void init() {
    	this.offset = 0; // reset the menu
        this.entries = new String[64];
        smallFont = 0x0;
        screen = screen % MAX_SCREENS;

        // The previous image is unloaded and garbage collection requested before loading the next
        // one, so both are not held in memory at once.
        if (image != null) {
        	image.unload();
        	System.gc();
        }

        // Images are grouped per language, MAX_SCREENS images per language.
        image = Sprites.GFX_ADVERTISE[screen+CLResourceManager.UserLanguage*MAX_SCREENS];
        image.load();

        int sx = image.getHeight(0);
        // Rounds up to whole 40-pixel lines, for example a 130-pixel image reserves (130+39)/40 =
        // 4 lines.
        int lines = (sx + 40 - 1)  / 40;

        
        String s = Texts.getIndexed("TXT_MENU_ADVERTISE_TEXT00",screen);
        String text = s;
        if (s.length()>0) 
        {
            this.maxEntry = initText(text,lines);
            linesCentered = -1L << this.maxEntry;

            String url = Texts.getIndexed("TXT_MENU_ADVERTISE_LINK00",screen);
        	this.entries[this.maxEntry++] = "";
            // 126 is the '~' character, which splits a link into two display lines.
            int i = url.indexOf(126);
            if (i >= 0) {
            	this.entries[this.maxEntry++] = url.substring(0, i);
            	this.entries[this.maxEntry++] = url.substring(i+1);
            } else 
            	this.entries[this.maxEntry++] = url;
        } else  {
        	// With no text only the image lines are counted, one less than reserved.
        	this.maxEntry = lines-1;
        }
    }
    

    protected boolean onSelect() {
        if (SplashScreen.ShowForum())   {
        	screen = screen % MAX_SCREENS;
            String url = "http://"+Texts.getIndexed("TXT_MENU_ADVERTISE_LINK00",screen).replace("~", "");
            waiting = true;
            midlet.screen.serviceRepaints();
            CLResourceManager.OpenURL(url);
        }
        // Always reports success, so a touch on the link plays the response sound even if no URL
        // is opened.
        return true;
    }

	protected void onContinue() {
		// init wraps the counter with the modulo, so continue cycles through the screens.
		screen++;
		init();
	}

	public void onResume() {
		waiting = false;
        // The resume is forwarded to the state underneath this one.
        midlet.getStateBefore(this).onResume();
    }

	protected int getScrollMax()	{
		int g0 = Sprites.GFX_MENU_SET.getHeight(0);
		int sy;
		if (Texts.getIndexed("TXT_MENU_ADVERTISE_TEXT00",screen).length()==0)	{
			// Without text, scrolling covers the image height beyond the visible area, for example
			// 900 - 720 + 81 = 261 with an 81-pixel header.
			sy = Math.max(0, image.getHeight(0)-720+g0);
		} else	{
			sy = 40*(maxEntry);
			// One extra line is allowed when centered lines were added.
			if (linesCentered != 0)
				sy += 40;
			sy = Math.max(0, sy-720+g0+1);
		}
		return sy;
	}
	
	protected void paintLine(CLScreen screen, int y, int num) {
		int g0 = Sprites.GFX_MENU_SET.getHeight(0);

		if (num == 0)	{
			// Anchor 17 centers the image at x=240, and it moves up by the scroll offset like the
			// text lines.
			screen.drawSprite(240, g0-offset, image, 0, 17);
		} else	{   
			// Lines reserved for the image are left null and are skipped here.
			if (entries[num] != null)	{
	        	super.paintLine(screen, y, num);
			}
		}
	}

	protected void paintMain(CLScreen screen)	{
		int g0 = Sprites.GFX_MENU_SET.getHeight(0);
		screen.setClip(0,g0,480,720);
        // The first line is drawn 23 pixels below the header, lines are 40 pixels apart and all of
        // them move up by the scroll offset.
        int y = g0+3+20-offset;
        for (int i=0;i<maxEntry;i++) {
            paintLine(screen, y, i);
            y+=40;
        }
	}

	protected void paintBackground(CLScreen screen) {
        int offset;
        screen.setClip(0,0,480,800);
        // Same layout as Empty.DrawMenuBackground but with frames 13, 14 and 0 as the top pieces.
        offset = Sprites.GFX_MENU_SET.getHeight(13);
        while (offset < 800) {
        	screen.drawSprite(0, offset, Sprites.GFX_MENU_SET, 4, 20);
        	screen.drawSprite(0, offset, Sprites.GFX_MENU_SET, 5, 20);
        	offset += Sprites.GFX_MENU_SET.getHeight(4);
        }
        offset = Sprites.GFX_MENU_SET.getHeight(0);
        while (offset < 800) {
        	screen.drawSprite(0, offset, Sprites.GFX_MENU_SET, 3, 20);
        	offset += Sprites.GFX_MENU_SET.getHeight(3);
        }
        screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 0, 20);
    	screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 7, 36);
       	screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 13, 20);
       	screen.drawSprite(0, 0, Sprites.GFX_MENU_SET, 14, 20);
       	screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 11, 36);
       	screen.drawSprite(0, 800, Sprites.GFX_MENU_SET, 12, 36);
	}

	protected void paintButtons(CLScreen screen) {
		if (!waiting)
			super.paintButtons(screen);
	}

	public void onClickMain(int x, int y) {
		// if background - play sound error
		int yy = y;
		// Converts the screen y to a position within the scrolled content, which starts just below
		// y=81.
		yy = yy - 81 - 1 + offset;

		if (yy >= 0) {
			// With text only the last three lines open the link, and without text any line does.
			if (yy / 40 >= (Texts.getIndexed("TXT_MENU_ADVERTISE_TEXT00",screen).length()>0 ? maxEntry - 3 : 0)) {
				playSound(onSelect());
			} else {
				playSoundError();
			}
		}
	}
	
}
