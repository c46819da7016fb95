package org.velnora.dsa01;

public class Game extends CLState 
  {
  // Paints one ground2 cell as four 32x32 quadrants. For each quadrant the mask bits
  // that touch it pick a tile variant; a quadrant with no bits set is left unpainted.
  private void paintGround2(CLScreen screen,int xo,int yo,int id,int msk) 
    {
    int aid=0,msk2;
    // Keeps the top (0x01) and left (0x08) edge bits plus the 0x10 bit. One edge alone picks
    // variant 4 or 6. Both edges, e.g. msk 0x09, fall through to variant 2.
    msk2=msk&0x19;
    if (msk2==0x10) aid=0;
    else if (msk2==0x11 || msk2==0x01) aid=4;
    else if (msk2==0x18 || msk2==0x08) aid=6;
    else if (msk2!=0x00) aid=2;
    // The tile index is id+aid plus the quadrant's offset: +0 and +1 for the upper quadrants, +8
    // and +9 for the lower ones.
    if (msk2!=0) screen.drawSprite(xo,yo,Sprites.GFX_GROUND2,id+aid+0,20);
    msk2=msk&0x23;
    if (msk2==0x20) aid=0;
    else if (msk2==0x21 || msk2==0x01) aid=4;
    else if (msk2==0x22 || msk2==0x02) aid=6;
    else if (msk2!=0) aid=2;
    if (msk2!=0) screen.drawSprite(xo+32,yo,Sprites.GFX_GROUND2,id+aid+1,20);
    msk2=msk&0x46;
    if (msk2==0x40) aid=0;
    else if (msk2==0x44 || msk2==0x04) aid=4;
    else if (msk2==0x42 || msk2==0x02) aid=6;
    else if (msk2!=0) aid=2;
    if (msk2!=0) screen.drawSprite(xo+32,yo+32,Sprites.GFX_GROUND2,id+aid+9,20);
    msk2=msk&0x8C;
    if (msk2==0x80) aid=0;
    else if (msk2==0x84 || msk2==0x04) aid=4;
    else if (msk2==0x88 || msk2==0x08) aid=6;
    else if (msk2!=0) aid=2;
    if (msk2!=0) screen.drawSprite(xo,yo+32,Sprites.GFX_GROUND2,id+aid+8,20);
     }
private void paintGround2Simple(CLScreen screen,int xo,int yo,int id,int msk) 
    {
    if ((msk&0x01)!=0) // top edge
      {
      screen.drawSprite(xo,yo,Sprites.GFX_GROUND2,id+0,20);
      screen.drawSprite(xo+32,yo,Sprites.GFX_GROUND2,id+1,20);
     }
    if ((msk&0x04)!=0) // bottom edge
      {
      screen.drawSprite(xo,yo+32,Sprites.GFX_GROUND2,id+8,20);
      screen.drawSprite(xo+32,yo+32,Sprites.GFX_GROUND2,id+9,20);
    }
    // Side edges are drawn after top and bottom, so a shared corner quadrant ends up showing the
    // side tile.
    if ((msk&0x02)!=0) // right edge
      {
      screen.drawSprite(xo+32,yo,Sprites.GFX_GROUND2,id+3,20);
      screen.drawSprite(xo+32,yo+32,Sprites.GFX_GROUND2,id+11,20);
    }
    if ((msk&0x08)!=0) // left edge
      {
      screen.drawSprite(xo,yo,Sprites.GFX_GROUND2,id+2,20);
      screen.drawSprite(xo,yo+32,Sprites.GFX_GROUND2,id+10,20);
    }
  }
  }
