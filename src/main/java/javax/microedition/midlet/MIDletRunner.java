/*
 * Switches the displayed screen. The old Displayable is unmarked and disposed first. The new one
 * is then marked, initialised with the MIDlet, and its view, if any, becomes the activity content,
 * keeps the screen on and takes focus. A null on either side skips that half.
 */
package javax.microedition.midlet;

import android.view.View;

import javax.microedition.lcdui.Displayable;

final class MIDletRunner implements Runnable {

	private final MIDlet midlet;
	private final Displayable old;
	private final Displayable current;
	
	MIDletRunner(MIDlet midlet, Displayable old, Displayable current) {
		super();
		this.midlet = midlet;
		this.old = old;
		this.current = current;
	}

	@Override
	public void run() {
		if (old != null) {
			old.setCurrentDisplay(false);
			old.disposeDisplayable();
		}
		if (current != null) {
			current.setCurrentDisplay(true);
			current.initDisplayable(midlet);
			View view = current.getView();
			if (view != null) {
				midlet.getActivity().setContentView(view);
				view.setKeepScreenOn(true);
				view.requestFocus();
			}
		}
	}

}
