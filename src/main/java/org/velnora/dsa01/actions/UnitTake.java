/*
 * Lets a hero unit pick up an item lying on the map. A first call with a negative posIndex lists
 * the take targets from the unit's square. If actions is nonzero it opens Overlay 57, which calls
 * perform again with the chosen position; otherwise it takes actionIndices[0] at once. The item
 * unit is removed, and the item is added to the hero as a weapon, armour or extra according to its
 * code. The hero's values are then copied back, the event is fired and the overlay reopens while
 * targets remain.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;

public class UnitTake extends Action {

	public void perform(Game game, CLMIDlet midlet, int unit, int posIndex) {
		// A negative posIndex means no target has been chosen yet.
		if(posIndex<0) {
			game.computeActionTypeTake(Game.GetIndexOf(game.unitValues[224 + unit],
														game.unitValues[448 + unit]),
														game.actPlayer + 1,-1,-1);
			if(game.actions>0) {
				// Resets the unit change texts before the info area is rebuilt.
				game.unitChangeTexts=0xF000;
				game.unitChangeText=null;
				InfoArea.First=null;
				InfoArea infoArea = new InfoArea(game);
				infoArea.fillUnit(unit, true, -1, false);
				// Ask for what to take and take the item
				midlet.pushState(new Overlay(game, 57, unit, true, -1, infoArea));
				return;
			} else
				posIndex=game.actionIndices[0];
		} else {
			// continue action
			midlet.popState();
			game.setCursor(Game.GetIndexOf(game.unitValues[224 + unit], game.unitValues[448 + unit]), false, true);
		}
		// Now we know where to go
		int herIndex = Game.IsUnitTypeHero(game.unitValues[unit]);
		int ruiIndex = game.getExtraUnit(posIndex);
		// Codes 0–63 are weapons, 64–127 armour and 128 upward extras, passed on 1-based: code 70
		// adds armour 7.
		int item = game.unitValues[672 + ruiIndex]&0xFF;
		game.unitDies(ruiIndex, false);
		game.playSoundTake();
		InfoArea infoArea = new InfoArea(game);
		infoArea.fillUnit(unit, true, -1, false);
		if (item<64) {
			Hero.HeroAddWeapon(herIndex, 0+item+1);
		} else if (item<128) {
			Hero.HeroAddArmour(herIndex, item-64+1);
		} else {
			int add=Hero.HeroAddExtraGame(game, herIndex, item-128+1);
			if (add!=0) {
				infoArea.reset(1);
				infoArea.appendSymbol(1,15);
				infoArea.appendChar(1, ' ');
				infoArea.appendChar(1, '+');
				infoArea.appendInt(1, add);
			}
		}
		game.copyHeroValues(herIndex,unit,false);
		// The event key packs 0x10 with the square's x in bits 8–15 and its y from bit 16.
		game.triggerEvent(0x10|Game.GetXOf(posIndex)<<8|Game.GetYOf(posIndex)<<16,3, -1);
		while(midlet.getState()!=game) {
			midlet.popState();
		}
		// give the chance for the event window
		game.menuAction(28, unit, -1);
		// Checks the square again: with no targets left the info area becomes first, and otherwise
		// the overlay reopens for another pick.
		game.computeActionTypeTake(Game.GetIndexOf(game.unitValues[224 + unit],game.unitValues[448 + unit]), game.actPlayer + 1, -1, -1);
		if (game.actions==0) {
			infoArea.setFirst();
			game.handleEvents(false, false);
		} else {
			infoArea = new InfoArea(game);
			infoArea.fillUnit(unit, true, -1, false);

			// Ask for what to take and take the item
			midlet.pushState(new Overlay(game, 57, unit, true, -1, infoArea));
			game.handleEvents(false, false);
		}
	}
}
