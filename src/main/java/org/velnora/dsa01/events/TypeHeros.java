/*
 * Starts true and makes two passes over the 224 unit slots. The first pass sets livePoison,
 * critCar, goldMissing and leadMissing from units not in koma. The second clears the result for
 * any hero not in koma, whenever livePoison, leadMissing or critCar is set, or when goldMissing
 * holds and the unit's party has at least its type's gold value. A changed hero mask with neither
 * gold nor lead missing forces it true again, then it is latched.
 */
package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;

public class TypeHeros extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		data[off] |= 1 << 6;
		
		boolean livePoison = false;
		boolean critCar = false;
		boolean leadMissing = false;
		boolean goldMissing = false;
		int newHerosActive = 0;
		for (int i=223; i>=0; i--) {
			final byte ut;
			if ((ut=game.unitValues[0 + i]) != 0 && !game.isKoma(i)) {
				final int hero;
				if ((hero=Game.IsUnitTypeHero(ut)) >= 0 && Hero.HeroHasExtraLE(hero) >= 0)
					livePoison = true;
				if (!game.isUnconscious(i) && game.getUnitZfP(i, 1) > 0)
					critCar = true;
				if (ut == Game.Data[40617])
					goldMissing = true;
				// The missionRejectUT bit for index k is bit k & 7 of byte k >> 3, so k = 10 reads
				// bit 2 of byte 1.
				if (ut == Game.Data[40608 + Game.Data[40617]] && (game.missionRejectUT[Game.Data[40617] >> 3] & (1 << (Game.Data[40617] & 7))) == 0)
					leadMissing = true;
			}
		}
		for (int i=223; i>=0; i--) {
			final byte ut;
			if ((ut=game.unitValues[0 + i]) != 0) {
				final int hero;
				if ((hero=Game.IsUnitTypeHero(ut)) >= 0) {
					newHerosActive |= 1 << hero;
					if (!game.isKoma(i) || livePoison || leadMissing || critCar
						|| (goldMissing && game.gold[game.getUnitParty(i)-1] >= Game.Data[40737 + ut]))
						data[off] &= ~0x40;
				}
			}
		}
		if (newHerosActive != game.missionHeros && !goldMissing && !leadMissing)
			data[off] |= 0x40;
		data[off] |= (data[off]<<1) & 0x80;
	}

}
