/*
 * Base screen state: paint clears the canvas and the other hooks do nothing until a subclass
 * overrides them. Pointer input is turned into gestures: a press starts a click, moving 10 pixels
 * or more from the press point turns it into a scroll, firing onScrollStart once and then onScroll
 * with the offset from the press point, and release calls onClick or onScrollEnd with the total
 * offset.
 */
package org.velnora.dsa01;

public class CLState implements Constants, HeroSettings, Numerics, Settings, GameSettings {
	private boolean pointerClick;
	private int pointerX, pointerY;

	////////////////////////////////////////////
	public void setMIDlet(CLMIDlet midlet) {
	}

	////////////////////////////////////////////
	public void update(int dt) {
	}

	////////////////////////////////////////////
	public void paint(CLScreen g) {
		// drawFilledRect adds 1 to each span, so the corners width - 1 and height - 1 cover
		// exactly the canvas.
		g.drawFilledRect(0, 0, g.getWidth() - 1, g.getHeight() - 1, 0xFF000000);
	}

	////////////////////////////////////////////
	public void keyPressed(int key) {
	}

	////////////////////////////////////////////
	public void keyReleased(int key) {
	}

	////////////////////////////////////////////
	protected void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerClick = true;
	}

	////////////////////////////////////////////
	protected void pointerReleased(int x, int y) {
		if (pointerClick) onClick(x, y);
		else onScrollEnd(x - pointerX, y - pointerY);
	}

	////////////////////////////////////////////
	protected void pointerDragged(int x, int y) {
		// pointer still close enough to count as a click
		boolean stillClick = pointerClick && ((pointerX - x) * (pointerX - x)) + ((pointerY - y) * (pointerY - y)) < 100;

		// this is the first invalid movement?
		if (pointerClick && !stillClick) {
			// fire scroll start then
			onScrollStart();
			// The threshold is on squared distance: a drag from (100, 100) to (106, 107) gives 85
			// and stays a click, while (106, 108) gives 100 and starts a scroll. Clearing the flag
			// keeps onScrollStart to one call per gesture.
			pointerClick = false;
		}

		// fire scroll event 
		if (!pointerClick) onScroll(x - pointerX, y - pointerY);
	}

	////////////////////////////////////////////
	protected void onClick(int x, int y) {
	}

	////////////////////////////////////////////
	protected void onScrollStart() {
	}

	////////////////////////////////////////////
	protected void onScroll(int x, int y) {
	}

	////////////////////////////////////////////
	protected void onScrollEnd(int x, int y) {
	}

	////////////////////////////////////////////
	public void playSoundError() {
		// play sound as an error response
		if ((MainMenu.Options[1] & 4) == 0) CLSound.SND_ERROR.play(0, false);
	}

	////////////////////////////////////////////
	public void playSoundResponse() {
		// play sound as a normal response
		if ((MainMenu.Options[1] & 4) == 0) CLSound.SND_MENU.play(0, false);
	}

	////////////////////////////////////////////
	public void onPause() {
	}

	////////////////////////////////////////////
	public void onResume() {
	}

	////////////////////////////////////////////
}
