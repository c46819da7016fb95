/*
 * Produces a unit. index packs the product type and the producer slot as type*224 + slot; for
 * example 1130 is type 5 from slot 10. param is the target cell. Border types and door types first
 * push a Selector for action 52 to choose a variant or orientation. Other types are created at
 * once: the cost is paid, the producer's counter goes down, and the offset of the cell is stored
 * for UnitProduceX, before control returns to the game or the AI animator.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Selector;

/**
 * Produzieren
 */
public class UnitProduce extends Action {

	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
		// ptype is the product type and su the producing unit's slot.
		final int ptype = index / 224;
		final int su = index % 224;

		// special fr selector bzw manuelles einheiten herum
		if (Game.IsUnitTypeBorder(ptype))
		{
			// Border types always open the selector with the trailing arguments 4 and 1.
			dlet.pushState(new Selector(game,52,su,ptype,param,4,1));
		}
		else if (Game.IsUnitTypeDoor(ptype))
		{
			// Only a target cell whose low nibble at map layer 3072 is 7 gets the neighbour test;
			// other cells get the default door selector.
			if ((game.mapValues[3072+param] & 15) == 7)
			{
				// neighbors of param
				int sp = 0; // bit
				// The grid is 32 cells wide, so ±1 is a horizontal neighbour and ±32 a vertical
				// one; the bounds checks keep the lookups inside the map.
				final int t_x = Game.GetXOf(param);
				final int t_y = Game.GetYOf(param);

				// A neighbour counts when its map type lacks flag 0x10; bits 1, 2, 4 and 8 stand
				// for left, right, up and down.
				if (t_x>0 && (Game.Data[127 + game.mapValues[param-1]]&0x10)==0)
					sp |= 1;
				if (t_y>0 && (Game.Data[127 + game.mapValues[param-32]]&0x10)==0)
					sp |= 4;
				if (t_x<game.mapWidth-1 && (Game.Data[127 + game.mapValues[param+1]]&0x10)==0)
					sp |= 2;
				if (t_y<game.mapHeight-1 && (Game.Data[127 + game.mapValues[param+32]]&0x10)==0)
					sp |= 8;
				// Exactly left+right (3) or exactly up+down (12) picks an oriented door: ptype for
				// 3, ptype+2 for 12. Any other mix, such as 5, gets the default selector.
				if (sp==3 || sp==12)
				{
					dlet.pushState(new Selector(game,52,su,(sp==3)?ptype:ptype+2,param,2,4));
					return;
				}
				else
				{
					// sonst anderes
					dlet.pushState(new Selector(game,52,su,ptype,param,4,2));
					return;
				}
			}
			else
				dlet.pushState(new Selector(game,52,su,ptype,param,4,2));
		}
		// normal
		else
		{
			// type is the same product type as ptype, taken from index.
			final int type = index / 224;

			// produce
			game.createUnit(Game.GetXOf(param),Game.GetYOf(param),type,0,0,false);
			// The cost Data[40737+type] is taken from the producer's party; party 1 pays from
			// gold[0].
			game.gold[game.getUnitParty(su)-1] -= Game.Data[40737+type];
			// 10528 counts the remaining productions for this producer; the cursor check below
			// uses 0 after this decrement.
			game.unitValues[10528+su]--;

			// set inactive
			if ((Game.Data[40995+game.unitValues[su]] & 0x80)!=0)
			{
				// A producer type with flag 0x80 set also has its 6496 and 6720 values cleared.
				game.unitValues[6496+su] = 0;
				game.unitValues[6720+su] = 0;
			}
			
			game.checkPoisoned(-1);
			// The target's offset from the producer's cell is saved as a byte; UnitProduceX adds
			// it back to preselect the cell next time. A cell one down and one right is +33.
			game.unitValues[13440+su] = (byte) (param-Game.GetIndexOf(game.unitValues[224+su],game.unitValues[448+su]));
			
			// All states above the game are popped before the next step, so the selector or
			// overlay that led here is closed.
			while (dlet.getState()!=game)
				dlet.popState();

			// bewegen wenn keine mehr
			if (game.unitValues[10528+su]==0)
				game.setCursor(param,false,true);

			// KI
			if (Game.KI_ALL)
			{
				// KI mode
				game.status = 4;
				// In all-AI mode the turn continues through an Animator with status 4, a 1500 wait
				// timer and a hidden cursor; otherwise action 4 runs for the producer.
				game.cursorUserIndex = game.cursorIndex;

				game.waitTimer = 1500;

				game.showCursor = false;

				dlet.pushState(new Animator(game,4,su,false));
			}
			else
			{
				// move einheit
				game.menuAction(4,su,-1);
			}

		}
	}

}
