/*
 * Sprite sheet cut into a grid of fx columns by fy rows of equal frames, numbered row by row. load
 * reads the image from /res/gfx/ through CLResourceManager and derives the frame size; a nonzero
 * fw marks the sprite as loaded, so unload only has to clear fw and the image.
 */
package org.velnora.dsa01;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

///////////////////////////////////////////////////////
class CLSprite implements ISprite {
	////////////////////////////////////////////
	protected Image image;
	protected String res;

	protected int fx, fy;
	protected int fw, fh;
	
	////////////////////////////////////////////
	protected CLSprite(int fx, int fy, String res) {
		this.res = res;
		this.fx = fx;
		this.fy = fy;
		fw = fh = 0;
	}
	
	////////////////////////////////////////////
	public void load() {
		if (!isLoaded()) {
			byte[] data = CLResourceManager.GetResource("/res/gfx/" + res);
			try {
				image = Image.createImage(data, 0, data.length);
			} catch (Throwable t) {
				System.err.println("/res/gfx/" + res);
				t.printStackTrace();
				MainMenu.AddException(t);
			}
			
			// Integer division: a 256-pixel-wide sheet with fx = 4 gives 64-pixel frames; leftover
			// pixels are never drawn.
			fw = image.getWidth() / fx;
			fh = image.getHeight() / fy;
		}
	}
	
	////////////////////////////////////////////
	public void unload() {
		fw = 0;
		image = null;
	}

	////////////////////////////////////////////
	public boolean isLoaded() {
		return fw != 0;
	}
	
	////////////////////////////////////////////
	public int getFrames() {
		return fx * fy;
	}
	
	////////////////////////////////////////////
	int getX(int frame) {
		// Frame 6 with fx = 4 and 64-pixel frames is column 2, so x = 128, and row 1, so getY
		// gives fh.
		return (frame % fx) * fw;
	}
	
	////////////////////////////////////////////
	int getY(int frame) {
		return (frame / fx) * fh;
	}
	
	////////////////////////////////////////////
	public int getWidth(int frame) {
		// All frames share one size, so the frame argument is ignored.
		return fw;
	}
	
	////////////////////////////////////////////
	public int getHeight(int frame) {
		return fh;
	}
	
	////////////////////////////////////////////
	public void paint(Graphics g, int frame, int x, int y) {
		g.drawRegion(image, getX(frame), getY(frame), fw, fh, Graphics.TRANS_NONE, x, y, fw, fh, 0);
	}
	
	////////////////////////////////////////////
	public void paintScaled(Graphics g, int frame, int x, int y, int width, int height) {
		// negative sizes mirror the source region
		g.drawRegion(image, getX(frame), getY(frame), width < 0 ? -fw : fw, height < 0 ? -fh : fh, Graphics.TRANS_NONE,
				x, y, Math.abs(width), Math.abs(height), 0);
	}
	
	////////////////////////////////////////////
}
