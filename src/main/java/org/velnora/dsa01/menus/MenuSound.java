package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLInitState;
import org.velnora.dsa01.CLSound;
import org.velnora.dsa01.J2ABMIDletActivity;
import org.velnora.dsa01.SplashScreen;

public class MenuSound extends WaitUpDownOkBack {

	
	public MenuSound() {
		super(0);
		initMenu("TXT_MENU_WAIT_TITLE", false);
		entries = new String[64];
	}
	
	@Override
	protected boolean onSelect() {
		// Only entries 1 and 3 act; entry 3 turns sound off.
		if (actEntry == 1 || actEntry == 3) {
			CLSound.NoSounds = actEntry > 1;
			midlet.popState();
			midlet.pushState(new CLInitState());		
		}
		
		return true;
	}
	
	
	@Override
	public void onBack() {
		// Back acts like choosing the last entry.
		actEntry = maxEntry - 1;
		onSelect();
	}
	
	@Override
	public void onClick(int x, int y) {
		// Only taps strictly between y 80 and 720 reach the menu.
		if (y > 80 && y < 720) {
			onClickMain(x, y);
		}
	}

	@Override
	protected void worker() {
		J2ABMIDletActivity.DEFAULT_ACTIVITY.checkLicense();
		SplashScreen.Load();
		
		// The worker itself enables sound and moves on to CLInitState. The swap holds the stack's
		// lock, so the main loop never sees the stack empty, which would end the app.
		CLSound.NoSounds = false;
		CLInitState init = new CLInitState();
		synchronized (midlet) {
			midlet.popState();
			midlet.pushState(init);
		}
	}

	
}
