/*
 * Same layout as MenuHeroInfoInfo.Create (body, blank row, label row), but built with title id
 * 134.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

class MenuHeroInfoInfoC extends MenuHeroInfoInfo
{
	MenuHeroInfoInfoC(String headline, String body)
	{
		super(134);
		entries = new String[64];
		values = new int[64];
		initMenu(null, true);
		title = headline;
		maxEntry = initText(body, 0);
		linesCentered = -1l << maxEntry;

		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INFO_INFO_LEFT0");
	}
}
