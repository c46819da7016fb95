/*
 * Draws sprite frames as rectangles cut from a shared CLSprite image, using a table of shorts
 * loaded from a resource under /res/gfx/. Each frame is an eight-entry record at index frame*8, so
 * load() must run before any query or paint. paint() copies a region unscaled, and paintScaled()
 * stretches it and mirrors it when w or h is negative.
 */
package org.velnora.dsa01;

import javax.microedition.lcdui.Graphics;

class CLDeflatedSprite implements ISprite
{

  /**
   * Record layout: source rectangle in the image (SX, SY, SW, SH), then the region's offset inside
   * the frame (DX, DY) and the full frame size (DW, DH).
   */
  private static final int DATA_SX = 0;
  private static final int DATA_SY = 1;
  private static final int DATA_SW = 2;
  private static final int DATA_SH = 3;
  private static final int DATA_DX = 4;
  private static final int DATA_DY = 5;
  private static final int DATA_DW = 6;
  private static final int DATA_DH = 7;


  private String res;

  private CLSprite sourceImage;
  protected short sprites[];

  CLDeflatedSprite(CLSprite sourceImage, String res)
  {
    this.res = res;
    this.sourceImage = sourceImage;
  }

  public void load()
  {
    if (sprites == null)
    {
      byte data[] = CLResourceManager.GetResource("/res/gfx/" + res);
      sprites = new short[data.length >> 1];
      for (int i=0; i<sprites.length; i++)
      {
        // Big-endian: byte 2i is the high byte and 2i+1 the low byte, and the 0xff masks stop sign
        // extension; an odd trailing byte is dropped because the length is halved.
        int value = ((data[0 + i + i] << 8) & 0xff00) | (data[1 + i + i] & 0xff);
        sprites[i] = (short)value;
      }
    }
  }

  public void unload()
  {
    sprites = null;
  }

  public boolean isLoaded()
  {
    return sprites != null;
  }

  public int getFrames()
  {
    return sprites.length >> 3;
  }

  public int getWidth(int frame)
  {
    return sprites[(frame << 3) + DATA_DW];
  }

  public int getHeight(int frame)
  {
    return sprites[(frame << 3) + DATA_DH];
  }


  public void paint(Graphics g, int frame, int x, int y)
  {
    int srcPos = frame << 3;
    int dstX = x + sprites[srcPos + DATA_DX];
    int dstY = y + sprites[srcPos + DATA_DY];

    short clipW = sprites[srcPos + DATA_SW];
    short clipH = sprites[srcPos + DATA_SH];

    g.drawRegion(sourceImage.image, sprites[srcPos + DATA_SX], sprites[srcPos + DATA_SY], clipW, clipH, 0, dstX, dstY, clipW, clipH, 0);
  }

  public void paintScaled(Graphics g, int frame, int x, int y, int w, int h)
  {
    int pos = frame << 3;

    short srcClipW = sprites[pos + DATA_SW];
    short srcClipH = sprites[pos + DATA_SH];

    short srcW = sprites[pos + DATA_DW];
    short srcH = sprites[pos + DATA_DH];
    short scaledX = sprites[pos + DATA_DX];
    short scaledY = sprites[pos + DATA_DY];

    // On a mirrored axis the offset is measured from the opposite edge, e.g. frame height 40,
    // offset 5, clip 20 gives 40-5-20 = 15.
    if (h < 0)
    {
      scaledY = (short)(srcH - scaledY - srcClipH);
    }
    if (w < 0)
    {
      scaledX = (short)(srcW - scaledX - srcClipW);
    }

    int clipX = sprites[pos + DATA_SX];
    int clipY = sprites[pos + DATA_SY];
    int clipW = (w < 0) ? -srcClipW : srcClipW;
    int clipH = (h < 0) ? -srcClipH : srcClipH;
    // Offsets and sizes scale by target size over full frame size: w=80, frame width 40, offset 5,
    // clip 20 gives dstX = x+10 and dstW = 40; with w=-80 the clip width passed is -20 and dstW is
    // still 40.
    int dstX = x + (scaledX * Math.abs(w) / srcW);
    int dstY = y + (scaledY * Math.abs(h) / srcH);
    int dstW = w * clipW / srcW;
    int dstH = h * clipH / srcH;

	g.drawRegion(sourceImage.image, clipX, clipY, clipW, clipH, 0, dstX, dstY, dstW, dstH, 0);
  }
}
