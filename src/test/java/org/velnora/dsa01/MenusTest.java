package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.velnora.dsa01.menus.MenuHelp;
import org.velnora.dsa01.menus.MenuHelpIcons;
import org.velnora.dsa01.menus.MenuInfo;
import org.velnora.dsa01.menus.MenuMain;
import org.velnora.dsa03.smallPLD.R;

/** The main menu's jobs outside the battle, each from the program's start. */
public class MenusTest extends GameTest {

	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	private MainMenu boot() {
		start(org.velnora.dsa00.Play.class);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return host.waitFor(MenuMain.class, 60000);
	}

	/** Taps the menu row (80 px each from y 82). */
	private MainMenu row(int i) {
		host.tap(240, 120 + 80 * i);
		return (MainMenu) host.top();
	}

	private MainMenu open(Class<?> type, int... rows) {
		for (int i : rows) {
			row(i);
		}
		return (MainMenu) host.waitFor(type, 30000);
	}

	private static byte option(int i) {
		return ResourceManager.ReadFile("options.o")[i];
	}

	/** The raw sounds of the players created since the last call. */
	private List<Integer> sounds() {
		List<Integer> ids = new ArrayList<>();
		for (ShadowMediaPlayer p : players) {
			ids.add(p.getSourceResId());
		}
		players.clear();
		return ids;
	}

	@Test
	public void soundOptionsSwitchSingleSoundsOnlyWhileAllSoundsAreOn() throws Exception {
		boot();
		open(Class.forName("org.velnora.dsa01.menus.MenuOptionsSound"), 3, 0);
		sounds();
		row(1);
		assertEquals(2, option(1));
		assertEquals(List.of(R.raw.i1), sounds());

		row(0);
		assertTrue(CLSound.NoSounds);
		sounds();
		// All sounds off: the single sound stays as it was and the error sound is silenced too.
		row(2);
		assertEquals(2, option(1));
		assertEquals(List.of(), sounds());

		row(0);
		assertFalse(CLSound.NoSounds);
		row(2);
		assertEquals(6, option(1));
		// Menu sounds are now off: the click is silent.
		sounds();
		row(3);
		assertEquals(14, option(1));
		assertEquals(List.of(), sounds());
	}

	@Test
	public void languageChangesTheMenusAndIsKeptForTheNextStart() throws Exception {
		boot();
		Class<?> languages = Class.forName("org.velnora.dsa01.menus.MenuOptionsLanguage");
		MainMenu menu = open(languages, 3, 1);
		assertEquals("Language", menu.title);
		menu = row(0);
		assertEquals("Sprache", menu.title);
		assertEquals(0, CLResourceManager.UserLanguage);
		assertEquals(0x40, option(42));

		// The current language again: nothing changes but the error sound.
		sounds();
		assertSame(menu, row(0));
		assertEquals(List.of(R.raw.i2), sounds());
		host.back();
		host.back();
		assertEquals("Hauptmenü", ((MainMenu) host.waitFor(MenuMain.class, 30000)).title);

		host.end();
		players.clear();
		menu = boot();
		assertEquals(0, CLResourceManager.UserLanguage);
		assertEquals("Hauptmenü", menu.title);
		assertEquals("Optionen", menu.entries[3]);
	}

	@Test
	public void animationSpeedIsStoredForEnemyAndOwnTurns() throws Exception {
		boot();
		MainMenu menu = open(Class.forName("org.velnora.dsa01.menus.MenuOptionsAnimation"), 3, 2);
		// Rows 1..3 set the speed of the player's own turns, rows 5..7 the computer's.
		assertEquals("Own units", menu.entries[0]);
		assertEquals("Enemy units", menu.entries[4]);
		row(2);
		row(7);
		assertEquals(1, option(41));
		assertEquals(2, option(40));
		// The heading rows do nothing.
		row(0);
		row(4);
		assertEquals(1, option(41));
		assertEquals(2, option(40));
	}

	@Test
	public void campaignHelpAndCreditsShowTheirTexts() throws Exception {
		boot();
		MainMenu help = open(Class.forName("org.velnora.dsa01.menus.MenuHelpMenu"), 1);
		assertEquals("Campaign 0: missions 1-20.", help.entries[0]);
		host.back();
		MainMenu credits = open(Class.forName("org.velnora.dsa01.menus.MenuCredits"), 4);
		assertEquals("Placeholder credits.", credits.entries[0]);
	}

	@Test
	public void iconHelpContinuesThroughTheSevenPages() {
		boot();
		open(MenuHelp.class, 2);
		MainMenu page = open(MenuHelpIcons.class, 0);
		String[] first = {"MAIN", "MENU", "HERO", "MAGE", "UNIT", "INFO", "SPELL", "MAIN"};
		for (String family : first) {
			assertEquals(Texts.get("TXT_MENU_HELP_" + family + "_00"), page.entries[0]);
			host.tap(420, 760);
		}
	}

	@Test
	public void recordedErrorsAreListedWithTheirText() throws Exception {
		MainMenu.AddException(new IOException("disk.full"));
		MainMenu main = boot();
		assertEquals(Texts.get("TXT_MENU_MAIN_7"), main.entries[5]);
		MainMenu list = open(Class.forName("org.velnora.dsa01.menus.MenuExceptions"), 5);
		assertEquals("IOException", list.entries[0]);
		MenuInfo info = (MenuInfo) open(MenuInfo.class, 0);
		assertEquals("IOException", info.title);
		assertTrue(info.entries[0].startsWith("disk full"));
	}

	/** Pushes a menu class of the outside links, which the switches of SplashScreen keep from the main menu. */
	private MainMenu push(String name) throws Exception {
		Constructor<?> c = Class.forName("org.velnora.dsa01.menus." + name).getDeclaredConstructor();
		c.setAccessible(true);
		host.push((CLState) c.newInstance());
		return (MainMenu) host.top();
	}

	@Test
	public void outsideLinksOpenTheTextsAddressInABrowser() throws Exception {
		boot();
		MainMenu store = push("MenuAppStore");
		// The last four rows (40 px each) are the button.
		host.tap(240, 82 + 40 * (store.maxEntry - 2));
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Texts.get("TXT_MENU_NEXT_URL_SMALL_CMP0"), intent.getDataString());

		// The advertise page shows its link, which opens nothing while ShowForum() is false.
		host.back();
		MainMenu ad = push("MenuAdvertise");
		assertEquals(Texts.get("TXT_MENU_ADVERTISE_LINK00"), ad.entries[ad.maxEntry - 1]);
		host.tap(240, 82 + 40 * (ad.maxEntry - 1));
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}

	@Test
	public void backLeavesTheAppOnlyFromTheMainMenu() throws Exception {
		boot();
		open(Class.forName("org.velnora.dsa01.menus.MenuOptions"), 3);
		host.back();
		host.waitFor(MenuMain.class, 30000);
		assertFalse(host.activity.isFinishing());
		host.back();
		assertTrue(host.activity.isFinishing());
	}
}
