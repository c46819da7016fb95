package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.velnora.dsa01.NewCampaignTest.BUTTONS;
import static org.velnora.dsa01.NewCampaignTest.ROW0;
import static org.velnora.dsa01.NewCampaignTest.ROW1;
import static org.velnora.dsa01.NewCampaignTest.ROW2;
import static org.velnora.dsa01.NewCampaignTest.TEXT;
import static org.velnora.dsa01.NewCampaignTest.to;
import static org.velnora.dsa01.NewCampaignTest.waitUntil;
import static org.velnora.dsa01.NewCampaignTest.waitTop;

import org.junit.Test;

/**
 * Campaign 3 behind the licence check: its tutorial entry, and the heroes of its first mission
 * (level08), who start with adventure points and potions: advancing, the hero sheet, the combat
 * announcement, the inventory and a potion.
 */
public class HeroSheetTest extends GameTest {

	private static final int PARRY = 0x40;

	/** A warrior without the parry skill whose parry (PA) of 8 or more lets him learn it. */
	static final java.util.function.BooleanSupplier PARRY_TO_LEARN = () -> (Hero.HeroValues[16] & PARRY) == 0 && Hero.HeroValues[13] >= 8;

	/** New game; the warrior made quickly, up to the wizard's advance menu. */
	private void warriorToAdvanceMenu() {
		start(org.velnora.dsa03.Play.class);
		NewCampaignTest.play(host);
		to(host, 240, ROW1, "MenuHeroInfo");
		NewCampaignTest.quickHero(host, ROW0, PARRY_TO_LEARN);
		to(host, 240, TEXT, "MenuHeroIncMenu");
	}

	/** Special abilities, then the lower half of the parry skill's row buys it. */
	private void buyParrySkill() {
		to(host, 240, ROW2, "MenuHeroAPAdvances");
		assertEquals("Master parry", ((MainMenu) host.top()).entries[2]);
		host.tap(240, 522);
		waitUntil(host, () -> (Hero.HeroValues[16] & PARRY) != 0);
		to(host, 40, BUTTONS, "MenuHeroIncMenu");
	}

	/** The warrior with the parry skill and the mage made, the battle on; returns the warrior's unit. */
	private int battle() {
		warriorToAdvanceMenu();
		buyParrySkill();
		to(host, 240, 522, "MenuHeroText");
		to(host, 240, TEXT, "MenuHeroInfo");
		NewCampaignTest.quickHero(host, ROW0);
		to(host, 240, TEXT, "MenuHeroIncMenu");
		to(host, 240, 602, "MenuHeroText");
		to(host, 240, TEXT, "MenuMissionGoal");
		host.tap(240, TEXT);
		Game game = host.waitFor(Game.class, 30000);
		return game.getHeroUnit(0);
	}

	/** Taps the warrior on the map and the given action in its ring menu. */
	private void ring(int action) {
		to(host, 240, 368, "CLMenu");
		CLMenu ring = (CLMenu) host.top();
		for (int i = 0; i < ring.entries; i++) {
			if (ring.actions[i] == action) {
				int p = i == ring.entries - 1 ? CLMenu.POSITIONS.length - 2 : 2 * i;
				host.tap(240 + CLMenu.POSITIONS[p], 368 + CLMenu.POSITIONS[p + 1]);
				return;
			}
		}
		fail("no action " + action + " in the ring");
	}

	/** The warrior's hero sheet (ring entry Hero). */
	private void openSheet() {
		ring(56);
		waitTop(host, "MenuHeroInfoMenu");
	}

	@Test
	public void tutorialEntryStartsMissionZeroWithADefaultWarrior() {
		start(org.velnora.dsa03.Play.class);
		NewCampaignTest.play(host);
		to(host, 240, ROW0, "MenuHeroInfo");
		assertEquals(0, MainMenu.game.missionId);
		assertEquals(Texts.get("TXT_MENU_HERO_NAME_EXAMPLE00"), Hero.HeroGetName(0));
		assertEquals(Hero.HeroGetName(0), NewCampaignTest.savedName());
		// The mage of the level is asked for.
		assertEquals(2, MainMenu.ActHero);
	}

	@Test
	public void adventurePointsBuyASpecialAbility() {
		warriorToAdvanceMenu();
		int ap = (Hero.HeroValues[19] & 0xFF) | Hero.HeroValues[20] << 8;
		assertEquals(0, Hero.HeroValues[16] & PARRY);
		buyParrySkill();
		assertEquals(ap - 200, (Hero.HeroValues[19] & 0xFF) | Hero.HeroValues[20] << 8);
		assertEquals(PARRY, Hero.HeroValues[16] & PARRY);
	}

	@Test
	public void heroSheetShowsTheValuesAndSetsTheAnnouncement() {
		int unit = battle();
		// Under haste the parry page (the PA value) lists its +2 as the spell bonus, and the parry
		// skill's row its announcement, none yet.
		MainMenu.game.unitValues[7392 + unit] = 2;
		openSheet();
		to(host, 240, ROW2, "MenuHeroInfoValues");
		to(host, 400, 442, "MenuHeroShowATPA");
		MainMenu pa = (MainMenu) host.top();
		java.util.List<String> rows = java.util.Arrays.asList(pa.entries);
		assertEquals("+2", pa.options[20 + rows.indexOf("Spell bonus")]);
		assertEquals("0", pa.options[20 + rows.indexOf("Master parry")]);
		to(host, 40, BUTTONS, "MenuHeroInfoValues");
		to(host, 40, BUTTONS, "MenuHeroInfoMenu");
		// Abilities: the icon of the parry skill opens its announcement; plus once, then confirm.
		to(host, 240, 442, "MenuHeroInfoAttributes");
		to(host, 40, ROW2, "MenuHeroAnsage");
		host.tap(400, 142);
		to(host, 240, 262, "MenuHeroInfoAttributes");
		assertEquals(1, Hero.HeroValues[381]);
		// The name of Armour training III opens its help; the cost line, whose colour the last
		// line shows, is one line.
		to(host, 240, 602, "MenuHeroInfoInfo");
		MainMenu help = (MainMenu) host.top();
		assertEquals("450 AP (you have " + ((Hero.HeroValues[19] & 0xFF) | Hero.HeroValues[20] << 8) + ")", help.entries[help.maxEntry - 1]);
	}

	@Test
	public void inventorySwitchesArmourThrowsOneAwayAndKeepsTheOnlyWeapon() {
		battle();
		// The warrior takes the hunting jerkin lying next to him.
		ring(57);
		if (host.top() instanceof Overlay) {
			host.tap(304, 368);
		}
		waitUntil(host, () -> Hero.HeroValues[128 + 30] == 4);
		openSheet();
		to(host, 240, ROW0, "MenuHeroExtrasMenu");
		to(host, 240, ROW0, "MenuHeroInvWeapons");
		// The long sword in slot 31 is the active weapon and the only one: its details offer no
		// throwing.
		assertEquals(13, Hero.HeroValues[64 + 31]);
		assertEquals(31, Hero.HeroValues[39]);
		to(host, 400, ROW0, "MenuHeroInvWeapon");
		host.tap(240, 400);
		to(host, 40, BUTTONS, "MenuHeroInvWeapons");
		assertEquals(13, Hero.HeroValues[64 + 31]);
		to(host, 40, BUTTONS, "MenuHeroExtrasMenu");
		// Armour: the left part of the jerkin's row makes it active; the leather armour's
		// details throw it away.
		to(host, 240, ROW1, "MenuHeroInvArmours");
		host.tap(60, ROW1);
		waitUntil(host, () -> Hero.HeroValues[63] == 30);
		to(host, 400, ROW0, "MenuHeroInvArmour");
		to(host, 240, 430, "MenuHeroInvThrow");
		to(host, 240, 182, "MenuHeroInvArmours");
		assertEquals(0, Hero.HeroValues[128 + 31]);
		assertEquals(4, Hero.HeroValues[128 + 30]);
	}

	@Test
	public void healingPotionRaisesTheWoundedHerosLife() {
		int unit = battle();
		Game game = (Game) host.top();
		// A hit took 6 LE.
		game.unitValues[5376 + unit] -= 6;
		int le = game.unitValues[5376 + unit];
		openSheet();
		to(host, 240, ROW2, "MenuHeroInfoValues");
		// The LE value opens the potions that heal.
		to(host, 400, ROW1, "MenuHeroInvLE");
		assertEquals(1, Hero.HeroValues[224 + 31]);
		to(host, 240, ROW0, "MenuHeroInfoValues");
		assertTrue(game.unitValues[5376 + unit] > le);
		assertEquals(0, Hero.HeroValues[224 + 31]);
		assertEquals(0, game.unitValues[6720 + unit]);
	}
}
