/*
 * Prepares a move for the unit in slot index. computeActionTypeMove marks the reachable area from
 * the unit's cell, using the 8-byte Data record for its type, its 6496 value and its party. Then
 * an Overlay with action 27 is pushed, with the unit's details shown.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

/**
 * Legt Bewegen fest
 */
public class UnitMove extends Action {

	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
			// compute & set
			game.computeActionTypeMove(Game.GetIndexOf(game.unitValues[224+index],game.unitValues[448+index]),33771+game.unitValues[index]*8,game.unitValues[6496+index],game.actPlayer+1,false);
			// The InfoArea shows only the unit, and the -1 passed to Overlay gives it no preset
			// cell.
			final InfoArea ia = new InfoArea(game);
			ia.fillUnit(index,false,-1,false);
			dlet.pushState(new Overlay(game,27,index,false,-1,ia));
	}

}
