package org.velnora.dsa01;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs a Play activity under Robolectric as a device would (480x800 screen, main looper running,
 * sounds playable) and gives it a user's input: taps in the game's coordinates and the back key.
 */
public class GameHost {

	public final ActivityController<? extends J2ABMIDletActivity> controller;
	public final J2ABMIDletActivity activity;

	public GameHost(Class<? extends J2ABMIDletActivity> play) {
		// Every device has an Android id; Robolectric's has none until one is set.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5d3a9c2e7b1f4086");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		controller = Robolectric.buildActivity(play).setup();
		activity = controller.get();
	}

	/** Lets the game and the UI thread run for the given time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	public CLState top() {
		return activity.midlet.getState();
	}

	/** Runs until the state on top is of the given class, and returns it; fails after the given time. */
	public <T> T waitFor(Class<T> type, long millis) {
		long end = System.currentTimeMillis() + millis;
		CLState top;
		while (!type.isInstance(top = top())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited for " + type.getSimpleName() + ", top is " + top);
			}
			run(20);
		}
		// Let the new state be painted before the next input reaches it.
		run(200);
		return type.cast(top);
	}

	/** A tap at the game's 480x800 coordinates, as touch events on the shown view. */
	public void tap(int x, int y) {
		View view = activity.midlet.screen.getView();
		float scale = view.getWidth() / 480f;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x * scale, y * scale, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		handled();
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		handled();
	}

	/**
	 * Runs until the game has handled the input given so far: its thread has taken all of it from
	 * its queue and then waits for its next frame, or shows a text box and waits for that.
	 */
	public void handled() {
		long end = System.currentTimeMillis() + 30000;
		while ((queued() || !betweenFrames()) && textBox() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("input not handled, top is " + top());
			}
			run(10);
		}
		run(0);
	}

	/** Whether input waits in the game's queue (CLMIDlet.hasGUICodes). */
	private boolean queued() {
		try {
			Method method = CLMIDlet.class.getDeclaredMethod("hasGUICodes");
			method.setAccessible(true);
			return (Boolean) method.invoke(activity.midlet);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the game's thread sleeps in its main loop, between two frames. */
	private boolean betweenFrames() {
		try {
			Field field = CLMIDlet.class.getDeclaredField("thread");
			field.setAccessible(true);
			StackTraceElement[] stack = ((Thread) field.get(activity.midlet)).getStackTrace();
			return stack.length > 1 && stack[0].getMethodName().equals("sleep") && stack[1].getMethodName().equals("run")
					&& stack[1].getClassName().equals(CLMIDlet.class.getName());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Empties the state stack, which ends the game's loop and the activity. */
	public void end() {
		activity.midlet.popAllStates();
		run(300);
	}

	public void push(CLState state) {
		activity.midlet.pushState(state);
		run(300);
	}

	/** The edit field of the shown text box (CLMIDlet.getUserString), or null when none is shown. */
	public EditText textBox() {
		return find(activity.findViewById(android.R.id.content));
	}

	private static EditText find(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A drag from one point to another at the game's 480x800 coordinates. */
	public void drag(int x1, int y1, int x2, int y2) {
		View view = activity.midlet.screen.getView();
		float scale = view.getWidth() / 480f;
		long now = SystemClock.uptimeMillis();
		int[][] steps = {{MotionEvent.ACTION_DOWN, x1, y1}, {MotionEvent.ACTION_MOVE, x2, y2}, {MotionEvent.ACTION_UP, x2, y2}};
		for (int[] step : steps) {
			MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1] * scale, step[2] * scale, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			run(50);
		}
		handled();
	}
}
