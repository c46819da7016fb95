/*
 * Lets a hero unit pick up an item from the map and use it at once. A negative index lists
 * targets, passing the hero index and the unit, and opens Overlay 18, or takes actionIndices[0]
 * when actions is zero. Weapons and armour are added and made active. Extras with a fixed bonus or
 * dice in Data raise the value at 3136, up to the cap at 11424, and show the gain in blue through
 * an Animator. Other extras are added to the hero and passed to menuAction 59.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Overlay;
import org.velnora.dsa01.Sprites;

public class UnitUse extends Action {

	public void perform(Game game, CLMIDlet midlet, int unit, int unitPosIndex) {
		if(unitPosIndex<0) {
			game.computeActionTypeTake(Game.GetIndexOf(game.unitValues[224 + unit],
														game.unitValues[448 + unit]),
														game.actPlayer + 1,
														Game.IsUnitTypeHero(game.unitValues[0 + unit]), unit);
			if(game.actions>0) {
				InfoArea infoArea = new InfoArea(game);
				infoArea.fillUnit(unit, true, -1, false);

				// Ask for what to take and use the item
				midlet.pushState(new Overlay(game, 18, unit, true, -1, infoArea));
				return;
			} else
				unitPosIndex=game.actionIndices[0];
		} else {
			// continue action
			midlet.popState();
			game.setCursor(Game.GetIndexOf(game.unitValues[224 + unit], game.unitValues[448 + unit]), false, true);
		}
		// Now we know where to go
		int herIndex = Game.IsUnitTypeHero(game.unitValues[unit]);
		int ruiIndex = game.getExtraUnit(unitPosIndex);
		int item = game.unitValues[672 + ruiIndex]&0xFF;
		game.unitDies(ruiIndex, false);
		game.playSoundTake();
		InfoArea infoArea = new InfoArea(game);
		infoArea.fillUnit(unit, true, -1, false);
		// The item is made active only when the add returned a slot index of 0 or more.
		if (item<64) {
			int i = Hero.HeroAddWeapon(herIndex, 0+item+1);
			if (i>=0)
				Hero.HeroSetActWeapon(herIndex,i);
			game.copyHeroValues(herIndex,unit,false);
		} else
		if (item>=128) {
			// Subtracting 127 maps code 128 to extra 1, so code 130 becomes extra 3.
			item-=127;
			// Data at 45356 holds a fixed bonus and at 45388 a dice count; when their sum is zero
			// the item is stored instead of consumed.
			if (Game.Data[45356+item]+Game.Data[45388+item]!=0) {
				int boost=Game.Data[45356+item];
				// up to eight dice packed into one random number (6^8)
				for (int i=Game.Data[45388+item]-1, dice=CLResourceManager.Random(1679616); i>=0; i--) {
					boost+=dice%6+1;
					dice/=6;
				}
				// Clamps the gain to the cap: value 18 with cap 20 and boost 10 gives boost 2.
				if (game.unitValues[3136+unit]+boost>game.unitValues[11424+unit])
					boost=game.unitValues[11424+unit]-game.unitValues[3136+unit];
				game.unitValues[3136+unit]+=boost;
				// Clears the value at 6720, and the one at 6496 too when the unit type has flag 2
				// in Data.
				game.unitValues[6720+unit]=0;
				if ((Game.Data[40995+game.unitValues[0+unit]]&2)!=0)
					game.unitValues[6496 + unit]=0;
				game.battleCol=Sprites.GFX_FONT_NUMBERS_BLUE;
				game.battleDef=-boost<<8;
				game.status=5;
				game.setCursor(game.cursorIndex, false, false);
				game.showCursor=false;
				game.battleAttacker=unit;
				game.battleNumTime=0;
				game.battleNumCursor=game.cursorIndex;
				game.computeNumberPositions(game.unitValues[224 + unit],game.unitValues[448 + unit],game.getUnitParty(unit));

				game.triggerEvent(0x10|Game.GetXOf(unitPosIndex)<<8|Game.GetYOf(unitPosIndex)<<16,3, -1);
				// continue with regeneration
				while(midlet.getState()!=game) {
					midlet.popState();
				}
				midlet.pushState(new Animator(game, 28, unit, false));
			} else {
				int i = Hero.HeroAddExtra(herIndex, item);
				game.triggerEvent(0x10|Game.GetXOf(unitPosIndex)<<8|Game.GetYOf(unitPosIndex)<<16,3, -1);
				while(midlet.getState()!=game) {
					midlet.popState();
				}
				game.menuAction(28, unit, -1);
				// The parameter packs the unit in the low 16 bits, the extra's slot from bit 16
				// and the flag 0x40000000.
				game.menuAction(59, unit|i<<16|0x40000000, -1);
			}
			// Returning here skips the shared event and handleEvents tail below.
			return;
		} else {
			int i = Hero.HeroAddArmour(herIndex,item-64+1);
			if (i>=0)
				Hero.HeroSetActArmour(herIndex,i);
			game.copyHeroValues(herIndex,unit,false);
		}
		// The weapon and armour branches share this tail.
		game.triggerEvent(0x10|Game.GetXOf(unitPosIndex)<<8|Game.GetYOf(unitPosIndex)<<16,3, -1);
		while(midlet.getState()!=game) {
			midlet.popState();
		}
		// give the chance for the event window
		game.menuAction(28, unit, -1);

		game.handleEvents(false, false);
	}
}
