/*
 * Loads the slot-8 save into a fresh Game, writes it straight back as slot 7, and then starts that
 * game in place of the play menu. values is assigned only after the load and the re-save succeed,
 * and update treats a non-null values as success.
 */
package org.velnora.dsa01.menus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

class MenuPlayContinue extends WaitEmpty {

	protected MenuPlayContinue() {
		super(10);
	}

	@Override
	protected void worker() {
		String[] names = CLResourceManager.ListFiles();
		for (int i = names.length - 1; i >= 0; i--) {
			if (names[i].endsWith(".s")) {
				int slot = GetSaveGameNameSlot(names[i]);
				if (slot == 8) {
					try {
						byte[] data = CLResourceManager.ReadFile(names[i]);
						ByteArrayInputStream bin = new ByteArrayInputStream(data);
						DataInputStream in = new DataInputStream(bin);
						game = new Game();
						game.loadFromStream(in);
						game.save(7);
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
			// The first pop removes this wait screen; the second removes the play menu underneath,
			// so the game replaces it.
			midlet.popStatePreserveKeys(true);
			if (values != null) {
				midlet.popStatePreserveKeys(true);
				midlet.pushState(game);
			}
		}
	}

}
