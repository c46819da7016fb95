package org.velnora.dsa01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.velnora.dsa01.NewCampaignTest.waitTop;
import static org.velnora.dsa01.NewCampaignTest.waitUntil;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import javax.microedition.io.ResourceManager;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuMissionGoal;
import org.velnora.dsa01.menus.MenuPlay;

/**
 * Campaign 3 behind the licence check: its missions won one after the other to its end, the
 * upload of its heroes and their final game; a lost mission and its retry, then a victory past
 * the campaign's end.
 */
public class CampaignTest extends Battle {

	static final int ROW0 = 122, ROW1 = 202, ROW2 = 282, TEXT = 300, BUTTONS = 760;

	/** A hero's adventure points not yet spent. */
	static int ap(int hero) {
		return Hero.HeroValues[384 * hero + 19] & 0xff | Hero.HeroValues[384 * hero + 20] << 8;
	}

	/** The program's files with the given ending, sorted. */
	static String[] files(String end) {
		return Arrays.stream(ResourceManager.ListFiles()).filter(n -> n.endsWith(end)).sorted().toArray(String[]::new);
	}

	/** New game (Play's second row): both heroes of level 08 made quickly and named, then its battle. */
	private void newCampaign() {
		start(org.velnora.dsa03.Play.class);
		game = SavesTest.battle(host, ROW1, HeroSheetTest.PARRY_TO_LEARN, () -> true);
		host.run(1000);
	}

	/**
	 * The mage (hero 2) walks to the given field, on again after what stops it on the way (level
	 * 08's texts at 1,7, an enemy come into sight): at 3,7 (event 6) the mission is won, at 2,8
	 * (event 7) lost.
	 */
	private void mageTo(int x, int y) {
		for (int i = 0; i < 20 && game.levelFinished == 0; i++) {
			CLState top = host.top();
			if (top instanceof MainMenu) {
				// A text on the way (the mission's end text comes after levelFinished is set).
				if (game.levelFinished == 0) {
					host.tap(240, TEXT);
					// A tap can be lost while the text comes up: tapped again in the next round.
					for (long end = System.currentTimeMillis() + 2000; host.top() == top && System.currentTimeMillis() < end;) {
						host.run(100);
					}
				}
			} else if (top instanceof CLMenu || top instanceof Overlay) {
				host.back();
			} else if (top instanceof Game) {
				// The move's overlay takes one tap (a second one could close the end text).
				unit(game.getHeroUnit(2));
				ring(2);
				field(x, y);
				// The walk's end before the next tap: a text, or a stop on the way.
				for (long end = System.currentTimeMillis() + 8000; game.levelFinished == 0 && !(host.top() instanceof MainMenu)
						&& System.currentTimeMillis() < end;) {
					host.run(100);
				}
			} else {
				host.run(500);
			}
		}
		waitTop(host, "MenuIngameText");
	}

	/** Taps the text until the given menu shows (a wait menu takes the tap once its work is done). */
	private void tapTo(String menu) {
		for (int i = 0; i < 10 && !menu.equals(host.top().getClass().getSimpleName()); i++) {
			host.tap(240, TEXT);
			host.run(500);
		}
		waitTop(host, menu);
	}

	@Test
	public void winningEachMissionLeadsToTheCampaignsEndItsUploadAndFinalGame() {
		newCampaign();
		mageTo(3, 7);
		for (int m = 8; m <= 13; m++) {
			if (m > 8) {
				host.waitFor(MenuMissionGoal.class, 30000);
				assertEquals(m, MainMenu.game.missionId);
				// Levels 09..13 have no enemy: won as soon as the battle shows.
				host.tap(240, TEXT);
				waitTop(host, "MenuIngameText");
			}
			if (m == 9) {
				// Back to the won battle: leaving it can't save any more; the mission's hero
				// file (load row 5) starts it again.
				host.back();
				host.waitFor(Game.class, 30000);
				host.tap(240, BUTTONS);
				waitTop(host, "MenuSaveError");
				host.back();
				host.waitFor(MenuPlay.class, 30000);
				host.tap(240, ROW0);
				waitTop(host, "MenuLoad");
				host.tap(240, 522);
				host.waitFor(MenuMissionGoal.class, 30000);
				host.tap(240, TEXT);
				waitTop(host, "MenuIngameText");
			}
			int ap0 = ap(0), ap2 = ap(2);
			host.tap(240, TEXT);
			waitTop(host, "MenuIngameResult");
			waitUntil(host, () -> ap(0) > ap0);
			// The pool is shared out between the two heroes, the odd point to the mage.
			int share = ap(0) - ap0;
			assertTrue(ap(2) - ap2 - share == 0 || ap(2) - ap2 - share == 1);
			host.tap(240, 362);
			waitTop(host, "MenuSaveResult");
			String next = "6_" + Math.min(m + 1, 13) + "_1.s";
			int ends = m / 13;
			waitUntil(host, () -> Arrays.asList(files(".s")).contains(next) && files(".f").length == ends);
			assertArrayEquals(new String[] {next}, files(".s"));
			if (m < 13) {
				host.tap(240, TEXT);
			}
		}
		// The campaign's end: its file, then the final game's info saves it anew.
		String end = files(".f")[0];
		assertTrue(end.startsWith("3_" + Hero.GetHeroID(0) + "_"));
		host.tap(240, TEXT);
		waitTop(host, "MenuFinalGameInfo");
		waitUntil(host, () -> files(".f").length == 1 && !files(".f")[0].equals(end));
		String f = files(".f")[0];
		tapTo("MenuAccountUploadRequest");
		// The upload: the campaign file under its name (without ".f") in the exchange folder.
		File dir = new File(Environment.getExternalStorageDirectory(), "org.velnora.dsa");
		waitUntil(host, () -> dir.list() != null && dir.list().length == 1);
		assertEquals(f.substring(0, f.length() - 2), dir.list()[0]);
		File up = new File(dir, dir.list()[0]);
		assertEquals(1550, up.length());
		// Then the campaign file is saved again, marked as uploaded (hero bytes 368 and 369).
		waitUntil(host, () -> !Arrays.asList(files(".f")).contains(f));
		byte[] saved = ResourceManager.ReadFile(files(".f")[0]);
		assertEquals(1, saved[6 + 368]);
		assertEquals(1, saved[6 + 369]);

		// Back opens the final games with the new file; their list shows it.
		host.back();
		waitTop(host, "MenuFinalGame");
		host.back();
		waitTop(host, "MenuFinalGames");
		host.tap(240, ROW0);
		waitTop(host, "MenuFinalGame");
		// Its rows, once the file is read: the two heroes and the save row.
		waitUntil(host, () -> ((MainMenu) host.top()).maxEntry == 3);
		String old = files(".f")[0];
		int ap = ap(0);
		// The warrior buys the parry skill with 200 AP.
		host.tap(240, ROW0);
		waitTop(host, "MenuHeroInfoMenu2");
		host.tap(240, ROW1);
		waitTop(host, "MenuHeroIncMenu");
		host.tap(240, ROW2);
		waitTop(host, "MenuHeroAPAdvances");
		host.tap(240, 522);
		waitUntil(host, () -> ap(0) == ap - 200);
		host.back();
		host.back();
		waitTop(host, "MenuHeroInfoMenu2");
		// The attributes page: charisma's text, then (its last row) its raise menu, whose one row
		// tells of charisma.
		host.tap(240, 362);
		waitTop(host, "MenuHeroInfoValues2");
		host.tap(240, 362);
		waitTop(host, "MenuHeroInfoInfoC");
		host.tap(240, 102 + (((MainMenu) host.top()).maxEntry - 1) * 40);
		waitTop(host, "MenuHeroIncValues");
		host.tap(240, ROW0);
		waitTop(host, "MenuInfoC");
		assertEquals(Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 3), ((MainMenu) host.top()).title);
		host.back();
		host.back();
		host.back();
		host.back();
		waitTop(host, "MenuFinalGame");
		// The save row, enabled now, writes a new campaign file in place of the old one.
		host.tap(240, ROW2);
		waitTop(host, "MenuFinalGameInfo");
		waitUntil(host, () -> files(".f").length == 1 && !files(".f")[0].equals(old));
		saved = ResourceManager.ReadFile(files(".f")[0]);
		assertEquals(0x40, saved[6 + 16] & 0x40);
		assertEquals(ap - 200, saved[6 + 19] & 0xff | saved[6 + 20] << 8);
	}

	@Test
	public void aLostMissionIsRetriedThenWonPastTheCampaignsEnd() {
		newCampaign();
		// Leaving and continuing writes the last turn's save (slot 7).
		host.tap(240, BUTTONS);
		host.waitFor(MenuPlay.class, 30000);
		host.tap(240, ROW0);
		game = host.waitFor(Game.class, 30000);
		SavesTest.assertSaves(host, "6_8_1.s", "7_8_1.s", "8_8_1.s");
		host.run(1000);
		mageTo(2, 8);
		assertEquals(2, game.levelFinished);
		host.tap(240, TEXT);
		host.waitFor(MenuPlay.class, 30000);
		SavesTest.assertSaves(host, "6_8_1.s", "7_8_1.s");
		// Retry is the first row now: the last turn's save, the mage back at 2,6.
		host.tap(240, ROW0);
		game = host.waitFor(Game.class, 30000);
		assertEquals(0, game.levelFinished);
		int mage = game.getHeroUnit(2);
		assertEquals(2, game.unitValues[224 + mage]);
		assertEquals(6, game.unitValues[448 + mage]);

		// The mage enters 0,6: this victory names mission 14, past the campaign's end, so its
		// hero file is saved at turn 0 (6_14_0.s): listed, but it can't be chosen.
		mageTo(0, 6);
		host.tap(240, TEXT);
		waitTop(host, "MenuIngameResult");
		host.tap(240, 362);
		waitTop(host, "MenuSaveResult");
		waitUntil(host, () -> Arrays.asList(files(".s")).contains("6_14_0.s"));
		host.back();
		host.waitFor(MenuPlay.class, 30000);
		host.tap(240, ROW0);
		waitTop(host, "MenuLoad");
		host.tap(240, 522);
		NewCampaignTest.assertTop(host, "MenuLoad");
	}
}
