package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws on an Android Canvas in the canvas' logical coordinates. Every drawing call applies the
 * clip set last and leaves the canvas state as it found it. Only TOP | LEFT anchors are used, so
 * anchors and transforms are not read.
 */
public class Graphics
{
	public static final int LEFT = 4;
	public static final int TOP = 16;

	public static final int SOLID = 0;

	public static final int TRANS_NONE = 0;

	private static final J2MEFont DEFAULT_FONT = J2MEFont.getDefaultFont();

	private Canvas canvas;

	private final Paint paint = new Paint();
	private final Rect srcRect = new Rect();
	private final RectF dstRect = new RectF();

	private J2MEFont font = DEFAULT_FONT;
	private int color = 0xFF000000;

	private int clipX, clipY, clipWidth, clipHeight;

	/**
	 * CanvasView has already applied scale to the canvas, so it needs no further use here.
	 */
	public Graphics(float scale)
	{
		// A 1 unit stroke with square caps covers the same pixels as a MIDP line or outline
		// once drawn through pixel centres.
		paint.setStrokeWidth(1);
		paint.setStrokeCap(Paint.Cap.SQUARE);
	}

	public void initFromCanvas(Canvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * Replaces the clip, unlike Canvas.clipRect which only narrows it.
	 */
	public void setClip(int x, int y, int width, int height)
	{
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	/**
	 * The alpha byte is ignored: colors are always opaque, so 0x00FF0000 and 0xFFFF0000 both draw
	 * red.
	 */
	public void setColor(int rgb)
	{
		color = 0xFF000000 | rgb;
	}

	/**
	 * The game only asks for SOLID, so lines are always drawn solid.
	 */
	public void setStrokeStyle(int style)
	{
	}

	public void setFont(J2MEFont font)
	{
		this.font = font;
	}

	private void beginDraw()
	{
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
	}

	private void endDraw()
	{
		canvas.restore();
	}

	/**
	 * Covers both end points, so drawLine(0, 0, 3, 0) sets 4 pixels.
	 */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		beginDraw();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
		endDraw();
	}

	/**
	 * The outline covers width + 1 by height + 1 pixels.
	 */
	public void drawRect(int x, int y, int width, int height)
	{
		beginDraw();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
		endDraw();
	}

	public void fillRect(int x, int y, int width, int height)
	{
		beginDraw();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(x, y, x + width, y + height, paint);
		endDraw();
	}

	/**
	 * (x, y) is the top left corner of the text; the baseline lies getBaselinePosition() lower.
	 */
	public void drawString(String str, int x, int y, int anchor)
	{
		Paint textPaint = font.getTypefacePaint();
		textPaint.setColor(color);

		beginDraw();
		canvas.drawText(str, x, y + font.getBaselinePosition(), textPaint);
		endDraw();
	}

	/**
	 * Draws the source region stretched to dstWidth by dstHeight at (x, y). A negative srcWidth
	 * or srcHeight still takes the region from xSrc, ySrc to the right and down, and mirrors it
	 * horizontally or vertically.
	 */
	public void drawRegion(Image image, int xSrc, int ySrc, int srcWidth, int srcHeight, int transform, int x, int y,
			int dstWidth, int dstHeight, int anchor)
	{
		srcRect.set(xSrc, ySrc, xSrc + Math.abs(srcWidth), ySrc + Math.abs(srcHeight));
		dstRect.set(x, y, x + dstWidth, y + dstHeight);

		beginDraw();
		// The clip is set before the mirroring, so it stays where it was.
		if (srcWidth < 0 || srcHeight < 0)
			canvas.scale(srcWidth < 0 ? -1 : 1, srcHeight < 0 ? -1 : 1, dstRect.centerX(), dstRect.centerY());
		canvas.drawBitmap(image.bitmap, srcRect, dstRect, null);
		endDraw();
	}

	/**
	 * Draws 0xAARRGGBB values, row by row, scanlength apart. Without processAlpha every pixel is
	 * drawn opaque.
	 */
	@SuppressWarnings("deprecation")
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
	{
		beginDraw();
		canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, null);
		endDraw();
	}
}
