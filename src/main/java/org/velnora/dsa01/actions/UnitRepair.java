/*
 * Prepares a repair by the unit in slot index. computeActionTypeRepair marks the target area from
 * the unit's cell and party. An Overlay for action 51 is then pushed with the unit's details in
 * the InfoArea and no preset cell (-1).
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

/**
 * Siedlung reparieren
 */
public class UnitRepair extends Action {

	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
			InfoArea ia;

			// compute & set
			game.computeActionTypeRepair(Game.GetIndexOf(game.unitValues[224+index],game.unitValues[448+index]),game.getUnitParty(index));
			ia = new InfoArea(game);
			ia.fillUnit(index,false,-1,false);
			dlet.pushState(new Overlay(game,51,index,true,-1,ia));
	}

}
