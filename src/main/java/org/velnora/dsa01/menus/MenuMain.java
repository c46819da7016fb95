/*
 * Builds the main menu from a fixed order of entries, where some entries are added only if a
 * licence, splash-screen or campaign condition holds. Each shown entry stores its label in entries
 * and an action code in values at the same index, and maxEntry counts how many were added.
 * onSelect branches on values[actEntry] rather than on the position, so hiding an entry does not
 * shift the actions of the ones after it. Most actions push a new submenu onto the midlet's state
 * stack, and the others open a web page.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.J2ABMIDletActivity;
import org.velnora.dsa01.SplashScreen;
import org.velnora.dsa01.Texts;

/*
 * Show the main menu 
 */
public class MenuMain extends UpDownOkBack {
	public void onBack() {
		// back is ignored in the main menu
	};

	/*
	 * Create a new main menu
	 */
	public MenuMain() {
		super(9);
		// Eleven slots are enough: at most ten entries can be added (four fixed, one
		// licence-dependent, five optional).
		entries = new String[11];
		values = new int[11];

		initMenu("TXT_MENU_MAIN_TITLE", false);
		// the not-licensed version does not allow the campaign
		 if (J2ABMIDletActivity.LICENSE_ALLOWED) {
			// Licensed builds get the play entry (code 0); other builds show the licence-info
			// entry (code 8) in its place.
			values[maxEntry] = 0;
		 	entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_0", 0);
		 } else {
			values[maxEntry] = 8;
		 	entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_8", 0);
		 }
		values[maxEntry] = 1;
	 	entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_0", 1);
		values[maxEntry] = 2;
	 	entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_0", 2);
		values[maxEntry] = 3;
	 	entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_0", 3);
		if (SplashScreen.ShowForum() ) {
			values[maxEntry] = 10;
			entries[maxEntry++] = Texts.get("TXT_MENU_MAINX_10");
		}
		// The text key is built from the campaign number, so campaign 2 reads
		// "TXT_MENU_SAVE_NEXT_URL_CMP2".
		if( SplashScreen.ShowNextURL() &&
		    ( Game.ACT_CAMPAIGN == 5 || Game.ACT_CAMPAIGN == 2 || Game.ACT_CAMPAIGN == 3 ) ) {
			values[maxEntry] = 11;
			entries[maxEntry++] = Texts.get("TXT_MENU_SAVE_NEXT_URL_CMP" + Game.ACT_CAMPAIGN );
		}
		values[maxEntry] = 4;
		entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_0", 4);
		if (SplashScreen.ShowAdLink()) {
			values[maxEntry] = 5;
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_0", 5);
		}
		// The final-games entry needs a licence, at least one campaign, and an active campaign
		// other than 0, 4 or 5.
		if (Game.Campaigns.length > 0 && J2ABMIDletActivity.LICENSE_ALLOWED
				&& Game.ACT_CAMPAIGN != 0 && Game.ACT_CAMPAIGN != 4
				&& Game.ACT_CAMPAIGN != 5) {
			values[maxEntry] = 6;
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_0", 6);
		}
		// The exceptions entry appears only once at least one exception has been recorded in the
		// first slot.
		if (Exceptions[0] != null) {
			values[maxEntry] = 7;
			entries[maxEntry++] = Texts.getIndexed("TXT_MENU_MAIN_0", 7);
		}
	}

	/*
	 * Execute the selected entry
	 */
	protected boolean onSelect() {
		// Branch on the stored action code, not on actEntry, because the entry positions depend on
		// which optional entries were added.
		if (values[actEntry] == 0)
			midlet.pushState(new MenuPlay());
		else if (values[actEntry] == 1)
			midlet.pushState(new MenuHelpMenu());
		else if (values[actEntry] == 2)
			midlet.pushState(new MenuHelp());
		else if (values[actEntry] == 3)
			midlet.pushState(new MenuOptions());
		else if (values[actEntry] == 4)
			midlet.pushState(new MenuCredits());
		else if (values[actEntry] == 5) {
			midlet.pushState(new MenuAdvertise());
		} else if (values[actEntry] == 6)
			midlet.pushState(new MenuFinalGames());
		else if (values[actEntry] == 7)
			midlet.pushState(new MenuExceptions());
		else if (values[actEntry] == 8) {
			midlet.pushState(MenuInfo.Create(Texts.get("TXT_MENU_INFO_LICENCE_TITLE"), Texts.get("TXT_MENU_INFO_LICENCE_TEXT")));
		}
		else if (values[actEntry] == 9) {
			// Let the pending repaints finish before the URL is handed off.
			midlet.screen.serviceRepaints();
			if( CLResourceManager.UserLanguage==0)
				CLResourceManager.OpenURL( "https://www.game-vendor.example/de/halloffame/" );
			else
				CLResourceManager.OpenURL( "https://www.game-vendor.example/en/halloffame/" );
		}
		else if (values[actEntry] == 10) {
			midlet.screen.serviceRepaints();
			CLResourceManager.OpenURL( "http://forum.game-vendor.example/" );			
		}
		else if (values[actEntry] == 11) {
			midlet.pushState(new MenuAppStore());
		}
		// This returns true for every code, including a code that matches no branch.
		return true;
	}

}
