package org.velnora.dsa01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.io.ResourceManager;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuMain;
import org.velnora.dsa01.menus.MenuMissionGoal;
import org.velnora.dsa01.menus.MenuPlay;

/**
 * Campaign 4 behind the licence check: importing the heroes that campaign 3 uploaded to the
 * exchange folder, and the files it refuses.
 */
public class ImportTest extends GameTest {

	static final int ROW0 = 122, IMPORT = 282;

	/** The text of the menu on top. */
	private String shown() {
		MainMenu menu = (MainMenu) host.top();
		return String.join(" ", Arrays.copyOf(menu.entries, menu.maxEntry)).trim();
	}

	/** Runs until the menu on top shows the given text (once its request is answered). */
	private void shows(String key) {
		long end = System.currentTimeMillis() + 30000;
		while (!Texts.get(key).equals(shown()) && System.currentTimeMillis() < end) {
			host.run(50);
		}
		assertEquals(Texts.get(key), shown());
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
		NewCampaignTest.to(host, 240, IMPORT, "MenuHeroLoadList");
		NewCampaignTest.to(host, 240, ROW0, "MenuAccountDownloadRequest");
		shows("TXT_MENU_REQUEST_ERROR_TEXT2");
		assertEquals("Server", ((MainMenu) host.top()).title);
		host.back();
		host.waitFor(MenuPlay.class, 30000);
	}

	@Test
	public void importRefusesAnEmptyFolderAFileOfTheWrongSizeAndAWrongCrc() throws Exception {
		start(org.velnora.dsa04.Play.class);
		host.waitFor(MenuMain.class, 60000);
		host.push(new MenuPlay());
		NewCampaignTest.to(host, 240, IMPORT, "MenuAccountListRequest");
		shows("TXT_MENU_ACCOUNT_LIST_REQUEST_TEXT");
		host.back();
		host.waitFor(MenuPlay.class, 30000);

		exchange("3_7_1000", new byte[1549]);
		download();
		// The right size, but bytes 370..373 don't hold the file's CRC32.
		exchange("3_7_1000", new byte[1550]);
		download();
	}

	@Test
	public void importStartsTheCampaignWithTheUploadedHeroes() throws Exception {
		// What campaign 3's upload wrote to the exchange folder in CampaignTest, copied.
		String name = "3_1797534597208_1797534622460";
		byte[] file = getClass().getResourceAsStream("/exchange/" + name).readAllBytes();
		exchange(name, file);
		start(org.velnora.dsa04.Play.class);
		host.waitFor(MenuMain.class, 60000);
		host.push(new MenuPlay());
		NewCampaignTest.to(host, 240, IMPORT, "MenuHeroLoadList");
		host.tap(240, ROW0);
		host.waitFor(MenuMissionGoal.class, 30000);
		assertEquals(14, MainMenu.game.missionId);
		// The first mission's hero file holds the file's heroes (its CRC bytes zeroed): the
		// warrior and the mage of campaign 3.
		Arrays.fill(file, 370, 374, (byte) 0);
		assertArrayEquals(Arrays.copyOfRange(file, 6, 1542), Arrays.copyOfRange(ResourceManager.ReadFile("6_14_1.s"), 6, 1542));
		assertEquals("Bertram", Hero.HeroGetName(0));
		assertEquals("Alina", Hero.HeroGetName(2));
	}
}
