/*
 * Builds a bitmask of hero indices for heroes that are not in koma and are conscious or meet one
 * of three table conditions; for example heroes 0 and 2 give 5. Both result bits are set when the
 * mask differs from missionHeros.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeHero extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		int newHerosActive = 0;
		for (int i=223; i>=0; i--) {
			if (game.unitValues[0 + i] != 0) {
				final int hero;
				if ((hero=Game.IsUnitTypeHero(game.unitValues[0 + i])) >= 0 && !game.isKoma(i)
					&& (!game.isUnconscious(i) || game.unitValues[7840 + i] != 0 || game.unitValues[10080 + i] != 0
						|| Game.Data[175 + game.mapValues[0 + game.getUnitPos(i)]] == 0))
					newHerosActive |= 1 << hero;
			}
		}

		// Only 0x40 is cleared, so an earlier 0x80 survives an unchanged mask.
		data[off] &= ~0x40;
		if (newHerosActive != game.missionHeros)
			data[off] |= 0xC0;
	}

}
