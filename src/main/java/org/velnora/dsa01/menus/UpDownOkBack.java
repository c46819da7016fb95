package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;

/**
 * A list with a wrapping cursor, drag scrolling and an overridable line height.
 */
abstract class UpDownOkBack extends Empty {

	// Konstanten
	private static final int AUTO_SCROLL_SPEED =  30; // 1 Pixel alle 30 Millisekunden
	private static final int MAX_OVERSCROLL_PIXEL = 10; // 10 Pixel in jede Richtung

	//instance Attribute
	int[] colors;
	int offset = 0;
	private int oldOffset = -1;
	private int msOffsetAnimation = 0;

	// constructor
	UpDownOkBack(int title) {
		super(title);
	}

	// leitet Ereignisse weiter
	@Override
	protected void onUp() {
		// Adding maxEntry-1 keeps the operand non-negative. For example, 0 with 5 entries goes to
		// 4. maxEntry must be at least 1 here and in onDown.
		actEntry = (actEntry+maxEntry-1)%maxEntry;
	}

	@Override
	protected void onDown() {
		actEntry = (actEntry+1)%maxEntry;
	}

	protected void paintLine(CLScreen s, int y, int ent) {
		// darüber wird eine Zeile gezeichnet
		int col = 0;
		if (values != null && values[ent] < 0) col = 1;
        // When colors is set it replaces the value-based colour.
        if (colors!=null) {
            col = colors[ent];
        }
        if (entries!=null && ent<entries.length && entries[ent]!=null)
            s.drawText(240, y, entries[ent], col, 3);
	}

    // Additional area
    protected void paintAdditionalArea(CLScreen s, int y) {}
    protected int additionalAreaHeight() {return 0;}

    // Different line height
    protected int getLineHeight() { return 80; }

	@Override
	protected void paintMain(CLScreen s) {
		int lineHeight = getLineHeight();
		// y is the centre of the first line. With height 80 that is 125 minus the offset.
		int y = 85+(getLineHeight()>>1)-offset;
		for (int i=0; i<maxEntry; i++, y += lineHeight) {
			paintLine(s, y, i);
		}
		// Additional area
		paintAdditionalArea(s, y-(getLineHeight()>>1));
	}

	@Override
	protected void onClickMain(int x, int y) {
		int rely = y-81-1 + offset;
		if (rely<0) return;
		int i = rely / getLineHeight();
		// Taps below the last line are ignored.
		if (i>= maxEntry) return;
		actEntry = i; 
		playSound(onSelect());
	}

	private int getScrollMax() {
        // For example, 10 lines of 80 with no extra area give 800-720+80 = 160.
        return Math.max(0, getLineHeight()*maxEntry+additionalAreaHeight()-720+80);
    }

	@Override
	protected void updateDefault(int msElapsed) {
		// Handle automatic animation to get to the 
		// border
		if (oldOffset<0) {
			// Not scrolled at the moment => animate back to border immediately
			msOffsetAnimation+=msElapsed;
			int speedAnimation = AUTO_SCROLL_SPEED;
			if (offset<0) {
				offset = Math.min(0, offset+msOffsetAnimation/speedAnimation);
				msOffsetAnimation %= speedAnimation;
			} else {
				int scrollMax = getScrollMax();
				if (offset>scrollMax) {
					offset = Math.max(scrollMax, offset-msOffsetAnimation/speedAnimation);
					msOffsetAnimation %= speedAnimation;
				}
			}
		}
	}
		
	@Override
	protected void onScrollStart() {
		oldOffset = Math.max(offset, 0);
	}

	@Override
	protected void onScroll(int x, int y) {
		int scrollMax = getScrollMax();
		// A list that fits on screen never scrolls.
		if (scrollMax>0)
			offset = Math.min(scrollMax+MAX_OVERSCROLL_PIXEL, Math.max(-MAX_OVERSCROLL_PIXEL, oldOffset-y));
	}

	@Override
	protected void onScrollEnd(int x, int y) {
		//Invalidate the oldOffset - so that updateDefault animates back to the border
		oldOffset = -1;
		msOffsetAnimation = 0;
	}
}
