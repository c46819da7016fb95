/*
 * Plays sound resources through a pool of four MediaPlayer slots shared by every Sounds object.
 * Three static arrays run in parallel by slot index: the player, the Sounds that owns it, and the
 * priority it started with. play picks a slot and playAt replaces whatever is in it. stop and
 * fadeOut find slots by their owner. load and unload do nothing.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import org.velnora.dsa01.J2ABMIDletActivity;
import org.velnora.dsa01.MainMenu;

public class Sounds {
	
	private static final int MAX_SOUNDS = 4;
	
	private static MediaPlayer[] Player = new MediaPlayer[MAX_SOUNDS];
	private static Sounds[] ActSound = new Sounds[MAX_SOUNDS];
	private static int[] ActPriority = new int[MAX_SOUNDS];

	private final int resID;

	protected Sounds(int resID) {
		super();
		this.resID = resID;
	}

	public void load()
	{
	}
	
	public void unload()
	{
	}
	
	/**
	 * Slots are chosen in this order. A slot this sound already holds is restarted. Otherwise the
	 * first empty or idle slot is used. Otherwise the slot with the highest stored priority
	 * strictly above the request is used. For example, with stored priorities {2,5,5,1}, a request
	 * of 3 takes slot 1, and a request of 5 plays nothing.
	 */
	public void play(int priority, boolean loop)
	{	
		for (int ns = 0; ns < MAX_SOUNDS; ns++)
		{
			if (ActSound[ns] == this)
			{
				playAt(ns, priority, loop);
				return;
			}
		}	
		for (int ns = 0; ns < MAX_SOUNDS; ns++)
		{
			if ((Player[ns] == null) || (!Player[ns].isPlaying()))
			{
				playAt(ns, priority, loop);
				return;
			}
		}
		int maxPriority = priority;
		int act = -1;
		for (int ns = 0; ns < MAX_SOUNDS; ns++)
		{
			int  c = ActPriority[ns];
			if (c > maxPriority)
			{
				maxPriority = c;
				act = ns;
			}
		}
		if (act >= 0)
		{
			playAt(act, priority, loop);
		}
	}
	
	private void playAt(int act, int priority, boolean loop)
	{
		stopAt(act);
		try {
			Player[act] = MediaPlayer.create(J2ABMIDletActivity.DEFAULT_ACTIVITY, resID);
			ActSound[act] = this;
			ActPriority[act] = priority;
			Player[act].setLooping(loop);
			Player[act].start();
		} catch (Exception e) {
			e.printStackTrace();
			Player[act] = null;
			ActSound[act] = null;
			MainMenu.AddException(e);
		}
	}

	/**
	 * The slot is cleared before the thread starts, so it can be reused at once. Only the first
	 * slot held by this sound fades.
	 */
	public void fadeOut(int delayMillis) {
		for (int ns = 0; ns < MAX_SOUNDS; ns++) {
			if (ActSound[ns] == this) {
				MediaPlayer player = Player[ns];
				Player[ns] = null;
				ActSound[ns] = null;
				SoundFader fadeoutTask = new SoundFader(player, delayMillis);
				new Thread(fadeoutTask).start();
				return;
			}
		}
	}
	
	public void stop() {
		for (int ns = 0; ns < MAX_SOUNDS; ns++) {
			if (ActSound[ns] == this) {
				stopAt(ns);
			}
		}
	}

	/**
	 * The slot is cleared even when stop or release throws.
	 */
	private void stopAt(int ns) {
		MediaPlayer player = Player[ns];
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
				MainMenu.AddException(e);
			}					
			Player[ns] = null;
			ActSound[ns] = null;
		}
	}

}
