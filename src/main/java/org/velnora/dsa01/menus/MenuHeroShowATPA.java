package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

/**
 * Lists the AT or PA values of the active hero. Entries may open info texts,
 * weapon info or further menus.
 */

class MenuHeroShowATPA extends UpDownOkBack {

    MenuHeroShowATPA(boolean AT) {
        // The state number alone tells the AT variant from the PA variant.
        super(AT ? 107 : 108);

        if (AT) initShowATMenu(); else initShowPAMenu();
    }

    protected boolean onSelect() {
        // Menus opened from here, such as the weapons inventory, run without a second hero.
        SecondHero = -1;

        final int offset = ActHero*384;

        // Negative values are inert rows.
        if (values[actEntry] < 0) {
            return false;
        }

        // show info text
        else if ((values[actEntry] & 0xff) == 16) {
            // Per row, options 40+ hold the text key and 60+ the title key. Options 20+ hold the
            // value column.
            midlet.pushState(MenuInfo.Create(Texts.get(options[60+actEntry]),
                                             Texts.get(options[40+actEntry])));
            return true;
        }

        // weapon info
        else if ((values[actEntry] & 0xff) == 123) {
            // note: index is in HIBYTE...
            midlet.pushState(MenuHeroInvWeapon.Create(values[actEntry] >> 8, Hero.HeroValues[offset+39], false));

            return true;
        }

        // info entries, some of them with an announcement
        else if ((values[actEntry] & 0xff) == 132) {
            // The low byte is the entry kind and the high byte its parameter, so 0x0C84 is kind
            // 132, info 12. Only infos 12, 14, 18 and 20 open an announcement. Any other info
            // falls through to the full-value checks below and returns false.
            final int nInfo = values[actEntry] >> 8;
            final String sAktuelleInfo = Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_SF00", nInfo);

            if (nInfo == 12) {
                midlet.pushState(new MenuHeroAnsage(entries[actEntry], sAktuelleInfo, 380));
                return true;
            }
            else if (nInfo == 14) {
                midlet.pushState(new MenuHeroAnsage(entries[actEntry], sAktuelleInfo, 381));
                return true;
            }
            else if (nInfo == 18) {
                midlet.pushState(new MenuHeroAnsage(entries[actEntry], sAktuelleInfo, 382));
                return true;
            }
            else if (nInfo == 20) {
                midlet.pushState(new MenuHeroAnsage(entries[actEntry], sAktuelleInfo, 383));
                return true;
            }
        }

        // open extras menu
        if (values[actEntry] == 111)
        {
            // This compares the whole value, so kind bytes with a parameter never match.
            midlet.pushState(new MenuHeroExtrasMenu());

            return true;
        }

        // -- weapons inventory
        else if (values[actEntry] == 120)
        {
            midlet.pushState(new MenuHeroInvWeapons());

            return true;
        } else {
            return false;
        }
    }

    protected void paintTitle(CLScreen scr) {
        // title on the left
        scr.drawText(30, 48, title, 3, 6);

        // value on the right
        scr.drawText(450, 48, options[19], 3, 10);
    }

     protected void paintLine(CLScreen scr, int yLine, int i) {
        // option row begins with either + or - or *

        // check and update format
        final int f = options[20+i].startsWith("+") ? 2 : 0;
        // A '+' or '*' prefix gives style 2 and '-' gives style 1. Anything else gives 0.
        final int g = options[20+i].startsWith("*") ? 2 : f;
        final int h = options[20+i].startsWith("-") ? 1 : g;

        scr.drawText(30, yLine, entries[i], 0, 6);
        scr.drawText(450, yLine, options[20+i], h, 10);
     }

    /**
     * Hints are left out on purpose.
     */
    protected void paintHints(CLScreen scr) {}
}
