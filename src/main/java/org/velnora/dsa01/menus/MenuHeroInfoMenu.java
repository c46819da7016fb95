/*
 * Type-110 hero menu whose back action pops itself, calls copyHeroValues for any second hero and
 * the active hero, unwinds to the game state, then sends game action 28.
 */
package org.velnora.dsa01.menus;

public class MenuHeroInfoMenu extends MenuHeroInfoMenu2 {
	public MenuHeroInfoMenu() {
		super(110);
	}
	@Override
	public void onBack	()					{ 
		midlet.popState(); 
		if(game != null) {
			if(SecondHero >= 0)
				game.copyHeroValues(SecondHero, game.getHeroUnit(SecondHero), false);
			game.copyHeroValues(ActHero, game.getHeroUnit(ActHero), false);
			while(midlet.getState() != game)	midlet.popState();
			game.menuAction(28, game.getHeroUnit(ActHero), -1); 
		}
	}
}
