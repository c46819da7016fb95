/*
 * Contract for a drawable sprite with animation frames, drawn normally or scaled, whose data can
 * be loaded and unloaded.
 */
package org.velnora.dsa01;

import javax.microedition.lcdui.Graphics;

public interface ISprite {
	int getWidth(int i);
	int getHeight(int i);
	int getFrames();
	void paint(final Graphics gc, final int x, final int y, final int anim);
	void paintScaled(final Graphics gc, final int x, final int y, final int anim, final int width, final int height);
	void load();
	void unload();
	boolean isLoaded();
}
