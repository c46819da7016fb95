/*
 * Opens the placement overlay for the prod-th type that the unit in slot index can produce. The
 * types are counted from 127 downward. The chosen type is packed into the overlay's action index
 * as index + type*224, the form UnitProduce and UnitProduceBorder unpack.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

/**
 * Einheit Produzieren
 */
public class UnitProduceX extends Action {

	/**
	 * Zero-based position among the producible types, counted from type 127 downward.
	 */
	private final int prod;
	
	/** Main Constructor. */
	public UnitProduceX(final int prod) {
		this.prod = prod;
	}
	
	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
			int l,l2;

			// y suchen
			l = prod;
			l2=-1;
			// Each producible type is recorded in l2, and the loop stops once l reaches 0. With
			// prod 1 and producible types 40, 12 and 3, l2 ends as 12. If fewer than prod+1 types
			// match, l2 holds the lowest match, and -1 if there is none.
			for (int t=127;t>=0;t--)
				if (game.unitCanProduce(index,t,true))
				{
					l2 = t;

					if (l==0)
						break;
					else
						l--;;
				}

			// an aktion senden
			if (l2>0)
			{
				// evtl aktionsbereich anzeigen
				game.computeActionTypeProduce(Game.GetIndexOf(game.unitValues[224+index],game.unitValues[448+index]),l2);
				{
					// The InfoArea shows both the producer and the chosen product.
					final InfoArea ia = new InfoArea(game);

					ia.fillUnit(index,false,-1,false);
					ia.fillProduction(index,l2);

					// The preselected cell is the producer's cell plus the offset stored at 13440
					// by the last production.
					dlet.pushState(new Overlay(game,12,index + l2*224,true,Game.GetIndexOf(game.unitValues[224+index],game.unitValues[448+index])+game.unitValues[13440+index],ia));
				}
			}
		}

}
