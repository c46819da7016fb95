/*
 * Fetches the list of stored heroes for the current campaign from the account service. The worker
 * posts the campaign number, decodes a non-empty reply as UTF-8 and splits it into one entry per
 * line. Once that succeeds, update replaces this menu and the one below it with a MenuHeroLoadList
 * of those entries. A null reply shows a request error and an empty reply shows an informational
 * text, and in both cases back leaves the two menu levels.
 */
package org.velnora.dsa01.menus;

import java.io.UnsupportedEncodingException;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Texts;

class MenuAccountListRequest extends WaitUpDownLimitOkBack {

    private String [] list;
    private boolean success;
    
    MenuAccountListRequest() {
        super(172);
        this.entries = new String[64];
    }

    protected void worker() {
        String []names; 
        names = new String[1];
        names[0] = "campaign";
        
        String []values; 
        values = new String[1];
        values[0] = Integer.toString(Game.ACT_CAMPAIGN);
        byte[] data = CLResourceManager.InternetRequestForm("list",names,values);
        String s;

        if (data==null) {
            success = false;

            s = Texts.get("TXT_MENU_REQUEST_ERROR_TEXT2");
            initMenu ("TXT_MENU_ACCOUNT_LIST_REQUEST_TITLE", true);	
            // maxEntry becomes the number of text lines that initText placed into entries.
            maxEntry = initText(s,0);
        } else if (data.length == 0) {
        	// empty list
        	success = false;
        	initMenu ("TXT_MENU_ACCOUNT_LIST_REQUEST_TITLE", true);	
            maxEntry = initText(Texts.get("TXT_MENU_ACCOUNT_LIST_REQUEST_TEXT"),0);
        } else {
            try	{
                s = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) 	{
                e.printStackTrace();
                s = Texts.get("TXT_MENU_REQUEST_ERROR_TEXT2");
                // If decoding fails, the error text takes the place of the reply.
                MainMenu.AddException(e);
            }
            System.err.println("list: "+s);

            // An empty string gives an empty list rather than one blank entry.
            this.list = (s.length()==0) ? (new String[0]) : s.split("\n");

            success = true;            
        }
        
    }
    
	public void onClickMain(int x, int y) {
		playSound(onSelect());
	}

    protected boolean onSelect() {
        return false;
    }

	public void update (int delta) {
		if (workerFinished && success && list!=null) {
            midlet.popState();
            midlet.popState();
			midlet.pushState( new MenuHeroLoadList(list));
		}
	}
    
	public void onBack() {
		// After success the menu is already being replaced by update, so back only leaves on
		// failure.
		if (!success) {
			midlet.popState();
			midlet.popState();
		}
	}
	
}
