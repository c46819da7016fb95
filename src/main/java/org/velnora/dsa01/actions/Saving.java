/*
 * Hands over between turns, with the turn's parity as player. On an unfinished level player 0
 * calls save with 7 and 8, handles events and returns to the game with the cursor on. The other
 * player, or either once the level is finished, gets status 4 and an Animator waiting out the info
 * display.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;

public class Saving extends Action {
	public void perform(final Game g, CLMIDlet midlet, int arg, int arg2) {
		final int playerID = g.actTurn % 2;

		if (g.levelFinished == 0) {
			if (playerID == 0) {
				// quicksave and recompute map for KI
				g.save(7);
				g.save(8);

				g.kiRecomputeMap();

				g.handleEvents(true, false);

				if (InfoArea.First != null)
					InfoArea.First.prepend(12, new Integer(16777216));


				while (midlet.getState() != g)
					midlet.popState();

				g.showCursor = true;
				g.cursorSetsScreen = true;
				g.handleEvents(false, false);
				Game.KI_OLD_UNIT = -1;
			} else {
				g.kiRecomputeMap();
				g.handleEvents(false, playerID == 0);
				g.status = 4;
				g.showCursor = playerID == 0;
				if (g.showCursor)
					g.cursorSetsScreen = true;
				// The offset is added to the display time and clamped at zero: 500000 leaves a
				// 2000 wait, anything up to 498000 leaves none.
				g.waitTimer = -498000;
				if (InfoArea.First != null)
					g.waitTimer += InfoArea.First.displayTime;
				if (g.waitTimer < 0)
					g.waitTimer = 0;
				midlet.pushState(new Animator(g, 10, -1, false));
			}
		} else {
			g.handleEvents(playerID == 0, false);
			g.status = 4;
			g.showCursor = playerID == 0;
			if (g.showCursor)
				g.cursorSetsScreen = true;
			g.waitTimer = -498000;
			if (InfoArea.First != null)
				g.waitTimer += InfoArea.First.displayTime;
			if (g.waitTimer < 0)
				g.waitTimer = 0;
			midlet.pushState(new Animator(g, 10, -1, false));
		}
	}
}
