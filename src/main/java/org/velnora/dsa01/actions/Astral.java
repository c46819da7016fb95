/*
 * Resolves a battle spell from a packed argument. It decodes target field, caster and spell, finds
 * the defender on that field, and lowers the caster's 6720 value. It then runs the matching spell
 * computation and either pushes an Animator or unwinds to the game and reopens menu 28.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Sprites;

public class Astral extends Action {
	private final int strength;

	public Astral(int strength) {
		this.strength = strength;
	}

	public void perform(Game g, CLMIDlet midlet, int arg, int arg2) {
		g.status = 0;

		// cast at unit
		int action = (arg % 1024);
		// arg packs action + 1024 * (attacker + 224 * magic); e.g. 15602988 gives action 300,
		// attacker 5, magic 68.
		int magic = (arg / 1024 / 224);
		boolean success = false;

		// get action range
		g.battleAttacker = ((arg / 1024) % 224);
		byte unitIndex = g.unitValues[g.battleAttacker];

		// check if magic is successful
		g.unitCanMagic(g.battleAttacker, magic, null);

		// get enemy
		g.battleDefender = -1;
		byte defenderType = 0;
		// Scanning down without a break leaves the lowest matching index as defender; with no
		// match the defender stays -1 and its type 0.
		for (int j = g.actions - 1; j >= 0; j--)
			if (g.actionIndices[j] == action) {
				g.battleDefender = g.actionPrevIndices[j];
				defenderType = g.unitValues[g.battleDefender];
			}

		g.battleParade = false;
		g.battleProjectileAnim = 0;
		g.battleProjectile = -1;

		// check mana
		g.unitValues[10304 + g.battleAttacker] = (byte) g.battleDefender;
		// Types with bit 2 set in their data entry also lose their 6496 value, which ShowMovement
		// reads as movement points.
		if (!Game.MAGIC_SUCCESS) {
			g.unitValues[6720 + g.battleAttacker]--;
			if ((Game.Data[40995 + g.unitValues[g.battleAttacker]] & 2) != 0)
				g.unitValues[6496 + g.battleAttacker] = 0;
		}

		// no AT/PA modifiers
		g.battleDef = 0;
		g.battleCol = Sprites.GFX_FONT_NUMBERS_RED;

		// cast
		if (magic == 68)
			success = g.computeIgnifaxius(g.battleAttacker, g.battleDefender, strength);
		else if (magic == 69)
			success = g.computeBalsamSalabunde(g.battleAttacker, g.battleDefender, strength);
		else if (magic == 70)
			success = g.computeArmatrutz(g.battleAttacker, strength);
		else if (magic == 71)
			success = g.computeAxxeleratus(g.battleAttacker, g.battleDefender);
		else if (magic == 73)
			success = g.computeCorpofrigo(g.battleAttacker, g.battleDefender);
		else if (magic == 72)
			success = g.computeBlitzDichFind(g.battleAttacker, g.battleDefender);
		else if (magic == 74)
			success = g.computeFalkenAuge(g.battleAttacker, g.battleDefender);
		else if (magic == 75)
			success = g.computeFulminictus(g.battleAttacker, g.battleDefender);
		else if (magic == 76)
			success = g.computeSkelettarius(g.battleAttacker, g.battleDefender);
		else if (magic == 77) {
			// Transversalis works on the field and then drops the defender, so no projectile or
			// facing is set below.
			success = g.computeTransversalis(g.battleAttacker, action);
			g.battleDefender = -1;
		} else if (magic == 78)
			success = g.computeBrazoragh(g.battleAttacker, g.battleDefender);
		else if (magic == 79)
			success = g.computeTairach(g.battleAttacker, g.battleDefender);
		else if (magic == 80)
			success = g.computeOgerruf(g.battleAttacker);

		// check range
		int myPos = g.GetIndexOf(g.unitValues[224 + g.battleAttacker], g.unitValues[448 + g.battleAttacker]);

		int targetPos = (g.battleDefender >= 0) ? action : -1;
		// The mask is 4 for player 0 and 8 for player 1; the target's field is checked only when
		// the caster's field lacks the bit.
		boolean first = ((g.mapValues[2048 + myPos] & (4 << g.actPlayer)) != 0);
		if (!first && targetPos >= 0)
			first = ((g.mapValues[2048 + targetPos] & (4 << g.actPlayer)) != 0);

		if (first) {
			// set cursor to self/enemies
			g.setCursor(myPos, true, true);
			g.unitValues[12768 + g.battleAttacker] |= 2;
			g.mapShowField(myPos);
			if (targetPos >= 0) {
				// unit attacked, show enemy again
				g.unitValues[12768 + g.battleDefender] |= 2;
				g.mapShowField(targetPos);

				// set cursor between attacker and defender
				int dx = (g.unitValues[224 + g.battleDefender] - g.unitValues[224 + g.battleAttacker]);
				// Adding the sign bit before the shift halves toward zero: 3 gives 1 and -3 gives
				// -1.
				dx = (dx + ((dx >> 31) & 1)) >> 1;
				int dy = (g.unitValues[448 + g.battleDefender] - g.unitValues[448 + g.battleAttacker]);
				dy = (dy + ((dy >> 31) & 1)) >> 1;
				g.setCursor(g.GetIndexOf(g.unitValues[224 + g.battleAttacker] + dx, g.unitValues[448 + g.battleAttacker] + dy), true, true);
			}
		} else {
			// reset
			InfoArea.First = null;
		}

		// Without the bit on either field, or on a failed cast while neither KI flag is set,
		// control unwinds to the game and reopens menu 28.
		if (first && (success || Game.KI || Game.KI_ALL)) {
			if (!success) {
				// failed
				g.status = 4;
				g.showCursor = false;
				g.waitTimer = 1500;
				midlet.pushState(new Animator(g, 28, g.battleAttacker, false));
			} else {
				// success, battle if enemy selected
				g.playSoundMagic(magic);
				if (InfoArea.First != null)
					InfoArea.First.hide(983295);
				g.status = 3;
				g.showCursor = false;
				// e.g. a defender and a set battleDef give 1750 + 1500 = 3250.
				g.battleTime = g.battleMaxTime = 1250;
				if (g.battleDefender >= 0) {
					g.battleTime = g.battleMaxTime = 1750;
					g.battleProjectileDir = Game.GetDir(g.unitValues[224 + g.battleAttacker] - g.unitValues[224 + g.battleDefender], g.unitValues[448 + g.battleAttacker] - g.unitValues[448 + g.battleDefender]);
					if (Game.Data[33255 + unitIndex] != 2)
						g.unitValues[672 + g.battleAttacker] = (byte) g.battleProjectileDir;
					if (Game.Data[33255 + defenderType] == 0)
						g.unitValues[672 + g.battleDefender] = (byte) (g.battleProjectileDir ^ 2);
					if (g.battleParade)
						g.unitValues[10752 + g.battleDefender] = (byte) (128 + (g.unitValues[672 + g.battleDefender] << 3));
				}
				g.battleNumTime = -1500;
				if (g.battleDef != 0) {
					// pa>0, change battle time
					g.battleTime += 1500;
					g.battleMaxTime += 1500;
				}
				g.unitValues[10752 + g.battleAttacker] = (byte) (96 + (g.unitValues[672 + g.battleAttacker] << 3));
				midlet.pushState(new Animator(g, 28, g.battleAttacker, false));
			}
		} else {
			while (midlet.getState() != g)
				midlet.popState();
			g.menuAction(28, g.battleAttacker, -1);
		}
	}
}
