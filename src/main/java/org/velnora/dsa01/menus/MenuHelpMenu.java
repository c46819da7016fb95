/*
 * Shows the help text for the active campaign, whose key is built from Game.ACT_CAMPAIGN. The text
 * is read-only, because onSelect never accepts.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Texts;

class MenuHelpMenu extends UpDownLimitOkBack
{
	public MenuHelpMenu()
	{
		super(2);

		entries = new String[64];
		initMenu("TXT_MENU_HELP_TITLE", true);

		maxEntry = initText(Texts.get("TXT_MENU_HELP_TEXT_CMP" + Game.ACT_CAMPAIGN), 0);
	}

	@Override
	protected boolean onSelect()
	{
		return false;
	}
}
