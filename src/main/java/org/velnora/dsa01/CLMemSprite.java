/*
 * Keeps a sprite sheet as an int pixel array instead of an image: load fills it once from the
 * parent's image and frees the image, paint draws frames from it, and unload drops it.
 */
package org.velnora.dsa01;

import javax.microedition.lcdui.Graphics;

class CLMemSprite extends CLSprite {

    protected CLMemSprite(int fw, int fh, String iName) {
        super(fw, fh, iName);
    }

    public void load() {
        // Only reloads while no array is held, so repeat calls do nothing until unload clears it.
        if (rgb == null) {
      	    image = null;
      	    fw = 0;
      	    super.load();

    	    // Copy the image into an RGB array and drop the image
    	    rgb = new int[fw*fx*fh*fy];
        	image.getRGB(rgb, 0, fx*fw, 0, 0, fx*fw, fy*fh);
        	image.discard();
        	image = null;
      	}
    }

    public void unload() {
        fw = 0;
        rgb = null;
    }

    public void paint(Graphics g, int i, int x, int y) {
        // The row stride fw*fx matches the layout getRGB wrote in load; true keeps alpha.
        g.drawRGB(rgb, getY(i)*fw*fx + getX(i), fw*fx, x, y, fw, fh, true);
    }

    public void paintScaled(Graphics g, int i, int x, int y, int newWidth, int newHeight) {
        throw new UnsupportedOperationException("");
    }

    private int[] rgb;
}
