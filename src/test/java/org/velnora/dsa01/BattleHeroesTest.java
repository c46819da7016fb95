package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.velnora.dsa01.NewCampaignTest.waitUntil;

import java.util.Arrays;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuHeroInvAE;
import org.velnora.dsa01.menus.MenuUnitMagic;

/** The heroes' own jobs in battle: spells, items, hero sheets. */
public class BattleHeroesTest extends Battle {

	/**
	 * Casts the spell chosen from the mage's ring on the target its overlay puts the cursor on, at
	 * the strength its ring offers first, and runs until it has taken one of the mage's actions.
	 */
	private void cast(int m) {
		int actions = game.unitValues[6720 + m];
		if (host.top() instanceof Overlay) {
			choose(Game.GetXOf(game.cursorIndex), Game.GetYOf(game.cursorIndex));
		}
		if (host.top() instanceof CLMenu && ((CLMenu) host.top()).actions[0] >= 20 && ((CLMenu) host.top()).actions[0] <= 26) {
			ring(((CLMenu) host.top()).actions[0]);
		}
		waitUntil(host, () -> game.unitValues[6720 + m] == actions - 1);
	}

	@Test
	public void eachSpellOfTheMageRing() {
		battle(org.velnora.dsa00.Play.class);
		// The soldier beside the warrior has his leadership's support: the info button lists it.
		// Under haste too, its first page names the doubled movement range.
		int soldier = game.getUnit(Game.GetIndexOf(1, 4));
		game.unitValues[7392 + soldier] = 2;
		field(1, 4);
		host.tap(40, 760);
		MenuUnitMagic effects = host.waitFor(MenuUnitMagic.class, 30000);
		assertEquals("*2", effects.options[20 + Arrays.asList(effects.entries).indexOf("Movement range")]);
		host.back();
		game.unitValues[7392 + soldier] = 0;
		int m = game.getHeroUnit(2);
		unit(m);
		ring(1);
		CLMenu menu = (CLMenu) host.top();
		int[] spells = Arrays.copyOf(menu.actions, menu.entries);
		// A spell the mage can't cast (Balsam without a wounded unit, Transversalis costing more AE
		// than any hero has) is disabled.
		sounds();
		ring(-1);
		assertTrue(sounds().contains(ERROR));
		for (int spell : spells) {
			if (spell < 68) {
				continue;
			}
			// Each cast takes one of the mage's actions, failed or not (a failed one may cost no AE).
			unit(m);
			ring(1);
			ring(spell);
			if (spell != 71 && spell != 69 && host.top() instanceof Overlay) {
				// The enemy three fields off is out of the spell's range.
				field(5, 5);
				assertTrue(sounds().contains(ERROR));
				assertEquals(20, game.unitValues[5376 + game.getUnit(Game.GetIndexOf(5, 5))]);
				unit(m);
				ring(1);
				ring(spell);
			}
			cast(m);
		}

		// Ignifaxius cost AE: the mage takes the magic potion beside him and drinks it from his ring.
		int ae = game.unitValues[3136 + m];
		assertTrue(ae < game.unitValues[11424 + m]);
		unit(m);
		ring(57);
		choose(2, 7);
		waitUntil(host, () -> extras(2, 2) == 1);
		if (host.top() instanceof Overlay) {
			host.back();
		}
		unit(m);
		ring(15);
		host.waitFor(MenuHeroInvAE.class, 30000);
		host.tap(240, NewCampaignTest.ROW0);
		waitUntil(host, () -> game.unitValues[3136 + m] > ae);
		assertEquals(0, extras(2, 2));
	}

	/** Gives the warrior's only extra, the potion, to the mage beside him, through his ring. */
	private void givePotion(int w) {
		unit(w);
		ring(58);
		host.tap(240, 282);
		host.tap(240, 122);
		host.back();
		host.back();
	}

	/** How many of the hero's extra slots hold the given extra. */
	private static int extras(int hero, int id) {
		int n = 0;
		for (int i = 224; i < 256; i++) {
			if (Hero.HeroValues[hero * 384 + i] == id) {
				n++;
			}
		}
		return n;
	}


	@Test
	public void itemsAndHeroSheets() {
		battle(org.velnora.dsa00.Play.class);
		int w = game.getHeroUnit(0);
		int m = game.getHeroUnit(2);
		// Take: the healing potion beside the warrior.
		unit(w);
		ring(57);
		choose(1, 5);
		waitUntil(host, () -> extras(0, 1) == 1);
		assertEquals(-1, game.getUnit(Game.GetIndexOf(1, 5)));
		// Give to a full pack: the potion stays with the warrior.
		byte[] pack = Arrays.copyOfRange(Hero.HeroValues, 2 * 384 + 224, 2 * 384 + 256);
		Arrays.fill(Hero.HeroValues, 2 * 384 + 224, 2 * 384 + 256, (byte) 3);
		givePotion(w);
		assertEquals(1, extras(0, 1));
		System.arraycopy(pack, 0, Hero.HeroValues, 2 * 384 + 224, 32);
		// Give: the potion goes to the mage beside.
		givePotion(w);
		assertEquals(0, extras(0, 1));
		assertEquals(1, extras(2, 1));
		// The hero sheet from the ring, and back to the ring.
		unit(w);
		ring(56);
		host.waitFor(org.velnora.dsa01.menus.MenuHeroInfoMenu.class, 30000);
		host.back();
		assertTrue(host.top() instanceof CLMenu);

		// Use: after Ignifaxius (which costs AE even when it fails), the mage drinks the magic
		// potion from the ground at once.
		unit(m);
		ring(1);
		ring(68);
		cast(m);
		int ae = game.unitValues[3136 + m];
		unit(m);
		ring(18);
		choose(2, 7);
		waitUntil(host, () -> game.unitValues[3136 + m] > ae);
		assertEquals(-1, game.getUnit(Game.GetIndexOf(2, 7)));
		// The heroes list from the general ring.
		field(4, 2);
		ring(32);
		host.waitFor(org.velnora.dsa01.menus.MenuHeros.class, 30000);
	}
}
