/*
 * Shows the credits text as read-only lines, with one name replaced by another when
 * SplashScreen.ShowForum() returns true.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.SplashScreen;
import org.velnora.dsa01.Texts;

class MenuCredits extends UpDownLimitOkBack
{
	public MenuCredits()
	{
		super(5);
		
		entries = new String[128];
		initMenu("TXT_MENU_CREDITS_TITLE", true);
		String textLine = Texts.get("TXT_MENU_CREDITS_TEXT");
		maxEntry = initTextRepeated(SplashScreen.ShowForum() ? textLine.replace("Vendorix", "Studiora") : textLine, 0, 128);
	}
	
	protected boolean onSelect()
	{
		return false;
	}

}
