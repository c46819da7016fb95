/*
 * Fades a MediaPlayer linearly from full volume to silence on its own thread, then stops and
 * releases it. For example, with delayMs 1000, after 250 ms the volume is 0.75. With delayMs 0 the
 * loop never runs, so there is no division by zero and the player stops at once.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import org.velnora.dsa01.MainMenu;

final class SoundFader implements Runnable {
	
	private final MediaPlayer player;
	private final int delayMs;
	
	SoundFader(MediaPlayer player, int delayMs) {
		super();
		this.player = player;
		this.delayMs = delayMs;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		long timeMs = startTime;
		while (startTime + delayMs > timeMs) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e1) {
				e1.printStackTrace();
				MainMenu.AddException(e1);
			}
			timeMs = System.currentTimeMillis();
			float sinceStart = Math.min(timeMs - startTime, delayMs);
			float volume = 1.0f - (sinceStart * 1.0f / delayMs);
			player.setVolume(volume, volume);			
		}
		try {
			player.stop();
			player.release();
		}
		catch (Exception e) {
			e.printStackTrace();
			MainMenu.AddException(e);
		}
	}

}
