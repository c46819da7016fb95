/*
 * Reads the chosen save in the background into a new Game. The file's leading 16-bit value then
 * decides the next step: start at the mission goal screen, or resume the game directly.
 */
package org.velnora.dsa01.menus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.MainMenu;

class MenuLoadLoad extends WaitEmpty
{

  private int index;
  private String filename;

  MenuLoadLoad(String filename, int index)
  {
    super(48);
    this.filename = filename;
    this.index = index;
  }

  protected void worker()
  {
    try
    {
      byte[] data = CLResourceManager.ReadFile(filename);

      ByteArrayInputStream bais =
        new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      game = new Game();
      game.loadFromStream(dis);
      values = new int[2];
      // Reads the first two bytes big-endian, with the high byte signed.
      values[0] = (data[0] << 8) | (data[1] & 0xff);
      values[1] = index;
    } catch (Exception e)
    {
      // On failure values stays null, so update pops this screen and the load list.
      e.printStackTrace();
      MainMenu.AddException(e);
    }
  }

  public void update(int delta)
  {
    if (workerFinished)
    {
      if (values == null)
      {
        midlet.popStatePreserveKeys(true);
        midlet.popStatePreserveKeys(true);
      } else
      {
        // A value of 1550 or less means a mission start: the goal screen, plus hero info if
        // needed. Hero data is saved only when row 3 was loaded.
        if (values[0] <= 1550)
        {
          midlet.popStatePreserveKeys(true);
          midlet.pushState(new MenuMissionGoal());

          ActHero = game.getUnknownHero();
          if (ActHero >= 0)
          {
            midlet.pushState(new MenuHeroInfo());
            SaveHeroData = values[1] == 3;
          }
        } else
        {
          // Otherwise clears three states and makes the game current, and writes slot 7 unless row
          // 6 was loaded.
          midlet.popStatePreserveKeys(true);
          midlet.popStatePreserveKeys(true);
          midlet.popStatePreserveKeys(true);
          if (values[1] != 6) game.save(7);
          midlet.pushState(game);
        }
      }
    }
  }
}
