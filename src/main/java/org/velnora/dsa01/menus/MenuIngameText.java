/*
 * Shows in-game message text over the game and, on select, returns to the game or opens
 * MenuFinish. Input is locked while delay is positive. update counts delay down and, on the tick
 * it goes negative, appends a blank line and a centered prompt. CreateSub and CreateFace start
 * with delay already negative and the prompt already appended, so they accept a select at once.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLState;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Overlay;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

public class MenuIngameText extends UpDownLimitOkBack
{

  /**
   * Reduced by each update's delta; clicks act only once it is below zero.
   */
  protected int delay = 1000;

  protected MenuIngameText(int ititle)
  {
    super(ititle);
    init();
  }

  private void init()
  {
    // The cursor stays hidden while the text is up; onSelect shows it again.
    game.showCursor = false;
    entries = new String[64];
    initMenu(null, false);
    title = game.missionStrings[0];
  }

  public static MenuIngameText CreateSimple(String m)
  {
    MenuIngameText me = new MenuIngameText(140);
    if (m.startsWith("([")) m = m.substring(m.indexOf(':') + 1);
    me.maxEntry = me.initText(m, 0);
    return me;
  }

  public static MenuIngameText CreateSub(String m, boolean addMoreAndContinue,
                                         int isNeg)
  {
    MenuIngameText me = new MenuIngameText(140);
    if (m.startsWith("([")) m = m.substring(m.indexOf(':') + 1);
    me.maxEntry = me.initText(m, 0);
    // options only serves as a flag here: when it is non-null, onSelect pushes MenuFinish.
    me.options = addMoreAndContinue ? new String[isNeg] : null;
    me.delay = -1;
    // Sets a bit for every line index from maxEntry up, so the blank line and the prompt are
    // centered; for example, maxEntry 3 sets bits 3 to 63.
    me.linesCentered = (-1L) << me.maxEntry;

    me.entries[me.maxEntry++] = "";
    me.entries[me.maxEntry++] = Texts.get("TXT_MENU_INGAME_TEXT_LEFT");

    return me;
  }

  public static MenuIngameText CreateFace(String m, int ihead,
                                          boolean addMoreAndContinue,
                                          int isNeg)
  {
    MenuIngameText me = new MenuIngameText(140);
    if (m.startsWith("([")) m = m.substring(m.indexOf(':') + 1);
    me.face = ihead;
    me.maxl -= Sprites.GFX_FACES.getWidth(me.face);
    me.maxEntry = me.initText(m, 0);
    me.options = addMoreAndContinue ? new String[isNeg] : null;
    me.delay = -1;
    me.linesCentered = (-1L) << me.maxEntry;

    me.entries[me.maxEntry++] = "";
    me.entries[me.maxEntry++] = Texts.get("TXT_MENU_INGAME_TEXT_LEFT");

    return me;
  }

  protected boolean onSelect()
  {
    if (options == null)
    {
      // Closes this menu, then puts the cursor back on a unit taken from any overlays still
      // stacked above the game.
      midlet.popStatePreserveKeys(true);

      game.showCursor = true;
      game.setCursor(game.cursorUserIndex, false, true);
      for (CLState s = midlet.getState(); s != game;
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
      game.handleEvents(false, game.actTurn % 2 != 0);
    } else
    {
      midlet.pushState(new MenuFinish());
    }
    return true;
  }

  public void onClickMain(int x, int y)
  {
    if (delay < 0)
    {
      playSound(onSelect());
    }
  }

  public void update(int delta)
  {
    super.update(delta);
    delay -= delta;


    // True only on the tick delay crosses zero. With delay 50 and delta 60, delay becomes -10, and
    // -10 + 60 is 50, so the prompt is appended. On the next tick, -70 + 60 is -10, so nothing
    // repeats. When delay starts at -1 this never fires, so the factory menus never get the prompt
    // twice.
    if ((delay < 0) && ((delay + delta) >= 0))
    {
      linesCentered = (-1L) << maxEntry;

      entries[maxEntry++] = "";
      entries[maxEntry++] = Texts.get("TXT_MENU_INGAME_TEXT_LEFT");
    }
  }
}
