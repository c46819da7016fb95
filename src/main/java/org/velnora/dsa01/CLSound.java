/*
 * Fixed catalogue of sound effects: each constant wraps one raw resource id from R and is created
 * when the class is first used. Playback goes through play, which drops every request while
 * NoSounds is true and otherwise passes the loop and stopAllSounds arguments to Sounds unchanged.
 * LAYOUT re-exports R.layout.main.
 */
package org.velnora.dsa01;

import javax.microedition.media.Sounds;

import org.velnora.dsa03.smallPLD.R;

///////////////////////////////////////////////////////
public final class CLSound extends Sounds {
	////////////////////////////////////////////
	public static final int LAYOUT = R.layout.main;
	/**
	 * Global mute switch; it is checked only inside play, so changing it affects later calls
	 * alone.
	 */
	public static boolean NoSounds = false;

	////////////////////////////////////////////
	static final CLSound SND_ATTACK00 = new CLSound(R.raw.a1);
	static final CLSound SND_ATTACK01 = new CLSound(R.raw.a2);
	static final CLSound SND_ATTACK02 = new CLSound(R.raw.a3);
	static final CLSound SND_ATTACK1 = new CLSound(R.raw.b1);
	static final CLSound SND_ATTACK2 = new CLSound(R.raw.c1);
	static final CLSound SND_ATTACK3 = new CLSound(R.raw.d1);
	static final CLSound SND_ATTACK4 = new CLSound(R.raw.a4);
	static final CLSound SND_ATTACK5 = new CLSound(R.raw.a5);
	static final CLSound SND_ATTACK6 = new CLSound(R.raw.a6);
	static final CLSound SND_HIT10 = new CLSound(R.raw.b2);
	static final CLSound SND_HIT11 = new CLSound(R.raw.b3);
	static final CLSound SND_HIT2 = new CLSound(R.raw.c2);

	static final CLSound SND_MAGIC00 = new CLSound(R.raw.m0);
	static final CLSound SND_MAGIC01 = new CLSound(R.raw.m1);
	static final CLSound SND_MAGIC02 = new CLSound(R.raw.m2);
	static final CLSound SND_MAGIC03 = new CLSound(R.raw.m3);
	static final CLSound SND_MAGIC04 = new CLSound(R.raw.m4);
	static final CLSound SND_MAGIC05 = new CLSound(R.raw.m5);
	static final CLSound SND_MAGIC06 = new CLSound(R.raw.m6);
	static final CLSound SND_MAGIC07 = new CLSound(R.raw.m7);
	static final CLSound SND_MAGIC08 = new CLSound(R.raw.m8);
	static final CLSound SND_MAGIC09 = new CLSound(R.raw.m9);
	static final CLSound SND_MAGIC10 = new CLSound(R.raw.m10);
	static final CLSound SND_MAGIC11 = new CLSound(R.raw.m11);
	static final CLSound SND_MAGIC12 = new CLSound(R.raw.m12);
	
	static final CLSound SND_DEAD0 = new CLSound(R.raw.e1);
	static final CLSound SND_DEAD1 = new CLSound(R.raw.e2);
	static final CLSound SND_DEAD2 = new CLSound(R.raw.e3);
	static final CLSound SND_DEAD3 = new CLSound(R.raw.e4);
	static final CLSound SND_DEAD4 = new CLSound(R.raw.e5);
	static final CLSound SND_DEAD5 = new CLSound(R.raw.f1);
	static final CLSound SND_DEAD6 = new CLSound(R.raw.e8);
	static final CLSound SND_KOMA0 = new CLSound(R.raw.e6);
	static final CLSound SND_KOMA1 = new CLSound(R.raw.e7);

	/**
	 * SND_MENU and SND_ERROR are the ones CLState plays, each guarded by bit 4 of
	 * MainMenu.Options[1].
	 */
	static final CLSound SND_EXPERIENCE = new CLSound(R.raw.h1);
	static final CLSound SND_EXPERIENCE_ENEMY = new CLSound(R.raw.h4);
	static final CLSound SND_REPAIR = new CLSound(R.raw.h2);
	static final CLSound SND_TAKE = new CLSound(R.raw.h3);
	static final CLSound SND_MENU = new CLSound(R.raw.i1);
	static final CLSound SND_ERROR = new CLSound(R.raw.i2);
	static final CLSound SND_MISSION_SUCCESS = new CLSound(R.raw.j1);
	static final CLSound SND_MISSION_FAILED = new CLSound(R.raw.j2);

	/**
	 * Like the rest, whether these loop depends only on the loop argument passed to play.
	 */
	static final CLSound SND_AMBIENT_RIVER = new CLSound(R.raw.ambient_fluss);
	static final CLSound SND_AMBIENT_MOUNTAIN = new CLSound(R.raw.ambient_gebirge);
	static final CLSound SND_AMBIENT_DUNGEON = new CLSound(R.raw.ambient_hoehle);
	static final CLSound SND_AMBIENT_PLAINS = new CLSound(R.raw.ambient_steppe);
	static final CLSound SND_AMBIENT_FOREST = new CLSound(R.raw.ambient_wald);

	////////////////////////////////////////////
	private CLSound(int id) {
		// Private, so the sounds in this class are exactly the constants above.
		super(id);
	}

	////////////////////////////////////////////
	public void play(int loop, boolean stopAllSounds) {
		// With NoSounds set the call returns at once; otherwise both arguments go to Sounds.play
		// as given.
		if (!NoSounds) super.play(loop, stopAllSounds);
	}

	////////////////////////////////////////////
}
