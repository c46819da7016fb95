/*
 * Lists the active hero's extra items that restore one of two paired unit values: type 129 uses
 * the pool at unitValues 5376 (capped by 11200), otherwise the pool at 3136 (capped by 11424). The
 * target is SecondUnit when set, else the active hero's own unit. Selecting an item that can still
 * raise either pool consumes it, rolls a base plus some six-sided dice for each pool, clamps to
 * the cap and records the result in game.battleDef. onBack then copies hero values back and
 * returns control to the game.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

public class MenuHeroInvLE extends UpDownOkBack 
{
    public MenuHeroInvLE(int levelLimit)
    {
        super(levelLimit);
        init();
    }

    private void init()
    {
        int i = ActHero * 384;
        entries = new String[32];
        values = new int[64];
        initMenu("TXT_MENU_HERO_INV_EXTRAS_TITLE0", true);
        maxEntry = 0;
        // Walks the 32 extra slots from the last down, so entries appear in descending slot order;
        // values[n] keeps the slot and values[n + 32] a text style for paintLine.
        for(int j = 31; j >= 0; j--)
        {
            byte k = Hero.HeroValues[i + 224 + j];
            if(k == 0)
                continue;
            // An item is listed only if it has a nonzero base or dice count for the pool this menu
            // restores.
            if(type == 129 && Game.Data[45292 + k] == 0 && Game.Data[45324 + k] == 0)
                continue;
            if(type == 130 && Game.Data[45356 + k] == 0 && Game.Data[45388 + k] == 0)
                continue;
            values[maxEntry] = j;
            if(SecondHero >= 0)
            {
                if(!Hero.HeroCanUseExtra(SecondHero, k))
                {
                    // Style 1 when the second hero cannot use the item, otherwise 2 when the
                    // active hero cannot; 0 leaves it plain.
                    values[maxEntry + 32] = 1;
                } else
                if(!Hero.HeroCanUseExtra(ActHero, k))
                    values[maxEntry + 32] = 2;
            }
            entries[maxEntry++] = Texts.getIndexed("TXT_EXTRAS_00", k);
        }

        int j = game.getHeroUnit(ActHero);
        int l = SecondUnit >= 0 ? SecondUnit : j;
        if(type == 129)
        {
            title = Texts.get("TXT_MENU_HERO_INV_EXTRAS_TITLE1") + game.unitValues[5376 + l] + '/' + game.unitValues[11200 + l];
        } else
        {
            title = Texts.get("TXT_MENU_HERO_INV_EXTRAS_TITLE2") + game.unitValues[3136 + l] + '/' + game.unitValues[11424 + l];
        }
    }

    protected boolean onSelect()
    {
        int i = game.getHeroUnit(ActHero);
        int j = SecondUnit >= 0 ? SecondUnit : i;
        int k = Hero.HeroGetExtra(ActHero, values[actEntry]);
        // Applies only if some pool is below its cap and the item has a nonzero base or dice count
        // for that pool; otherwise nothing is consumed and false is returned.
        if((game.unitValues[5376 + j] < game.unitValues[11200 + j] && ((Game.Data[45292 + k] + Game.Data[45324 + k]) != 0)) || (game.unitValues[3136 + j] < game.unitValues[11424 + j] && (Game.Data[45356 + k] + Game.Data[45388 + k]) != 0))
        {
            game.unitValues[6720 + i] = 0;
            if((Game.Data[40995 + game.unitValues[0 + i]] & 2) != 0)
                game.unitValues[6496 + i] = 0;
            Hero.HeroRemoveExtra(ActHero, values[actEntry]);
            int l = Game.Data[45292 + k];
            // 1679616 is 6 to the 8th, so successive base-6 digits of one draw give up to eight
            // independent die faces of 1 to 6; with base 2 and two dice, digits 3 and 0 give 2 + 4
            // + 1 = 7.
            int i1 = CLResourceManager.Random(1679616);
            for(int k1 = Game.Data[45324 + k] - 1; k1 >= 0; k1--)
            {
                l += i1 % 6 + 1;
                i1 /= 6;
            }

            // j1 comes from the unclamped roll; the packed battleDef keeps -l in the upper bits
            // and j1 in bits 4 to 7.
            int j1 = l / 10;
            if(game.unitValues[5376 + j] + l > game.unitValues[11200 + j])
                l = game.unitValues[11200 + j] - game.unitValues[5376 + j];
            j1 = game.healWounds(j, j1);
            game.battleDef = (-l << 8) | (j1 << 4 & 240);
            game.unitValues[5376 + j] += l;
            if(j != i)
                game.addUnitExperience(i, l + 1 >> 1);
            l = Game.Data[45356 + k];
            i1 = CLResourceManager.Random(1679616);
            for(int l1 = Game.Data[45388 + k] - 1; l1 >= 0; l1--)
            {
                l += i1 % 6 + 1;
                i1 /= 6;
            }

            if(game.unitValues[3136 + j] + l > game.unitValues[11424 + j])
                l = game.unitValues[11424 + j] - game.unitValues[3136 + j];
            game.unitValues[3136 + j] += l;
            if(l != 0)
                game.battleDef = -l << 8;
            onBack();
            return true;
        } else
        {
            return false;
        }
    }

    public void onBack()
    {
        midlet.popState();
        if(game != null && (SecondHero >= 0 || SecondUnit >= 0))
        {
            if(SecondHero >= 0)
                game.copyHeroValues(SecondHero, game.getHeroUnit(SecondHero), false);
            game.copyHeroValues(ActHero, game.getHeroUnit(ActHero), false);
            // Pops every state until the game screen is on top before handing it the follow-up
            // action.
            while(midlet.getState() != game) 
                midlet.popState();
            game.menuAction(type == 129 ? 35 : 16, game.getHeroUnit(ActHero), -1);
        }
    }

    public void paintLine(CLScreen g, int y, int i)
    {
        int j = Hero.HeroGetExtra(ActHero, values[i]);
        // Items with a nonzero flag at 45228 all use sprite frame 8 instead of their own.
        if(Game.Data[45228 + j] != 0)
            j = 9;
        g.drawSprite(30, y, Sprites.GFX_EXTRAS, j - 1, 6);
        g.drawText(30 + Sprites.GFX_EXTRAS.getWidth(j - 1) + 10, y, entries[i], values[i + 32], 6);
    }

    protected void paintTitle(CLScreen g)
    {
        super.paintTitle(g);
        g.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
        if(SecondUnit >= 0)
            game.paintUnitType(g, 386, 8, game.unitValues[0 + SecondUnit], 32, 0);
    }
}
