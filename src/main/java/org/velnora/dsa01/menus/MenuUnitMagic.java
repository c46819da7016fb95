/*
 * Shows, one page at a time, the magic abilities of the unit whose position is passed in, reading
 * each one from game.unitValues at a fixed offset plus that position. computeUnitMagic counts the
 * abilities that are present, stores the count in values[12], and then fills the title, the
 * left-column texts in entries and the right-column values in options[20..] for the ability picked
 * by the page index in values[10]. onContinue moves that index on and rebuilds the page, and
 * paintLine colours each value by its first character.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Texts;

public class MenuUnitMagic extends UpDownOkBack {

  // Konstruktor
  public MenuUnitMagic(int unitPos) {
    super(148);
    // Slots 10, 11 and 12 of values hold the page index, the unit position and the ability count;
    // options[20+i] holds the value drawn beside entries[i].
    entries     = new String[10];
    values      = new int[13];
    options     = new String[30];

    initMenu(null, true);

    values[11] = unitPos; // Speichert die Einheitenposition in den values
    computeUnitMagic();

    // Button slot 4 is set only when there is more than one page to cycle through.
    if (values[12] > 1) buttons[4] = 18;
  }

  // leitet Ereignisse weiter
  protected boolean onSelect() {    
    midlet.popStatePreserveKeys(true);
    return true;
  }
  protected void onContinue() {    
    // The index keeps growing; computeUnitMagic takes it modulo the ability count, so after the
    // last page it wraps back to the first.
    values[10]++;
    computeUnitMagic();
  }

  // Darüber wird eine Zeile gezeichnet
  @Override
  protected void paintLine(CLScreen s, int y, int ent) {

    int co = 0;
    // A value starting with + or * uses colour 2, one starting with - uses colour 1, and anything
    // else uses colour 0.
    if (options[ent+20].startsWith("+")) co = 2;
    if (options[ent+20].startsWith("*")) co = 2;
    if (options[ent+20].startsWith("-")) co = 1;
    s.drawText(30, y, entries[ent], 0, 6);
    s.drawText(450, y, options[ent+20], co, 10);
  }

  private void computeUnitMagic() {

    // A stored count of 0 means the abilities have not been counted yet.
    int numOfMagics = values[12];
    int actUnit = values[11];

    int rest;
    // Berechne die Anzahl der magischen Attacken 
    if (numOfMagics == 0) {
      // These checks run in the same order as the page blocks below, so that rest selects the
      // matching page.
      if (game.unitValues[7392+actUnit] != 0) numOfMagics++;
      if (game.unitValues[12320+actUnit] != 0) numOfMagics++;
      if (game.unitValues[8736+actUnit] != 0) numOfMagics++;
      if (game.unitValues[7840+actUnit] != 0) numOfMagics++;
      if (game.unitValues[7616+actUnit] != 0) numOfMagics++;
      if (game.unitValues[10080+actUnit] != 0) numOfMagics++;
      if (game.isUnitSupported(actUnit) > 0) numOfMagics++;

      values[12] = numOfMagics;
    }
    
    // Anpassen der Such-Variable
    while (values[10] < 0) {
      // Adds the count until the index is no longer negative; for example, -1 with 3 abilities
      // becomes 2, which is the last page.
      values[10] = values[10] + numOfMagics;
    }
    rest = values[10] % numOfMagics;

    // Mögliche Magie Optionen beschreiben; jede vorhandene Magie verbraucht einen Schritt von rest
    
    if (game.unitValues[7392+actUnit] != 0) {
      // Each ability that is present either builds its page when rest is 0 or uses up one step.
      // For example, if the abilities found by the second, fourth and last checks are present and
      // values[10] is 4, then rest is 1, and the page of the fourth check is shown.
      if (rest == 0) {
        initMenu("TXT_MENU_UNIT_MAGIC_TITLE0", true);
    
        // Texte setzen
        entries[0] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT00", 0);
        entries[1] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT00", 1);
        entries[2] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT00", 2);
        entries[3] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT00", 3);
        entries[4] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT00", 4);

        actEntry = 0;
        maxEntry = 5;

        options[20] = "*2";
        options[21] = "+2";
        options[22] = "-2";
        options[23] = "+2";

        options[24] = String.valueOf(game.unitValues[7392+actUnit]);

        return;
      }  rest--;        
    }  
    if (game.unitValues[12320+actUnit] != 0) {
      if (rest == 0) {
        initMenu("TXT_MENU_UNIT_MAGIC_TITLE1", true);
    
        // Texte setzen
        entries[0] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT10", 0);
        entries[1] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT10", 1);
        entries[2] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT10", 2);
        entries[3] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT10", 3);

        actEntry = 0;
        maxEntry = 4;

        int min_size = game.unitValues[12544+actUnit];

        // The three values split min_size into nearly equal parts that add up to it: for 7 they
        // are 3, 2 and 2.
        options[20] = "+"+String.valueOf((min_size+2) / 3);
        options[21] = "+"+String.valueOf((min_size+1) / 3);
        options[22] = "+"+String.valueOf((min_size) / 3);
        options[23] = String.valueOf(game.unitValues[12320+actUnit]);

        return;

      } rest--;
    }  
    if (game.unitValues[8736+actUnit] != 0) {
      if (rest == 0) {
        initMenu("TXT_MENU_UNIT_MAGIC_TITLE2", true);
    
        // Texte setzen
        entries[0] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT20", 0);
        entries[1] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT20", 1);
        entries[2] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT20", 2);

        actEntry = 0;
        maxEntry = 3;

        // These two values are shown negated, so a positive stored value appears with a leading
        // minus and is drawn in colour 1.
        options[20] = String.valueOf(-game.unitValues[8960+actUnit]);
        options[21] = String.valueOf(-game.unitValues[9184+actUnit]);
        options[22] = String.valueOf(game.unitValues[8736+actUnit]);

        return;

      } rest--;
    }

    if (game.unitValues[7840+actUnit] != 0) {
      if (rest == 0) {
        initMenu("TXT_MENU_UNIT_MAGIC_TITLE3", true);
    
        // Texte setzen
        entries[0] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT30", 0);
        entries[1] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT30", 1);

        actEntry = 0;
        maxEntry = 2;

        options[20] = String.valueOf(-game.unitValues[8064+actUnit]) + Texts.get("TXT_MENU_UNIT_MAGIC_TEXT");
        options[21] = String.valueOf(game.unitValues[7840+actUnit]);

        return;

      } rest--;
    }
    if (game.unitValues[7616+actUnit] != 0) {
      if (rest == 0) {
        initMenu("TXT_MENU_UNIT_MAGIC_TITLE4", true);
    
        // Texte setzen
        entries[0] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT40", 0);
        entries[1] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT40", 1);

        actEntry = 0;
        maxEntry = 2;

        options[20] = "+"+String.valueOf(game.unitValues[13664+actUnit]);
        options[21] = String.valueOf(game.unitValues[7616+actUnit]);
        return;

      } rest--;
    }
    if (game.unitValues[10080+actUnit] != 0) {
      if (rest == 0) {
        initMenu("TXT_MENU_UNIT_MAGIC_TITLE5", true);
    
        // Texte setzen
        entries[0] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT50", 0);
        entries[1] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT50", 1);

        actEntry = 0;
        maxEntry = 2;

        options[20] = Texts.get("TXT_MENU_UNIT_MAGIC_POISON") + Texts.get("TXT_MENU_UNIT_MAGIC_TEXT");
        options[21] = String.valueOf(game.unitValues[10080+actUnit]);

        return;

      } rest--;
    }
    // The support percentage is read again here, and a result of 0 or less skips this page, just
    // as it was left out of the count.
    int support = game.isUnitSupported(actUnit);
    if (support > 0) {
      if (rest == 0) {
        initMenu("TXT_MENU_UNIT_MAGIC_TITLE6", true);
    
        // Texte setzen
        entries[0] = Texts.getIndexed("TXT_MENU_UNIT_MAGIC_TEXT60", 0);

        actEntry = 0;
        maxEntry = 1;

        options[20] = "+"+String.valueOf(support)+"%"; // prozent

        return;

      } rest--;
    }

  }
}
