/*
 * Confirmation screen for discarding an item. The supplied text fills the upper lines above a
 * blank line and a confirm line. Confirming removes the weapon, armour or extra from the active
 * hero, pops three screens and pushes a freshly built list of the same item kind.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Texts;

class MenuHeroInvThrow extends UpDownLimitOkBack
{
	MenuHeroInvThrow( int type, int index, String text ){
		super(126);
		entries = new String[64];
		values = new int[66];
		initMenu("TXT_MENU_HERO_INV_THROW_TITLE" , true);
		// The order here is kind then index, the reverse of the give confirmation.
		values[64] = type;
		values[65] = index;

		maxEntry = initText(text, 0);
		linesCentered = -1L << maxEntry;

		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INV_THROW_RIGHT");
	}

	protected boolean onSelect(){
		if (values[64] == 0) Hero.HeroRemoveWeapon(ActHero, values[65]);
		else if (values[64] == 1) Hero.HeroRemoveArmour(ActHero, values[65]);
		else Hero.HeroRemoveExtra(ActHero, values[65]);

		// The weapon detail screen pushes this one, so the three pops remove this screen, the
		// detail screen and the screen below it before the new list goes on.
		midlet.popState();
		midlet.popState();
		midlet.popState();
		if (values[64] == 0) midlet.pushState(new MenuHeroInvWeapons());
		else if (values[64] == 1) midlet.pushState(new MenuHeroInvArmours());
		else midlet.pushState(new MenuHeroInvExtras( 0 ));
		return true;
	}

	public void onClickMain( int x , int localY ) {
		// Rows start at 82 and are 40 pixels high; only the last row, the confirm line, triggers
		// onSelect.
		int i = ( localY - 81 - 1 + offset ) / 40;
		if((localY - 81 - 1 + offset) < 0)
			return;
		if(i==maxEntry-1)
			playSound(onSelect());
		else
			playSoundError();
	}
}
