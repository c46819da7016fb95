package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.velnora.dsa01.NewCampaignTest.waitUntil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.microedition.io.ResourceManager;

import org.junit.Test;

/** The player's units on the battle screen, by taps and the back key. */
public class BattleUnitsTest extends Battle {

	@Test
	public void moveUndoAndTheRanges() {
		battle(org.velnora.dsa00.Play.class);
		int w = game.getHeroUnit(0);
		unit(w);
		ring(2);
		// A tap beside the fields the warrior can reach closes the overlay with the error sound.
		sounds();
		field(5, 5);
		assertTrue(sounds().contains(ERROR));
		assertTrue(!(host.top() instanceof Overlay));

		// Past the mage to the field beside her, then back.
		unit(w);
		ring(2);
		choose(1, 6);
		host.waitFor(CLMenu.class, 30000);
		assertEquals(6, game.unitValues[448 + w]);
		// No unit comes into any rolled sight on this step, so Undo is offered.
		ring(64);
		waitUntil(host, () -> game.unitValues[448 + w] == 5);
		assertEquals(2, game.unitValues[224 + w]);

		// The movement range button, then a field in range: the warrior walks there.
		host.tap(125, 760);
		assertEquals(37, ((Overlay) host.top()).userAction);
		field(3, 6);
		host.waitFor(CLMenu.class, 30000);
		assertEquals(3, game.unitValues[224 + w]);

		// The attack range of the enemy beside the warrior.
		field(2, 4);
		host.tap(295, 760);
		assertEquals(36, ((Overlay) host.top()).userAction);
	}

	@Test
	public void inspectAndAttack() {
		battle(org.velnora.dsa00.Play.class);
		// The walled-in warrior has move points but no field: Move is shown disabled.
		field(0, 9);
		CLMenu menu = (CLMenu) host.top();
		assertEquals(-1, menu.actions[0]);
		sounds();
		ring(-1);
		assertTrue(sounds().contains(ERROR));
		host.back();
		// An enemy: the cursor goes there and the info area shows it.
		String before = info();
		field(5, 5);
		assertTrue(host.top() instanceof Game);
		assertEquals(Game.GetIndexOf(5, 5), game.cursorIndex);
		assertTrue(!info().equals(before));

		int w = game.getHeroUnit(0);
		int far = game.getUnit(Game.GetIndexOf(5, 5));
		unit(w);
		ring(0);
		// The enemy two fields away is out of the warrior's reach.
		sounds();
		field(5, 5);
		assertTrue(sounds().contains(ERROR));
		assertEquals(20, game.unitValues[5376 + far]);
		unit(w);
		ring(0);
		choose(2, 4);
		// The fight took place: the warrior's attack is spent and the attack sound played.
		waitUntil(host, () -> game.unitValues[6720 + w] == 0);
		assertTrue(!sounds().isEmpty());
	}

	@Test
	public void finishNextUnitAndEndTheTurn() {
		battle(org.velnora.dsa00.Play.class);
		int w = game.getHeroUnit(0);
		unit(w);
		ring(4);
		waitUntil(host, () -> game.unitValues[9632 + w] != 0);
		// Next unit: the ring of another unit that has not acted yet.
		host.tap(380, 760);
		CLMenu menu = (CLMenu) host.top();
		assertTrue(menu.userValue != w);
		host.back();
		// The general ring of an empty field ends the turn; the computer moves, then it is the
		// player's turn again, saved.
		endTurn();
		assertEquals(2, game.actTurn);
		waitUntil(host, () -> ResourceManager.ReadFile("8_0_2.s") != null && ResourceManager.ReadFile("7_0_2.s") != null);
	}

	@Test
	public void backClosesOverlayAndRingWithoutAnError() {
		battle(org.velnora.dsa00.Play.class);
		int w = game.getHeroUnit(0);
		for (int i = 0; i < 12; i++) {
			unit(w);
			ring(2);
			host.waitFor(Overlay.class, 30000);
			host.back();
			assertTrue(host.top() instanceof CLMenu);
			host.back();
			assertTrue(host.top() instanceof Game);
		}
		// The game loop never updated a state that back had removed.
		assertEquals(List.of(), Arrays.stream(MainMenu.Exceptions).filter(Objects::nonNull).collect(Collectors.toList()));
	}
}
