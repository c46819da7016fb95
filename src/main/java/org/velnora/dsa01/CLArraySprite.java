package org.velnora.dsa01;

public class CLArraySprite extends CLDeflatedSprite
{
  /**
   * The frame table is given up front, so load() reads nothing, and unload() keeps the table.
   */
  CLArraySprite(CLSprite sourceImage, short[] sprites)
  {
    super(sourceImage, sourceImage.res);
    this.sprites = sprites;
  }

  public void unload()
  {
  }
}
