/*
 * Loads a level in the background. It first restores party values from the newest slot-6 save,
 * then builds a Game from the level picked in the menu below. When the work is done, update
 * replaces this screen with the mission goal screen, plus hero info on top when a hero is unknown.
 * If values was never set, it pops back twice instead.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;

class MenuLevelLoad extends WaitEmpty
{

  protected MenuLevelLoad()
  {
    super(49);
  }

  @SuppressWarnings("UnusedAssignment")
  protected void worker()
  {
    String[] saves = CLResourceManager.ListFiles();
    // Six records of 256 bytes each.
    Hero.HeroValues = new byte[6 * 256];

    // Files are scanned from the end of the listing, and break stops at the first slot-6 save
    // found. If there is none, HeroValues stays all zero.
    for (int i = saves.length - 1; i >= 0; --i)
    {
      if (saves[i].endsWith(".s") && GetSaveGameNameSlot(saves[i]) ==
          6)
      {
        byte[] data = CLResourceManager.ReadFile(saves[i]);
        // A 1550-byte file holds the hero data at offset 6; a file of any other length holds it at
        // 18468.
        System.arraycopy(data, data.length == 1550 ? 6 : 18468,
                         Hero.HeroValues, 0, 6 * 256);

        if (data.length != 1550)
        {
          // Steps 384 bytes at a time, so j takes the values 0, 384, 768 and 1152.
          for (int j = 0; j < 6 * 256; j += 384)
          {
            // Little-endian 16-bit fields in which the high byte keeps its sign. mk is clamped to
            // each field before subtracting, e.g. mk 10 against 7 leaves 0, and mk is then cleared.
            int mk = (Hero.HeroValues[j + 378] & 0xff) +
                     ((Hero.HeroValues[j + 379]) << 8);
            int k = (Hero.HeroValues[j + 19] & 0xff) +
                    ((Hero.HeroValues[j + 20]) << 8);
            if (mk > k)
            {
              mk = k;
            }
            k -= mk;
            Hero.HeroValues[j + 19] = (byte)k;
            Hero.HeroValues[j + 20] = (byte)(k >> 8);
            k = (Hero.HeroValues[j + 37] & 0xff) +
                    ((Hero.HeroValues[j + 38]) << 8);
            if (mk > k)
            {
              mk = k;
            }
            k -= mk;
            Hero.HeroValues[j + 37] = (byte)k;
            Hero.HeroValues[j + 38] = (byte)(k >> 8);
            Hero.HeroValues[j + 378] = (byte)0;
            Hero.HeroValues[j + 379] = (byte)0;
          }
        }
        break;
      }
    }

    int level = ((MainMenu)midlet.getStateBefore(this)).getActValue();
    if (level > 0)
    {
      // Pads the level number to two digits: level 7 gives 107, whose substring is "07", so the
      // path is /res/level/level07.dat.
      String s = "/res/level/" + "level" + Integer.toString(level + 100).
                   substring(1) + ".dat";
      game = new Game();
      game.loadFromLevel(CLResourceManager.GetResource(s), level, true);
    }
    // values is set only here at the end, so update reads null as a failed load.
    values = new int[0];
  }

  public void update(int delta)
  {
    if (workerFinished)
    {
      if (values == null)
      {
        // On failure, removes this screen and the one beneath it.
        midlet.popStatePreserveKeys(true);
        midlet.popStatePreserveKeys(true);
      } else
      {
        midlet.popStatePreserveKeys(true);
        midlet.pushState(new MenuMissionGoal());
        ActHero = game.getUnknownHero();
        if (ActHero >= 0)
        {
          // Pushed after the goal screen so hero info shows first.
          midlet.pushState(new MenuHeroInfo());
          SaveHeroData = false;
        }
      }
    }
  }
}
