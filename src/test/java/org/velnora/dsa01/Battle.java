package org.velnora.dsa01;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.velnora.dsa01.menus.MenuIngameText;

/**
 * Base of the battle tests: a new campaign behind the licence check, its two heroes made quickly,
 * the briefing read, then taps on the map's fields and on the rings by their actions.
 */
public abstract class Battle extends GameTest {

	static final int ERROR = org.velnora.dsa03.smallPLD.R.raw.i2;

	protected Game game;
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** Starts the activity and plays a new campaign to its first battle screen. */
	protected Game battle(Class<? extends J2ABMIDletActivity> play) {
		start(play);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The warrior's leadership (attribute 3) above 10 supports the soldier beside him.
		// The mage knows Ignifaxius, which costs AE even when it fails, and Balsam or Transversalis,
		// which he can't cast at the start.
		game = SavesTest.battle(host, NewCampaignTest.ROW0, () -> Hero.HeroValues[3] > 10,
				() -> Hero.HeroValues[2 * 384 + 22] > 0 && Hero.HeroValues[2 * 384 + 23] + Hero.HeroValues[2 * 384 + 31] > 0);
		host.run(1000);
		return game;
	}

	/** Taps the middle of map field x, y as the view shows it, dragged into the view if need be. */
	protected void field(int x, int y) {
		// A move or an action's animation ends first; an open ring is closed: its icons lie over
		// the map.
		NewCampaignTest.waitUntil(host, () -> !(host.top() instanceof Animator));
		// The frame that ended it or the last turn is over too: a new turn sets actTurn first and
		// the view later in that frame.
		host.handled();
		if (host.top() instanceof CLMenu) {
			host.back();
		}
		for (int i = 0; i < 3; i++) {
			int sx = 48 + 64 * x - game.getScreenX(), sy = 48 + 64 * y - game.getScreenY();
			if (sx >= 16 && sx < 464 && sy >= 16 && sy < 656) {
				host.tap(sx, sy);
				return;
			}
			// Drags the field towards the middle of the view first.
			host.drag(240, 368, 240 - Math.max(-200, Math.min(200, sx - 240)), 368 - Math.max(-280, Math.min(280, sy - 368)));
		}
		throw new AssertionError("field " + x + "," + y + " not in view");
	}

	/**
	 * Chooses a field of the overlay on top: a tap puts its cursor there, a tap on the cursor
	 * selects it. The second tap waits until the first is handled: after a move it would hit the
	 * unit and open its ring anew.
	 */
	protected void choose(int x, int y) {
		CLState overlay = host.top();
		int pos = Game.GetIndexOf(x, y);
		boolean there = game.cursorIndex == pos;
		field(x, y);
		if (!there) {
			NewCampaignTest.waitUntil(host, () -> host.top() != overlay || game.cursorIndex == pos);
			host.run(200);
			if (host.top() == overlay) {
				field(x, y);
			}
		}
	}

	/** Ends the turn from the general ring of an empty field and runs until the player's next turn. */
	protected void endTurn() {
		field(4, 3);
		ring(5);
		long end = System.currentTimeMillis() + 90000;
		while (game.actTurn < 2 || !(host.top() instanceof Game)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("turn " + game.actTurn + ", top " + host.top());
			}
			host.run(200);
		}
	}

	/** Taps the in-game text on top once it takes taps (its continue prompt shows), and runs until it is gone. */
	protected void closeText() {
		MainMenu text = host.waitFor(MenuIngameText.class, 30000);
		NewCampaignTest.waitUntil(host, () -> Texts.get("TXT_MENU_INGAME_TEXT_LEFT").equals(text.entries[text.maxEntry - 1]));
		host.tap(240, NewCampaignTest.TEXT);
		NewCampaignTest.waitUntil(host, () -> host.top() != text);
	}

	/** Taps the field a unit stands on. */
	protected void unit(int u) {
		field(game.unitValues[224 + u], game.unitValues[448 + u]);
	}

	/** Taps the entry of the ring on top that runs the given action. */
	protected void ring(int action) {
		CLMenu menu = (CLMenu) host.top();
		int i = 0;
		while (i < menu.entries && menu.actions[i] != action) {
			i++;
		}
		if (i == menu.entries) {
			throw new AssertionError("no " + action + " in " + java.util.Arrays.toString(java.util.Arrays.copyOf(menu.actions, menu.entries)));
		}
		// The last entry sits at the last place, Undo move at place 6.
		int p = i == menu.entries - 1 ? CLMenu.POSITIONS.length / 2 - 1 : action == 64 ? 6 : i;
		host.tap(240 + CLMenu.POSITIONS[2 * p], 368 + CLMenu.POSITIONS[2 * p + 1]);
	}

	/** The text of the info area shown on the map. */
	protected String info() {
		InfoArea area = InfoArea.First != null ? InfoArea.First : game.infoArea;
		return java.util.Arrays.deepToString(area.list);
	}

	/** The raw sounds played since the last call. */
	protected List<Integer> sounds() {
		List<Integer> ids = new ArrayList<>();
		for (ShadowMediaPlayer p : players) {
			ids.add(p.getSourceResId());
		}
		players.clear();
		return ids;
	}
}
