/*
 * Lists six text languages, each with its text resource file and numeric language code, and
 * highlights the current one. Choosing a different language loads its text file and stores and
 * passes on the code. It then rebuilds the main, options and language menus so their labels are
 * fetched again in the new language.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Texts;

class MenuLanguages extends UpDownOkBack
{

  public MenuLanguages()
  {
    super(29);
    entries = new String[6];
    values = new int[entries.length];
    options = new String[entries.length];
    colors = new int[entries.length];
    initMenu("TXT_MENU_LANGUAGES_TITLE", true);
    maxEntry = 0;

    options[maxEntry] = "text.de.xml";
    // The codes run 0 to 4 and then 6; code 5 is not offered.
    values[maxEntry] = 0;
    // Color 2 marks the active language.
    colors[maxEntry] = values[maxEntry] == CLResourceManager.UserLanguage ? 2 : 0;
    entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_0");

    options[maxEntry] = "text.en.xml";
    values[maxEntry] = 1;
    colors[maxEntry] = values[maxEntry] == CLResourceManager.UserLanguage ? 2 : 0;
    entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_1");

    options[maxEntry] = "text.fr.xml";
    values[maxEntry] = 2;
    colors[maxEntry] = values[maxEntry] == CLResourceManager.UserLanguage ? 2 : 0;
    entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_2");

    options[maxEntry] = "text.es.xml";
    values[maxEntry] = 3;
    colors[maxEntry] = values[maxEntry] == CLResourceManager.UserLanguage ? 2 : 0;
    entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_3");

    options[maxEntry] = "text.it.xml";
    values[maxEntry] = 4;
    colors[maxEntry] = values[maxEntry] == CLResourceManager.UserLanguage ? 2 : 0;
    entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_4");

    options[maxEntry] = "text.pt.xml";
    values[maxEntry] = 6;
    colors[maxEntry] = values[maxEntry] == CLResourceManager.UserLanguage ? 2 : 0;
    entries[maxEntry++] = Texts.get("TXT_MENU_LANGUAGES_6");
  }

  protected boolean onSelect()
  {
    if (values[actEntry] != CLResourceManager.UserLanguage)
    {
      Texts.loadXMLResource(options[actEntry]);
      CLResourceManager.UserLanguage = values[actEntry];

      // The code is passed with 0x40 set; for example, code 3 is passed as 0x43.
      ChangeOptions(42, 0x40 | values[actEntry]);

      // The whole stack is replaced because the existing menus hold text read in the old language.
      midlet.popAllStates();
      midlet.pushState(new MenuMain());
      midlet.pushState(new MenuOptions());
      midlet.pushState(new MenuLanguages());
      return true;
    }
    // Choosing the current language changes nothing.
    return false;
  }
}
