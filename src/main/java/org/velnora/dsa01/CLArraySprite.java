package org.velnora.dsa01;

public class CLArraySprite extends CLDeflatedSprite
{
  /**
   * The frame table is given up front, so load() reads nothing unless unload() has cleared it.
   */
  CLArraySprite(CLSprite sourceImage, short[] sprites)
  {
    super(sourceImage, sourceImage.res);
    this.sprites = sprites;
  }
}
