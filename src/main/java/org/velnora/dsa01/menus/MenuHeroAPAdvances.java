/*
 * Lets the player buy and refund advances for the current hero, paying with AP kept in
 * Hero.HeroValues. Each list entry's values[] slot holds a bit index into the hero's advance
 * bitfield, and onSelect flips that bit while charging or refunding AP at offsets 19/20. It first
 * checks AP and attribute thresholds, buys missing prerequisites and refunds dependents by calling
 * itself on the neighbouring entry. paintTitle and paintLine draw the balance and each line's
 * state with the same thresholds, onHelp builds a requirements text, and onClickMain turns taps
 * into help or selection. The gp, nextHelp and actEntry fields carry state between these methods.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroAPAdvances extends UpDownOkBack
{
    /**
     * Index of the entry whose selection onSelect last refused; onMainHelp reopens help for it,
     * and it is 0 until a refusal happens.
     */
    private int nextHelp;
    /**
     * AP balance read from hero bytes 19/20; refreshed by onSelect and paintTitle, and compared by
     * paintLine against each line's price.
     */
    private int gp;

    /**
     * Fills entries and values in parallel for the hero in ActHero: hero 3 gets five advances,
     * hero 2 four, any other hero seven, and maxEntry ends at that count. The arrays are 16 long
     * so slots 12 to 15 can hold title and label texts whatever the list length.
     */
    MenuHeroAPAdvances(boolean CurrentAlreadyShown)
    {
        super(101);

        entries = new String[16];
        values = new int[16];

        initMenu("TXT_MENU_HERO_AP_ADVANCES_TITLE1", true);
        int currentLine = 0;
        // Advances 9, 10 and 11 must sit in adjacent entries in this order, because onSelect
        // reaches a prerequisite or dependent by moving actEntry by one.
        if(ActHero == 3)
        {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 3);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_00", 4);
            values[currentLine++] = 9;
            values[currentLine++] = 10;
            values[currentLine++] = 11;
            values[currentLine++] = 18;
            values[currentLine++] = 19;
        }
        else if(ActHero == 2)
        {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 3);
            values[currentLine++] = 12;
            values[currentLine++] = 13;
            values[currentLine++] = 14;
            values[currentLine++] = 20;
        }
        else
        {
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 0);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 1);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 2);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 3);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 4);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 5);
            entries[maxEntry++] = Texts.getIndexed("TXT_MENU_HERO_AP_ADVANCES_10", 6);
            // Advance 20 is placed before 15, 16 and 17 so those three stay adjacent, keeping
            // entry index minus one pointing at each prerequisite.
            values[currentLine++] = 12;
            values[currentLine++] = 13;
            values[currentLine++] = 14;
            values[currentLine++] = 20;
            values[currentLine++] = 15;
            values[currentLine++] = 16;
            values[currentLine++] = 17;
        }
        // Slot 15 is the suffix drawn after every AP figure, as in "300" + entries[15] in
        // paintLine.
        entries[15] = Texts.get("TXT_MENU_HERO_AP_ADVANCES_TITLE2");
        entries[14] = Texts.get("TXT_MENU_HERO_AP_ADVANCES_LEFT2");
        entries[13] = Texts.get("TXT_MENU_HERO_AP_ADVANCES_LEFT1");
        entries[12] = title;

        // Button slot 4 gets id 18 only when CurrentAlreadyShown is true, otherwise -1.
        buttons[4] = CurrentAlreadyShown ? 18 : -1;
    }

    /**
     * Buys the selected advance when its bit is clear and refunds it when set; returns true only
     * when the bit was flipped and the new balance written back.
     */
    @Override
    protected boolean onSelect()
    {
        boolean ok = false;
        // Each hero record spans 384 bytes of Hero.HeroValues.
        final int actHeroOffset = ActHero * 384;
        // A bit index maps to byte 15 + value/8, bit value%8: value 9 is byte 16 mask 2, value 15
        // is byte 16 mask 0x80, value 16 is byte 17 mask 1.
        final int value = values[actEntry];
        int apCostPerLevel = 1;
        // advances are stored as a bitfield starting at hero offset 15
        final boolean hasIt = (Hero.HeroValues[actHeroOffset + 15 + (value >> 3)] & (1 << (value & 7))) != 0;
        // AP are stored as 16 bit value at hero offsets 19/20
        gp = (Hero.HeroValues[384 * ActHero + 19] & 0xFF) | (Hero.HeroValues[384 * ActHero + 20] << 8);

        // Each branch refuses a purchase when AP or a required attribute byte falls short. It then
        // stores the entry in nextHelp and sets button slot 2 to 6, which onClickMain resets on
        // the next tap. The && !hasIt lets an owned advance skip these tests and go on to refund.
        if(value == 9)
        {
            apCostPerLevel = 300;
            if((gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 5] < 10) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
        }
        else if(value == 10)
        {
            // limit is the AP for the part of the chain still missing. It is 200 when advance 9
            // (byte 16 mask 2) is owned, else 500 = 300 for 9 plus 200 for 10. The charge stays
            // 200, since the recursive call below pays for 9.
            final int limit = (Hero.HeroValues[actHeroOffset + 16] & 2) != 0 ? 200 : 500;
            if((gp < limit || Hero.HeroValues[actHeroOffset + 5] < 10) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
            apCostPerLevel = 200;
        }
        else if(value == 11)
        {
            // Mask 4 is advance 10: the limit is 200 if 10 is owned, 400 (200 + 200) if only 9 is,
            // else 700 (300 + 200 + 200).
            final int limit = (Hero.HeroValues[actHeroOffset + 16] & 4) != 0 ? 200 : (Hero.HeroValues[actHeroOffset + 16] & 2) != 0 ? 400 : 700;
            if((gp < limit || Hero.HeroValues[actHeroOffset + 5] < 10) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
            apCostPerLevel = 200;
        }
        else if(value == 12)
        {
            apCostPerLevel = 200;
            if((gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 5] < 12) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
        }
        else if(value == 13)
        {
            apCostPerLevel = 100;
            if((gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 5] < 12) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
        }
        else if(value == 14)
        {
            apCostPerLevel = 200;
            if((gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 13] < 8) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
        }
        else if(value == 15)
        {
            apCostPerLevel = 150;
            if((gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 7] < 10) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
        }
        else if(value == 16)
        {
            // Mask 0x80 of byte 16 is advance 15: 300 when it is owned, else 450 = 150 + 300.
            final int limit = (Hero.HeroValues[actHeroOffset + 16] & 0x80) != 0 ? 300 : 450;
            if((gp < limit || Hero.HeroValues[actHeroOffset + 7] < 12) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
            apCostPerLevel = 300;
        }
        else if(value == 17)
        {
            // Byte 17 mask 1 is advance 16: 450 if it is owned, 750 (300 + 450) if only 15 is,
            // else 900 (150 + 300 + 450).
            final int limit = (Hero.HeroValues[actHeroOffset + 17] & 1) != 0 ? 450 : (Hero.HeroValues[actHeroOffset + 16] & 0x80) != 0 ? 750 : 900;
            if((gp < limit || Hero.HeroValues[actHeroOffset + 7] < 15) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
            apCostPerLevel = 450;
        }
        else if(value == 18)
        {
            apCostPerLevel = 300;
            // Advance 18 has only the AP check, no attribute requirement.
            if(gp < apCostPerLevel && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
        }
        else if(value == 19)
        {
            apCostPerLevel = 1000;
            if((gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 7] < 12 || Hero.HeroValues[actHeroOffset + 4] < 12) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
        }
        else if(value == 20)
        {
            apCostPerLevel = 200;
            if((gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 7] < 12) && !hasIt)
            {
                nextHelp = actEntry;
                buttons[2] = 6;
                return false;
            }
        }
        // For a purchase the cost is negated, so adding it to the balance subtracts it.
        if((Hero.HeroValues[actHeroOffset + 15 + (value >> 3)] & (1 << (value & 7))) == 0)
        {
            apCostPerLevel = -apCostPerLevel;

            // dependencies
            if(value == 10 || value == 11 || value == 16 || value == 17)
                if((Hero.HeroValues[actHeroOffset + 15 + ((value - 1) >> 3)] & (1 << ((value - 1) & 7))) == 0)
                {
                    // Values 10, 11, 16 and 17 need value-1 first. Stepping actEntry back selects
                    // that entry and tries to buy it, which can recurse again (11 to 10 to 9). If
                    // the prerequisite is still unset, this purchase is abandoned. Example: 500 AP
                    // with 9 owned, buying 11: the inner call buys 10, leaving 300, then 11 leaves
                    // 100.
                    actEntry--;
                    onSelect();
                    actEntry++;
                    if((Hero.HeroValues[actHeroOffset + 15 + ((value - 1) >> 3)] & (1 << ((value - 1) & 7))) == 0)
                        return false;
                }
        }
        else
        {
            // A refund is refused when the same bit is also set in OldHeroValues.
            if(OldHeroValues != null && (OldHeroValues[actHeroOffset + 15 + (value >> 3)] & (1 << (value & 7))) != 0)
                return false;
            if(value == 9 || value == 10 || value == 15 || value == 16)
                if((Hero.HeroValues[actHeroOffset + 15 + ((value + 1) >> 3)] & (1 << ((value + 1) & 7))) != 0)
                {
                    // Values 9, 10, 15 and 16 have a dependent at value+1, which is refunded first
                    // through the next entry, cascading 9 to 10 to 11. If the dependent stays set,
                    // this refund stops.
                    actEntry++;
                    onSelect();
                    actEntry--;
                    if((Hero.HeroValues[actHeroOffset + 15 + ((value + 1) >> 3)] & (1 << ((value + 1) & 7))) != 0)
                        return false;
                }
        }
        // apCostPerLevel is positive for a refund and negative for a purchase, so a negative sum
        // means the hero can't afford it and nothing changes. Example: 250 AP buying 12 gives 250
        // - 200 = 50.
        int remainingAP = ((Hero.HeroValues[384 * ActHero + 19] & 0xFF) | (Hero.HeroValues[384 * ActHero + 20] << 8)) + apCostPerLevel;
        if(remainingAP >= 0)
        {
            // XOR flips the bit in either direction; the balance is written back low byte at 19,
            // high byte at 20.
            Hero.HeroValues[actHeroOffset + 15 + (value >> 3)] ^= (1 << (value & 7));
            Hero.HeroValues[384 * ActHero + 19] = (byte)remainingAP;
            Hero.HeroValues[384 * ActHero + 20] = (byte)(remainingAP >> 8);
            ok = true;
        }
        return ok;
    }

    @Override
    protected void onContinue()
    {
        // Replaces this menu on the state stack instead of stacking the attribute menu above it.
        midlet.popState();
        midlet.pushState(MenuHeroAPAttributes.CreateContinue(true));
    }

    /**
     * Builds the info text for the selected entry and pushes MenuHeroInfoInfo. For an advance not
     * yet owned, the text adds each requirement with its needed and current value, then the AP
     * cost and current AP, separated by '~'. An owned advance shows only its description.
     */
    @Override
    protected void onHelp()
    {
        final int actHeroOffset = ActHero * 384;
        final int value = values[actEntry];
        final int HeroAP = (Hero.HeroValues[actHeroOffset + 19] & 0xFF) + (Hero.HeroValues[actHeroOffset + 20] << 8);
        // Per-level cost shown in the text, 200 unless a branch overrides it. Chained advances
        // show their own cost, not the chain total that onSelect checks.
        int minAP = 200;
        String MenuText;
        // Bit 1 marks too few AP, bit 2 the first unmet requirement, bit 4 the second.
        int InfoMask = 0;
        sb.setLength(0);
        MenuText = Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_SF00", value);

        if((Hero.HeroValues[actHeroOffset + 15 + (value >> 3)] & (1 << (value & 7))) == 0)
        {
            Texts.append(sb.append(MenuText), "TXT_MENU_HERO_INFO_INFO_SF");

            if(value == 9)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_GE");
                sb.append("10 (").append(Hero.HeroValues[actHeroOffset + 5]).append(')');
                minAP = 300;
                if(Hero.HeroValues[actHeroOffset + 5] < 10)
                    InfoMask |= 2;
            }
            else if(value == 10)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_00");
                // For 10 the listed requirement is owning advance 9 (byte 16 mask 2), so bit 2
                // flags it as missing.
                if((Hero.HeroValues[actHeroOffset + 16] & 2) == 0)
                    InfoMask |= 2;
            }
            else if(value == 11)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_01");
                if((Hero.HeroValues[actHeroOffset + 16] & 4) == 0)
                    InfoMask |= 2;
            }
            else if(value == 12)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_GE");
                sb.append("12 (").append(Hero.HeroValues[actHeroOffset + 5]).append(')');
                if(Hero.HeroValues[actHeroOffset + 5] < 12)
                    InfoMask |= 2;
            }
            else if(value == 13)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_GE");
                sb.append("12 (").append(Hero.HeroValues[actHeroOffset + 5]).append(')');
                minAP = 100;
                if(Hero.HeroValues[actHeroOffset + 5] < 12)
                    InfoMask |= 2;
            }
            else if(value == 14)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_PA");
                sb.append("8 (").append(Hero.HeroValues[actHeroOffset + 13]).append(')');
                if(Hero.HeroValues[actHeroOffset + 13] < 8)
                    InfoMask |= 2;
            }
            else if(value == 15)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
                sb.append("10 (").append(Hero.HeroValues[actHeroOffset + 7]).append(')');
                minAP = 150;
                if(Hero.HeroValues[actHeroOffset + 7] < 10)
                    InfoMask |= 2;
            }
            else if(value == 16)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_14");
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
                sb.append("12 (").append(Hero.HeroValues[actHeroOffset + 7]).append(')');
                minAP = 300;
                if(Hero.HeroValues[actHeroOffset + 7] < 12)
                    InfoMask |= 2;
                // Bit 4 flags a missing advance 15 (byte 16 mask 0x80), the prerequisite of 16.
                if((Hero.HeroValues[actHeroOffset + 16] & 0x80) == 0)
                    InfoMask |= 4;
            }
            else if(value == 17)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_15");
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
                sb.append("15 (").append(Hero.HeroValues[actHeroOffset + 7]).append(')');
                minAP = 450;
                if(Hero.HeroValues[actHeroOffset + 7] < 15)
                    InfoMask |= 2;
                // Bit 4 flags a missing advance 16 (byte 17 mask 1), the prerequisite of 17.
                if((Hero.HeroValues[actHeroOffset + 17] & 1) == 0)
                    InfoMask |= 4;
            }
            else if(value == 18)
                minAP = 300;
            else if(value == 19)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_FF");
                sb.append("12 (").append(Hero.HeroValues[actHeroOffset + 4]).append(')');
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
                sb.append("12 (").append(Hero.HeroValues[actHeroOffset + 7]).append(')');
                minAP = 1000;
                if(Hero.HeroValues[actHeroOffset + 7] < 12)
                    InfoMask |= 2;
                if(Hero.HeroValues[actHeroOffset + 4] < 12)
                    InfoMask |= 4;
            }
            else if(value == 20)
            {
                Texts.append(sb.append('~'), "TXT_MENU_HERO_AP_ADVANCES_KK");
                sb.append("12 (").append(Hero.HeroValues[actHeroOffset + 7]).append(')');
                if(Hero.HeroValues[actHeroOffset + 7] < 12)
                    InfoMask |= 2;
            }

            // Example for 13 with 80 AP: the tail reads '~100', the AP label and '80)', and bit 1
            // is set since 80 < 100.
            sb.append('~').append(minAP);
            Texts.append(sb, "TXT_MENU_HERO_INFO_INFO_AP");
            sb.append(HeroAP).append(')');

            if(HeroAP < minAP)
                InfoMask |= 1;

            MenuText = sb.toString();
        }
        midlet.pushState(MenuHeroInfoInfo.CreateWithAction(entries[actEntry], MenuText, null, InfoMask));
    }

    @Override
    protected void onMainHelp()
    {
        // show the help of the entry whose selection was refused last
        actEntry = nextHelp;
        // onHelp reads actEntry, so it has to be set first.
        onHelp();
    }

    /**
     * Draws the title and the hero's AP balance with the unit suffix, and refreshes gp so
     * paintLine compares prices against the current balance.
     */
    @Override
    protected void paintTitle(CLScreen g)
    {
        g.drawText(30, 48, title, entries[11] != null ? 1 : 3, 6);
        gp = ((Hero.HeroValues[384 * ActHero + 19] & 0xFF) | (Hero.HeroValues[384 * ActHero + 20] << 8));
        int currentTotal = (Hero.HeroValues[384 * ActHero + 37] & 0xFF) | (Hero.HeroValues[384 * ActHero + 38] << 8);
        // The balance is drawn in colour 2 when positive and colour 1 at zero or below.
        g.drawText(450, 48, "" + gp + entries[15], gp > 0 ? 2 : 1, 10);
    }

    /**
     * Draws entry l in two 80-pixel halves of its 160-pixel line: the name in the upper half, and
     * in the lower half the sprite plus, for an advance not owned, its price.
     */
    @Override
    protected void paintLine(CLScreen g, int y, int l)
    {
        y -= 40;
        final int actHeroOffset = ActHero * 384;
        final int value = values[l];
        // Sprite index is 8 when not owned and 10 when owned, plus 1 when the line is unavailable.
        // That gives 9 when unowned and out of reach, and 11 when owned and also set in
        // OldHeroValues.
        int sIndex = 8;
        int color = 1;
        if((Hero.HeroValues[actHeroOffset + 15 + (value >> 3)] & (1 << (value & 7))) != 0)
        {
            sIndex += 2;
            color = 0;
        }
        g.drawText(240, y, entries[l], 0, 3);
        y = y + 80;

        if(OldHeroValues != null && (OldHeroValues[actHeroOffset + 15 + (value >> 3)] & (1 << (value & 7))) != 0)
            sIndex |= 1;

        // Only unowned lines show a price, and these tests mirror onSelect's refusal tests, so the
        // dimmed sprite matches what a tap would do.
        if(color > 0)
        {
            int apCostPerLevel = 0;
            if(value == 9)
            {
                apCostPerLevel = color * 300;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 5] < 10)
                    sIndex |= 1;
                g.drawText(450, y, "300" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 10)
            {
                if((Hero.HeroValues[actHeroOffset + 16] & 2) != 0)
                    apCostPerLevel = color * 200;
                else
                    apCostPerLevel = color * 500;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 5] < 10)
                    sIndex |= 1;
                // Chained advances show '+' and their own cost while the colour test uses the
                // chain total: with nothing owned, 10 shows '+200' but turns colour 1 below 500
                // AP.
                g.drawText(450, y, "+200" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 11)
            {
                if((Hero.HeroValues[actHeroOffset + 16] & 4) != 0)
                    apCostPerLevel = color * 200;
                else if((Hero.HeroValues[actHeroOffset + 16] & 2) != 0)
                    apCostPerLevel = color * 400;
                else
                    apCostPerLevel = color * 700;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 5] < 10)
                    sIndex |= 1;
                g.drawText(450, y, "+200" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 12)
            {
                apCostPerLevel = color * 200;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 5] < 12)
                    sIndex |= 1;
                g.drawText(450, y, "200" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 13)
            {
                apCostPerLevel = color * 100;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 5] < 12)
                    sIndex |= 1;
                g.drawText(450, y, "100" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 14)
            {
                apCostPerLevel = color * 200;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 13] < 8)
                    sIndex |= 1;
                g.drawText(450, y, "200" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 15)
            {
                apCostPerLevel = color * 150;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 7] < 10)
                    sIndex |= 1;
                g.drawText(450, y, "150" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 16)
            {
                if((Hero.HeroValues[actHeroOffset + 16] & 0x80) != 0)
                    apCostPerLevel = color * 300;
                else
                    apCostPerLevel = color * 450;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 7] < 12)
                    sIndex |= 1;
                g.drawText(450, y, "+300" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 17)
            {
                if((Hero.HeroValues[actHeroOffset + 17] & 1) != 0)
                    apCostPerLevel = color * 450;
                else if((Hero.HeroValues[actHeroOffset + 16] & 0x80) != 0)
                    apCostPerLevel = color * 750;
                else
                    apCostPerLevel = color * 900;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 7] < 15)
                    sIndex |= 1;
                g.drawText(450, y, "+450" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 18)
            {
                apCostPerLevel = color * 300;
                if(gp < apCostPerLevel)
                    sIndex |= 1;
                g.drawText(450, y, "300" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 19)
            {
                apCostPerLevel = color * 1000;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 7] < 12 || Hero.HeroValues[actHeroOffset + 4] < 12)
                    sIndex |= 1;
                g.drawText(450, y, "1000" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
            else if(value == 20)
            {
                apCostPerLevel = color * 200;
                if(gp < apCostPerLevel || Hero.HeroValues[actHeroOffset + 7] < 12)
                    sIndex |= 1;
                g.drawText(450, y, "200" + entries[15], gp < apCostPerLevel ? 1 : 0, 10);
            }
        }
        g.drawSprite(240, y, Sprites.GFX_MENU, sIndex, 3);
    }

    @Override
    protected int getLineHeight()
    {
        // Must stay twice the 80-pixel half used by paintLine and onClickMain.
        return 160;
    }

    @Override
    protected void onClickMain(int x, int y)
    {
        // Clears the button set by a refused selection; a new refusal in onSelect sets it again.
        buttons[2] = -1;
        y -= 82 - offset;
        if(y < 0)
            return;
        int l = y % getLineHeight();
        int i = y / getLineHeight();
        // Taps below the last entry are ignored.
        if(i < maxEntry)
        {
            // upper half of a line shows help, lower half toggles the advance
            if(l < 80)
            {
                actEntry = i;
                onHelp();
                playSoundResponse();
            }
            else
            {
                actEntry = i;
                playSound(onSelect());
            }
        }
    }
}
