/*
 * Uploads a saved game file to the account service with a CRC embedded in it. The worker derives a
 * game name from the file name, stamps a CRC32 into bytes 370 to 373 of the file content and posts
 * it with the campaign number and hero id. On a reply it sets two hero flags, saves the campaign
 * again under a new file name and shows a confirmation, adding a link line for campaigns 2 and 3
 * when SplashScreen.ShowNextURL allows it. Both select and back rebuild the menu stack as the main
 * menu with the final games list on top, selecting the new file.
 */
package org.velnora.dsa01.menus;

import java.util.zip.CRC32;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.SplashScreen;
import org.velnora.dsa01.Texts;

class MenuAccountUploadRequest extends WaitUpDownLimitOkBack {

	private String filename;

	MenuAccountUploadRequest(String file) {
        super(169);
        filename = file;
    }

    protected void worker() {
        // The game name is the third underscore-separated part without its last two characters,
        // for example "a_b_hero01" gives "hero".
        String s = filename.split("_")[2];
        int l=s.length();
        String gamename = s.substring(0,l-2);

        byte[] content = CLResourceManager.ReadFile(filename);
        
        // we got our data
        // compute CRC
        content[370+0] = 0;
        content[370+1] = 0;
        content[370+2] = 0;
        content[370+3] = 0;
    	int		crc_calc;
    	CRC32	crc_obj=new CRC32();		
        crc_obj.reset();
        crc_obj.update(content);
        crc_calc = (int)crc_obj.getValue();
        // Each shift moves the next byte down, so byte 373 gets the lowest byte and byte 370 the
        // highest, big-endian as the download check reads it.
        content[370+3] = (byte) crc_calc; crc_calc >>= 8;
        content[370+2] = (byte) crc_calc; crc_calc >>= 8;
        content[370+1] = (byte) crc_calc; crc_calc >>= 8;
        content[370+0] = (byte) crc_calc;
        
        String []names; 
        names = new String[3];
        names[0] = "campaign";
        names[1] = "id";
        names[2] = "gamename";
        
        String []values; 
        values = new String[3];
        values[0] = Integer.toString(Game.ACT_CAMPAIGN);
        values[1] = Long.toString(Hero.GetHeroID(0));
        values[2] = gamename;

        byte[] data = CLResourceManager.InternetRequestFormFile("upload",names,values,content);

        this.entries = new String[64];
       	initMenu ("TXT_MENU_ACCOUNT_UPLOAD_REQUEST_TITLE", true);	

        if (data != null)	{
            String text = Texts.get("TXT_NET_UPLOAD");
            Hero.HeroValues[368] = 1;
            Hero.HeroValues[369] = 1;
            
            // filename now names the newly saved campaign, which select and back then pick in
            // MenuFinalGames.
            filename = Game.SaveCampaign(0,game.gold[0], game.minDifficulty);
            if (SplashScreen.ShowNextURL() && (Game.ACT_CAMPAIGN == 2 || Game.ACT_CAMPAIGN==3))	{
            	this.maxEntry = initText(text,0);
            	// Sets every bit from maxEntry upward, marking the blank line and link line added
            	// next as centered.
            	linesCentered = -1L << this.maxEntry;
            	this.entries[this.maxEntry++] = "";
	            this.entries[this.maxEntry++] = Texts.get("TXT_MENU_SAVE_NEXT_URL_CMP"+Game.ACT_CAMPAIGN);
            } else {
	            this.maxEntry = initText(text,0);
            }
        } else	{
	        this.maxEntry = initText(Texts.get("TXT_MENU_REQUEST_ERROR_TEXT"),0);
        }

    }
    
	protected boolean onSelect() {
        if (SplashScreen.ShowNextURL() && (Game.ACT_CAMPAIGN == 2 || Game.ACT_CAMPAIGN==3))	{
        	// The new stack is built and repainted before the URL is opened, so it is already in
        	// place when the browser takes over.
        	midlet.popAllStates();
        	midlet.pushState( new MenuMain() );
        	MenuFinalGames fg = new MenuFinalGames();
        	midlet.pushState( fg);
        	fg.select(filename);
        	midlet.screen.serviceRepaints();
        	// Tilde characters are removed from the link text before it is used as a URL.
        	String url = Texts.get("TXT_MENU_NEXT_URL_SMALL_CMP"+Game.ACT_CAMPAIGN).replace("~", "");
        	CLResourceManager.OpenURL(url);
        	return true;
        }
        return false;
	}

	public void onBack() {
    	// Pops states until none is left, then rebuilds the same stack that onSelect uses.
    	while (midlet.getState()!=null) {
    		midlet.popState();
    	}
    	midlet.pushState( new MenuMain() );
    	MenuFinalGames fg = new MenuFinalGames();
    	midlet.pushState( fg);
    	fg.select(filename);
	}

	public void onClickMain(int x, int y) {
		playSound(onSelect());
	}

}
