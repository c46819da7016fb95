/*
 * Scrolling list menu that waits and then works. The constructor sets the wait title and starts a
 * thread. That thread checks every 10 ms until displayCounter reaches 2, runs worker, reports any
 * exception through MainMenu.AddException and then sets workerFinished. Press, release and drag
 * events reach the scrolling base only once that flag is set.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.MainMenu;

abstract class WaitUpDownLimitOkBack extends UpDownLimitOkBack implements Runnable {
	private Thread thread;
	protected boolean workerFinished = false;

	WaitUpDownLimitOkBack(int title) {
		super(title);
		initMenu("TXT_MENU_WAIT_TITLE", false);		
		thread = new Thread(this);
		thread.start();
	}

	// Abstract members
	protected abstract void worker();

	@Override
	public void run() {
		try {
			// wait until the menu has been displayed
			while (displayCounter<2) {
				Thread.sleep(10);
			}
			worker();
		} catch (Exception e) {
			e.printStackTrace();
			MainMenu.AddException(e);
		}
		workerFinished = true;
	}

	// Input is ignored until the worker has finished
	@Override
	protected void pointerPressed(int x, int y) {
		if (workerFinished)
			super.pointerPressed(x, y);
	}

	@Override
	protected void pointerReleased(int x, int y) {
		if (workerFinished)
			super.pointerReleased(x, y);
	}

	@Override
	protected void pointerDragged(int x, int y) {
		if (workerFinished)
			super.pointerDragged(x, y);
	}
}
