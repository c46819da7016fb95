package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuMain;
import org.velnora.dsa01.menus.MenuPlay;

/**
 * Campaign 3 behind the licence check: importing the heroes that campaign 2 uploaded to the
 * exchange folder (B5), here the files it refuses.
 */
public class ImportTest extends GameTest {

	static final int ROW0 = 122, IMPORT = 282;

	/** The text of the menu on top. */
	private String shown() {
		MainMenu menu = (MainMenu) host.top();
		return String.join(" ", Arrays.copyOf(menu.entries, menu.maxEntry)).trim();
	}

	/** A file in the exchange folder, as the previous campaign's upload leaves it. */
	private static void exchange(String name, byte[] data) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "org.velnora.dsa");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(data);
		}
	}

	/** Play's last row (new campaign with imported heroes), then the row of the list. */
	private void download() {
		host.tap(240, IMPORT);
		host.run(1500);
		assertEquals("MenuHeroLoadList", host.top().getClass().getSimpleName());
		host.tap(240, ROW0);
		host.run(1500);
		assertEquals("MenuAccountDownloadRequest", host.top().getClass().getSimpleName());
		assertEquals(Texts.get("TXT_MENU_REQUEST_ERROR_TEXT2"), shown());
		host.back();
		host.waitFor(MenuPlay.class, 3000);
	}

	@Test
	public void importRefusesAnEmptyFolderAFileOfTheWrongSizeAndAWrongCrc() throws Exception {
		start(org.velnora.dsa03.Play.class);
		host.waitFor(MenuMain.class, 60000);
		host.push(new MenuPlay());
		host.run(500);
		host.tap(240, IMPORT);
		host.run(1500);
		assertEquals("MenuAccountListRequest", host.top().getClass().getSimpleName());
		assertEquals(Texts.get("TXT_MENU_ACCOUNT_LIST_REQUEST_TEXT"), shown());
		host.back();
		host.waitFor(MenuPlay.class, 3000);

		exchange("2_7_1000", new byte[1549]);
		download();
		// The right size, but bytes 370..373 don't hold the file's CRC32.
		exchange("2_7_1000", new byte[1550]);
		download();
	}
}
