package org.velnora.dsa01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.velnora.dsa01.menus.MenuInfo;
import org.velnora.dsa01.menus.MenuMain;

public class BootTest extends GameTest {

	@Test
	public void playStartsToTheMainMenuWhoseFirstEntryIsTheLicenceNotice() {
		start(org.velnora.dsa00.Play.class);
		host.waitFor(MenuMain.class, 60000);
		assertTrue(J2ABMIDletActivity.LICENSE_CHECKED);
		assertFalse(J2ABMIDletActivity.LICENSE_ALLOWED);
		host.tap(240, 120);
		host.waitFor(MenuInfo.class, 5000);
	}
}
