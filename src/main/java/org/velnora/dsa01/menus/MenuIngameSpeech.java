/*
 * Shows a spoken message next to a portrait, one page of up to six wrapped lines at a time, drawn
 * over the state beneath it. The constructor wraps each "~"-separated piece into entries and
 * records where each page starts in ofs. paint draws the page at part. Once the inherited delay
 * has run out, each select moves on one page. A select past the last page closes the panel and
 * hands control back to the game with the cursor restored.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Overlay;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

public class MenuIngameSpeech extends MenuIngameText
{

  private static final int LINES = 6;

  /**
   * ofs[k] to ofs[k+1] is the entry range of page k, so at most 63 pages fit.
   */
  private int[] ofs = new int[64];
  private int part = 0;
  private int parts;

  public MenuIngameSpeech(String m, int ihead)
  {
    super(142);

    // Drops a leading "([" tag up to and including the first colon.
    if (m.startsWith("([")) m = m.substring(m.indexOf(':') + 1);

    face = ihead;
    // Narrows the wrap width by the portrait width so the text fits beside it.
    maxl -= Sprites.GFX_FACES.getWidth(0);
    String[] strs = m.split("~");
    for (int i = 0; i < strs.length; ++i)
    {
      int o = maxEntry;
      maxEntry = initTextRepeated(strs[i], maxEntry, LINES);
      // Each piece starts a new page. For example, a piece that wraps to 8 lines from entry 0
      // gives pages at 0 and 6, so ofs becomes 0, 6, 8 and parts becomes 2. Writing ofs[parts] on
      // every pass keeps the end bound of the latest page current.
      for (;o < maxEntry; o += LINES)
      {
        ofs[parts++] = o;
        ofs[parts] = maxEntry;
      }
    }
  }

  public void update(int delta)
  {
    // Advances the game first so the world behind the panel keeps running.
    game.update(delta);
    super.update(delta);
  }

  protected boolean onSelect()
  {
    // Moves forward one page; once past the last page it runs the same teardown as
    // MenuIngameText.onSelect.
    if (++part >= parts)
    {
      midlet.popStatePreserveKeys(true);

      game.showCursor = true;
      game.setCursor(game.cursorUserIndex, false, true);
      // Walks from the top state down to the game. For each Overlay, userValue mod 224 picks a
      // unit whose x and y are read from unitValues at 224 and 448 onward. The overlay nearest the
      // game is visited last, so its unit sets the final cursor.
      for (CLState s = midlet.getState();s !=  game;
           s = midlet.getStateBefore(s))
      {
        if (s instanceof Overlay)
        {
          Overlay o = (Overlay)s;
          int his = o.userValue % 224;
          int x = game.unitValues[224 + his];
          int y = game.unitValues[448 + his];
          game.cursorUserIndex = Game.GetIndexOf(x, y);
        }
      }
      // The second argument is true on odd turns.
      game.handleEvents(false, game.actTurn % 2 != 0);
    }
    return true;
  }

  public void paint(CLScreen g)
  {
    // Draws the state beneath first so this panel lies over it.
    midlet.getStateBefore(this).paint(g);
    // draw border
    g.setClip(0, 0, 480, 800);
    // Tiles the side borders down to the 800-pixel screen height.
    int y = Sprites.GFX_MENU_SET.getHeight(15);
    while (y < 800)
    {
      g.drawSprite(0, y, Sprites.GFX_MENU_SET,        4, 20);
      g.drawSprite(0, y, Sprites.GFX_MENU_SET,        5, 20);
      y += Sprites.GFX_MENU_SET.getHeight(4);
    }
    y = Sprites.GFX_MENU_SET.getHeight(1);
    while (y < 800)
    {
      g.drawSprite(0, y, Sprites.GFX_MENU_SET,        3, 20);
      y += Sprites.GFX_MENU_SET.getHeight(3);
    }
    g.drawSprite(0, 0, Sprites.GFX_MENU_SET,        1, 20);
    g.drawSprite(0, 800, Sprites.GFX_MENU_SET,       6, 36);
    g.drawSprite(0, 0, Sprites.GFX_MENU_SET,        15, 20);
    g.drawSprite(0, 0, Sprites.GFX_MENU_SET,        16, 20);
    g.drawSprite(0, 800, Sprites.GFX_MENU_SET,       17, 36);
    g.drawSprite(0, 800, Sprites.GFX_MENU_SET,       18, 36);
    y = Sprites.GFX_MENU_SET.getHeight(1) + 20;
    g.drawSprite(16, y + 20, Sprites.GFX_FACES, face, 6);

    int x = 30 + Sprites.GFX_FACES.getWidth(0);
    int l = 0;
    for (int i = ofs[part]; i < ofs[part + 1]; ++i)
    {
      // Only the first two lines share a row with the portrait; from the third line on, text
      // starts at the left margin.
      if (l >= 2) x = 30;
      g.drawSmallText(x, y, entries[i], 0, 6);
      y += 40;
      ++l;
    }

    // The prompt appears only once the delay has run out, which is also when clicks start to work.
    if (delay < 0)
    {
      g.drawText(240, 752, Texts.get("TXT_MENU_INGAME_TEXT_LEFT"),
                       0, 3);
    }
  }

  public void onClick(int x, int y)
  {
    if (delay < 0)
    {
      playSound(onSelect());
    }
  }
}
