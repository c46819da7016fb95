/*
 * Lists languages, each entry holding a text file name in options and a language code in values.
 * The codes are not positions: Portuguese is code 6 at position 5. Selecting a language that
 * differs from the current one loads its text file and rebuilds the menu stack. paintLine marks
 * the entry whose code equals the current language.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

/*
 * Show the language menu
 * 
 */
class MenuOptionsLanguage extends UpDownOkBack {
	public MenuOptionsLanguage() {
		super(181);
		entries = new String[20];
		options = new String[20];
		values = new int[20];

		initMenu("TXT_MENU_LANGUAGES_TITLE", true);
		maxEntry = 0;

		// A null options slot would mean no file to load, and such a row gets neither a mark nor a
		// selection.
		options[maxEntry] = "text.de.xml";
		values[maxEntry] = 0;
		entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_0");
		options[maxEntry] = "text.en.xml";
		values[maxEntry] = 1;
		entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_1");
		options[maxEntry] = "text.fr.xml";
		values[maxEntry] = 2;
		entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_2");
		options[maxEntry] = "text.es.xml";
		values[maxEntry] = 3;
		entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_3");
		options[maxEntry] = "text.it.xml";
		values[maxEntry] = 4;
		entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_4");
		options[maxEntry] = "text.pt.xml";
		values[maxEntry] = 6;
		entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_6");
	}

	/*
	 * Switch to the selected language and rebuild the menu stack
	 */
	protected boolean onSelect() {
		// Reselecting the current language returns false and reloads nothing.
		if (options[actEntry] != null
				&& values[actEntry] != CLResourceManager.UserLanguage) {
			Texts.loadXMLResource(options[actEntry]);
			CLResourceManager.UserLanguage = values[actEntry];
			// The stored option has bit 0x40 set on top of the code, so English (1) stores 0x41.
			ChangeOptions(42, values[actEntry]|0x40);
			// The earlier menus were built with the old texts, so the stack is rebuilt as main,
			// options, language, leaving this menu on top.
			midlet.popAllStates();
			midlet.pushState(new MenuMain());
			midlet.pushState(new MenuOptions());
			midlet.pushState(new MenuOptionsLanguage());
			return true;
		}
		return false;
	}

	/**
	 * Render a single menu option
	 */
	protected void paintLine(CLScreen screen, int i, int id) {
		int xoffset = 30;

		screen.drawText(xoffset + Sprites.GFX_MENU.getWidth(0) + 10, i, entries[id],
				0, 6);
		
		if(options[id]!=null)
		{
			boolean b = CLResourceManager.UserLanguage == values[id];
			screen.drawSprite(xoffset, i, Sprites.GFX_MENU, b?22:20, 6);
		}
	}
}
