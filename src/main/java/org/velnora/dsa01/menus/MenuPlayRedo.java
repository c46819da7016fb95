/*
 * Restarts from the slot-7 copy that the continue path writes, loading it without writing anything
 * back. After a successful load, both this screen and the play menu are replaced by the game. When
 * values is still null, only this screen is popped, leaving the play menu.
 */
package org.velnora.dsa01.menus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

class MenuPlayRedo extends WaitEmpty {

	protected MenuPlayRedo() {
		super(10);
	}

	@Override
	protected void worker() {
		String[] names = CLResourceManager.ListFiles();
		for (int i = names.length - 1; i >= 0; i--) {
			if (names[i].endsWith(".s")) {
				int slot = GetSaveGameNameSlot(names[i]);
				if (slot == 7) {
					try {
						byte[] data = CLResourceManager.ReadFile(names[i]);
						ByteArrayInputStream bin = new ByteArrayInputStream(data);
						DataInputStream in = new DataInputStream(bin);
						game = new Game();
						game.loadFromStream(in);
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
			midlet.popStatePreserveKeys(true);
			if (values != null) {
				midlet.popStatePreserveKeys(true);
				midlet.pushState(game);
			}
		}
	}

}
