package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.menus.MenuHeroInvAE;

/**
 * Ohne Flag 0x40000000 im Einheitenindex wird das Inventarmenü des Helden geöffnet.
 * Mit Flag wird das gewählte Extra (Bits 16-23) von der Einheit (Bits 0-15) verbraucht
 * und sein ausgewürfelter Wert gutgeschrieben.
 */
public class UnitAstral extends Action {

	/**
	 * Without flag 0x40000000 this only opens the inventory menu and records the unit in
	 * MainMenu.SecondUnit; the flagged call later uses that unit to place the numbers.
	 */
	@Override
	public void perform(Game g, CLMIDlet dlet, int unitIndex, int extraIndex) {
		g.battleDef = 0;
		g.battleCol = Sprites.GFX_FONT_NUMBERS_BLUE;
		if((unitIndex & 0x40000000) != 0) {
			int unitIndex_ = unitIndex & 0xffff;

			int hero = g.unitValues[0 + unitIndex_];
			int hero_ = Game.IsUnitTypeHero(hero);
			// The extra is read before it is removed from the hero.
			int spellIndex = Hero.HeroGetExtra(hero_, (unitIndex>>16) & 0xff);
			Hero.HeroRemoveExtra(hero_,(unitIndex>>16) & 0xff);

			int add = Game.Data[45356 + spellIndex];
			// Zufallszahl liefert bis zu acht W6-Würfe
			int e = CLResourceManager.Random(1679616);
			// Each roll takes the lowest base-6 digit of e: e = 7 gives 2, then 2. Past eight
			// rolls e is 0 and every roll is 1.
			for(int i = Game.Data[45388 + spellIndex]-1 ; i >= 0 ; --i) {
				add += e%6 + 1;
				e /= 6;
			}
			
			// maximale Energie nicht überschreiten
			if (g.unitValues[3136 + unitIndex_] + add > g.unitValues[11424 + unitIndex_]) {
				// Caps the gain so the energy ends exactly at the maximum.
				add = g.unitValues[11424 + unitIndex_] - g.unitValues[3136 + unitIndex_];
			}

			// The negated gain goes above the low byte: a gain of 5 gives -1280. It is 0 only when
			// nothing was gained.
			g.battleDef = -add << 8;

			g.unitValues[3136 + unitIndex_] += add;
			unitIndex_ = unitIndex & 0xffff;
			g.unitValues[6720 + unitIndex_] = 0; // Kann nichts weiter machen.
			if ((Game.Data[40995 + g.unitValues[0 + unitIndex_]] & 2) != 0) {
				g.unitValues[6496 + unitIndex_] = 0; // Kann sich nicht mehr bewegen.
			}

			// Same ending as UnitAstraled: a zero gain goes back to the unit menu without a number
			// animation.
			if (g.battleDef == 0) {
				g.menuAction(28, unitIndex_, -1);
			} else {
				g.status = 5;
				g.setCursor(g.cursorIndex,false,false);
				g.showCursor = false;
				g.battleAttacker = MainMenu.SecondUnit;
				g.battleNumTime = 0;
				g.battleNumCursor = g.cursorIndex;
				g.computeNumberPositions(g.unitValues[224 + MainMenu.SecondUnit], g.unitValues[448 + MainMenu.SecondUnit], g.getUnitParty(MainMenu.SecondUnit));
				dlet.pushState(new Animator(g, 28, unitIndex_, false));
			}
		} else {
			MainMenu.ActHero = Game.IsUnitTypeHero(g.unitValues[0 + unitIndex]);
			MainMenu.SecondUnit = unitIndex;
			MainMenu.SecondHero = -1;
			dlet.pushState(new MenuHeroInvAE());
		}
	}
}
