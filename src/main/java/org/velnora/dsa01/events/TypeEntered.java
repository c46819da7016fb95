package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class TypeEntered extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		// The rectangle is x in bytes 1..3 and y in bytes 2..4, bounds inclusive.
		final byte posXT1 = data[off + 1];
		final byte posXT2 = data[off + 3];
		final byte posYT1 = data[off + 2];
		final byte posYT2 = data[off + 4];
		final byte type = data[off + 5];
		// Types 0-1 match role minus 1, type 2 any hero, and types 3-6 hero type-3. Types 7 and up
		// require all such units inside the rectangle.
		if (type < 7) {	
			// with any unit
			data[off] &= ~0x40;
			// There are 224 slots, and a type of 0 marks an empty slot.
			for (int i=223; i>=0; i--) {		
				final byte ut;
				if ((ut=game.unitValues[0 + i]) != 0
					&& (game.unitValues[ 7*32 + i] >= posXT1
							&& game.unitValues[ 7*32 + i] <= posXT2
							&& game.unitValues[14*32 + i] >= posYT1
							&& game.unitValues[14*32 + i] <= posYT2)) {		
					// in correct region
					final byte role;
					if ((role=Game.Data[33513 + ut]) != 0 && Game.Data[33642 + ut] != 0) {
						// selectable and visible
						if (type < 2) {
							if (role-1 != type)
								continue;
						}
						else {
							final int hero;
							if ((hero=Game.IsUnitTypeHero(ut)) < 0
								|| (type > 2 && type-3 != hero)) {
								continue;
							}
						}
						// unit type matches too
						if ((data[off] & 0x80) == 0)
							game.setLastEventUnit(i);
						data[off] |= 0xC0;
						break;
					}
					
				}
			}
			
			// nothing found: clear both result bits (except for type 19)
			if ((data[off] & 0x1F) != 19
					&& (data[off] & 0x40) == 0) 
				data[off] &= ~0xC0;
		}
		else {
			// all units in those places of the allowed type!
			data[off] |= 0x40;
			// The result fails as soon as one matching unit lies outside the rectangle.
			for (int i=223; i>=0; i--) {
				final byte ut;	
				if ((ut=game.unitValues[0 + i]) != 0
					&& (game.unitValues[ 7*32 + i] < posXT1
						|| game.unitValues[ 7*32 + i] > posXT2
						|| game.unitValues[14*32 + i] < posYT1
						|| game.unitValues[14*32 + i] > posYT2)) {	
					// NOT in correct region
					final byte role;
					if ((role=Game.Data[33513 + ut]) != 0 && Game.Data[33642 + ut] != 0) {
						// selectable and visible
						if (type < 9) {
							// Types 7-8 match role minus 1. Type 9 and above match any hero.
							if (role-1 != type-7)
								continue;
						}
						else {
							if (Game.IsUnitTypeHero(ut) < 0) {
								continue;
							}
						}
						// unit type matches too
						data[off] &= ~0x40;
						break;
					}
					
				}
			}
			// Bit 7 copies bit 6 and, once set, stays set.
			data[off] |= (data[off]<<1) & 0x80; 
		}
	}

}
