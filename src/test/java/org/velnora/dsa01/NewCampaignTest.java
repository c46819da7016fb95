package org.velnora.dsa01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import javax.microedition.io.ResourceManager;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuMain;
import org.velnora.dsa01.menus.MenuPlay;

/**
 * Campaign 0 behind the licence check: a new campaign, its heroes made quickly, by creation
 * points or with a typed name, then the briefing and the battle.
 */
public class NewCampaignTest extends GameTest {

	static final int ROW0 = 122, ROW1 = 202, ROW2 = 282, TEXT = 300, BUTTONS = 760;

	/** Boots to the main menu and opens the play menu as its licensed first entry would. */
	static void play(GameHost host) {
		host.waitFor(MenuMain.class, 60000);
		host.push(new MenuPlay());
		waitTop(host, "MenuPlay");
	}

	/** Runs until the state on top has the given class name (menu classes are package-private). */
	static void waitTop(GameHost host, String menu) {
		long end = System.currentTimeMillis() + 30000;
		while (!menu.equals(host.top().getClass().getSimpleName())) {
			assertTrue("waited for " + menu + ", top is " + host.top(), System.currentTimeMillis() < end);
			host.run(50);
		}
		host.run(300);
	}

	/** Runs until the condition holds (the game thread handles taps in order). */
	static void waitUntil(GameHost host, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met", System.currentTimeMillis() < end);
			host.run(50);
		}
	}

	/** A tap that leads to the given menu. */
	static void to(GameHost host, int x, int y, String menu) {
		host.tap(x, y);
		waitTop(host, menu);
	}

	/** From the hero's info text: the quick hero, then its name from the examples' given row. */
	static void quickHero(GameHost host, int exampleRow) {
		quickHero(host, exampleRow, () -> true);
	}

	/**
	 * From the hero's info text: the quick hero, rolled again (Back, then quick once more) until it
	 * has what the test needs, then named from the examples' given row.
	 */
	static void quickHero(GameHost host, int exampleRow, java.util.function.BooleanSupplier wanted) {
		to(host, 240, TEXT, "MenuHero");
		for (int i = 0; ; i++) {
			to(host, 240, ROW0, "MenuHeroNameSelect");
			if (wanted.getAsBoolean()) {
				break;
			}
			if (i == 40) {
				throw new AssertionError("no such hero in 40 rolls");
			}
			host.back();
			waitTop(host, "MenuHero");
		}
		to(host, 240, ROW0, "MenuHeroNameChoice");
		to(host, 240, exampleRow, "MenuHeroGPInfo4");
	}

	static void assertTop(GameHost host, String menu) {
		host.run(300);
		assertEquals(menu, host.top().getClass().getSimpleName());
	}

	/** The name of hero 0 in the slot-6 hero file of mission 0. */
	static String savedName() {
		byte[] file = ResourceManager.ReadFile("6_0_1.s");
		assertEquals(1550, file.length);
		int end = 46;
		while (file[end] != 0) {
			end++;
		}
		return new String(file, 46, end - 46);
	}

	/** Types into the shown text box and presses the given key (Enter = OK, Back = Cancel). */
	private void textBox(String name, int key) {
		long end = System.currentTimeMillis() + 30000;
		while (host.textBox() == null) {
			assertTrue("no text box", System.currentTimeMillis() < end);
			host.run(50);
		}
		EditText box = host.textBox();
		box.setText(name);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		while (host.textBox() != null) {
			assertTrue("text box still shown", System.currentTimeMillis() < end);
			host.run(50);
		}
	}

	@Test
	public void newCampaignDeletesOldProgressNamesTheHeroesAndStartsTheBattle() {
		start(org.velnora.dsa00.Play.class);
		host.waitFor(MenuMain.class, 60000);
		ResourceManager.WriteFile("8_3_2.s", new byte[] {0, 0});
		play(host);
		// Continue and Load come first, then New game; old progress asks before it is deleted.
		to(host, 240, ROW2, "MenuDeleteHero");
		host.tap(240, 100);
		assertTop(host, "MenuDeleteHero");
		to(host, 240, 222, "MenuHeroInfo");
		assertNull(ResourceManager.ReadFile("8_3_2.s"));
		assertEquals(0, MainMenu.game.missionId);

		quickHero(host, ROW1);
		assertEquals(Texts.get("TXT_MENU_HERO_NAME_EXAMPLE01"), Hero.HeroGetName(0));
		assertEquals(Hero.HeroGetName(0), savedName());
		// The wizard shows the new hero's AP menu; its last row leaves it for the hero's text.
		to(host, 240, TEXT, "MenuHeroIncMenu");
		to(host, 240, 522, "MenuHeroText");
		// The mage of the level is still unnamed.
		to(host, 240, TEXT, "MenuHeroInfo");
		assertEquals(2, MainMenu.ActHero);
		quickHero(host, ROW0);
		to(host, 240, TEXT, "MenuHeroIncMenu");
		to(host, 240, 602, "MenuHeroText");
		to(host, 240, TEXT, "MenuMissionGoal");

		// Help opens the difficulty; the choice is stored and the menu closes by itself.
		to(host, 210, BUTTONS, "MenuDifficulty");
		host.tap(240, 362);
		waitTop(host, "MenuMissionGoal");
		assertEquals(1, ResourceManager.ReadFile("options.o")[0]);
		host.tap(240, TEXT);
		Game game = host.waitFor(Game.class, 30000);
		assertEquals(Texts.get("TXT_MENU_HERO_NAME_EXAMPLE01"), Hero.HeroGetName(0));
		assertEquals(Texts.get("TXT_MENU_HERO_NAME_EXAMPLE24"), Hero.HeroGetName(2));
		assertEquals(9, game.unitValues[game.getHeroUnit(0)]);
		assertEquals(28, game.unitValues[game.getHeroUnit(2)]);
		assertEquals(-1, game.getUnknownHero());
	}

	@Test
	public void customHeroSpendsCreationPointsWithinTheTables() {
		start(org.velnora.dsa00.Play.class);
		play(host);
		to(host, 240, ROW0, "MenuHeroInfo");
		to(host, 240, TEXT, "MenuHero");
		to(host, 240, ROW1, "MenuHeroGPInfo");
		to(host, 240, TEXT, "MenuHeroGPInfo3");
		to(host, 240, TEXT, "MenuHeroGPMenu");
		// Continue is refused until the three rows above it were opened.
		host.tap(240, 362);
		assertTop(host, "MenuHeroGPMenu");

		to(host, 240, ROW0, "MenuHeroGPValues");
		// Courage is at its minimum: minus changes nothing, so one plus gives 9.
		host.tap(100, 202);
		host.tap(380, 202);
		waitUntil(host, () -> Hero.HeroValues[0] == 9);
		// Four more steps reach the maximum 13; a sixth changes nothing.
		for (int i = 0; i < 5; i++) {
			host.tap(380, 202);
		}
		for (int i = 0; i < 5; i++) {
			host.tap(380, 362);
			host.tap(380, 522);
		}
		waitUntil(host, () -> Hero.HeroValues[2] == 13);
		assertEquals(13, Hero.HeroValues[0]);
		assertEquals(13, Hero.HeroValues[1]);
		// All fifteen points are spent: charisma can't rise (intuition can still go down).
		assertEquals(0, Hero.HeroValues[14]);
		host.tap(380, 682);
		host.tap(100, 522);
		waitUntil(host, () -> Hero.HeroValues[2] == 12);
		assertEquals(8, Hero.HeroValues[3]);
		host.tap(380, 522);
		to(host, 40, BUTTONS, "MenuHeroGPMenu");
		to(host, 240, ROW1, "MenuHeroGPAdvances");
		to(host, 40, BUTTONS, "MenuHeroGPMenu");
		to(host, 240, ROW2, "MenuHeroGPAttributes");
		to(host, 40, BUTTONS, "MenuHeroGPMenu");
		to(host, 240, 362, "MenuHeroAPInfo");
		to(host, 240, TEXT, "MenuHeroAPMenu");
		// The AP menu's last row goes on to the name.
		to(host, 240, ROW2, "MenuHeroNameSelect");
		to(host, 240, ROW0, "MenuHeroNameChoice");
		// Named and saved, the points already spent: the hero's text follows.
		to(host, 240, ROW0, "MenuHeroText");
		byte[] file = ResourceManager.ReadFile("6_0_1.s");
		assertArrayEquals(new byte[] {13, 13, 13, 8}, java.util.Arrays.copyOfRange(file, 6, 10));
	}

	@Test
	public void typedNameNeedsALetterAndCancelKeepsNothing() {
		start(org.velnora.dsa00.Play.class);
		play(host);
		to(host, 240, ROW0, "MenuHeroInfo");
		to(host, 240, TEXT, "MenuHero");
		to(host, 240, ROW0, "MenuHeroNameSelect");
		to(host, 240, ROW1, "MenuHeroNameInfo");
		host.tap(240, TEXT);
		textBox("Brom", KeyEvent.KEYCODE_BACK);
		waitTop(host, "MenuHeroNameInfo");
		assertEquals(0, Hero.HeroValues[40]);

		host.tap(240, TEXT);
		textBox("4 2!", KeyEvent.KEYCODE_ENTER);
		waitTop(host, "MenuHeroNameError");
		assertEquals(0, Hero.HeroValues[40]);
		// Continue asks again.
		host.tap(380, BUTTONS);
		textBox("  Brom  ", KeyEvent.KEYCODE_ENTER);
		waitTop(host, "MenuHeroGPInfo4");
		assertEquals("Brom", Hero.HeroGetName(0));
		assertEquals("Brom", savedName());
	}
}
