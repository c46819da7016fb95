/*
 * Holds process-wide state for a MIDlet running on Android: the menu, the current displayable,
 * screen metrics and a soft-keyboard flag, almost all in static fields. Constructing a Core makes
 * it the default instance, reads the screen metrics through DEFAULT_WINDOW_MANAGER and fixes the
 * preferred canvas size at 480 by 800. handleOptionMenu stores the menu and asks the current
 * displayable, if any, to add its commands to it. The two keyboard methods share a flag, so that
 * showSoftKeyboard toggles the keyboard only when it is not already marked as shown.
 */
package j2ab.android.core;

import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Core {
	/**
	 * Must be assigned before any Core is constructed, because the constructor reads display
	 * metrics through it.
	 */
	public static WindowManager DEFAULT_WINDOW_MANAGER;

	public static final float DEVICE_FONT_SCALE = 2.25f;
	public static final float LARGE_FONT_SCALE = 1.4f;
	public static final float MEDIUM_FONT_SCALE = 1.3333334f;

	private static Menu menu;
	/**
	 * Needed because toggleSoftInput flips the keyboard state; without this flag a second
	 * showSoftKeyboard call would hide it again.
	 */
	private static boolean keyboardShownFlag;
	private static Displayable currentDisplayable;

	private static Core defaultCore;

	public static final Core getDefaultCore() {
		return defaultCore;
	}

	private static DisplayMetrics displayMetrics;

	private static MIDlet midlet;
	private Integer preferredCanvasWidth;
	private Integer preferredCanvasHeight;

	public Core(MIDlet midlet, Menu menu) {
		// Each new Core replaces the instance that getDefaultCore returns, and the static midlet
		// and menu are overwritten too, so the last one constructed wins.
		defaultCore = this;

		Core.midlet = midlet;
		Core.menu = menu;

		displayMetrics = new DisplayMetrics();
		DEFAULT_WINDOW_MANAGER.getDefaultDisplay().getMetrics(displayMetrics);

		// Fixed portrait canvas size; canvases are scaled to fit the screen.
		preferredCanvasWidth = 480;
		preferredCanvasHeight = 800;
	}

	public static Menu getMenu() {
		return menu;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public Integer getPreferredCanvasWidth() {
		return preferredCanvasWidth;
	}

	public Integer getPreferredCanvasHeight() {
		return preferredCanvasHeight;
	}

	public static void setCurrentDisplayable(
		final Displayable currentDisplayable
	) {
		Core.currentDisplayable = currentDisplayable;
	}

	public static void handleOptionMenu(final Menu menu) {
		Core.menu = menu;
		if (currentDisplayable != null) {
			Core.currentDisplayable.addCommandsToAndroidOptionMenu();
		}
	}

	public static void showSoftKeyboard() {
		if (!keyboardShownFlag) {
			InputMethodManager keyboard = midlet.getToolkit()
			                                    .getInputMethodManager();
			keyboard.toggleSoftInput(0, 0);
			keyboardShownFlag = true;
		}
	}

	/**
	 * Always hides and clears the flag, whether or not the keyboard was shown.
	 */
	public static void hideSoftKeyboard(IBinder windowToken) {
			InputMethodManager keyboard = midlet.getToolkit()
			                                    .getInputMethodManager();
			keyboard.hideSoftInputFromWindow(windowToken, 0);
			keyboardShownFlag = false;
	}
}
