/*
 * Shows the active hero's AP text with the computed total filled in. On confirmation it stores
 * that total as the hero's AP, refreshes the hero, and replaces this screen and the one below it
 * with MenuHeroAPMenu.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

class MenuHeroAPInfo extends UpDownLimitOkBack
{
    public MenuHeroAPInfo()
    {
        super(104);
        entries = new String[66];
        initMenu("TXT_MENU_HERO_AP_INFO_TITLE", true);
        maxEntry = initText(Replace(Texts.getIndexed("TXT_MENU_HERO_AP_INFO_CMP" + Game.ACT_CAMPAIGN + "_TEXT0", ActHero), null, null, "%AP", String.valueOf(ComputeAP())), 0);
        // Sets every bit from maxEntry up, so the blank line and the LEFT line added next are
        // marked while the text lines above are not.
        linesCentered = (-1L << maxEntry);

        entries[maxEntry++] = "";
        entries[maxEntry++] = Texts.get("TXT_MENU_HERO_AP_INFO_LEFT");
    }

    @Override
    protected boolean onSelect()
    {
        int ap = ComputeAP();
        Hero.HeroValues[384 * ActHero + 19] = (byte) (ap);
        Hero.HeroValues[384 * ActHero + 20] = (byte) (ap >> 8);
        Hero.HeroValues[384 * ActHero + 39] = -1;
        Hero.HeroValues[384 * ActHero + 63] = -1;
        Hero.HeroRecompute(ActHero);
        Hero.HeroFillInitialInventory(ActHero, false);
        midlet.popState();
        midlet.popState();
        midlet.pushState(new MenuHeroAPMenu());
        return (true);
    }

    private static int ComputeAP()
    {
        // Stored AP, plus 20 for each point of values 1 and 2, plus HeroInitialAP. Example: stored
        // 0 with values 3 and 2 gives 100 plus the initial amount.
        return (((Hero.HeroValues[384 * ActHero + 19] & 0xff) | (Hero.HeroValues[384 * ActHero + 20] << 8)) + ((Hero.HeroValues[384 * ActHero + 1] + Hero.HeroValues[384 * ActHero + 2]) * 20) + Hero.HeroInitialAP(ActHero));
    }

    @Override
    public void onClickMain(int pressx, int pressy)
    {
        playSound(onSelect());
    }
}
