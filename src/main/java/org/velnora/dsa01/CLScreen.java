/*
 * Canvas that passes key and pointer input to the CLMIDlet and, on each paint, hands itself to the
 * midlet's current CLState, which draws through the helpers below. The Graphics from paint is kept
 * in graphics, so the helpers only work during that call. Every helper re-applies the clip set by
 * setClip and shifts x and y by the alignment flags itself, then draws at a top-left anchor.
 */
package org.velnora.dsa01;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.J2MECanvas;
import javax.microedition.lcdui.J2MEFont;

///////////////////////////////////////////////////////
///////////////////////////////////////////////////////
public final class CLScreen extends J2MECanvas {
	////////////////////////////////////////////
	// draw text flags
	public static final int HCENTER = 1;
	/**
	 * Each flag is its own bit, so they combine with OR. LEFT and TOP cause no shift in the
	 * helpers, since top-left is the default placement.
	 */
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	////////////////////////////////////////////
	private CLMIDlet midlet;
	
	////////////////////////////////////////////
	private static J2MEFont[] Fonts;
	/**
	 * Text colours indexed by the font argument of drawText and drawSmallText; valid values are 0
	 * to 3.
	 */
	private static int[] FontColors;
	
	static {
		Fonts = new J2MEFont[2];
		Fonts[0] = J2MEFont.getFont(64, 0, 0);
		Fonts[1] = J2MEFont.getFont(64, 0, 8);
		
		FontColors = new int[] { 0xFF000000, 0xFFFF0000, 0xFF0000FF, 0xFFF3D67E };
	}

	////////////////////////////////////////////
	Graphics graphics;
	
	CLScreen(CLMIDlet midlet) {
		this.midlet = midlet;
		
		// set clip rect to whole screen
		clipRight = getWidth();
		clipBottom = getHeight();
	}

	////////////////////////////////////////////
	protected void showNotify() {
		midlet.paused = false;
		
		// make sure state has midlet reference
		CLState state = midlet.getState();
		if (state != null) state.setMIDlet(midlet);
	}

	////////////////////////////////////////////
	int clipLeft, clipTop;
	int clipRight, clipBottom;

	/**
	 * Accepts the two corners in either order and clamps them to the canvas; right and bottom are
	 * exclusive. Example on a 480x800 canvas: setClip(300, 50, -10, 900) gives left 0, right 300,
	 * top 50, bottom 800.
	 */
	public void setClip(int x, int y, int x2, int y2) {
		clipLeft = Math.max(Math.min(x, x2), 0);
		clipRight = Math.min(Math.max(x, x2), getWidth());
		clipTop = Math.max(Math.min(y, y2), 0);
		clipBottom = Math.min(Math.max(y, y2), getHeight());
	}

	////////////////////////////////////////////
	public void paint(Graphics g) {
		// paint calls not requested by the midlet mean the canvas
		// was shown again by the system
		//
		synchronized (this) {
			// ownPainting is cleared on every paint, so each repaint the midlet requests needs the
			// flag set again, or showNotify runs.
			if (!midlet.ownPainting) showNotify(); 
			midlet.ownPainting = false;
	
			// Kept for the helpers; it stays null until the first paint.
			graphics = g;
			CLState state = midlet.getState();
			g.setClip(0, 0, getWidth(), getHeight());
			
			if (state != null) {
				// An exception from the state's paint is printed and recorded with
				// MainMenu.AddException instead of leaving paint.
				try {
					state.paint(this);
				} catch (Exception ex) {
					ex.printStackTrace();
					MainMenu.AddException(ex);
				}
			}
		}
	}

	////////////////////////////////////////////
	public void keyPressed(int keyCode) {
		midlet.keyPressed(keyCode);
	}

	////////////////////////////////////////////
	public void keyReleased(int keyCode) {
		midlet.keyReleased(keyCode);
	}

	////////////////////////////////////////////
	public void pointerPressed(int x, int y) {
		midlet.pointerPressed(x, y);
	}

	////////////////////////////////////////////
	public void pointerReleased(int x, int y) {
		midlet.pointerReleased(x, y);
	}

	////////////////////////////////////////////
	public void pointerDragged(int x, int y) {
		midlet.pointerDragged(x, y);
	}

	////////////////////////////////////////////
	void drawLine(int x, int y, int x2, int y2, int color) {
		graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		// The top byte is masked off, so only the low 24 RGB bits reach setColor.
		graphics.setColor(color & 0xFFFFFF);
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawLine(x, y, x2, y2);
	}

	////////////////////////////////////////////
	public void drawText(int x, int y, String text, int font, int align) {
		// BOTTOM takes precedence over VCENTER. With a font height of 20, y = 100 and VCENTER, the
		// text top becomes 90.
		if ((align & BOTTOM) != 0) y -= Fonts[0].getHeight();
		else if ((align & VCENTER) != 0) {
			y -= Fonts[0].getHeight() / 2;
		}
	
		// optimization. don't draw text thats not visible
		if (y >= getHeight() || y + Fonts[0].getHeight() <= 0) return;
	
		// HCENTER and RIGHT are separate tests, so both together shift by one and a half widths. A
		// 60-pixel string at x = 200 with HCENTER starts at 170.
		if ((align & HCENTER) != 0) x -= Fonts[0].stringWidth(text) / 2;
		if ((align & RIGHT) != 0) x -= Fonts[0].stringWidth(text);

		graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		graphics.setFont(Fonts[0]);
		graphics.setColor(FontColors[font]);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	////////////////////////////////////////////
	public void drawSmallText(int x, int y, String text, int font, int align) {
		if ((align & BOTTOM) != 0) y -= Fonts[1].getHeight();
		else if ((align & VCENTER) != 0) {
			y -= Fonts[1].getHeight() / 2;
		}

		// optimization. don't draw text thats not visible
		if (y >= getHeight() || y + Fonts[1].getHeight() <= 0) return;

		if ((align & HCENTER) != 0) x -= Fonts[1].stringWidth(text) / 2;
		if ((align & RIGHT) != 0) x -= Fonts[1].stringWidth(text);

		graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		graphics.setFont(Fonts[1]);
		graphics.setColor(FontColors[font]);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	////////////////////////////////////////////
	void drawSpriteText(int x, int y, String text, ISprite font, int align) {
		// Glyphs are frames of the sprite, and frame 0's height and width are used for every
		// character, so the text is fixed-width.
		if ((align & BOTTOM) != 0) y -= font.getHeight(0);
		else if ((align & VCENTER) != 0) {
			y -= font.getHeight(0) / 2;
		}
	
		// optimization. don't draw text thats not visible
		if (y >= getHeight() || y + font.getHeight(0) <= 0) return;
	
		int len = text.length();
	
		int width = font.getWidth(0);
	
		// Here HCENTER wins over RIGHT. With 10-pixel glyphs, four characters and x = 100, HCENTER
		// starts at 80.
		if ((align & HCENTER) != 0) x -= width * len / 2;
		else if ((align & RIGHT) != 0) x -= width * len;
	
		for (int num = 0; num < len; num++) {
			int i;
			// Each character's position in the glyph string is its frame number, so '7' is frame 7
			// and '-' is frame 10. A character not in the string draws nothing but still takes up
			// one cell.
			if ((i = "0123456789-+v^".indexOf(text.charAt(num))) >= 0) drawSprite(x, y, font, i, Graphics.TOP | Graphics.LEFT);
			x += width;
	
			// optimization. don't draw text thats not visible
			if (x >= getWidth()) break;
		}
	}

	////////////////////////////////////////////
	void drawOutlinedRect(int x, int y, int x2, int y2, int color) {
		// The corners may come in either order; drawRect with width w covers w + 1 pixels, so the
		// outline runs through both given corners.
		int rec_width = x < x2 ? x2 - x : x - x2;
		int rec_height = y < y2 ? y2 - y : y - y2;
		
		graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		graphics.setColor(color & 0xFFFFFF);
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawRect(x < x2 ? x : x2, y < y2 ? y : y2, rec_width, rec_height);
	}

	////////////////////////////////////////////
	void drawFilledRect(int x, int y, int x2, int y2, int color) {
		// The + 1 makes both corners inclusive: (10, 10) to (20, 20) fills an 11 by 11 block
		// starting at (10, 10).
		int rec_width = x < x2 ? x2 - x + 1: x - x2 + 1;
		int rec_height = y < y2 ? y2 - y + 1: y - y2 + 1;
		graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		graphics.setColor(color);
		graphics.fillRect(x < x2 ? x : x2, y < y2 ? y : y2, rec_width, rec_height);
	}

	////////////////////////////////////////////
	public void drawSprite(int x, int y, ISprite sprite, int frame, int align) {
		int rec_width = sprite.getWidth(frame);
		int rec_height = sprite.getHeight(frame);
	
		// RIGHT wins over HCENTER and BOTTOM over VCENTER; a 32-pixel frame with HCENTER at x =
		// 100 is drawn from 84.
		if ((align & RIGHT) != 0) x -= rec_width;
		else if ((align & HCENTER) != 0) x -= rec_width / 2;
	
		if ((align & BOTTOM) != 0) y -= rec_height;
		else if ((align & VCENTER) != 0) y -= rec_height / 2;
	
		graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		sprite.paint(graphics, frame, x, y);
	}

	////////////////////////////////////////////
	public void drawSpriteScaled(int x, int y, int width, int height, ISprite sprite, int frame, int align) {
		int rec_width = sprite.getWidth(frame);
		int rec_height = sprite.getHeight(frame);
	
		// Offsets use the frame's own size, not the requested width and height.
		if ((align & RIGHT) != 0) x -= rec_width;
		else if ((align & HCENTER) != 0) x -= rec_width / 2;
	
		if ((align & BOTTOM) != 0) y -= rec_height;
		else if ((align & VCENTER) != 0) y -= rec_height / 2;
	
		graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		sprite.paintScaled(graphics, frame, x, y, width, height);
	}

	////////////////////////////////////////////
	public static int stringHeight() {
		return Fonts[0].getHeight();
	}

	////////////////////////////////////////////
	public static int smallStringHeight() {
		return Fonts[1].getHeight();
	}

	////////////////////////////////////////////
	public static int stringWidth(String str) {
		return Fonts[0].stringWidth(str);
	}

	////////////////////////////////////////////
	public static int smallStringWidth(String str) {
		return Fonts[1].stringWidth(str);
	}

	////////////////////////////////////////////
}
