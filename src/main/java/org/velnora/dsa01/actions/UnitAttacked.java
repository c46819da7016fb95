/*
 * Carries out one attack on the target chosen through extraIndex. It uses up the attacker's action
 * and faces both units. Then it calls computeAttackResults, masks out parades and sums the
 * per-round changes to choose an info text. It finishes by setting up the info area, the unit
 * animations and the projectile, then hands control to an Animator.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Sprites;

/**
 * Die Einheit greift eine andere Einheit an; extraIndex bestimmt das Ziel.
 */
public class UnitAttacked extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		// Die Einheit kann sich nicht mehr bewegen.
		if ((Game.Data[40995 + g.unitValues[0 + unitIndex]] & 2) != 0) {
			g.unitValues[6496 + unitIndex] = 0;
		}
		// One attack costs one from the counter at 6720. If the type has bit 0x80, the counter at
		// 10528 is also set to 0.
		--g.unitValues[6720 + unitIndex];
		if((Game.Data[40995 + g.unitValues[0 + unitIndex]] & 0x80) != 0) {
			g.unitValues[10528 + unitIndex] = 0;
		}
		// Die Einheit hat sich bewegt.
		g.unitValues[12768 + unitIndex] |= 2;

		byte posX_ = g.unitValues[224 + unitIndex];
		byte posY_ = g.unitValues[448 + unitIndex];
		int newFIndex = Game.GetIndexOf(posX_, posY_);
		g.mapShowField(newFIndex);

		g.battleAttacker = unitIndex;

		// Turns extraIndex into the defender's unit index from the attacker's position, range,
		// party and the 33255 == 1 flag.
		g.battleDefender = g.getUnitAttacking(extraIndex, posX_, posY_, Game.Data[38931 + g.unitValues[0 + g.battleAttacker]], g.getUnitParty(g.battleAttacker), Game.Data[33255 + g.unitValues[0 + g.battleAttacker]]==1);

		final byte at = g.unitValues[0 + g.battleAttacker];
		final byte df = g.unitValues[0 + g.battleDefender];

		// Verlagere Cursor auf die Mitte der beiden Einheitenpositionen.
		final int hx_ = (((g.unitValues[224 + g.battleDefender] - g.unitValues[224 + g.battleAttacker]) + (((g.unitValues[224 + g.battleDefender] - g.unitValues[224 + g.battleAttacker]) >> 31) & 1)) >> 1) + g.unitValues[224 + g.battleAttacker];
		// The midpoint halves each difference rounded toward zero. Adding the sign bit before >> 1
		// does this: dx = -3 gives (-3 + 1) >> 1 = -1, not -2. The line above does the same for x.
		final int hy_ = (((g.unitValues[448 + g.battleDefender] - g.unitValues[448 + g.battleAttacker]) + (((g.unitValues[448 + g.battleDefender] - g.unitValues[448 + g.battleAttacker]) >> 31) & 1)) >>1 ) + g.unitValues[448 + g.battleAttacker];
		g.setCursor(Game.GetIndexOf(hx_,hy_),false,true);
		
		// Attackers with a range above 1 get a battle time of 1750, all others 1250. battleMaxTime
		// keeps this start value.
		g.battleTime = (Game.Data[38931 + g.unitValues[0 + g.battleAttacker]] > 1 ? 1750 : 1250);
		g.battleMaxTime = g.battleTime;
		g.battleDef = 0;
		g.battleCol = Sprites.GFX_FONT_NUMBERS_RED;

		// These base values are read before the loop adds the round changes. The value at 11648 is
		// read again later to tell whether the summed strength changed.
		int defenderStrength = g.unitValues[11648 + g.battleDefender];
		int attackerStrength = g.unitValues[11648 + g.battleAttacker];
		int defenderDefence = g.unitValues[11872 + g.battleDefender];
		int attackerDefence = g.unitValues[11872 + g.battleAttacker];

		// Ziel merken und Blickrichtungen ausrichten.
		g.unitValues[10304 + g.battleAttacker] = (byte) g.battleDefender;
		// The attacker turns toward the defender unless its type entry at 33255 is 2. The defender
		// turns to dir ^ 2 only when its entry is 0.
		g.battleProjectileDir = g.getDir(g.unitValues[224 + g.battleAttacker], g.unitValues[448 + g.battleAttacker], g.unitValues[224 + g.battleDefender], g.unitValues[448 + g.battleDefender]);
		if (Game.Data[33255 + at] != 2) {
			g.unitValues[672 + g.battleAttacker] = (byte) g.battleProjectileDir;
		}
		if (Game.Data[33255 + df] == 0) {
			g.unitValues[672 + g.battleDefender] = (byte) (g.battleProjectileDir ^ 2);
		}

		// Fills battleComputeParades and the unitChange arrays. The masks and the sum loop below
		// depend on it running first.
		g.computeAttackResults(g.battleAttacker, g.battleDefender, -1);

		// In diesen Fällen sind keine Paraden möglich.
		if ((Game.Data[40995 + g.unitValues[0 + g.battleDefender]] & 0x10) != 0) {
			// 0x15555555 keeps only the even bits 0 to 28. This clears bit 1, which is tested
			// below, so battleParade becomes false. The same happens for a hero type result of 3
			// and for a value of 0 at 5152.
			g.battleComputeParades &= 0x15555555;
		}
		if (Game.IsUnitTypeHero(g.unitValues[0 + g.battleDefender]) == 3) {
			g.battleComputeParades &= 0x15555555;
		}
		if (g.unitValues[5152 + g.battleDefender] == 0) {
			g.battleComputeParades &= 0x15555555;
		}
		
		// Schätze, ob eine Parade möglich ist.
		if ((g.battleComputeParades & 2) != 0) g.battleParade = true;
		else g.battleParade = false;

		// The attacker's animation is 96 plus 8 per direction step.
		g.unitValues[10752 + g.battleAttacker] = (byte)(96 + g.unitValues[672 + g.battleAttacker]*8);

		// Änderungen aus den Kampfrunden aufsummieren.
		for (int x = 1 ; x <= 40; x += 2) {
			// Rows 1 to 40 at stride 64 are used, with offsets 52 and 53. The defender takes odd
			// rows from unitChangeDefender and even rows from unitChangeAttacker; the attacker
			// takes the reverse. For x = 1 the defender's strength adds unitChangeDefender[116]
			// and unitChangeAttacker[180].
			defenderStrength += g.unitChangeDefender[52 + x * 64] + g.unitChangeAttacker[52 + (x + 1) * 64];
			attackerStrength += g.unitChangeAttacker[52 + x * 64] + g.unitChangeDefender[52 + (x + 1) * 64];
			defenderDefence += g.unitChangeDefender[53 + x * 64] + g.unitChangeAttacker[53 + (x + 1) * 64];
			attackerDefence += g.unitChangeAttacker[53 + x * 64] + g.unitChangeDefender[53 + (x + 1) * 64];
		}

		final int g0_ = Game.IsUnitTypeHero(g.unitValues[0 + g.battleDefender]);

		// Bei besonderen Ereignissen Textout;
		if (g0_ >= 0 && g.getUnitParty(g.battleDefender) == g.actPlayer + 1) {
			// HeroValues holds 384 entries per hero. The threshold is 8 times entry 4, but never
			// below 80: an entry of 12 gives 96, an entry of 10 or less gives 80.
			final int h0_ = g0_ * 384;
			// 1. Die Armour kann sich mächtig vermehrt haben.
			if (defenderDefence >= (Hero.HeroValues[4 + h0_] > 10 ? Hero.HeroValues[4 + h0_] * 8 : 80) && g.unitValues[5600 + g.battleDefender] > 1) {
				// Bits 12 to 15 act as a priority level. 18 << 12 masks to 2, 17 << 12 to 1 and 58
				// << 12 to 10. The armour text needs a current level above 2, the strength text
				// above 10, and the weapon text always overwrites.
				if ((g.unitChangeTexts & 0xf000) > (2 << 12)) {
					g.unitChangeTexts = 18 << 12;
					g.unitChangeText = "TXT_INFOAREA_BATTLE_ARMOUR";
				}
			}
			// 2. Die Waffe kann sich verändert haben.
			if (defenderStrength >= 12) {
				// Waffen.
				g.unitChangeTexts = (1 << 24) | (17 << 12);
				g.unitChangeText = "TXT_INFOAREA_BATTLE_WEAPON";
			} else if (defenderStrength != g.unitValues[11648 + g.battleDefender] && (g.unitChangeTexts & 0xf000) > (10 << 12)) {
				g.unitChangeTexts = (1 << 24) | (58 << 12) | (defenderStrength << 20);
				g.unitChangeText = "TXT_INFOAREA_BATTLE_BEA";
			}
		}

		final int g1_ = Game.IsUnitTypeHero(g.unitValues[0 + g.battleAttacker]);
		
		// The attacker checks run after the defender's, so their texts can replace the defender's.
		if (g1_ >= 0 && g.getUnitParty(g.battleAttacker) == g.actPlayer + 1) {
			final int h1_ = g1_ * 384;
			// 3. Dito, allerdings er selber.
			if (attackerDefence >= (Hero.HeroValues[4 + h1_] > 10 ? Hero.HeroValues[4 + h1_] * 8 : 80) && g.unitValues[5600 + g.battleAttacker] > 1) {
				if ((g.unitChangeTexts & 0xf000) > (2 << 12)) {
					g.unitChangeTexts = (1 << 24) | (18 << 12);
					g.unitChangeText = "TXT_INFOAREA_BATTLE_ARMOUR";
				}
			}

			// 4. Die Waffe auch.
			if (attackerStrength >= 12) {
				// Waffen.
				g.unitChangeTexts = 17 << 12;
				g.unitChangeText = "TXT_INFOAREA_BATTLE_WEAPON";
			} else if (attackerStrength != g.unitValues[11648 + g.battleAttacker] && (g.unitChangeTexts & 0xf000) > (10 << 12)) {
				g.unitChangeTexts = (58 << 12) | (attackerStrength << 20);
				g.unitChangeText = "TXT_INFOAREA_BATTLE_BEA";
			}
		}

		// Angriffsgeräusch abspielen.
		g.playSoundAttack(at,df);

		final InfoArea area = new InfoArea(g);
		area.setFirst();
		area.fillUnit(g.battleAttacker, true, -1, false);
		area.fillEnemy(g.battleDefender, true, false, true, -1, false);
		area.fillAttacker(g.battleAttacker, g.battleDefender);
		area.fillDefender(g.battleAttacker, g.battleDefender);

		// A parrying defender gets animation 128 + dir * 8 and a battle time of 2000. A conscious
		// defender with 0 at 7840 gets 32 + dir * 8. Any other defender keeps its animation.
		if (g.battleParade) {
			g.unitValues[10752 + g.battleDefender] = 
				(byte)( 128 + g.unitValues[672 + g.battleDefender]*8);
			g.battleTime = 2000;
			g.battleMaxTime = 2000;
		} else if (!g.isUnconscious(g.battleDefender) && g.unitValues[7840 + g.battleDefender] == 0) {
			g.unitValues[10752 + g.battleDefender] = 
				(byte)( 32 + g.unitValues[672 + g.battleDefender]*8);
		}
		
		// Projektillflug ausführen (unit projectile)...
		g.battleProjectileSX = g.unitValues[224 + g.battleAttacker] * 64 + 32;
		// Projectile ends are field centres in pixels, field * 64 + 32; for example, x = 3 gives
		// 224.
		g.battleProjectileSY = g.unitValues[448 + g.battleAttacker] * 64 + 32;
		g.battleProjectileDX = g.unitValues[224 + g.battleDefender] * 64 + 32;
		g.battleProjectileDY = g.unitValues[448 + g.battleDefender] * 64 + 32;
		g.battleProjectileAnim = 0;
		g.battleProjectile = Game.Data[41382 + g.unitValues[0 + g.battleAttacker]];

		// Status 2 and a hidden cursor are set before the Animator with action 28 takes over.
		g.status = 2;
		g.showCursor = false;
		dlet.pushState(new Animator(g, 28, unitIndex, false));
	}
}
