package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.velnora.dsa01.NewCampaignTest.waitTop;
import static org.velnora.dsa01.NewCampaignTest.waitUntil;

import javax.microedition.io.ResourceManager;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuDifficulty;
import org.velnora.dsa01.menus.MenuIngameText;
import org.velnora.dsa01.menus.MenuMissionGoalFromGame;

/**
 * The computer's turn and then a repair, the general ring's minimap, goal and difficulty, and
 * the events of the level.
 */
public class BattleTurnTest extends Battle {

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
		waitUntil(host, () -> game.unitValues[5376 + house] > le);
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
		MenuMissionGoalFromGame goal = host.waitFor(MenuMissionGoalFromGame.class, 30000);
		host.back();
		assertTrue(host.top() != goal);
		field(4, 3);
		ring(63);
		host.waitFor(MenuDifficulty.class, 30000);
		host.tap(240, 362);
		waitUntil(host, () -> ResourceManager.ReadFile("options.o") != null && ResourceManager.ReadFile("options.o")[0] == 1);
	}

	@Test
	public void missionEventsThenVictory() {
		battle(org.velnora.dsa00.Play.class);
		int ap = Hero.HeroValues[19] & 0xff;
		// The warrior enters field 1,7: a text, a new goal, enemy reinforcements, AP.
		unit(game.getHeroUnit(0));
		ring(2);
		choose(1, 7);
		host.waitFor(MenuIngameText.class, 30000);
		// Each text is tapped away; the ring comes back after the last.
		for (int i = 0; i < 10 && !(host.top() instanceof CLMenu); i++) {
			CLState top = host.top();
			if (top instanceof MenuIngameText) {
				closeText();
			} else {
				waitUntil(host, () -> host.top() != top);
			}
		}
		waitUntil(host, () -> (game.missionGoals & 1 << 6) != 0);
		waitUntil(host, () -> game.getUnit(Game.GetIndexOf(6, 2)) >= 0 && game.unitValues[game.getUnit(Game.GetIndexOf(6, 2))] == 36);
		waitUntil(host, () -> (Hero.HeroValues[19] & 0xff) > ap);
		// The mage enters field 3,7: victory.
		unit(game.getHeroUnit(2));
		ring(2);
		choose(3, 7);
		waitUntil(host, () -> game.levelFinished == 1);
		closeText();
		waitTop(host, "MenuIngameResult");
	}
}
