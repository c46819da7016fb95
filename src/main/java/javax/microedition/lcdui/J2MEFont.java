/*
 * Maps J2ME-style face, style and size codes onto an Android Paint, which does the actual text
 * measuring. getFont and getDefaultFont build a Paint and store it through setTypefacePaint. Later
 * queries read style, height and width back from that Paint, or read the size code kept in the
 * field. ascent and descent do not use the Paint; they return fixed numbers.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class J2MEFont {
   
    public static final int SIZE_SMALL = 8;
    /**
     * Size is only ever tested against SIZE_MEDIUM. Medium gets 40-pixel text, and every other
     * value, SIZE_SMALL included, gets 30.
     */
    public static final int SIZE_MEDIUM = 0;
    public static final int STYLE_PLAIN = 0;
    @SuppressWarnings("unused")
	private static final int STYLE_BOLD = 1;
	@SuppressWarnings("unused")
	private static final int STYLE_ITALIC = 2;
	@SuppressWarnings("unused")
	private static final int STYLE_UNDERLINED = 4;
	@SuppressWarnings("unused")
	private static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	private static final int FACE_SYSTEM = 0;
	
	static J2MEFont getDefaultFont() {
		J2MEFont font = new J2MEFont(SIZE_MEDIUM);
		font.setTypefacePaint(createPaint(Typeface.DEFAULT, SIZE_MEDIUM));
		return font;
	}

	public static J2MEFont getFont(int face, int style, int size) {
		J2MEFont font = new J2MEFont(size);
		
		Typeface baseTypeface;
		// An unknown face throws at once. FACE_PROPORTIONAL maps to the serif typeface.
		switch (face) {
		case FACE_SYSTEM:
			baseTypeface = Typeface.DEFAULT;
			break;
		case FACE_MONOSPACE:
			baseTypeface = Typeface.MONOSPACE;
			break;
		case FACE_PROPORTIONAL:
			baseTypeface = Typeface.SERIF;
			break;				
		default:
			throw new IllegalArgumentException("unknown face " + face);
		}
		
		int androidStyle = 0;
		if ((style & STYLE_BOLD) != 0) androidStyle |= Typeface.BOLD;
		if ((style & STYLE_ITALIC) != 0) androidStyle |= Typeface.ITALIC;
		
		int paintFlags = 0;
		// Typeface styles cannot carry underline, so it goes onto the Paint as a flag instead.
		if ((style & STYLE_UNDERLINED) != 0) paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
		
		Typeface typeface = Typeface.create(baseTypeface, androidStyle);
		Paint paint = new Paint(paintFlags);
		paint.setTypeface(typeface);
		paint.setTextSize(size == SIZE_MEDIUM ? 40.0f : 30.0f);

		font.setTypefacePaint(paint);
		return font;
	}

	private static Paint createPaint(Typeface typeface, int size) {
		Paint paint = new Paint(); 
		paint.setTypeface(typeface);
		paint.setTextSize(size == SIZE_MEDIUM ? 40.0f : 30.0f);
		return paint;
	}
	
	private int size;
	
	private J2MEFont(int size) {
		this.size = size;
	}

	private Paint typefacePaint;

	public Paint getTypefacePaint() {
		return typefacePaint;
	}

	public void setTypefacePaint(Paint typefacePaint) {
		this.typefacePaint = typefacePaint;
		// The Paint is dereferenced here, so passing null fails with NullPointerException when the
		// font is set, not on a later call.
		typefacePaint.getFontMetricsInt();
	}

	public int getBaselinePosition() {
		// Paint.ascent is negative above the baseline, so negating it gives a positive pixel
		// offset from the top.
		return Math.round( -typefacePaint.ascent() );
	}
	
	public float ascent() {
		// These are fixed values, not Paint metrics: -34 and 8 for medium, -26 and 4 for any other
		// size.
		return this.size == SIZE_MEDIUM ? -34.0f : -26.0f;
	}
	
	public float descent() {
		return this.size == SIZE_MEDIUM ? 8.0f : 4.0f;
	}
	
	public int getFace() {
		// Reports FACE_SYSTEM whatever face was passed to getFont.
		return FACE_SYSTEM;
	}
	
	public int getHeight() {
		// For fonts made here this rounds to 40 for medium and 30 otherwise.
		return Math.round(typefacePaint.getTextSize());
	}
	
	public int getStyle() {
		// Rebuilt from the Paint. For example, bold and underlined gives 1 | 4 = 5.
		int style = STYLE_PLAIN;
		Typeface typeface = typefacePaint.getTypeface();
		if (typeface.isBold()) style |= STYLE_BOLD;
		if (typeface.isItalic()) style |= STYLE_ITALIC;
		if (typefacePaint.isUnderlineText()) style |= STYLE_UNDERLINED;
		return style;
	}
	
	public boolean isBold() {
		return typefacePaint.getTypeface().isBold();
	}
	
	public boolean isItalic() {
		return typefacePaint.getTypeface().isItalic();
	}
	
	public boolean isPlain() {
		return getStyle() == STYLE_PLAIN;
	}
	
	public int getSize() {
		return size;
	}
	
	public boolean isUnderlined() {
		return typefacePaint.isUnderlineText();
	}
	
	public int stringWidth(String string) {
		return Math.round(typefacePaint.measureText(string));
	}	

}
