/*
 * Saves the current game to the slot encoded in type as 80 + slot. It then replaces itself with
 * the error screen, or for slots up to 5 with the saved confirmation.
 */
package org.velnora.dsa01.menus;

public class MenuSaving extends WaitEmpty {

	private int slot;
	private boolean saved = false;

	public MenuSaving(int slot) {
		super(80 + slot);
	}

	@Override
	protected void worker() {
		slot = type - 80;
		saved = game.save(slot);
	}

	@Override
	public void update(int delta) {
		if (workerFinished) {
			if (!saved) {
				midlet.popStatePreserveKeys(true);
				midlet.pushState(new MenuSaveError());
			} else {
				midlet.popStatePreserveKeys(true);
				if (slot <= 5) {
					midlet.pushState(new MenuSaveWaitSaved(slot - 1));
				}
			}
		}
	}

}
