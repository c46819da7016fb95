/*
 * Starts the Play activity and follows the states shown on top until the main menu appears. It
 * records each new state class in the order it first shows and times how long the last one stays.
 * Once the main menu is up, it checks the licence flags, the language, the missing options file
 * and the menu's first entry. Finally it taps that entry to open the licence notice.
 */
package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.io.ResourceManager;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuInfo;
import org.velnora.dsa01.menus.MenuMain;
import org.velnora.dsa01.menus.MenuSound;

public class BootTest extends GameTest {

	@Test
	public void playStartsToTheMainMenuWhoseFirstEntryIsTheLicenceNotice() {
		start(org.velnora.dsa00.Play.class);
		// The wait screen, then the splash screens while loading (three of 2 s each), then the main menu.
		List<Class<?>> shown = new ArrayList<>();
		long splash = 0;
		while (!(host.top() instanceof MenuMain)) {
			CLState top = host.top();
			// A state class counts only the first time it shows, so `splash` is restarted once per
			// new class. The time measured is therefore how long the last class, CLInitState,
			// stays on top.
			if (top != null && !shown.contains(top.getClass())) {
				shown.add(top.getClass());
				splash = System.currentTimeMillis();
			}
			host.run(10);
		}
		splash = System.currentTimeMillis() - splash;
		assertEquals(Arrays.asList(MenuSound.class, CLInitState.class), shown);
		// The three 2 s splash screens make 6000 ms, so the 5500 ms bound leaves 500 ms of slack
		// for timing.
		assertTrue("splash shown for " + splash + " ms", splash >= 5500);
		host.waitFor(MenuMain.class, 1000);
		assertTrue(J2ABMIDletActivity.LICENSE_CHECKED);
		assertFalse(J2ABMIDletActivity.LICENSE_ALLOWED);
		// The language comes from the device's locale; no options file is written.
		assertEquals(1, CLResourceManager.UserLanguage);
		assertNull(ResourceManager.ReadFile("options.o"));
		assertEquals(Texts.get("TXT_MENU_MAIN_8"), ((MainMenu) host.top()).entries[0]);

		host.tap(240, 120);
		MenuInfo notice = host.waitFor(MenuInfo.class, 30000);
		assertEquals(Texts.get("TXT_MENU_INFO_LICENCE_TITLE"), notice.title);
		assertTrue(notice.entries[0].startsWith("This game is not licensed"));
	}
}
