/*
 * Generates, stores and updates the party's heroes inside one flat byte array. Each hero owns a
 * 384-byte record that holds attributes, derived values, flag bits, point counters, name,
 * inventory slots and an 8-byte ID. HeroGenerate rolls the attributes, then draws flag bits and
 * specials from candidate bitmasks against a shrinking point budget and spreads what is left over
 * skills. It ends by resetting the active slots and filling the starting inventory. Every
 * inventory change calls HeroRecompute, so the derived bytes follow the attributes, the active
 * weapon and the active armour. HeroValues must be allocated before any call.
 */
package org.velnora.dsa01;

import org.velnora.dsa01.menus.MenuMissionGoal;

/**
 *	This class is responsible for all computations concerning heroes
 */
public class Hero
implements HeroSettings, Numerics, Settings
{
	/**
	 * Record of hero n starts at n*384. Offsets: 0-7 attributes, 8-14 derived values, 15 onward
	 * flag bits, 19/20 and 37/38 two little-endian point counters, 21 a counter raised during
	 * generation, 22+skill skill values, 39 and 63 active weapon and armour slot (-1 for none),
	 * 40-56 name. Weapon ids sit at 64-95, their hp at 96-127 and arf at 256-287. Armour ids sit
	 * at 128-159, hp at 160-191 and arf at 192-223. Extras sit at 224-255 and the ID at 370-377.
	 */
	public static byte[] HeroValues;

	/**
	 * Builds a fresh record for heroes 0-3; ragstartequip drops the campaign start points and the
	 * campaign starting inventory.
	 */
	public static void HeroGenerate(int heroindex, boolean ragstartequip)
	{
		int i;
		int curAttr = 384 * heroindex;

		// s1 selects a 9-entry row of Game.Numerical: entries 0-7 are the attribute minimums and
		// entry 8 is a point budget. s2 selects an 8-entry row holding the upper bounds.
		int s1 = 2822+heroindex*9;
		int s2 = 2858+(heroindex<<3);
		int	APs = Game.Numerical[s1+8]-10;

		// Each attribute is min plus Random(max-min+1), and every point above the minimum is paid
		// from the budget. For example, min 8 and roll 11 costs 3.
		for (int c = 7; c >= 0; --c)										// Attribute auswürfeln
		{
			HeroValues[curAttr+0+c] =
				(byte)(CLResourceManager.Random(Game.Numerical[s2+c]-Game.Numerical[s1+c]+1) +
				Game.Numerical[s1+c]);
			APs -= HeroValues[curAttr+0+c]-Game.Numerical[s1+c];
		}
		// Each pass lowers every attribute that is still above its minimum and refunds one point
		// per step. A pass can overshoot, so the budget may end above zero.
		while (APs < 0)														// zu viel vergeben: wieder abbauen
		{
			for (int c = 7; c >= 0; --c)
			{
				if (HeroValues[curAttr+0+c] > Game.Numerical[s1+c])
				{
					--HeroValues[curAttr+0+c];
					++APs;
				}
			}
		}
		APs += 10;

		int talentmask;

		// tc is the number of flag draws: 3, or 2 for heroes 2 and 3.
		int tc = 3;
		if (heroindex >= 2)
		{
			tc = 3 - 1;

			// Heroes 2 and 3 also draw up to 3 cheap flags at 4 points each (bits 0, 1, 2 of byte
			// 15). With a budget of 12 or less the draw is Random(APs>>2); for example, 10 points
			// gives Random(2).
			int concat = CLResourceManager.Random((APs<=12)?(APs>>2):3);
			APs -= concat<<2;
			for (int c = 0; c < concat; ++c)
				HeroValues[curAttr+15] |= (1 << (c+0));
		}
		// Candidate mask 0x1F8 covers flag bits 3 to 8.
		talentmask = 0x70 | 0x188;

		// Hero 1 may not draw bit 4. Hero 3 gets bit 5 set for free and so loses it from the mask.
		if (heroindex == 1)
			talentmask &= ~16;
		else if (heroindex == 3)
		{
			talentmask &= ~32;
			HeroValues[curAttr+15] |= 32;
		}

		// Each round first clears the bits the budget can no longer pay for: bit 8 needs 4, bit 5
		// needs 5, bit 4 needs 6, bit 6 needs 7 and bit 7 needs 10. Bit 3 has a variable cost and
		// no threshold.
		while (tc > 0 && APs > 1)
		{
			--tc;
			if (APs < 4)
				talentmask &= ~256;
			if (APs < 5)
				talentmask &= ~32;
			if (APs < 6)
				talentmask &= ~16;
			if (APs < 7)
				talentmask &= ~64;
			if (APs < 10)
				talentmask &= ~128;

			s1 = 0;
			// Population count of the mask; a zero count ends the draws early.
			for (int c = 31; c >= 0; --c)									// Anzahl 1-Bits in talentmask
			if (0 != ((talentmask&(1<<c))))								// bestimmen
				++s1;

			if (s1 == 0)
				break;

			// n-tes gesetztes Bit suchen
			s1 = CLResourceManager.Random(s1);
			// Walks to the s1-th set bit, counting from zero. For mask bits {3,5,8} and draw 2, s2
			// ends at 8.
			for (s2 = 0; 0 == ((1<<s2)&talentmask); ++s2);
			for (; s1 > 0; --s1)
				for (++s2; 0 == ((1<<s2)&talentmask); ++s2);

			// Bit s2 goes to byte 15+(s2>>3), bit s2&7, so bit 8 lands in byte 16 bit 0. The XOR
			// then removes it from the mask, so it cannot be drawn twice.
			HeroValues[curAttr+15+(s2>>3)] |= (1 << (s2&7));
			talentmask ^= (1 << s2);										// EXOR = entfernen

			// Bit 3 buys na units at 2 points each, stored in byte 58. na is Random(4)+1 above 8
			// points, else Random(APs>>1)+1.
			if (s2 == 3)
			{
				int na = CLResourceManager.Random((APs>8)?4:(APs>>1))+1;
				APs -= na<<1;
				HeroValues[curAttr+58] = (byte)na;
			}
			else if (s2 == 8)
			{
				APs -= 4;
			}
			else if (s2 == 5)
			{
				APs -= 5;
			}
			else if (s2 == 4)
			{
				APs -= 6;
			}
			else if (s2 == 6)
			{
				APs -= 7;
			}
			else if (s2 == 7)
			{
				// Bit 7 also grants bit 6. If bit 6 was already drawn, 8 points are returned; bit
				// 6 is then removed from the mask either way.
				APs -= 10;
				// Talent 6 ist darin enthalten: schon gewählt -> Kosten zurück
				if (0 != ((HeroValues[curAttr+15+(6>>3)]&(1<<(6&7)))))
				{
					APs += 7;
					++APs;
				}
				HeroValues[curAttr+15+(6>>3)]|=1<<(6&7);
				talentmask &= (~(1<<6));
			}
			else
				APs -= 10;
		}

		// Heroes 2 and 3 put up to 6 of the remaining points into byte 59. For example, 9 points
		// leaves 3.
		if (heroindex >= 2)
		{
			int spell = (APs > 6) ? 6 : APs;
			HeroValues[curAttr+59] = (byte)spell;
			APs -= spell;
		}

		// Whole pairs go to byte 57 and only an odd point stays. For example, 5 gives byte 57 = 2
		// and 1 left.
		if (APs > 1)
		{
			HeroValues[curAttr+57] = (byte)(APs>>1);
			APs &= 1;
		}

		// The budget changes scale here: (rest + attribute 1 + attribute 2) * 20, plus the
		// campaign start points. For example, rest 1 and attributes 12 and 13 give 520.
		APs += HeroValues[curAttr+1]+HeroValues[curAttr+2];
		APs *= 20;
		if (!ragstartequip)
			APs += HeroInitialAP(heroindex);

		// Per hero, s1 is the number of special draws and s2 the candidate bitmask of specials.
		// Campaigns 3 and 4 add draws.
		if (heroindex == 2)
		{
			s1 = CLResourceManager.Random(3)>>1;
			s2 = 0x107000;
		}
		else if (heroindex == 3)
		{
			s1 = 1;
			if (Game.ACT_CAMPAIGN == 3)
				s1 = 1+CLResourceManager.Random(1);
			else if (Game.ACT_CAMPAIGN == 4)
				s1 = 1+CLResourceManager.Random(2);

			s2 = 0xC0200;
		}
		else
		{
			s1 = 2;
			if (Game.ACT_CAMPAIGN == 3)
				s1 += 1+CLResourceManager.Random(1);
			else if (Game.ACT_CAMPAIGN == 4)
				s1 += 2+CLResourceManager.Random(1);

			s2 = 0x10F000;
		}

		while (s1 > 0)
		{
			--s1;
			// Every round re-filters the mask against the current budget and against record bytes
			// 4, 5, 7 and 13. Bits that HERO_E_MASK added in the previous round are checked here
			// too.
			if (APs < 100)
				s2 &= ~0x2000;
			if (APs < 150)
				s2 &= ~0x8000;
			if (APs < 200)
				s2 &= ~0x105c00;
			if (APs < 300)
				s2 &= ~0x50200;
			if (APs < 1000)
				s2 &= ~0x80000;
			if (APs < 450)
				s2 &= ~0x20000;
			if (HeroValues[curAttr+5] < 10)
				s2 &= ~0x200;
			if (HeroValues[curAttr+5] < 12)
				s2 &= ~0x3000;
			if (HeroValues[curAttr+13] < 8)
				s2 &= ~0x4000;
			if (HeroValues[curAttr+7] < 10)
				s2 &= ~0x8000;
			if (HeroValues[curAttr+7] < 12)
				s2 &= ~0x190000;
			if (HeroValues[curAttr+7] < 15)
				s2 &= ~0x20000;
			if (HeroValues[curAttr+4] < 12)
				s2 &= ~0x80000;

			if (s2 == 0)
				break;

			// n-tes Bit in s2 finden
			// -> jedes Bit entspricht einem Special
			int TA;
			int n = 0;
			for (TA = 31; TA >= 0; --TA)									// Anzahl 1-Bits in s2
				if (0 != ((s2&(1<<TA))))								// bestimmen
					++n;

			if (n == 0)
				break;

			n = CLResourceManager.Random(n);

			// Same nth-set-bit walk as for the flags. The pick sets flag bit TA, charges
			// HERO_E_AP[TA], drops TA from the mask and ORs in HERO_E_MASK[TA].
			for (TA = 0; 0 == ((s2&(1<<TA))); ++TA);
			for (; n > 0; --n)
				for (++TA; 0 == ((s2&(1<<TA))); ++TA);

			HeroValues[curAttr+15+(TA>>3)] |= (1<<(TA&7));
			APs -= HERO_E_AP[TA];
			s2 ^= (1<<TA);												// EXOR = entfernen
			s2 |= HERO_E_MASK[TA];
		}

		// Hero 2 starts its byte-21 counter at 2 without paying for it.
		if (heroindex == 2)
			HeroValues[curAttr+21] = 2;

		// The counter's cap is the larger of attributes 5 and 7, plus 3.
		i = HeroValues[curAttr+5];
		if (i < HeroValues[curAttr+7])
			i = HeroValues[curAttr+7];
		i += 3;

		// ep limits how much may go into the counter: everything for heroes 0 and 1, a third for
		// hero 3, and 0 for hero 2. So hero 2 only takes steps whose table cost is at most 0.
		int ep = APs;
		if (heroindex == 2)
			ep = 0;
		else if (heroindex == 3)
			ep /= 3;

		// Game.NumTable row 4 is used for heroes 0 and 3, row 8 for the others.
		int numType = 8;
		if (heroindex == 0 || heroindex == 3)
			numType = 4;

		// Each step costs the table entry for the next counter value and is charged to both ep and
		// the main budget.
		while (HeroValues[curAttr+21] < i && Game.NumTable(numType, HeroValues[curAttr+21]+1) <= ep)
		{
			ep -= Game.NumTable(numType, HeroValues[curAttr+21]+1);
			APs -= Game.NumTable(numType, HeroValues[curAttr+21]+1);
			++HeroValues[curAttr+21];
		}

		// die restlichen APs zufällig auf die Talente verteilen
		if (heroindex >= 2)
		{
			// Candidate skills are bits {0,1,3,4,5,7,8,9} for hero 2 (955) and {1,3,4,6,7} for
			// hero 3 (218).
			s2 = (heroindex == 2)?699+256:699-481;

			for (int po = (heroindex == 2)?4:2; po > 0; --po)
			{
				// Skips Random(31) set bits, wrapping at 31 through &31, so a draw larger than the
				// bit count cycles around the mask.
				s1 = CLResourceManager.Random(31);
				for (i = 0; 0 == ((1<<i)&s2); i = ((i+1)&31));
				for (; s1 > 0; --s1)
					for (i = (i+1)&31; 0 == ((1<<i)&s2); i = ((i+1)&31));

				// max. 1/po der APs auf das Talent
				int maxAP = APs/po;
				// A skill may take at most APs/po, and HeroIncZfp is repeated until it refuses.
				// For example, 400 points with po 4 allow 100; the next skill then gets a third of
				// what remains.
				for (int inc = HeroIncZfp(heroindex, i, maxAP); inc > 0; inc = HeroIncZfp(heroindex, i, maxAP))
				{
					maxAP -= inc;
					APs -= inc;
				}

				// Removes the skill so a later round cannot pick it again.
				s2 &= (~(1<<i));
			}
		}

		// Leftover points are stored little-endian over bytes 19 and 20.
		HeroValues[curAttr+19] = (byte)(APs);
		HeroValues[curAttr+20] = (byte)(APs>>8);

		// No active slots yet. HeroFillInitialInventory sets them after the items exist.
		HeroValues[curAttr+39] = -1;									// keine aktive Waffe
		HeroValues[curAttr+63] = -1;									// keine aktive Rüstung
		HeroRecompute(heroindex);
		HeroFillInitialInventory(heroindex, ragstartequip);

		// Bytes 37/38 start from the campaign start points, or from 0 for a rag start.
		i = (ragstartequip)?0:HeroInitialAP(heroindex);
		HeroValues[curAttr+37] = (byte)(i);
		HeroValues[curAttr+38] = (byte)(i>>8);
	}

	public static int HeroInitialAP(int heroindex)
	{
		// Start points depend only on campaign and hero; other campaigns, and hero 1 or 2 in
		// campaign 3, get 0. For example, campaign 4 hero 1 gets 3200.
		int APs = 0;

		if (Game.ACT_CAMPAIGN == 3)
		{
			if (heroindex == 0)
				APs += 2400;
			else if (heroindex == 3)
				APs += 800;
		}
		else if (Game.ACT_CAMPAIGN == 4)
		{
			if (heroindex == 0)
				APs += 6400;
			else if (heroindex == 3)
				APs += 4500;
			else if (heroindex == 1)
				APs += 3200;
			else if (heroindex == 2)
				APs += 2400;
		}

		return APs;
	}

	public static void HeroFillInitialInventory(int heroindex, boolean ragstartequip)
	{
		// Campaign kits exist for campaign 3 (heroes 0 and 3) and campaign 4 (all four heroes).
		// Every other case falls through to the default kit.
		if (ragstartequip == false)
		{
			if (Game.ACT_CAMPAIGN == 3)
			{
				if (heroindex == 0)
				{
					HeroAddWeapon(heroindex, 13);
					HeroAddArmour(heroindex, 2);
					HeroAddExtra(heroindex, 1);
					HeroAddExtra(heroindex, 2);
			
					// The add helpers fill from slot 31 downward, so on an empty inventory the
					// first weapon and armour land in slot 31.
					HeroSetActWeapon(heroindex, 31);
					HeroSetActArmour(heroindex, 31);
	
					return;
				}
				else if (heroindex == 3)
				{
					HeroAddWeapon(heroindex, 4);
					HeroAddArmour(heroindex, 4);
					HeroAddExtra(heroindex, 1);
					HeroAddExtra(heroindex, 4);
					HeroAddExtra(heroindex, 5);
			
					HeroSetActWeapon(heroindex, 31);
					HeroSetActArmour(heroindex, 31);
	
					return;
				}
			}
			else if (Game.ACT_CAMPAIGN == 4)
			{
				if (heroindex == 0)
				{
					HeroAddWeapon(heroindex, 13);
					HeroAddArmour(heroindex, 2);
					HeroAddExtra(heroindex, 1);
					HeroAddExtra(heroindex, 2);
			
					HeroSetActWeapon(heroindex, 31);
					HeroSetActArmour(heroindex, 31);
	
					return;
				}
				else if (heroindex == 3)
				{
					HeroAddWeapon(heroindex, 4);
					HeroAddArmour(heroindex, 4);
					HeroAddExtra(heroindex, 1);
					HeroAddExtra(heroindex, 4);
					HeroAddExtra(heroindex, 5);
			
					HeroSetActWeapon(heroindex, 31);
					HeroSetActArmour(heroindex, 31);
	
					return;
				}
				else if (heroindex == 1)
				{
					HeroAddWeapon(heroindex, 24);
					HeroAddArmour(heroindex, 2);
					HeroAddExtra(heroindex, 1);
					HeroAddExtra(heroindex, 2);
			
					HeroSetActWeapon(heroindex, 31);
					HeroSetActArmour(heroindex, 31);
	
					return;
				}
				else if (heroindex == 2)
				{
					HeroAddWeapon(heroindex, 3);
					HeroAddArmour(heroindex, 3);
					HeroAddExtra(heroindex, 1);
					HeroAddExtra(heroindex, 4);
					HeroAddExtra(heroindex, 5);
			
					HeroSetActWeapon(heroindex, 31);
					HeroSetActArmour(heroindex, 31);
	
					return;
				}
			}

		}

			// Default kit: weapon and armour whose id is heroindex+1.
			HeroAddWeapon(heroindex, (heroindex+1));
			HeroAddArmour(heroindex, (heroindex+1));
	
			HeroSetActWeapon(heroindex, 31);
			HeroSetActArmour(heroindex, 31);
	}

	public static long GetHeroID(int index)
	{
		// Reassembles the 8 little-endian ID bytes. The &255 masks stop sign extension, and the
		// shifted parts never overlap, so + acts as OR.
		return	((long)(HeroValues[377+index*384]&255)<<(8*7))
					+
				((long)(HeroValues[376+index*384]&255)<<(8*6))
					+
				((long)(HeroValues[375+index*384]&255)<<(8*5))
					+
				((long)(HeroValues[374+index*384]&255)<<(8*4))
					+
				((long)(HeroValues[373+index*384]&255)<<(8*3))
					+
				((long)(HeroValues[372+index*384]&255)<<(8*2))
					+
				((long)(HeroValues[371+index*384]&255)<<8)
					+
				((long)(HeroValues[370+index*384]&255));
	}

	public static void SetHeroID(int index)
	{
		index *= 384;
		// The ID is the current time in milliseconds, stored low byte first. Each id>>=8 shifts
		// cumulatively to the next byte.
		long id = System.currentTimeMillis();
		HeroValues[370+0+index] = (byte)id;
		HeroValues[370+1+index] = (byte)(id>>=8);
		HeroValues[370+2+index] = (byte)(id>>=8);
		HeroValues[370+3+index] = (byte)(id>>=8);
		HeroValues[370+4+index] = (byte)(id>>=8);
		HeroValues[370+5+index] = (byte)(id>>=8);
		HeroValues[370+6+index] = (byte)(id>>=8);
		HeroValues[370+7+index] = (byte)(id>>=8);
	}

	//
	// Raises the skill by one if affordable and allowed by its three attributes;
	// returns the spent APs (0 if not raised)
	//
	private static int HeroIncZfp(int index, int skill, int maxAP)
	{
		// HERO_MAGIC_DATA2[skill] packs the table row in bits 20-23 and three attribute offsets in
		// bits 8-11, 12-15 and 16-19. The cost is the table entry for the skill's next value. A
		// raise is refused if it costs more than maxAP or if the skill already reaches any of the
		// three attributes + 3.
		index *= 384;

		int taln_ie = HERO_MAGIC_DATA2[skill];
		int taln_ia = Game.NumTable(0x0F&(taln_ie>>20), HeroValues[22+index+skill]+1);
		if (maxAP < taln_ia)
			taln_ia = 0;
		else if (HeroValues[22+index+skill] >= 3+HeroValues[index+(0x0F&(taln_ie>>8))])
			taln_ia = 0;
		else if (HeroValues[22+index+skill] >= 3+HeroValues[index+(0x0F&(taln_ie>>12))])
			taln_ia = 0;
		else if (HeroValues[22+index+skill] >= 3+HeroValues[index+(0x0F&(taln_ie>>16))])
			taln_ia = 0;
		else
			++HeroValues[22+index+skill];

		return taln_ia;
	}

	public static String HeroGetName(int index)
	{
		String rc = "";
		try
		{
			// Decodes the fixed 17-byte name field; trim strips the zero padding. On an exception
			// the empty string is returned.
			rc = new String(HeroValues, 40+index*384, 17, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MainMenu.AddException(e);
		}
		return rc.trim();
	}

	public static void HeroSetName(CLMIDlet midlet, int index, String name)
	{
		try
		{
			// Drops trailing characters until the encoded form fits 17 bytes, then zero-fills the
			// field before copying, so no old name bytes remain.
			byte[] raw = name.getBytes();
			for (; raw.length > 17; )
				raw = (name = name.substring(0, name.length()-1)).getBytes();

			for (int k = 0; k < 17; ++k)
				HeroValues[40+index*384+k] = 0;
			System.arraycopy(raw, 0, HeroValues, 40+index*384, raw.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MainMenu.AddException(e);
		}

		// Refreshes the text substitution for this hero. It then walks back through every earlier
		// menu state, so each MenuMissionGoal on the stack shows the new name.
		Game.TextReplacements[index] = HeroGetName(index);

		// update mission goal text
		CLState state;
		for (state = midlet.getState(); state != null; state = midlet.getStateBefore(state))
			if (state instanceof MenuMissionGoal)
			{
				String txt = MainMenu.Replace(
						MainMenu.game.missionStrings[1],
						Game.TextCodes,
						Game.TextReplacements,
						null,
						null);

				// A leading "##" marks a prefix that ends at the first ':' and is cut off.
				if (txt.startsWith("##"))
					txt = txt.substring(txt.indexOf(':')+1);

				((MenuMissionGoal)state).setText(txt);
			}
	}
	
	public static void HeroAddAP(int index, int AP)
	{
		index *= 384;
		// Adds AP to both 16-bit counters. Only the low byte is masked. For example, 500 (bytes
		// 244 and 1) plus 20 gives 520, stored as 8 and 2.
		int ap = AP+(HeroValues[19+index]&255)+(HeroValues[20+index]<<8);
		HeroValues[19+index] = (byte)ap;
		HeroValues[20+index] = (byte)(ap>>8);

		ap = AP+(HeroValues[37+index]&255)+(HeroValues[38+index]<<8);
		HeroValues[37+index] = (byte)ap;
		HeroValues[38+index] = (byte)(ap>>8);
	}

	//
	// Splits the APs evenly among all heroes that have a name
	//
	public static void HerosDistributeAP(int AP)
	{
		// A hero counts as present when the first name byte is nonzero.
		int c = 0;
		int i;
		for (i = 0; i < 4; ++i)
			if (0 != (HeroValues[40+i*384] & 255))
				++c;
		for (i = 0; i < 4; ++i)
			if (0 != (HeroValues[40+i*384] & 255))
			{
				// Each share divides what is left by the heroes still to serve, so the remainder
				// goes to the last one. For example, 10 over 3 heroes gives 3, 3, 4. With no named
				// hero the division is never reached.
				int ap = AP/c;

				HeroAddAP(i, ap);
				AP -= ap;
				--c;
			}
	}

	/**
		Computes LE, AE, MR
	*/
	public static void HeroRecomputeLeAeMr(int index)
	{
		// LE is (2*attribute 6 + attribute 7) / 2 rounded up, plus bytes 60 and 57, plus 12, 6 or
		// 10 depending on the hero. For example, 12 and 13 give 19 before bonuses.
		int i = index*384;

		// LE
		HeroValues[8+i] = (byte)(
			((HeroValues[6+i]+HeroValues[6+i]+HeroValues[7+i]+1)>>1));
		HeroValues[8+i] += HeroValues[60+i];
		HeroValues[8+i] += HeroValues[57+i];

		if (index == 1)
			HeroValues[8+i] += 12;
		else if (index == 3)
			HeroValues[8+i] += 6;
		else
			HeroValues[8+i] += 10;

		// AE
		HeroValues[9+i] = (byte)((HeroValues[0+i]+HeroValues[1+i]+HeroValues[6+i]+2)/5);
		HeroValues[9+i] += HeroValues[61+i];
		HeroValues[9+i] += HeroValues[58+i];

		if (index < 2)
			HeroValues[9+i] -= 4;
		else
		{
			HeroValues[9+i] -= 2;
			// MR
			HeroValues[10+i] = (byte)(
				((HeroValues[0+i]+HeroValues[2+i]+HeroValues[3+i]+1)>>1) +
				HeroValues[62+i] +
				HeroValues[59+i] +
				12);
		}
	}

	//
	// This recalculates attack, parry, ratio stuff. Should be called
	// when an item was added to or removed from the inventory
	//
	private static void HeroRecomputeAtPaRsWsMoSi(int index)
	{
		// index becomes the record base here, which is why hero tests below use index/384.
		index *= 384;

		// Byte 11 is half of attribute 6 rounded up, plus 2 with flag bit 6.
		HeroValues[11+index] = (byte)((HeroValues[6+index]+1)>>1);

		if (0 != (HeroValues[15+index]&(1<<6)))
			HeroValues[11+index] += 2;

		// Bytes 12 and 13 take the rounded fifth of three attributes. Hero 3 uses another trio for
		// byte 12 and adds all of byte 21 to it. The others split byte 21, 5 giving +3 and +2.
		HeroValues[13+index] = (byte)((HeroValues[2+index]+HeroValues[5+index]+HeroValues[7+index]+2)/5);
		if (index/384 == 3)
		{
			HeroValues[12+index] = (byte)((HeroValues[2+index]+HeroValues[4+index]+HeroValues[7+index]+2)/5);
			HeroValues[12+index] += HeroValues[21+index];
		}
		else
		{
			HeroValues[12+index] = (byte)((HeroValues[0+index]+HeroValues[5+index]+HeroValues[7+index]+2)/5);
			HeroValues[12+index] += (byte)((HeroValues[21+index]+1) >> 1);
			HeroValues[13+index] += (byte)(HeroValues[21+index] >> 1);
		}

		// AT, PA reduzieren wg. Waffe
		byte activeWeapon = HeroValues[39+index];							// Slot der aktiven Waffe
		// A weapon with hp 12 or more costs 6 on byte 12 and 6 on byte 13; for hero 3 the second 6
		// also hits byte 12.
		if (activeWeapon >= 0 && HeroValues[96+activeWeapon+index] >= 12)	// zerbrochen
		{
			HeroValues[12+index] -= 6;
			HeroValues[index+((index/384==3)?12:13)] -= 6;
		}

		byte weaponType = HeroValues[64+index+activeWeapon];				// Waffentyp
		if (weaponType >= 0)
		{
			// When attribute 7 is below the weapon type's requirement, each full step of the
			// shortfall costs 1 on both values. For example, requirement 14, attribute 11 and step
			// 2 cost 1. The flat per-type bonuses are added afterwards.
			if (HeroValues[7+index] < Game.Data[44636+weaponType])
			{
				int malus = (Game.Data[44636+weaponType]-HeroValues[7+index])/
					Game.Data[44684+weaponType];
				HeroValues[12+index] -= malus;
				HeroValues[13+index] -= malus;
			}

			HeroValues[12+index] += Game.Data[44828+weaponType];
			HeroValues[13+index] += Game.Data[44876+weaponType];
		}

		// Both values are clamped at 0 after all penalties.
		if (HeroValues[12+index] < 0)
			HeroValues[12+index] = 0;
		if (HeroValues[13+index] < 0)
			HeroValues[13+index] = 0;

		// Byte 32 mirrors the hp of the active armour slot.
		HeroValues[32+index] = HeroValues[index+160+HeroValues[index+63]];

		// Byte 14 is attribute 5 minus 3, one lower for hero 1, and +4 with flag bit 4. Byte 36 is
		// (2*attribute 1 + attribute 2)/2 rounded up, and +9 with flag bit 5.
		HeroValues[14+index] = (byte)(HeroValues[5+index]-3);
		if (index/384 == 1)
			HeroValues[14+index] -= 1;
		if (0 != (HeroValues[15+index]&(1<<4)))
			HeroValues[14+index] += 4;

		HeroValues[36+index] = (byte)(((HeroValues[1+index]<<1) + HeroValues[2+index] + 1) >> 1);
		if (0 != (HeroValues[15+index]&(1<<5)))
			HeroValues[36+index] += 9;
	}

	//
	// call this if LE,AE etc. have been modified
	//
	public static void HeroRecompute(int index)
	{
		// LE/AE/MR come first; the second step reads none of their results.
		HeroRecomputeLeAeMr(index);
		HeroRecomputeAtPaRsWsMoSi(index);
	}

	//
	// Total weight of weapons, armours and extras
	//
	public static int HeroGetWeight(int index)
	{
		// Weapon weights are read unsigned and armour weights are multiplied by 5. For hero 1 each
		// armour counts 3/4 of its weight plus 4, rounded down to a multiple of 5. For example, 30
		// becomes 25.
		int i, weight = 0;

		for (i = 31; i >= 0; --i)				// Waffen
		{
			byte id = HeroValues[index*384+64+i];
			if (id != 0)
				weight += Game.Data[44780+id]&255;
		}

		for (i = 31; i >= 0; --i)				// Rüstungen
		{
			byte id = HeroValues[index*384+128+i];
			if (id != 0)
			{
				int w = Game.Data[45132+id]*5;
				weight += w;
				if (index == 1)
				{
					int reduced = (w*3>>2)+4;
					weight = weight - w + (reduced - reduced%5);
				}
			}
		}

		for (i = 31; i >= 0; --i)				// Extras
		{
			byte id = HeroValues[index*384+224+i];
			if (id != 0)
				weight += Game.Data[45420+id];
		}

		return weight;
	}

	public static int HeroMaxWeight(int index)
	{
		index *= 384;
		// Carrying capacity is attribute 7 times 40.
		return HeroValues[7+index]*40;
	}

	//
	// Liefert BE durch Gewicht, 0 oder größer
	//
	public static int HeroGetBEWeight(int index)
	{
		int be = HeroGetWeight(index);
		if (HeroMaxWeight(index) == 0)
			be = 0;
		else
		{
			// (2*weight-1)/max - 1, never below 0, so up to max gives 0 and each further half of
			// max adds 1. For example, max 480 gives 0 at 480, 1 at 481 and 2 at 721.
			be = 2*be-1;
			int count = be/HeroMaxWeight(index);
			count -= 1;
			if (count <= 0)
				count = 0;
			be = count;
		}

		return be;
	}

	public static int HeroGetWeapon(int index, int ref)
	{
		return HeroValues[index*384+64+ref];
	}

	static int HeroGetActWeapon(int index)
	{
		// Returns id 0 when no slot is active, so callers can index the data tables directly.
		byte akt = HeroValues[index*384+39];
		if (akt < 0)
			return 0;

		return HeroGetWeapon(index, akt);
	}

	public static int HeroGetArmour(int index, int ref)
	{
		return HeroValues[index*384+128+ref];
	}

	private static int HeroGetActArmour(int index)
	{
		byte akt = HeroValues[index*384+63];
		if (akt < 0)
			return 0;

		return HeroGetArmour(index, akt);
	}

	public static int HeroGetExtra(int index, int ref)
	{
		return HeroValues[(index*384)+224+ref];
	}

	/**
		returns inventory slot by its ID
	*/
	public static int HeroSearchWeapon(int index, int ref)
	{
		// Scans from slot 31 down and returns the highest matching slot. Searching for 0 finds the
		// next free slot.
		int i;
		for (i = 31; i >= 0; --i)
			if (HeroValues[index*384+64+i] == ref)
				return i;
		return -1;
	}

	/**
		returns inventory slot by its ID
	*/
	public static int HeroSearchArmour(int index, int ref)
	{
		int i;
		for (i = 31; i >= 0; --i)
			if (HeroValues[index*384+128+i] == ref)
				return i;
		return -1;
	}

	public static int HeroSearchExtra(int index, int ref)
	{
		int i;
		for (i = 31; i >= 0; --i)
			if (HeroValues[index*384+224+i] == ref)
				return i;
		return -1;
	}

	public static void HeroSetActWeapon(int i, int ref)
	{
		// Stores the slot first, because HeroRecompute reads it. Bytes 33/34 take the weapon's two
		// base values.
		HeroValues[i*384+39] = (byte)ref;

		i *= 384;
		int f = HeroGetWeapon(i/384, ref);
		HeroValues[33+i] = Game.Data[44540+f];
		HeroValues[34+i] = Game.Data[44588+f];

		// Bonus bzw. Malus durch Körperkraft
		if (Game.Data[44636+f] > 0 &&
			Game.Data[44684+f] > 0)
		{
			// A strength surplus raises byte 33 and a shortfall lowers it, in whole steps. For
			// example, attribute 7 16, requirement 12 and step 2 give +2. Weapons with zero
			// requirement or step are left alone.
			if (HeroValues[7+i] >= Game.Data[44636+f])
				HeroValues[33+i] +=
					(HeroValues[7+i] -	Game.Data[44636+f]) /
					Game.Data[44684+f];
			else
				HeroValues[33+i] -=
					(Game.Data[44636+f] - HeroValues[7+i]) /
					Game.Data[44684+f];
		}

		HeroRecompute(i/384);
	}

	public static void HeroSetActArmour(int i, int ref)
	{
		HeroValues[i*384+63] = (byte)ref;

		i *= 384;
		// Byte 32 takes the hp of the newly active armour before recomputing.
		HeroValues[32+i] = HeroValues[i+160+ref];
		HeroRecompute(i/384);
	}

	//
	// add weapon to the first free slot, returns the slot or -1
	//
	private static int HeroAddWeaponHelper(int index, int idFromData, int hp, int arf)
	{
		// Uses the highest empty slot, which matches HeroSearchWeapon(index, 0). A full inventory
		// returns -1 and changes nothing.
		int i;
		for (i = 31; i >= 0; --i)
			if (HeroValues[index*384+64+i] != 0)
				continue;
			else
			{
				HeroValues[index*384+64+i] = (byte)idFromData;
				HeroValues[index*384+96+i] = (byte)hp;
				HeroValues[index*384+256+i] = (byte)arf;
				HeroRecompute(index);
				return i;
			}

			return -1;
	}

	public static int HeroAddWeapon(int index, int idFromData)
	{
		// New weapons start with the hp from the data table and arf 0.
		return HeroAddWeaponHelper(
			index,
			idFromData,
			Game.Data[44732+idFromData],
			0);
	}

	//
	// add armour to the first free slot, returns the slot or -1
	//
	private static int HeroAddArmourHelper(int index, int idFromData, int hp, int arf)
	{
		// Same slot rule as for weapons, with hp and arf in the armour areas.
		int i;
		for (i = 31; i >= 0; --i)
			if (HeroValues[index*384+128+i] != 0)
				continue;
			else
			{
				HeroValues[index*384+128+i] = (byte)idFromData;
				HeroValues[index*384+160+i] = (byte)hp;
				HeroValues[index*384+192+i] = (byte)arf;
				HeroRecompute(index);
				return i;
			}

			return -1;
	}

	public static int HeroAddArmour(int index, int idFromData)
	{
		return HeroAddArmourHelper(
			index,
			idFromData,
			Game.Data[45068+idFromData],
			0);
	}

	//
	// Adds the extra to the inventory, or - if it is money and a game is given -
	// adds its value to the gold and returns it
	//
	public static int HeroAddExtraGame(Game game, int index, int idFromData)
	{
		int i;
		// Ordinary extras go into the highest free slot and the call returns 0 whether or not a
		// slot was free. An extra with a nonzero value or dice count is money when a game is
		// given: nothing is stored and its worth goes into gold[0].
		if (game == null ||
				(0 == Game.Data[45228+idFromData] &&
				 0 == Game.Data[45260+idFromData]))
		{
			for (i = 31; i >= 0; --i)
				if (HeroValues[index*384+224+i] == 0)
				{
					HeroValues[index*384+224+i] = (byte)idFromData;
					HeroRecompute(index);
					return 0;
				}
			return 0;
		}

		// Wert*5 + Anzahl * W6
		i = 5*Game.Data[45228+idFromData];
		// One draw below 6^8 supplies up to eight d6. Each die is the lowest base-6 digit plus 1,
		// then the digits rotate. For example, value 3 and two dice give 15 plus two rolls.
		int q = CLResourceManager.Random(1679616);
		for (int c = Game.Data[45260+idFromData]-1; c >= 0; --c)
		{
			i += q%6 + 1;
			q = q/6 + (q%6)*36*36*36*6;
		}

		game.gold[0] += i;

		return i;
	}

	public static int HeroAddExtra(int index, int idFromData)
	{
			int i;
		// Unlike HeroAddExtraGame this returns the slot, or -1 when all 32 are used.
		for (i = 31; i >= 0; --i)
			if (HeroValues[index*384+224+i] == 0)
			{
				HeroValues[index*384+224+i] = (byte)idFromData;
				HeroRecompute(index);
				return i;
			}

		return -1;
	}

	//
	// Removes weapon from inventory
	// @param i the hero's index
	// @param IndexInHeroInventory the slot index to remove from.
	//	MUST be valid!! I.e. >= 0!
	// @return false: may not be removed. true: removed
	//
	public static boolean HeroRemoveWeapon(int i, int IndexInHeroInventory)
	{
		// die aktive Waffe nur entfernen, wenn eine andere nutzbare da ist
		if (IndexInHeroInventory == HeroValues[i*384+39])
		{
			// The active weapon may only leave if another slot holds an unbroken weapon this hero
			// may use and has the strength for. That weapon becomes active; if none exists the
			// active slot stays unchanged and false is returned.
			int d;
			for (d = 31; d >= 0; --d)
				if (d != IndexInHeroInventory &&
					HeroValues[i*384+64+d] != 0 &&
					HeroValues[i*384+96+d] < (12))
				{
					int id = HeroValues[i*384+64+d];
					if (	
						Game.Data[44924+id] == i &&
						HeroValues[i*384+7] >= Game.Data[44972+id])
					{
						HeroSetActWeapon(i, d);
						break;
					}
				}

			if (IndexInHeroInventory == HeroValues[i*384+39])
				return false;
		}

		// id, hp and arf are all cleared, so the slot counts as free again.
		HeroValues[i*384+64+IndexInHeroInventory] = 0;
		HeroValues[i*384+96+IndexInHeroInventory] = 0;
		HeroValues[i*384+256+IndexInHeroInventory] = 0;
		HeroRecompute(i);
		return true;
	}

	//
	// Removes armour from inventory, if allowed.
	// @param i the hero's index
	// @param IndexInHeroInventory the slot index to remove from.
	//	MUST be valid!! I.e. >= 0!
	// @return false: may not be removed. true: removed
	//
	public static boolean HeroRemoveArmour(int i, int IndexInHeroInventory)
	{
		// die aktive Rüstung nur entfernen, wenn eine andere nutzbare da ist
		if (IndexInHeroInventory == HeroValues[63+i*384])
		{
			// The replacement armour only needs this hero's usability bit; its hp is not checked.
			int d;
			for (d = 31; d >= 0; --d)
				if (d != IndexInHeroInventory &&
					HeroValues[i*384+128+d] != 0 &&
					(Game.Data[45164+HeroValues[i*384+128+d]]&(1<<i)) != 0)
				{
					HeroSetActArmour(i, d);
					break;
				}
			if (IndexInHeroInventory == HeroValues[63+i*384])
				return false;
		}

		HeroValues[i*384+128+IndexInHeroInventory] = 0;
		HeroValues[i*384+160+IndexInHeroInventory] = 0;
		HeroValues[i*384+192+IndexInHeroInventory] = 0;
		HeroRecompute(i);
		return true;
	}

	public static void HeroRemoveExtra(int i, int IndexInHeroInventory)
	{
		// Extras are never equipped, so removal has no conditions.
		HeroValues[i*384+224+IndexInHeroInventory] = 0;
		HeroRecompute(i);
	}

	public static void HeroMoveWeapon(int heroindex, int IndexInHeroInventory, int to)
	{
		// The values are read before removal, since removing zeroes them. The target's free slot
		// is checked first, so a failed move loses nothing.
		int ID = HeroValues[heroindex*384+64+IndexInHeroInventory];
		int hp = HeroValues[heroindex*384+96+IndexInHeroInventory];
		int arf =HeroValues[heroindex*384+256+IndexInHeroInventory];
		if (HeroSearchWeapon(to, 0) >= 0 && HeroRemoveWeapon(heroindex, IndexInHeroInventory))
			HeroAddWeaponHelper(to, ID, hp, arf);
	}
	public static void HeroMoveArmour(int heroindex, int IndexInHeroInventory, int to)
	{
		int ID = HeroValues[heroindex*384+128+IndexInHeroInventory];
		int hp = HeroValues[heroindex*384+160+IndexInHeroInventory];
		int arf =HeroValues[heroindex*384+192+IndexInHeroInventory];
		if (HeroSearchArmour(to, 0) >= 0 && HeroRemoveArmour(heroindex, IndexInHeroInventory))
			HeroAddArmourHelper(to, ID, hp, arf);
	}
	public static void HeroMoveExtra(int heroindex, int IndexInHeroInventory, int to)
	{
		// Adds to the target first and removes only on success.
		if (HeroAddExtra(to, HeroGetExtra(heroindex, IndexInHeroInventory)) >= 0)
			HeroRemoveExtra(heroindex, IndexInHeroInventory);
	}

	//
	// Returns the BE of the current armour, optionally plus the BE by weight
	//
	public static int HeroGetEffectiveBE(int i, boolean withWeight)
	{
		// Base encumbrance comes from the active armour id (0 when none). Then only the first of
		// these applies: byte 17 bit 1 (-2), byte 17 bit 0 (-1), or byte 16 bit 7 (-1 when at most
		// 4 for hero 1, at most 3 for the others).
		int slow = Game.Data[45100+HeroGetActArmour(i)];
		if ((HeroValues[17+i*384]&2) != 0)
			slow -= 2;
		else if ((HeroValues[17+i*384]&1) != 0)
			slow -= 1;
		else if ((HeroValues[16+i*384]&128) != 0)
		{
			if (i == 1)
			{
				if (slow <= 4)
					-- slow;
			}
			else
			{
				if (slow <= 3)
				-- slow;
			}
		}

		// Hero 1 subtracts 4, heroes 0 and 2 subtract 2 and hero 3 nothing; the result is clamped
		// at 0. For example, armour 5 with byte 17 bit 1 gives 1 for hero 0.
		if (i == 1)
			slow -= 4;
		else if (i != 3)
			slow -= 2;

		if (slow < 0)
			slow = 0;

		return withWeight?(slow+HeroGetBEWeight(i)):slow;
	}

	/**
	 * The active weapon and armour are ignored, so only spare items count.
	 */
	static boolean HeroHasObjects(int index)
	{
		int i;
		// Waffen, außer der aktiven
		for (i = 31; i >= 0; --i)
			if (i != HeroValues[index*384+39] && HeroValues[index*384+64+i] != 0)
				return true;
		// Rüstungen, außer der aktiven
		for (i = 31; i >= 0; --i)
			if (i != HeroValues[index*384+63] && HeroValues[index*384+128+i] != 0)
				return true;
		// Extras
		for (i = 31; i >= 0; --i)
			if (HeroValues[index*384+224+i] != 0)
				return true;
		return false;
	}


	/**
	 * Returns the highest extras slot whose item has either LE field nonzero, or -1.
	 */
	public static int HeroHasExtraLE(int index)
	{
		int i, idFromData;
		for (i=31; i>=0; --i)
			if ((idFromData = HeroValues[index*384+224+i]) != 0)
			{
				if (Game.Data[45292+idFromData] != 0)
					return i;
				if (Game.Data[45324+idFromData] != 0)
					return i;
			}

		return -1;
	}
	/**
	 * Same scan as HeroHasExtraLE, using the two AE fields.
	 */
	static int HeroHasExtraAE(int index)
	{
		int i, idFromData;
		for (i=31; i>=0; --i)
			if ((idFromData = HeroValues[index*384+224+i]) != 0)
				if (Game.Data[45356+idFromData] != 0)
					return i;
				else if (Game.Data[45388+idFromData] != 0)
					return i;

		return -1;
	}


	public static boolean HeroCanUseWeapon(int index, int idFromData)
	{
		// A weapon belongs to exactly one hero index.
		return Game.Data[44924+idFromData] == index;
	}

	public static boolean HeroCanUseArmour(int index, int idFromData)
	{
		// Armour keeps a bit per hero that may wear it.
		return (0 != ((Game.Data[45164+idFromData]>>index)&1));
	}

	public static boolean HeroCanUseExtra(int index, int idFromData)
	{
		// Heroes 2 and 3 may use any extra; heroes 0 and 1 only those with both AE fields zero.
		if (index >= 2)
			return true;
		return Game.Data[45356+idFromData] == 0 &&
					Game.Data[45388+idFromData] == 0;
	}

	//
	// 0: other hero can use some of these, 1: none, 2: some only the other hero can use
	//
	public static int HeroHasWeaponsFor(int index, int otherIndex)
	{
		// A negative otherIndex means no receiver and yields 0. It returns 2 at the first item the
		// other hero can use and this one cannot.
		if (otherIndex < 0)
			return 0;
		int ret = 1, i, idFromData;
		for (i=31; i>=0; --i)
			if (((idFromData = HeroGetWeapon(index, i)) != 0) && HeroCanUseWeapon(otherIndex, idFromData))
				if (!HeroCanUseWeapon(index, idFromData))
					return 2;
				else
					ret = 0;
		return ret;
	}

	public static int HeroHasArmoursFor(int index, int otherIndex)
	{
		if (otherIndex < 0)
			return 0;
		int ret = 1, i, idFromData;
		for (i=31; i>=0; --i)
			if (((idFromData = HeroGetArmour(index, i)) != 0)
					&& HeroCanUseArmour(otherIndex, idFromData))
				if (!HeroCanUseArmour(index, idFromData))
					return 2;
				else
					ret = 0;

		// When the owner holds exactly one armour it can use, the result is 1 even if the other
		// hero could use it.
		if (HeroUseableArmours(index) == 1)
			return 1;

		return ret;
	}

	public static int HeroHasExtrasFor(int index, int otherIndex)
	{
		if (otherIndex < 0)
			return 0;
		int ret = 1, i, idFromData;
		for (i=31; i>=0; --i)
			if (((idFromData = HeroGetExtra(index, i)) != 0) && HeroCanUseExtra(otherIndex, idFromData))
				if (!HeroCanUseExtra(index, idFromData))
					return 2;
				else
					ret = 0;
		return ret;
	}

	//
	//	Check whether the inventory of Hero Index i
	//		can be transferred to Hero Index j without info-message
	//
	static int HeroHasInventoryFor(int i, int j)
	{
		int a, b, c;
		// The three checks run in order and stop at the first 2. Otherwise each is 0 or 1, so the
		// AND is 1 only when all three are 1.
		return	(b = HeroHasWeaponsFor(i, j)) == 2 ?
						2 :
					(a = HeroHasArmoursFor(i, j)) == 2 ?
						2 :
					(c = HeroHasExtrasFor(i, j)) == 2 ?
						2 :
				b & a & c;
	}

	public static int HeroUseableWeapons(int index, boolean broken)
	{
		index *= 384;
		int ret = 0, r, i;
		// Counts weapons this hero owns and has the strength for; with broken set, weapons at hp
		// 12 or more are left out.
		for (i = 31; i >= 0; --i)
			if (((r = HeroGetWeapon(index/384, i)) != 0) &&
				Game.Data[44924+r] == index/384 &&
				HeroValues[7+index] >= Game.Data[44972+r] &&
				(!broken || (HeroValues[96+i+index] < (12))))
				++ ret;
		return ret;
	}

	private static int HeroUseableArmours(int index)
	{
		int ret = 0;
		// Counts armours whose usability bit for this hero is set.
		for (int i = 31; i >= 0; --i)
			if (0 != (HeroGetArmour(index, i)) &&
				(Game.Data[45164 + HeroGetArmour(index, i)] & (1 << index)) != 0)
				++ ret;

		return ret;
	}

	/**
		Fills the display texts of the hero's values
	*/
	static void HeroFillTxt(int index, String[] Txt)
	{
		// Display values are recomputed from the attributes, not read from the derived bytes.
		// Several entries are set to "" or null per hero.
		index *= 384;
		for (int i = 7; i >= 0; --i)
			Txt[i] = String.valueOf(HeroValues[i+index]);

		byte wz = HeroValues[5+index];
		if (wz < HeroValues[7+index])
			wz = HeroValues[7+index];
		Txt[22+0] = "";
		Txt[22+1] = null;
		Txt[22+2] = null;

		Txt[22+3] = "";
		Txt[22+4] = null;

		Txt[22+5] = "";
		Txt[22+6] = null;

		Txt[48] = "";

		int le, ae, leMod, aeMod, at, pa, mr;
		le = (HeroValues[6+index]+HeroValues[6+index]+HeroValues[7+index]+1)>>1;
		ae = (HeroValues[0+index]+HeroValues[1+index]+HeroValues[6+index]+2)/5;
		leMod = 0;
		aeMod = 0;
		mr = 12;
		// Txt 44/45 show AT/PA before byte 21 is shared out, and Txt 41/42 after. Hero 3 gives all
		// of byte 21 to AT and uses other attributes.
		at = (HeroValues[0+index]+HeroValues[5+index]+HeroValues[7+index]+2)/5;
		pa = (HeroValues[2+index]+HeroValues[5+index]+HeroValues[7+index]+2)/5;
		Txt[44] = String.valueOf(at);
		Txt[45] = String.valueOf(pa);
		at += (HeroValues[21+index]+1)>>1;
		pa += HeroValues[21+index]>>1;

		if (index/384 == 0)
		{
			leMod = 10;
			aeMod = -4;
			Txt[10] = "3";
		}
		else if (index/384 == 1)
		{
			leMod = 12;
			aeMod = -4;
			Txt[10] = "4";
			Txt[22+5] = null;
			Txt[22+6] = "";
		}
		else if (index/384 == 2)
		{
			leMod = 10;
			aeMod = -2;
			Txt[10] = "";
			Txt[22+1] = "";
			Txt[22+3] = null;
			Txt[22+4] = "";
			Txt[48] = null;
		}
		else if (index/384 == 3)
		{
			leMod = 6;
			aeMod = -2;
			Txt[10] = "";
			Txt[22+0] = null;
			Txt[22+1] = "";
			Txt[22+2] = "";
			Txt[22+3] = null;
			// For hero 3, Txt 11 uses the largest of attributes 2, 4 and 7 instead of 5 and 7.
			wz = HeroValues[2+index];
			if (wz < HeroValues[4+index])
				wz = HeroValues[4+index];
			if (wz < HeroValues[7+index])
				wz = HeroValues[7+index];

			at = (HeroValues[2+index]+HeroValues[4+index]+HeroValues[7+index]+2)/5;
			pa = (HeroValues[2+index]+HeroValues[5+index]+HeroValues[7+index]+2)/5;
			Txt[44] = String.valueOf(at);
			Txt[45] = String.valueOf(pa);

			at = at + HeroValues[21+index];
		}

		Txt[41] = String.valueOf(at);
		Txt[42] = String.valueOf(pa);
		Txt[43] = String.valueOf(HeroValues[21+index]);

		le += leMod;
		ae += aeMod;
		// Maximum der drei Attribute je Eintrag + 3
		for (int c = 9; c >= 0; --c)
		{
			// Game.Numerical from 2914 holds ten triples of attribute offsets; each entry shows
			// the largest of its three attributes plus 3.
			int a = HeroValues[index+Game.Numerical[2914+c*3+0]], b = HeroValues[index+Game.Numerical[2914+c*3+1]], d = HeroValues[index+Game.Numerical[2914+c*3+2]];
			b = (a>b)?a:b;
			b = (b>d)?b:d;
			Txt[12+c] = String.valueOf(b+3);
		}

		// LE
		Txt[29] = String.valueOf(le + HeroValues[57+index] + HeroValues[60+index]);
		// AE
		Txt[30] = String.valueOf(ae + HeroValues[58+index] + HeroValues[61+index]);
		// MR
		Txt[31] = String.valueOf(((HeroValues[0+index]+HeroValues[2+index]+HeroValues[3+index] + 1)>>1) + (12+HeroValues[59+index]) + HeroValues[62+index]);

		Txt[31+1] = null;
		Txt[31+2] = "";
		Txt[31+3] = String.valueOf(HeroValues[6+index]>>1);
		Txt[31+4] = String.valueOf(HeroValues[0+index]>>1);
		Txt[31+5] = String.valueOf(HeroValues[3+index]);

		// With an empty name bytes 57-59 are shown, otherwise bytes 60-62. In the named case 57/58
		// are folded into the LE/AE modifiers and 59 into MR.
		if ((HeroValues[40+index]) == 0)
		{
			Txt[37] = String.valueOf(HeroValues[57+index]);
			Txt[38] = String.valueOf(HeroValues[58+index]);
			Txt[39] = String.valueOf(HeroValues[59+index]);
		}
		else
		{
			Txt[37] = String.valueOf(HeroValues[60+index]);
			Txt[38] = String.valueOf(HeroValues[61+index]);
			Txt[39] = String.valueOf(HeroValues[62+index]);
			leMod += HeroValues[57+index];
			aeMod += HeroValues[58+index];
			mr = (12+HeroValues[59+index]);
		}

		Txt[8+0] = String.valueOf(leMod);
		// Non-negative AE modifiers get an explicit "+".
		if (aeMod < 0)
			Txt[9] = String.valueOf(aeMod);
		else
			Txt[9] = "+"+String.valueOf(aeMod);
		Txt[40] = String.valueOf(mr);

		Txt[11] = String.valueOf(wz+3);

		// Txt 46/47 use the same base formulas as bytes 14 and 36, without the flag-bit bonuses
		// that HeroRecomputeAtPaRsWsMoSi adds.
		int kinder = HeroValues[5+index] - 3;
		if (index/384 == 1)
			kinder -= 1;
		if (0 != (HeroValues[15+index]&(1<<4)))
		{
		}
		int tracks = (((HeroValues[1+index]<<1) + HeroValues[2+index] + 1) >> 1);
		if (0 != (HeroValues[15+index]&(1<<5)))
		{
		}

		Txt[46] = String.valueOf(kinder);
		Txt[47] = String.valueOf(tracks);
	}
}
