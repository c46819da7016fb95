package org.velnora.dsa01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.velnora.dsa01.NewCampaignTest.to;
import static org.velnora.dsa01.NewCampaignTest.waitTop;

import java.util.Arrays;

import javax.microedition.io.ResourceManager;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuMissionGoal;
import org.velnora.dsa01.menus.MenuPlay;

/**
 * Campaign 0 behind the licence check: saves of the battle to the user's slots, leaving and
 * continuing it, the autosave at the player's next turn, and loading each kind of save.
 */
public class SavesTest extends GameTest {

	static final int ROW0 = 122, ROW1 = 202, TEXT = 300, EXIT = 240, BUTTONS = 760;

	/**
	 * A new campaign from the given row of Play: both heroes made quickly (each as wanted) and
	 * named, then its battle.
	 */
	static Game battle(GameHost host, int row, java.util.function.BooleanSupplier warrior, java.util.function.BooleanSupplier mage) {
		NewCampaignTest.play(host);
		to(host, 240, row, "MenuHeroInfo");
		NewCampaignTest.quickHero(host, ROW1, warrior);
		to(host, 240, TEXT, "MenuHeroIncMenu");
		to(host, 240, 522, "MenuHeroText");
		to(host, 240, TEXT, "MenuHeroInfo");
		NewCampaignTest.quickHero(host, ROW0, mage);
		to(host, 240, TEXT, "MenuHeroIncMenu");
		to(host, 240, 602, "MenuHeroText");
		to(host, 240, TEXT, "MenuMissionGoal");
		host.tap(240, TEXT);
		return host.waitFor(Game.class, 30000);
	}

	/**
	 * Opens the general ring on an empty field (field 5,2 of level 00's first screen) and taps the
	 * entry of the given action (8 save, 5 end turn). The first tap after the battle shows can be
	 * lost, hence the retries.
	 */
	static void ring(GameHost host, int action) {
		for (int i = 0; i < 5 && !(host.top() instanceof CLMenu); i++) {
			host.tap(432, 176);
		}
		CLMenu menu = (CLMenu) host.top();
		for (int i = 0; i < menu.entries; i++) {
			if (menu.actions[i] == action) {
				// The last entry sits on the last place of the ring.
				int k = i == menu.entries - 1 ? CLMenu.POSITIONS.length - 2 : 2 * i;
				host.tap(240 + CLMenu.POSITIONS[k], 368 + CLMenu.POSITIONS[k + 1]);
				return;
			}
		}
		throw new AssertionError("no action " + action + " in " + Arrays.toString(menu.actions));
	}

	/** The program's save files, sorted. */
	static String[] saves() {
		return Arrays.stream(ResourceManager.ListFiles()).filter(n -> n.endsWith(".s")).sorted().toArray(String[]::new);
	}

	/** Runs until the program's save files are the given ones. */
	static void assertSaves(GameHost host, String... names) {
		long end = System.currentTimeMillis() + 30000;
		while (!Arrays.equals(names, saves()) && System.currentTimeMillis() < end) {
			host.run(50);
		}
		assertArrayEquals(names, saves());
	}

	/** Ends the turn by the ring and runs until the player's turn is back. */
	static void endTurn(GameHost host, Game game) {
		int turn = game.actTurn;
		ring(host, 5);
		long end = System.currentTimeMillis() + 30000;
		while (game.actTurn != turn + 2 || host.top() != game) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("turn " + game.actTurn + ", top " + host.top());
			}
			host.run(200);
		}
		// Its frame is over too: a new turn sets actTurn first and the view the ring's tap aims at later.
		host.handled();
	}

	@Test
	public void saveToASlotAsksBeforeOverwritingAndTheTurnsEndSavesSlots7And8() {
		start(org.velnora.dsa00.Play.class);
		Game game = battle(host, ROW0, () -> true, () -> true);
		ring(host, 8);
		waitTop(host, "MenuSave");
		// Saved, the slots are shown for a moment, then the battle again.
		to(host, 240, ROW0, "MenuSaveWaitSaved");
		host.waitFor(Game.class, 30000);
		assertSaves(host, "1_0_1.s", "6_0_1.s");

		endTurn(host, game);
		assertSaves(host, "1_0_1.s", "6_0_1.s", "7_0_2.s", "8_0_2.s");

		// The used slot asks first; only its last line (blank line and Yes below one text line) saves.
		ring(host, 8);
		waitTop(host, "MenuSave");
		to(host, 240, ROW0, "MenuSaveAsk");
		to(host, 240, 182, "MenuSaveWaitSaved");
		host.waitFor(Game.class, 30000);
		assertSaves(host, "1_0_2.s", "6_0_1.s", "7_0_2.s", "8_0_2.s");

		// Load: the user's slot resumes the battle at its turn; the hero file starts the mission.
		host.tap(EXIT, BUTTONS);
		host.waitFor(MenuPlay.class, 30000);
		to(host, 240, ROW1, "MenuLoad");
		host.tap(240, ROW0);
		assertEquals(2, host.waitFor(Game.class, 30000).actTurn);
		host.tap(EXIT, BUTTONS);
		host.waitFor(MenuPlay.class, 30000);
		to(host, 240, ROW1, "MenuLoad");
		host.tap(240, 522);
		host.waitFor(MenuMissionGoal.class, 30000);
		assertEquals(0, MainMenu.game.missionId);
	}

	@Test
	public void leavingSavesSlot8WhichContinueAndLoadResume() {
		start(org.velnora.dsa00.Play.class);
		battle(host, ROW0, () -> true, () -> true);
		host.tap(EXIT, BUTTONS);
		host.waitFor(MenuPlay.class, 30000);
		assertSaves(host, "6_0_1.s", "8_0_1.s");
		// Continue is the first row now; it copies slot 8 to slot 7 ("last turn").
		host.tap(240, ROW0);
		host.waitFor(Game.class, 30000);
		assertSaves(host, "6_0_1.s", "7_0_1.s", "8_0_1.s");
		host.tap(EXIT, BUTTONS);
		host.waitFor(MenuPlay.class, 30000);
		// Rows 6 and 7 of the load menu: last turn and continue.
		to(host, 240, ROW1, "MenuLoad");
		host.tap(240, 602);
		host.waitFor(Game.class, 30000);
	}
}
