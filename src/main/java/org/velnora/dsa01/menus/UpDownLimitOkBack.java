package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Sprites;

/**
 * A list whose cursor stops at both ends instead of wrapping, with drag scrolling. It records
 * whether the list counts as read.
 */
abstract class UpDownLimitOkBack extends Empty {

	// Instanz-Attribute
	long linesCentered = 0;                // Bitmaske: Alle Zeilen die zentriert werden sollen

	// Konstanten
	private static final int AUTO_SCROLL_SPEED =  30; // 1 Pixel alle 30 Millisekunden
	private static final int MAX_OVERSCROLL_PIXEL = 10; // 10 Pixel in jede Richtung

	//instance Attribute
	int offset = 0;
	private int oldOffset = -1;
	private int msOffsetAnimation = 0;

	private boolean scrolledToEnd = false; // set once the end of the list has been reached

	// constructor
	UpDownLimitOkBack(int title) {
		super(title);
	}

	// leitet Ereignisse weiter
	@Override
	protected void onUp() {
		if (actEntry > 0)
			actEntry--;
	}

	@Override
	protected void onDown() {
		// only move on while more than 10 lines remain below the current one
		if ((actEntry + 10) < maxEntry)
			actEntry++;
		// scrolledToEnd is only ever set here and never cleared.
		if ((actEntry + 10) >= maxEntry && !scrolledToEnd)
			scrolledToEnd = true;
	}

	protected void paintLine(CLScreen s, int y, int ent) {
		// darüber wird eine Zeile gezeichnet
		int col = 0;
		if (values != null && ent<values.length && values[ent] != 0)
			col = 1;
		// The first two lines start at 450-maxl, all others at 30.
		int x = (ent < 2) ? (450-maxl) : (30);
		int align = 6;
		// Bit ent of the mask. Being a long, it covers up to 64 lines.
		if (((linesCentered>>ent)&1L)!=0) {
			x = 240;
			align = 3;
		}			
		if (((smallFont>>ent)&1)==0)
			s.drawText(x, y, entries[ent], col, align);
		else 
			s.drawSmallText(x, y, entries[ent], col, align);
	}

	@Override
	protected void paintMain(CLScreen s) {
		// Lines are 40 pixels apart, starting at 103 minus the scroll offset.
		int y = 103-offset;
		if (face >= 0)
			s.drawSprite(16, y+20, Sprites.GFX_FACES, face, 6);
		for (int i=0; i<maxEntry; i++, y += 40) {
			paintLine(s, y, i);
		}
	}

	/*
	 * Calculates the maximum scroll width
	 * if no scrolling is possible (everything is displayed)
	 * the value will become 0
	 */
	protected int getScrollMax() {
		int toScroll = 40*maxEntry;
		// one extra line if any line is centered
		if (linesCentered != 0) toScroll += 40;

		// For example, 20 lines give 800-720+80+1 = 161 pixels of scroll range.
		return Math.max(0, toScroll-720+80+1);
	}

	@Override
	protected void updateDefault(int msElapsed) {
		// Handle automatic animation to get to the 
		// border
		int scrollMax = getScrollMax();
		// A negative oldOffset means no drag is in progress.
		if (oldOffset<0) {
			// Not scrolled at the moment => animate back to border immediately
			msOffsetAnimation+=msElapsed;
			int speedAnimation = AUTO_SCROLL_SPEED;
			if (offset<0) {
				// Whole pixels are moved and the leftover milliseconds are kept. For example, 75
				// ms move 2 pixels and keep 15 ms.
				offset = Math.min(0, offset+msOffsetAnimation/speedAnimation);
				msOffsetAnimation %= speedAnimation;
			}
			else if (offset>scrollMax) {
				offset = Math.max(scrollMax, offset-msOffsetAnimation/speedAnimation);
				msOffsetAnimation %= speedAnimation;
			}
		}
		if (scrollMax<=0 && !scrolledToEnd) { // there is no need to scroll!
			scrolledToEnd = true;
		}
		// Treat the list as read after 2 seconds
		displayCounter+= msElapsed-1;
		// After 2000 counts the list counts as read even without scrolling.
		if (displayCounter>2000 && !scrolledToEnd) {
			scrolledToEnd = true;
		}
	}

	@Override
	protected void onScrollStart() {
		// A drag begun while overscrolled above the top starts from 0.
		oldOffset = Math.max(offset, 0);
	}

	@Override
	protected void onScroll(int x, int y) {
		int scrollMax = getScrollMax();
		if (scrollMax>0) {
			// Offset stays within 10 pixels beyond either end. The spring-back in updateDefault
			// pulls it back afterwards.
			offset = Math.min(scrollMax+MAX_OVERSCROLL_PIXEL, Math.max(-MAX_OVERSCROLL_PIXEL, oldOffset-y));
			if (!scrolledToEnd && offset>=scrollMax) {
				scrolledToEnd = true;
			}
		}
	}

	@Override
	protected void onScrollEnd(int x, int y) {
		//Invalidate the oldOffset - so that updateDefault animates back to the border
		oldOffset = -1;
		// Cleared so the spring-back starts without time left from earlier.
		msOffsetAnimation = 0;
	}
}
