/*
 * Menu base that shows the wait title and runs the subclass's worker on its own thread, which the
 * constructor starts. The thread checks every 10 ms until displayCounter reaches 2, then calls
 * worker. Any exception is printed and passed to MainMenu.AddException. workerFinished is set
 * afterwards in either case, and pointer input is dropped until it is set.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.MainMenu;

abstract class WaitEmpty extends Empty implements java.lang.Runnable {
	private Thread thread;
	protected boolean workerFinished = false;

	protected WaitEmpty(int title) {
		super(title);
		initMenu("TXT_MENU_WAIT_TITLE", false);		
		thread = new Thread(this);
		thread.start();
	}

	// Abstract members
	protected abstract void worker();

	// leitet Ereignisse weiter
	@Override
	protected boolean onSelect() {
		return false;
	}
	@Override
	public  void onBack() {
	}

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
