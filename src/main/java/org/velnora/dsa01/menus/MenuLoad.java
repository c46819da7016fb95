/*
 * Builds the load list in the background from save files named for slots 1 to 8, one row per slot.
 * options does double duty. Indices 0 to 7 hold the row text when a slot is loadable, and indices
 * 9 to 16 hold the file names. Selecting a loadable row hands its file to MenuLoadLoad.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Texts;

class MenuLoad extends WaitUpDownOkBack
{

  public MenuLoad()
  {
    super(41);
  }

  @SuppressWarnings("UnusedAssignment")
  protected void worker()
  {
    entries = new String[8];
    values = new int[8];
    options = new String[18];

    String[] saves = CLResourceManager.ListFiles();
    for (int i = saves.length - 1; i >= 0; --i)
    {
      if (saves[i].endsWith(".s"))
      {
        // Maps file slots 1 to 8 to rows 0 to 7; files with other slots are skipped.
        int s = GetSaveGameNameSlot(saves[i]) - 1;

        if (s >= 0 && s < 8)
        {
          options[8 + 1 + s] = saves[i];
          String m = null;

          if (s == 5)
          {
            // A negative id leaves m null, and the row later gets the empty label.
            if (GetSaveGameNameId(saves[i]) >= 0)
            {
              m = Texts.get("TXT_MENU_LOAD_MISSION_NEW");
              int x = m.indexOf('*');
              // Replaces the '*' in the template with the one-based id.
              m = m.substring(0, x) +
                                    (GetSaveGameNameId(saves[i]) + 1) +
                                    m.substring(x + 1);
            }
          } else if (s == 6)
          {
            m = Texts.get("TXT_MENU_LOAD_LAST_TURN");
          } else if (s == 7)
          {
            m = Texts.get("TXT_MENU_LOAD_CONTINUE");
          } else
          {
            m = ConvertSaveGameName(saves[i]);
          }

          entries[s] = m;
          // A turn of 0 marks the row as not loadable: its value is -1 and options[s] stays null.
          values[s] = GetSaveGameNameTurn(saves[i]) == 0 ? -1 : 0;
          if (values[s] == 0)
          {
            options[s] = entries[s];
          }

          if (options[s] != null)
          {
            // Keeps actEntry on the lowest loadable row. The first test moves it off a row that is
            // not loadable; the second moves it down to any lower loadable row.
            if (options[actEntry] == null) actEntry = s;
            if (actEntry > s) actEntry = s;
          }
        }
      }
    }
    maxEntry = entries.length;
    for (int i = maxEntry - 1; i >= 0; --i)
    {
      // Rows with no save file show the empty text.
      if (entries[i] == null)
        entries[i] = Texts.get("TXT_MENU_LOAD_EMPTY");
    }
    initMenu("TXT_MENU_LOAD_TITLE", true);
  }

  protected boolean onSelect()
  {
    if (options[actEntry] != null)
    {
      midlet.pushState(new MenuLoadLoad(options[8 + 1 + actEntry],
                                    actEntry));
      return true;
    }
    return false;
  }
}
