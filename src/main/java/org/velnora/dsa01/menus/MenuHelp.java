/*
 * Lists seven help topics and opens the icon help page whose index matches the chosen topic. The
 * array has ten slots, but only seven are filled, so maxEntry is 7.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Texts;

public class MenuHelp extends UpDownOkBack
{
	MenuHelp()
	{
		super(176);

		initMenu("TXT_MENU_MAIN_2", true);

		entries = new String[10];
		entries[maxEntry++] = Texts.get("TXT_MENU_HELP_0");
		entries[maxEntry++] = Texts.get("TXT_MENU_HELP_1");
		entries[maxEntry++] = Texts.get("TXT_MENU_HELP_2");
		entries[maxEntry++] = Texts.get("TXT_MENU_HELP_3");
		entries[maxEntry++] = Texts.get("TXT_MENU_HELP_4");
		entries[maxEntry++] = Texts.get("TXT_MENU_HELP_5");
		entries[maxEntry++] = Texts.get("TXT_MENU_HELP_6");
	}

	@Override
	protected boolean onSelect()
	{
		midlet.pushState(new MenuHelpIcons(actEntry));
		return true;
	}
}
