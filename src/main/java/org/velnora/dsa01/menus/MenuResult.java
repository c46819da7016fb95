/*
 * Loads the slot-6 save that the result screen writes after a won mission, and moves on to the
 * next mission's goal screen. Success is marked by assigning values. Otherwise the stack is reset
 * to the main menu with the play menu on top.
 */
package org.velnora.dsa01.menus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

class MenuResult extends WaitEmpty {

	protected MenuResult() {
		super(32 * 4 + 15);
	}

	@Override
	protected void worker() {
		String[] names = CLResourceManager.ListFiles();
		for (int i = names.length - 1; i >= 0; i--) {
			if (names[i].endsWith(".s")) {
				int slot = GetSaveGameNameSlot(names[i]);
				if (slot == 6) {
					try {
						byte[] data = CLResourceManager.ReadFile(names[i]);
						game = new Game();
						game.loadFromStream(new DataInputStream(new ByteArrayInputStream(data)));
						values = new int[0];
					} catch (Exception e) {
						e.printStackTrace();
						MainMenu.AddException(e);
					}
					break;
				}
			}
		}
	}

	@Override
	public void update(int delta) {
		if (workerFinished) {
			if (values != null) {
				midlet.popState();
				midlet.pushState(new MenuMissionGoal());
				// A non-negative index from getUnknownHero puts the hero info screen above the
				// mission goal, so it is shown first, and also sets SaveHeroData.
				ActHero = game.getUnknownHero();
				if (ActHero >= 0) {
					midlet.pushState(new MenuHeroInfo());
					SaveHeroData = true;
				}
			} else {
				midlet.popAllStates();
				midlet.pushState(new MenuMain());
				midlet.pushState(new MenuPlay());
			}
		}
	}

}
