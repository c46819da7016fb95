/*
 * Opens the door unit in slot index. It clears bit 1 of its type and bit 0x40 of the map layer at
 * 1024 under its cell, then rebuilds the derived map data and fog of war. The state stack is
 * popped back to the game, and the unit is handed to action 28 with param 4.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

/**
 * Offnet die TR
 */
public class UnitOpen extends Action {

	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
			// open
			game.unitValues[index] &= ~1;

			// unten auch noch
			game.mapValues[1024+Game.GetIndexOf(game.unitValues[224+index],game.unitValues[448+index])] &= ~0x40;

			// UPDATE
			game.recomputeMapTypes();
			// The map types and fog are rebuilt after both bits change, so the derived data
			// reflects the open door before action 28 runs.
			game.showFOW();

			// close kill
			while (dlet.getState()!=game)
				dlet.popState();

			// move nachfolger
			game.menuAction(28,index,4);
	}

}
