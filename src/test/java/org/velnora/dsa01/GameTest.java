package org.velnora.dsa01;

import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the tests that run the program: a 480x800 device whose SurfaceView can be drawn on.
 */
@RunWith(GameRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ScreenShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
}
