/*
 * Carries out the production step directly, with no variant selection: it creates the unit,
 * charges its cost, decrements the producer's counter and stores the target offset. It then
 * returns control to the game or the AI animator, just as the last branch of UnitProduce does.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;

/**
 * Produzieren
 */
public class UnitProduceBorder extends Action {
	
	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
		// index holds type*224 + producer slot, the same packing as in UnitProduce.
		final int type = index / 224;
		final int su = index % 224;

		// produce
		game.createUnit(Game.GetXOf(param),Game.GetYOf(param),type,0,0,false);
		// The cost comes from Data[40737+type] and is paid by the producer's party (party p pays
		// from gold[p-1]).
		game.gold[game.getUnitParty(su)-1] -= Game.Data[40737+type];
		game.unitValues[10528+su]--;

		// set inactive
		if ((Game.Data[40995+game.unitValues[su]] & 0x80)!=0)
		{
			game.unitValues[6496+su] = 0;
			game.unitValues[6720+su] = 0;
		}
		
		game.checkPoisoned(-1);
		// The byte offset of the target from the producer is stored at 13440 for the next
		// UnitProduceX preselection.
		game.unitValues[13440+su] = (byte) (param-Game.GetIndexOf(game.unitValues[224+su],game.unitValues[448+su]));
		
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
