/*
 * Each test starts a campaign's Play activity and waits for the main menu. getUserAccount returns
 * only once its form is answered, so it runs on a worker thread while the test drives the UI
 * through host. The setup runs the host until the form is shown. Each test then answers the form
 * in one way, and answer() waits for the worker and reads what it returned.
 */
package org.velnora.dsa01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.velnora.dsa01.menus.MenuMain;

/**
 * The account form of CLMIDlet.getUserAccount, asked for from a worker thread while the main menu
 * is up: Enter on the password field and OK in the options menu confirm, Back cancels.
 */
public class AccountBoxTest extends GameTest {

	/**
	 * A one-element array lets the lambda hand the worker's result to the test; it is null after a
	 * cancel.
	 */
	private final String[][] result = new String[1][];
	private Thread worker;

	@Before
	public void ask() {
		start(org.velnora.dsa00.Play.class);
		host.waitFor(MenuMain.class, 60000);
		worker = new Thread(() -> result[0] = host.activity.midlet.getUserAccount("TXT_MENU_HERO_NAME_TITLE",
				"TXT_MENU_ACCOUNT_LIST_REQUEST_TITLE", "TXT_MENU_ACCOUNT_UPLOAD_REQUEST_TITLE",
				"TXT_MENU_HERO_NAME_LEFT", "TXT_MENU_HERO_NAME_RIGHT", "alrik@example.org", "Alrik", "secret"));
		worker.start();
		// The host runs in 50 ms steps until the form's TableLayout is the content's first child.
		while (!(form() instanceof TableLayout)) {
			host.run(50);
		}
	}

	/** The shown view; the form's name, e-mail and password fields are its children 1, 3 and 5. */
	private View form() {
		return ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private TextView field(int index) {
		return (TextView) ((ViewGroup) form()).getChildAt(index);
	}

	private String[] answer() throws InterruptedException {
		// The join waits at most 30 s, and the assert fails the test if getUserAccount has still
		// not returned by then.
		worker.join(30000);
		assertFalse(worker.isAlive());
		// After that the host runs 300 ms more before the result is read.
		host.run(300);
		return result[0];
	}

	@Test
	public void enterOnThePasswordFieldGivesTheThreeValues() throws InterruptedException {
		field(1).setText("Rondra");
		field(3).setText("rondra@example.org");
		TextView password = field(5);
		password.setText("sword");
		// The command fires on the key's release, so a full press is sent as a down and then an
		// up.
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The values come back in the order name, e-mail, password, as typed into children 1, 3
		// and 5.
		assertArrayEquals(new String[] {"Rondra", "rondra@example.org", "sword"}, answer());
		// Confirming brings the main menu back.
		host.waitFor(MenuMain.class, 30000);
	}

	@Test
	public void backCancels() throws InterruptedException {
		host.back();
		// After a cancel, getUserAccount returns null.
		assertNull(answer());
	}

	@Test
	public void okInTheOptionsMenuConfirmsTheShownValues() throws InterruptedException {
		RoboMenu menu = new RoboMenu(host.activity);
		// onPrepareOptionsMenu fills the menu from the shown form's commands, in the order they
		// were added.
		host.activity.onPrepareOptionsMenu(menu);
		assertEquals("OK", menu.getItem(0).getTitle());
		assertEquals("Cancel", menu.getItem(1).getTitle());
		((RoboMenuItem) menu.getItem(0)).click();
		// No field was edited, so the initial values come back. They are ordered name, e-mail,
		// password, although the e-mail was passed before the name.
		assertArrayEquals(new String[] {"Alrik", "alrik@example.org", "secret"}, answer());
	}
}
