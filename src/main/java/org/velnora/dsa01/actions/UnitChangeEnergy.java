/*
 * Works through the battleRegeneration entries from the last one down. The first change on a field
 * the active player can see is shown with a scroll and a number animation, then the method
 * returns. Entries not yet handled remain counted in battleRegenNum. When none are left it sets
 * displayCounter to 3 and pushes Animator 14.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Sprites;

/**
 * Verrechnet Veränderungen an der Energie.
 */
public class UnitChangeEnergy extends Action {

	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		while(dlet.getState() != g) dlet.popState();
		g.handleEvents(true,false);
		g.cursorSetsScreen = false;
		while (g.battleRegenNum > 0) {
			g.battleRegenNum--;

			// Each entry holds a signed amount in bits 24 to 31, a kind in bits 8 to 15, a byte in
			// bits 16 to 23 and the unit in bits 0 to 7.
			int r = g.battleRegeneration[g.battleRegenNum] >> 24;

			if (r != 0) {
				int u = g.battleRegeneration[g.battleRegenNum] & 0xff;
				int tx = g.unitValues[224+u];
				int ty = g.unitValues[448+u];
				g.battleNumCursor = Game.GetIndexOf(tx,ty);

				// Kind 0 changes the value at 5376, clamped to 0 and to the maximum at 11200, and
				// r becomes the amount actually applied. For example, value 3 with r = -5 gives
				// -2, so r becomes -3 and the value 0.
				if ((g.battleRegeneration[g.battleRegenNum] & 0xff00) == 0 ) {
					g.battleLEAnim = 0x5dc0000 | g.unitValues[5376 + u] << 8 | u;
					g.unitValues[5376 + u] += r;
					if (r < 0 && g.unitValues[5376 + u] < 0) {
						r -= g.unitValues[5376 + u];
						g.unitValues[5376 + u] = 0;
					}
					if (r > 0 && g.unitValues[5376 + u] > g.unitValues[11200 + u]) {
						r += g.unitValues[11200 + u] - g.unitValues[5376 + u];
						g.unitValues[5376 + u] = g.unitValues[11200 + u];
					}

					if (r == 0 && (g.battleRegeneration[g.battleRegenNum] & 0xff0000) == 0) {
						continue; // Nichts anzuzeigen
					}
					g.battleCol = Sprites.GFX_FONT_NUMBERS_RED;
				} else {
					if ((g.battleRegeneration[g.battleRegenNum] & 0xff00) == 256) {
						g.battleCol = Sprites.GFX_FONT_NUMBERS_BLUE;
					}	else if ((g.battleRegeneration[g.battleRegenNum] & 0xff00) == 512) {
						g.battleCol = Sprites.GFX_FONT_NUMBERS_BLACK;
					} else {
						// Any kind other than 256 or 512 shows no number and only reveals the
						// field.
						r = 0;
						g.mapShowField(g.battleNumCursor);
					}
				}
				g.battleDef = (-r << 8) | (g.battleRegeneration[g.battleRegenNum] >> 16 & 255);
				g.battleAttacker = u;

				// Nur für den aktuellen Spieler sichtbare Felder anzeigen.
				if ((g.mapValues[2048 + g.battleNumCursor] & (4<< g.actPlayer)) != 0) {
					g.status = 1286;
					g.scrollActTime = 0;
					int tx1 = g.getScreenX();
					int ty1 = g.getScreenY();
					g.scrollFromX = tx1;
					g.scrollFromY = ty1;
					g.showCursor = false;
					g.battleNumTime = 0;
					g.computeNumberPositions(tx,ty,g.getUnitParty(u));
					// The scroll target is the field 3 left and 5 up of the unit, converted to
					// pixels at 64 per field.
					tx -= 3;
					ty -= 5;
					g.scrollToX = tx*64;
					g.scrollToY = ty*64;
					int di = g.scrollToX - g.scrollFromX;
					int d = g.scrollToY - g.scrollFromY;
					if (di < 0) di = -di;
					if (d < 0) d = -d;
	
					// Scroll time is 100 per 64 pixels of the larger axis distance, capped at
					// 2500. Below 500, status becomes 1286 >> 8 = 5 and the screen jumps straight
					// to the target.
					g.scrollMaxTime = (di < d ? d : di) * 100 / 64;
					if (g.scrollMaxTime > 2500) g.scrollMaxTime = 2500;
					if (g.scrollMaxTime < 500) {
						g.status >>= 8;
						g.setScreenXY(g.scrollToX,g.scrollToY);
					}

					// Für Animation setzen.
					dlet.pushState(new Animator(g, 19, unitIndex, false));
					return;
				}
			}
		}
		

		g.displayCounter = 3;
		dlet.pushState(new Animator(g, 14, -1, false));
	}
}
