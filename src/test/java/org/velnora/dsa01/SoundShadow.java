package org.velnora.dsa01;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric's MediaPlayer floods the main thread when a sound loops, so here a looping sound
 * (the battle's ambience) plays once.
 */
@Implements(MediaPlayer.class)
public class SoundShadow extends ShadowMediaPlayer {

	@Implementation
	@Override
	protected void setLooping(boolean looping) {
	}
}
