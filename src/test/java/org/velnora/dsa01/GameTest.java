package org.velnora.dsa01;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the tests that run the program: a 480x800 device whose SurfaceView can be drawn on.
 * Game keeps the campaign of the first Play activity started in a JVM, so a test class starts
 * one Play class only (each test class gets a JVM of its own).
 */
@RunWith(GameRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = {ScreenShadow.class, SoundShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {

	protected GameHost host;

	protected GameHost start(Class<? extends J2ABMIDletActivity> play) {
		host = new GameHost(play);
		return host;
	}

	@After
	public void end() {
		if (host != null) {
			host.end();
		}
	}
}
