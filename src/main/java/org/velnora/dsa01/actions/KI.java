package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

public class KI extends Action {
	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		// ki menu: KI computes all
		while (midlet.getState() != g)
			midlet.popState();

		// make moves for all and show each move
		Game.KI_ALL = true;
		g.kiComputeAll();
	}
}
