package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.ResourceManager;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuDifficulty;
import org.velnora.dsa01.menus.MenuIngameText;
import org.velnora.dsa01.menus.MenuMissionGoalFromGame;

/**
 * The computer's turn (D18) and then a repair (D9), the general ring's minimap, goal and
 * difficulty (D19..D21), and the events of the level (D24).
 */
public class BattleTurnTest extends Battle {

	/** Runs until the state on top has the given simple name (for the package's own menus). */
	private void waitFor(String name) {
		long end = System.currentTimeMillis() + 10000;
		while (!host.top().getClass().getSimpleName().equals(name)) {
			assertTrue("waited for " + name + ", top is " + host.top(), System.currentTimeMillis() < end);
			host.run(100);
		}
	}

	@Test
	public void theComputersTurnThenRepair() {
		battle(org.velnora.dsa00.Play.class);
		int house = game.getUnit(Game.GetIndexOf(5, 8));
		endTurn();
		assertEquals(2, game.actTurn);
		// The enemy house made a worker.
		int workers = 0;
		for (int u = 0; u < 224; u++) {
			workers += game.unitValues[u] == 35 ? 1 : 0;
		}
		assertEquals(2, workers);

		// The enemy warrior walled in beside the house hit it: the worker repairs it.
		int le = game.unitValues[5376 + house];
		assertTrue(le < game.unitValues[11200 + house]);
		field(4, 8);
		ring(49);
		choose(5, 8);
		host.run(2000);
		assertTrue(game.unitValues[5376 + house] > le);
	}

	@Test
	public void minimapGoalAndDifficulty() {
		battle(org.velnora.dsa00.Play.class);
		field(4, 3);
		ring(6);
		assertTrue(host.top() instanceof MiniMap);
		host.tap(40, 760);
		assertTrue(host.top() instanceof Game);
		field(4, 3);
		ring(7);
		MenuMissionGoalFromGame goal = host.waitFor(MenuMissionGoalFromGame.class, 2000);
		host.back();
		assertTrue(host.top() != goal);
		field(4, 3);
		ring(63);
		host.waitFor(MenuDifficulty.class, 2000);
		host.tap(240, 362);
		host.run(1000);
		assertEquals(1, ResourceManager.ReadFile("options.o")[0]);
	}

	@Test
	public void missionEventsThenVictory() {
		battle(org.velnora.dsa00.Play.class);
		int ap = Hero.HeroValues[19] & 0xff;
		// The warrior enters field 1,7: a text, a new goal, enemy reinforcements, AP.
		unit(game.getHeroUnit(0));
		ring(2);
		choose(1, 7);
		host.waitFor(MenuIngameText.class, 5000);
		for (int i = 0; i < 6 && !(host.top() instanceof CLMenu); i++) {
			host.tap(240, 300);
			host.run(1000);
		}
		assertTrue((game.missionGoals & 1 << 6) != 0);
		assertEquals(36, game.unitValues[game.getUnit(Game.GetIndexOf(6, 2))]);
		assertTrue((Hero.HeroValues[19] & 0xff) > ap);
		// The mage enters field 3,7: victory.
		unit(game.getHeroUnit(2));
		ring(2);
		choose(3, 7);
		for (int i = 0; i < 10 && (host.top() instanceof Game || host.top() instanceof CLMenu || host.top() instanceof Animator); i++) {
			host.run(500);
		}
		assertEquals(1, game.levelFinished);
		if (host.top() instanceof MenuIngameText) {
			host.tap(240, 300);
		}
		waitFor("MenuIngameResult");
	}
}
