package org.velnora.dsa01;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): runs the Play activity named by
 * -Dplay as a device would and plays the script of -Dscript, steps split by ';':
 * "wait MS", "tap X Y" (the game's 480x800 coordinates), "back", "type TEXT" (into the shown text
 * box), "enter", "play" (opens the play menu as MenuMain's licensed first entry would). The
 * program first runs to its main menu. After each step the screen is written to target/start/NN.png
 * and the class of the state on top is printed.
 */
public class Start extends GameTest {

	@Test
	public void run() throws Exception {
		start(Class.forName(System.getProperty("play", "org.velnora.dsa00.Play")).asSubclass(J2ABMIDletActivity.class));
		host.waitFor(org.velnora.dsa01.menus.MenuMain.class, 60000);
		File folder = new File("target/start");
		folder.mkdirs();
		shot(new File(folder, "00.png"), "start");
		String[] steps = System.getProperty("script", "").split(";");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i].trim();
			if (step.isEmpty()) {
				continue;
			}
			String[] word = step.split(" ", 2);
			if (word[0].equals("wait")) {
				host.run(Long.parseLong(word[1]));
			} else if (word[0].equals("tap")) {
				String[] xy = word[1].trim().split(" +");
				host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			} else if (word[0].equals("play")) {
				host.push(new org.velnora.dsa01.menus.MenuPlay());
			} else if (word[0].equals("back")) {
				host.back();
			} else if (word[0].equals("type")) {
				textField().setText(word[1]);
				host.run(300);
			} else if (word[0].equals("enter")) {
				EditText field = textField();
				field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
				host.run(1000);
			} else {
				throw new IllegalArgumentException("unknown step: " + step);
			}
			shot(new File(folder, String.format("%02d.png", i + 1)), step);
		}
	}

	/** The screen: the game's last frame, or the shown Android view (a text box). */
	private void shot(File file, String step) throws IOException {
		View content = host.activity.findViewById(android.R.id.content);
		Bitmap bitmap = ScreenShadow.Frame;
		if (host.textBox() != null || bitmap == null) {
			bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
			content.draw(new Canvas(bitmap));
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(step + " -> " + file + ": " + host.top());
	}

	private EditText textField() {
		EditText field = host.textBox();
		if (field == null) {
			throw new IllegalStateException("no text box is shown");
		}
		return field;
	}
}
