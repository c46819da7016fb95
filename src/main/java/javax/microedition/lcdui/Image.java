package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An immutable image backed by a Bitmap, which Graphics draws directly.
 */
public class Image
{
	final Bitmap bitmap;

	private Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	/**
	 * Decodes PNG (or any other format BitmapFactory knows) data. Throws IllegalArgumentException
	 * when the data cannot be decoded.
	 */
	public static Image createImage(byte[] data, int offset, int length)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);

		if (bitmap == null)
			throw new IllegalArgumentException("cannot decode image");

		return new Image(bitmap);
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}

	/**
	 * Copies the region as unpremultiplied 0xAARRGGBB values, row by row, scanlength apart.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
	{
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	/**
	 * Frees the pixels; the image cannot be used afterwards.
	 */
	public void discard()
	{
		bitmap.recycle();
	}
}
