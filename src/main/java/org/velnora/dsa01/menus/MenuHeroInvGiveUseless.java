/*
 * Confirmation screen for handing an item to the second hero. The supplied message, with the
 * second hero's name filled in, takes the upper lines, followed by a blank line and a confirm
 * line. Confirming moves a weapon, armour or extra item from the active hero to the second hero,
 * closes this screen and removes the current entry from the menu beneath.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Hero;
import org.velnora.dsa01.MainMenu;
import org.velnora.dsa01.Texts;

class MenuHeroInvGiveUseless extends UpDownLimitOkBack
{
	MenuHeroInvGiveUseless( int index, int type, String text ){
		super(128);
		entries = new String[64];
		values = new int[66];
		initMenu("TXT_MENU_HERO_INV_GIVE_USELESS_TITLE" , true);
		// Slots 64 and 65 sit past the 64 entry slots and hold the item index and its kind (0
		// weapon, 1 armour, anything else an extra), which onSelect reads.
		values[64] = index;
		values[65] = type;

		maxEntry = initText(Replace(text, null, null, "%HERO", Hero.HeroGetName(SecondHero)), 0);
		// Bits below the text line count stay clear and every higher bit is set, so this covers
		// the blank and confirm lines added next.
		linesCentered = -1L << maxEntry;

		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INV_GIVE_USELESS_RIGHT");
	}

	protected boolean onSelect(){
		if (values[65] == 0) Hero.HeroMoveWeapon(ActHero, values[64], SecondHero);
		else if (values[65] == 1) Hero.HeroMoveArmour(ActHero, values[64], SecondHero);
		else Hero.HeroMoveExtra(ActHero, values[64], SecondHero);

		midlet.popState();
		((MainMenu)midlet.getState()).removeActEntry();
		return true;
	}

	public void onClickMain( int x , int localY ) {
		int i = ( localY - 81 - 1 + offset ) / 40;
		// The raw value is tested, not i, because integer division truncates toward zero: a tap at
		// -10 would give row 0. Rows start at 82 and are 40 high, so localY 162 with offset 0
		// gives row 2.
		if((localY - 81 - 1 + offset) < 0)
			return;
		if(i==maxEntry-1)
			playSound(onSelect());
		else
			playSoundError();
	}
}
