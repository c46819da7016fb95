/*
 * Starts the walk of the unit in slot index along cursorUnitPath. It resets the cursor state,
 * centers the map on the unit and pushes an Animator for action 28. It then clears the unit's 6496
 * value, and also its 6720 value when type flag bit 1 is set. The facing is stored as 64 +
 * 8*(path[0]-1); a first step of 3 gives 80. Every door that is not closed has its animation
 * restarted.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

/**
 * Nach einer Einheitenbewegung
 */
public class UnitMoved extends Action {

	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
			// bewegung
			game.cursorUnitDeltaX = 0;
			game.cursorUnitDeltaY = 0;

			// cursorUnit is read by the following statements, so it must be set before the map is
			// centered.
			game.cursorUnit = index;
			// The current cursor cell is remembered as the user's cursor before the status
			// switches to 1.
			game.cursorUserIndex = game.cursorIndex;
			game.status = 1;

			// show no cursor
			game.showCursor = false;

			// center map
			game.setCursor(Game.GetIndexOf(game.unitValues[224+game.cursorUnit],game.unitValues[448+game.cursorUnit]),false,true);

			// move
			dlet.pushState(new Animator(game,28,index,true));

			// nullen
			game.unitValues[6496+game.cursorUnit] = 0;

			// evtl die rel position ableschen
			if ((Game.Data[40995+game.unitValues[game.cursorUnit]] & 1)!=0)
				game.unitValues[6720+game.cursorUnit] = 0;

			// richtung
			game.unitValues[10752+game.cursorUnit] = (byte)(64 + game.cursorUnitPath[0] * 8 - 8);

			// tr öffnen
			for (int su=223;su>=0;su--)
			{
				// Empty slots (type 0) are skipped before the door checks.
				final byte su_type = game.unitValues[su];
				if (su_type!=0 && Game.IsUnitTypeDoor(su_type) && !Game.IsUnitTypeClosedDoor(su_type))
					game.setUnitAnim(su);
			}
	}

}
