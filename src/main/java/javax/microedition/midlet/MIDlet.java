package javax.microedition.midlet;

import android.app.Activity;

import j2ab.android.lcdui.Toolkit;

import javax.microedition.lcdui.Displayable;

/**
 * Base of the game's MIDlet. The hosting activity attaches itself with setActivity and passes its
 * lifecycle on through doResumeApp, doPauseApp and doDestroyApp.
 */
public abstract class MIDlet {

	/**
	 * The MIDlet constructed last.
	 */
	public static MIDlet DEFAULT_MIDLET;

	private Activity activity;
	private Displayable current;
	private boolean started;

	protected MIDlet() {
		DEFAULT_MIDLET = this;
	}

	protected abstract void startApp();

	protected abstract void resumeApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	/**
	 * Must be called before the MIDlet is resumed or shows anything.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The activity must implement Toolkit.
	 */
	public Toolkit getToolkit() {
		return (Toolkit) activity;
	}

	/**
	 * May be called from any thread; the views are swapped later on the UI thread. null shows
	 * nothing new and only disposes the old displayable.
	 */
	public void setCurrent(Displayable current) {
		Displayable old = this.current;
		this.current = current;
		activity.runOnUiThread(new MIDletRunner(this, old, current));
	}

	public void notifyDestroyed() {
		activity.finish();
	}

	/**
	 * startApp runs only on the first call; every call then resumes the app.
	 */
	public void doResumeApp() {
		if (!started) {
			started = true;
			startApp();
		}
		resumeApp();
	}

	public void doPauseApp() {
		pauseApp();
	}

	public void doDestroyApp(boolean unconditional) {
		destroyApp(unconditional);
	}
}
