/*
 * Lists hero values from Hero.HeroValues and lets the player raise each one by spending the AP
 * pool in bytes 19-20 of the active hero's 384-byte block, or lower it again for a refund. init
 * fills the row names with packed value descriptors. The Create factories then cut the list down
 * to the first row, a single index, or all rows but the first, and findHeroAPAttributes places the
 * cursor. Clicks go through onClickMain to onSelect or setHeroAPAttributesText. The paint methods
 * work out costs and caps again from the same packed descriptors on each frame.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

/**
 * actEntry holds the row in its low byte and sets bit 0x100 when the row's decrement button is the
 * active target, so every array access masks it with 0xff.
 */
class MenuHeroAPAttributes extends UpDownOkBack
{
    private MenuHeroAPAttributes(int state_id)
    {
        super(state_id);
        init();
    }

    /**
     * Returns null when CreateSingle found no matching index and emptied the list.
     */
    String firstEntry()
    {
        return (maxEntry == 0 ? null : entries[0]);
    }

    /**
     * Keeps only the row init put in slot 0, which the name sort never moves. Button slot 4 gets
     * 18 to show a continue button, or -1 to hide it.
     */
    static MenuHeroAPAttributes CreateContinue(boolean add_continue_button)
    {
        MenuHeroAPAttributes ret = new MenuHeroAPAttributes(102);

        ret.maxEntry = 1;
        ret.findHeroAPAttributes();
        ret.buttons[4] = add_continue_button ? 18 : -1;
        return ret;
    }

    /**
     * Finds the row whose low byte equals index and copies it into slot 0; every index except 21
     * also gets the TITLE4 title. With no match maxEntry becomes 0, which firstEntry reports as
     * null. Unlike the other factories this one leaves buttons[4] as it is.
     */
    static MenuHeroAPAttributes CreateSingle(int index)
    {
        MenuHeroAPAttributes ret = new MenuHeroAPAttributes(102);

        if (index != 21)
        {
            ret.title = Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TITLE4");
        }

        for (int mi = 0; mi < ret.maxEntry; mi++)
        {
            if ((ret.values[mi] & 0xff) == index)
            {
                ret.entries[0] = ret.entries[mi];
                ret.values[0] = ret.values[mi];
                ret.maxEntry = 1;
                ret.findHeroAPAttributes();
                return (ret);
            }
        }

        ret.maxEntry = 0;
        return (ret);
    }

    static MenuHeroAPAttributes CreateAll(boolean add_continue_button, String title)
    {
        MenuHeroAPAttributes ret = new MenuHeroAPAttributes(102);

        ret.title = title;
        // Drops slot 0 by shifting every later name and value down one place, which leaves the old
        // last slot duplicated just past the new maxEntry.
        ret.maxEntry--;

        for (int mi = 0; mi < ret.maxEntry; mi++)
        {
            ret.values[mi] = ret.values[mi + 1];
            ret.entries[mi] = ret.entries[mi + 1];
        }

        ret.findHeroAPAttributes();
        ret.buttons[4] = add_continue_button ? 18 : -1;
        return (ret);
    }

    /**
     * Fills the rows for the hero in ActHero and sorts all rows after the first by name. It then
     * stores fixed texts in high slots: 9 and 10 for the formula lines, 15 for the AP suffix, and
     * from 16 on the hint text that the additional area reads back.
     */
    private void init()
    {
        // entries is larger than values because slots 9, 10, 15 and 16 onward hold texts, not
        // rows; at most nine rows are filled here.
        entries = new String[24];
        values = new int[16];

        initMenu("TXT_MENU_HERO_AP_ATTRIBUTES_TITLE1", true);

        // each value packs the hero value index (bits 0-7), three limiting attribute
        // indices (bits 8-11, 12-15, 16-19) and the cost table column (bits 20-23)
        if (ActHero == 0)
        {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_00", 0);
            values[0] = 4683029;
        }
        else if (ActHero == 1)
        {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_01", 0);
            values[0] = 8877333;
        }
        else if (ActHero == 3)
        {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 3);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 4);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_03", 5);

            // Each values[i] must stay paired with entries[i]; the HERO_MAGIC_DATA2 items are read
            // later in the same packed layout.
            values[0] = 4683029;
            values[1] = HERO_MAGIC_DATA2[6];
            values[2] = HERO_MAGIC_DATA2[1];
            values[3] = HERO_MAGIC_DATA2[3];
            values[4] = HERO_MAGIC_DATA2[7];
            values[5] = HERO_MAGIC_DATA2[4];
        }
        else
        {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_02", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 3);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 4);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 5);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 6);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 7);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_04", 8);

            values[0] = 8877333;
            values[1] = HERO_MAGIC_DATA2[1];
            values[2] = HERO_MAGIC_DATA2[3];
            values[3] = HERO_MAGIC_DATA2[7];
            values[4] = HERO_MAGIC_DATA2[4];
            values[5] = HERO_MAGIC_DATA2[5];
            values[6] = HERO_MAGIC_DATA2[0];
            values[7] = HERO_MAGIC_DATA2[8];
            values[8] = HERO_MAGIC_DATA2[9];
        }

        // A selection-style sort by name over slots 1 to maxEntry-1 that leaves slot 0 fixed. Each
        // swap moves the value with its name, and stmp/vtmp take the new smallest so later
        // comparisons use it. With two rows or fewer the loop does not run.
        for (int i = 1; i < maxEntry - 1; i++)
        {
            String stmp = entries[i];
            int vtmp = values[i];

            for (int k = i + 1; k < maxEntry; k++)
            {
                if (entries[k].compareTo(stmp) <= 0)
                {
                    entries[i] = entries[k];
                    entries[k] = stmp;
                    stmp = entries[i];
                    values[i] = values[k];
                    values[k] = vtmp;
                    vtmp = values[i];
                }
            }
        }

        // Hero 3 gets only the slot-10 line. Leaving slot 9 null is the test the additional area
        // uses to pick the other formula and skip the second line.
        if (ActHero == 3)
        {
            entries[10] = Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TEXT3");
        }
        else
        {
            entries[10] = Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TEXT1");
            entries[9] = Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TEXT2");
        }

        initText(Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TEXT4"), 16);
        entries[15] = Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TITLE2");

        // With false this only reads state and returns false, so nothing changes here.
        setHeroAPAttributesText(false);
    }

    @Override
    protected boolean onSelect()
    {
        // Index 21 uses the info text chosen by ActHero; any other index n uses text n-22, so
        // index 24 shows text 2.
        midlet.pushState(MenuInfo.Create(entries[actEntry & 0xff],
                ((values[actEntry & 0xff] & 0xff) == 21)
                ? Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_AT0", ActHero)
                : Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_ZFP01", (values[actEntry & 0xff] & 0xff) - 22)));
        return (true);
    }

    @Override
    protected void onContinue()
    {
        // pop MenuHeroAPAttributes
        midlet.popState();
        // Heroes with ActHero of 2 or more then get a second screen with every row but the first.
        // Giving it TITLE3 as its title stops that screen from pushing yet another one on its own
        // continue.
        String title = Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TITLE3");
        
        if (!title.equals(this.title) && (ActHero >= 2))
        {
            midlet.pushState(MenuHeroAPAttributes.CreateAll(true, title));
        }
    }

    @Override
    protected void onHelp()
    {
        // Opens the same info screen as onSelect, without a sound result.
        midlet.pushState(MenuInfo.Create(entries[actEntry & 0xff],
                ((values[actEntry & 0xff] & 0xff) == 21)
                ? Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_AT0", ActHero)
                : Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_ZFP01", (values[actEntry & 0xff] & 0xff) - 22)));
    }

    @Override
    protected void paintTitle(CLScreen scr)
    {
        // Each hero owns a 384-byte block in Hero.HeroValues, and htab is where the active one
        // starts.
        int htab = ActHero * 384;

        // A row is capped when its value is at least 3 above each of its three limiting values,
        // which is the same as the largest limit plus 3. Example: limits 12, 13 and 11 cap the row
        // at 16. While capped, TITLE5 blinks and shows in the second half of each second.
        if ((Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] >= Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 8) & 0xf)] + 3) && (Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] >= Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 12) & 0xf)] + 3) && (Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] >= Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 16) & 0xf)] + 3))
        {
            if (System.currentTimeMillis() % 1000 > 500)
            {
                scr.drawText(30, 48, Texts.get("TXT_MENU_HERO_AP_ATTRIBUTES_TITLE5"), 1, 6);
            }
        }
        else
        {
            scr.drawText(30, 48, title, (entries[11] != null) ? 1 : 3, 6);
        }
        // AP is stored little-endian across bytes 19 and 20, with the low byte masked to 0-255.
        // Example: bytes 0x2C and 0x01 give 300.
        int new_ap = ((Hero.HeroValues[384 * ActHero + 19] & 0xff) | (Hero.HeroValues[384 * ActHero + 20] << 8));
        int all_ap = ((Hero.HeroValues[384 * ActHero + 37] & 0xff) | (Hero.HeroValues[384 * ActHero + 38] << 8));
        scr.drawText(450, 48, "" + new_ap + entries[15],
                (new_ap > 0) ? 2 : 1,
                10);
    }


    @Override
    protected void paintLine(CLScreen scr, int y, int entry)
    {
        // Each 160-pixel row has the name in its upper 80 pixels and the minus sprite, value and
        // plus sprite in its lower 80. onClickMain splits clicks on the same halves.
        int posy_bottom = y - 40;
        int htab = ActHero * 384;
        int delta_entry_value;
        int new_ap = ((Hero.HeroValues[384 * ActHero + 19] & 0xff) | (Hero.HeroValues[384 * ActHero + 20] << 8));

        final int charwidth = CLScreen.stringWidth("  00  ");
        scr.drawText(30, posy_bottom, entries[entry], 0, 6);

        // The minus sprite uses frame 3 when the value is 0 or less or not above its OldHeroValues
        // entry. That is the same floor setHeroAPAttributesText enforces.
        int frame = 2;
        
        if (Hero.HeroValues[htab + (values[entry] & 0xff)] <= 0)
        {
            frame++;
        }
        else if (OldHeroValues != null)
        {
            if (Hero.HeroValues[htab + (values[entry] & 0xff)] <= OldHeroValues[htab + (values[entry] & 0xff)])
            {
                frame++;
            }
        }

        scr.drawSprite((480 - charwidth) >> 1, posy_bottom + 80, Sprites.GFX_MENU, frame, 10);

        frame = 0;
        
        // The next point costs the NumTable entry for the row's column (bits 20-23) at value+1.
        // The plus sprite switches to frame 1 when AP falls short or the row is capped.
        delta_entry_value = Game.NumTable((values[entry] >> 20) & 0xf, Hero.HeroValues[htab + (values[entry] & 0xff)] + 1);
        if (new_ap < delta_entry_value)
        {
            frame++;
        }
        else if ((Hero.HeroValues[htab + (values[entry] & 0xff)] >= Hero.HeroValues[htab + ((values[entry] >> 8) & 0xf)] + 3) && (Hero.HeroValues[htab + (values[entry] & 0xff)] >= Hero.HeroValues[htab + ((values[entry] >> 12) & 0xf)] + 3) && (Hero.HeroValues[htab + (values[entry] & 0xff)] >= Hero.HeroValues[htab + ((values[entry] >> 16) & 0xf)] + 3))
        {
            frame++;
        }

        scr.drawSprite((480 + charwidth) >> 1, posy_bottom + 80, Sprites.GFX_MENU, frame, 6);

        scr.drawText(240, posy_bottom + 80, String.valueOf(Hero.HeroValues[htab + (values[entry] & 0xff)]), 0, 3);

        scr.drawText(450, posy_bottom,
                "" + String.valueOf(delta_entry_value) + entries[15],
                (delta_entry_value > new_ap) ? 1 : 0,
                10);
    }


    @Override
    protected int additionalAreaHeight()
    {
        int height = 0;
        int htab = ActHero * 384;

        // This must match the space paintAdditionalArea uses. The area exists only for a single
        // row with index 21: 160 pixels for the first formula line, 80 more when slot 9 holds a
        // second line, and 40 for each hint line.
        if ((maxEntry == 1) && ((values[0] & 0xff) == 21))
        {
            height += 160;
            if (entries[9] != null)
            {
                height += 80;
            }

            // disable is true when the value cannot be lowered, because it is 0 or less or not
            // above its OldHeroValues entry.
            boolean disable = ((Hero.HeroValues[htab + (values[0] & 0xff)] > 0) && ((OldHeroValues == null) || (Hero.HeroValues[htab + (values[0] & 0xff)] > OldHeroValues[htab + (values[0] & 0xff)])))
                    ? false
                    : true;

            // Hint lines count only when the pool cannot pay for the next point and the value
            // cannot be lowered either. If AP covers the cost, the ternary gives false whatever
            // disable says.
            if (((Hero.HeroValues[384 * ActHero + 19] & 0xff) | (Hero.HeroValues[384 * ActHero + 20] << 8)) >= Game.NumTable((values[0] >> 20) & 0xf, Hero.HeroValues[htab + (values[0] & 0xff)] + 1)
                    ? false
                    : disable)
            {
                // Up to four hint lines from slots 16-19, stopping at the first null.
                for (int i = 16; i < 20; i++)
                {
                    if (entries[i] == null)
                    {
                        break;
                    }
                    height += 40;
                }
            }
        }

        return (height);
    }


    @Override
    protected void paintAdditionalArea(CLScreen scr, int y)
    {
        int htab = ActHero * 384;

        if ((maxEntry == 1) && ((values[0] & 0xff) == 21))
        {
            final int charwidth = CLScreen.stringWidth(" 00");
            final int linewidth = CLScreen.stringWidth(" 00 = 00");

            y += 80;

            scr.drawText(30, y, entries[10], 0, 20);

            // Adding 2 before dividing by 5 rounds to the nearest whole number, and value 21 is
            // halved rounding up. Example: values 12, 13 and 11 give 38/5 = 7, and a value 21 of 5
            // gives 3, shown as 7 + 3 = 10.
            int num1 = (Hero.HeroValues[htab + 0] + Hero.HeroValues[htab + 5] + Hero.HeroValues[htab + 7] + 2) / 5;
            int num2 = (Hero.HeroValues[htab + 21] + 1) >> 1;

            // With slot 9 null, values 2, 4 and 7 are used instead, and value 21 is added in full.
            if (entries[9] == null)
            {
                num1 = (Hero.HeroValues[htab + 2] + Hero.HeroValues[htab + 4] + Hero.HeroValues[htab + 7] + 2) / 5;
                num2 = Hero.HeroValues[htab + 21];
            }

            scr.drawText(450 - linewidth, y, "" + String.valueOf(num1) + " +", 0, 24);
            scr.drawText(450 - charwidth, y, "" + String.valueOf(num2) + " =", 0, 24);

            scr.drawText(450, y, String.valueOf(num1 + num2), 0, 24);

            y += 80;
            if (entries[9] != null)
            {
                scr.drawText(30, y, entries[9], 0, 20);

                num1 = (Hero.HeroValues[htab + 2] + Hero.HeroValues[htab + 5] + Hero.HeroValues[htab + 7] + 2) / 5;
                // Rounding down here while the first line rounds up means the two halves always
                // add up to value 21; 5 splits into 3 and 2.
                num2 = Hero.HeroValues[htab + 21] >> 1;

                scr.drawText(450 - linewidth, y, "" + String.valueOf(num1) + " +", 0, 24);
                scr.drawText(450 - charwidth, y, "" + String.valueOf(num2) + " =", 0, 24);

                scr.drawText(450, y, String.valueOf(num1 + num2), 0, 24);

                y += 80;
            }

            boolean disable = ((Hero.HeroValues[htab + (values[0] & 0xff)] > 0) && ((OldHeroValues == null) || (Hero.HeroValues[htab + (values[0] & 0xff)] > OldHeroValues[htab + (values[0] & 0xff)])))
                    ? false
                    : true;

            if (((Hero.HeroValues[384 * ActHero + 19] & 0xff) | (Hero.HeroValues[384 * ActHero + 20] << 8)) >= Game.NumTable((values[0] >> 20) & 0xf, Hero.HeroValues[htab + (values[0] & 0xff)] + 1)
                    ? false
                    : disable)
            {
                // Hint lines start 20 pixels above the running y and step 40 each, matching the 40
                // per line that additionalAreaHeight counts.
                y -= 20;

                for (int i = 16; i < 20; i++)
                {
                    if (entries[i] == null)
                    {
                        break;
                    }
                    scr.drawSmallText(30, y, entries[i], 0, 20);
                    y += 40;
                }
            }
        }
    }

    /**
     * Puts the cursor on the first row that can be raised, meaning the pool covers the next point
     * and the value is below its cap. If none can, it takes the first row above its floor (its
     * OldHeroValues entry, or 0 without one) with bit 0x100 set. If neither exists, the second
     * loop ends at 0x100 | maxEntry and the cursor falls back to row 0.
     */
    private void findHeroAPAttributes()
    {
        int htab = ActHero * 384;
        int new_ap = ((Hero.HeroValues[htab + 19] & 0xff) | (Hero.HeroValues[htab + 20] << 8));

        actEntry = 0;
        while (actEntry < maxEntry)
        {
            if (!((new_ap < Game.NumTable((values[actEntry & 0xff] >> 20) & 0xf, Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] + 1)) || ((Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] >= Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 8) & 0xf)] + 3) && (Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] >= Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 12) & 0xf)] + 3) && (Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] >= Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 16) & 0xf)] + 3))))
            {
                break;
            }
            actEntry++;
        }

        // no entry can be raised: look for one that can be lowered (0x100 marks the decrement side)
        if (actEntry >= maxEntry)
        {
            for (actEntry = 0x100; actEntry < (0x100 | maxEntry);
                    actEntry++)
            {
                byte deltaHeroValue = 0;

                if (OldHeroValues != null)
                {
                    deltaHeroValue = OldHeroValues[htab + (values[actEntry & 0xff] & 0xff)];
                }
                if (Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] > deltaHeroValue)
                {
                    break;
                }
            }
        }

        if (actEntry >= (0x100 | maxEntry))
        {
            actEntry = 0;
        }

        setHeroAPAttributesText(false);
    }

    /**
     * Applies one step to the row under actEntry and returns whether a value changed. Bit 0x100
     * selects lowering over raising, and with increment false nothing changes and false is
     * returned.
     */
    private boolean setHeroAPAttributesText(boolean increment)
    {
        boolean set_sound_happend = false;
        int htab = ActHero * 384;
        int new_ap = ((Hero.HeroValues[htab + 19] & 0xff) | (Hero.HeroValues[htab + 20] << 8));
        byte deltaHeroValue = 0;

        if (OldHeroValues != null)
        {
            deltaHeroValue = OldHeroValues[htab + (values[actEntry & 0xff] & 0xff)];
        }

        if (increment)
        {
            // The largest of the three limiting values. Raising stops at this plus 3, the same cap
            // paintLine and findHeroAPAttributes test.
            byte maxHeroValue = Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 8) & 0xf)];

            if (maxHeroValue < Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 12) & 0xf)])
            {
                maxHeroValue = Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 12) & 0xf)];
            }

            if (maxHeroValue < Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 16) & 0xf)])
            {
                maxHeroValue = Hero.HeroValues[htab + ((values[actEntry & 0xff] >> 16) & 0xf)];
            }

            int delta_act_ap = Game.NumTable((values[actEntry & 0xff] >> 20) & 0xf, Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] + 1);
            if ((actEntry & 0x100) == 0)
            {
                if ((new_ap >= delta_act_ap) && (Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] < maxHeroValue + 3))
                {
                    Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)]++;
                    new_ap -= delta_act_ap;
                    set_sound_happend = true;
                }
            }

            // This is worked out again at the current value, so lowering from v+1 refunds
            // NumTable(column, v+1), exactly what raising to it cost. Example: if raising 10 to 11
            // cost 4, lowering 11 back to 10 returns 4.
            delta_act_ap = Game.NumTable((values[actEntry & 0xff] >> 20) & 0xf, Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)]);

            if ((actEntry & 0x100) != 0)
            {
                // The floor is the row's OldHeroValues entry, or 0 when OldHeroValues is null.
                if (Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)] > deltaHeroValue)
                {
                    Hero.HeroValues[htab + (values[actEntry & 0xff] & 0xff)]--;
                    new_ap += delta_act_ap;
                    set_sound_happend = true;
                }
            }

            // Written back as two bytes in the same little-endian layout the paint methods read.
            Hero.HeroValues[htab + 19] = (byte) new_ap;
            Hero.HeroValues[htab + 20] = (byte) (new_ap >> 8);
        }
        return (set_sound_happend);
    }

    @Override
    protected int getLineHeight()
    {
        // Two 80-pixel halves per row; paintLine's layout and onClickMain's hit test both depend
        // on this value.
        return (160);
    }

    @Override
    protected void onClickMain(int pressx, int pressy)
    {
        final int offset = this.offset;
        final int lineHeight = getLineHeight();
        final int topShift = 81;
        // Turns the screen y into a position in the scrolled list by taking off the 82-pixel
        // header band and adding the scroll offset. Example: with offset 0, y 350 becomes 268,
        // which is row 1 at 108 pixels in, the lower button half.
        pressy -= topShift + 1;
        pressy += offset;
        
        if (pressy < 0)
        {
            return;
        }

        final int ypixel = pressy % lineHeight;
        final int line = pressy / lineHeight;

        if (line >= maxEntry)
        {
            return;
        }

        // The upper half selects the row and opens its info. In the lower half, x below 240 is the
        // minus button and above 240 the plus button, while exactly 240 plays the error sound.
        if (ypixel < 80)
        {
            actEntry = line;
            playSound(onSelect());
        }
        else
        {
            if (pressx < 240)
            {
                actEntry = (0x100 | line);
                playSound(setHeroAPAttributesText(true));
            }
            else if (pressx > 240)
            {
                actEntry = line;
                playSound(setHeroAPAttributesText(true));
            }
            else
            {
                playSoundError();
            }
        }
    }
}
