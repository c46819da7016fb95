package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.velnora.dsa01.NewCampaignTest.waitUntil;

import org.junit.Test;

/** Production and the worker's jobs with the checks of production. */
public class BattleBuildTest extends Battle {

	private int at(int x, int y) {
		int u = game.getUnit(Game.GetIndexOf(x, y));
		return u < 0 ? 0 : game.unitValues[u];
	}

	@Test
	public void produceAndBuild() {
		battle(org.velnora.dsa00.Play.class);
		// The house makes workers and warriors; the warrior hero is its type too, but is on the map.
		assertEquals(8, Game.Data[40608 + 9]);
		field(5, 8);
		CLMenu menu = (CLMenu) host.top();
		assertEquals(3, menu.entries);
		// The warrior: the dearer unit comes first.
		ring(38);
		assertEquals(12, ((Overlay) host.top()).userAction);
		field(5, 7);
		waitUntil(host, () -> at(5, 7) == 2);
		assertEquals(60, game.gold[0]);
		// Now the house has no free field: no ring, the info area tells why.
		field(5, 8);
		assertTrue(host.top() instanceof Game);
		assertTrue(info().contains(Texts.get("TXT_INFOAREA_NO_PLACE").split("~")[0]));
		assertEquals(60, game.gold[0]);

		// The worker builds a second house.
		field(4, 8);
		ring(13);
		ring(38);
		field(3, 8);
		waitUntil(host, () -> at(3, 8) == 8);
		assertEquals(10, game.gold[0]);
		// Its units cost more gold than is left.
		field(3, 8);
		assertTrue(host.top() instanceof Game);
		assertTrue(info().contains(Texts.get("TXT_INFOAREA_NO_GOLD").split("~")[0]));
		assertEquals(10, game.gold[0]);
	}

	@Test
	public void demolish() {
		battle(org.velnora.dsa00.Play.class);
		field(4, 8);
		ring(48);
		assertEquals(50, ((Overlay) host.top()).userAction);
		choose(5, 8);
		waitUntil(host, () -> at(5, 8) == 0);
	}
}
