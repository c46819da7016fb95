/*
 * Downloads a stored hero file by name from the account service and checks its CRC before using
 * it. The worker reads a big-endian CRC32 from bytes 370 to 373, zeroes those bytes and recomputes
 * the CRC over the whole reply. On a match it installs the 1536 hero bytes found from offset 6,
 * saves a new game and marks success, and update then swaps two menu levels for a MenuLoadLoad of
 * the saved file. On a short reply or a CRC mismatch the menu shows an error text and waits for
 * back.
 */
package org.velnora.dsa01.menus;

import java.util.zip.CRC32;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Texts;

class MenuAccountDownloadRequest extends WaitUpDownLimitOkBack {

    private boolean success;

    private String filename;
    
    MenuAccountDownloadRequest(String filename) {
        super(175);
        this.filename = filename;
    }

    protected void worker() {
        String []names; 
        names = new String[1];
        names[0] = "filename";
        
        String []values; 
        values = new String[1];
        values[0] = filename;
        byte[] data = CLResourceManager.InternetRequestForm("download",names,values);

        // The reply must hold the 6-byte prefix plus the full 1536-byte hero block.
        if (data!=null && data.length >= 6 + 1536)	{
        	int crc_read;
            crc_read = (data[370+3] & 0xff);
            crc_read += (data[370+2] & 0xff)<<8;
            crc_read += (data[370+1] & 0xff)<<16;
            // The byte at 370 is the most significant, matching the order the upload writes.
            crc_read += (data[370+0] & 0xff)<<24;
        	// The CRC field must read zero while the checksum is computed, since the sender
        	// computed it with those bytes zeroed.
        	data[370+0] = 0;
        	data[370+1] = 0;
        	data[370+2] = 0;
        	data[370+3] = 0;

        	int		crc_calc;
        	CRC32	crc_obj=new CRC32();		
            crc_obj.reset();
            crc_obj.update(data);
            // Casting to int keeps the low 32 bits, so the result can match the signed value
            // assembled above.
            crc_calc = (int)crc_obj.getValue();

            if (crc_read != crc_calc) {
            	success = false;
            	
        	    this.entries = new String[64];
        	    initMenu ("TXT_MENU_ACCOUNT_UPLOAD_REQUEST_TITLE", true);	
        	    this.maxEntry = initText(Texts.get("TXT_MENU_REQUEST_ERROR_TEXT2"),0);
        	    
            } else {
                // we can safely use that data
                
                Hero.HeroValues = new byte[1536];
                System.arraycopy(data, 6, Hero.HeroValues, 0, Hero.HeroValues.length);

                int []params; 
                params = new int[2];
                params[0] = MainMenu.Options[0] + 2;
                params[1] = 2;
                // filename is replaced by the name Game.Save returns, which update then hands to
                // MenuLoadLoad.
                filename = Game.Save(6, Game.START_MISSION_ID,
                		       0, 0, params);
                success = true;
            }
            
        } else	{
        	// something went wrong
        	success = false;
    	    this.entries = new String[64];
    	    initMenu ("TXT_MENU_ACCOUNT_UPLOAD_REQUEST_TITLE", true);	
    	    this.maxEntry = initText(Texts.get("TXT_MENU_REQUEST_ERROR_TEXT2"),0);
        }

    }

	public void update (int delta) {
		if (workerFinished) {
			// Until the worker succeeds this does nothing, leaving the error text or wait screen
			// in place.
			if (success)	{
				midlet.popState();
				midlet.popState();
				midlet.pushState( new MenuLoadLoad(filename,4));
			}
		}
	}

	public void onBack() {
		midlet.popState();
		midlet.popState();
	}

	public void onClickMain(int x, int y) {
		playSound(onSelect());
	}

    protected boolean onSelect() {
        return false;
    }

}
