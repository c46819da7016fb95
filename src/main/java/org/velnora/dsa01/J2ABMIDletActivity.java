package org.velnora.dsa01;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import j2ab.android.core.Core;
import j2ab.android.lcdui.Toolkit;
import licenceserver.LicenceServer;

import org.velnora.dsa01.menus.MenuMain;

/**
 * The program's start: each Play activity extends this one and names its campaign. It hosts the
 * MIDlet, is the context for files and sounds, and passes Android's lifecycle, back key and
 * options menu on to the game.
 */
public abstract class J2ABMIDletActivity extends Activity implements Toolkit {

	public static J2ABMIDletActivity DEFAULT_ACTIVITY;

	public static boolean LICENSE_CHECKED;
	public static boolean LICENSE_ALLOWED;

	View defaultView;
	CLMIDlet midlet;
	private Handler handler;

	public abstract int getStartMissionId();

	public abstract int getEndMissionId();

	public abstract int getCampaign();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DEFAULT_ACTIVITY = this;
		handler = new Handler();
		// Core reads the display metrics from the window manager.
		Core.DEFAULT_WINDOW_MANAGER = getWindowManager();
		midlet = new CLMIDlet();
		midlet.setActivity(this);
		new Core(midlet, null);
		defaultView = getLayoutInflater().inflate(CLSound.LAYOUT, null);
		setContentView(defaultView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new ResumeThread(this).start();
	}

	@Override
	protected void onPause() {
		midlet.doPauseApp();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		midlet.doDestroyApp(true);
		super.onDestroy();
	}

	/**
	 * Asks the licence server; the answer is in LICENSE_ALLOWED once LICENSE_CHECKED is set.
	 */
	public void checkLicense() {
		LICENSE_ALLOWED = LicenceServer.isLicensed(getPackageName());
		LICENSE_CHECKED = true;
	}

	/**
	 * Back goes to the game's input queue, so the game thread runs CLMIDlet.onBackKey between its
	 * frames; only on the main menu does Android's default, closing the app, run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !(midlet.getState() instanceof MenuMain)) {
			midlet.backPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		Core.handleOptionMenu(menu);
		return menu.size() > 0;
	}

	public InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public Handler getHandler() {
		return handler;
	}

	public int getScreenWidth() {
		return Core.getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return Core.getDisplayMetrics().heightPixels;
	}

	/**
	 * Runs the task on the UI thread and returns when it has run.
	 */
	public void invokeAndWait(Runnable runnable) {
		FutureTask<Void> task = new FutureTask<Void>(runnable, null);
		runOnUiThread(task);
		try {
			task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			e.printStackTrace();
			MainMenu.AddException(e);
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
