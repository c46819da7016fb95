/*
 * Detail view of one weapon for the active hero. Label/value rows for damage dice, threshold,
 * attack/parry and further weapon data are read from Game.Data and adjusted by hero value 7 and
 * the slot's value at offset 96. Each values entry packs a label style in its low byte and a value
 * style above it for paintLine, where 1 blinks. When allowed, a blank line and a throw-away line
 * are appended, and confirming the latter opens the discard screen for the slot.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInvWeapon extends UpDownOkBack
{
	int object;
	/**
	 * Bit n set makes paintLine draw line n as one centred text.
	 */
	protected long linesCentered = 0L;

	protected MenuHeroInvWeapon( int level ){
		super(level);
	}

	/**
	 * Builds the screen at level 123; cura must be true for the throw-away line to be offered.
	 */
	static MenuHeroInvWeapon Create( int object, int slot, boolean cura ){
		MenuHeroInvWeapon mi = new MenuHeroInvWeapon(123);
		mi.init( object, slot, cura );
		return mi;
	}

	private void init( int object, int slot, boolean cura ){
		entries = new String[9];
		options = new String[9];
		values = new int[10];
		this.object = object;

		initMenu(null, true);
		for (int i = 0; i < 7; ++i)
			entries[i] = Texts.getIndexed("TXT_MENU_HERO_INV_WEAPON_0",i);
		maxEntry = 7;
		// Slot 9 holds the weapon slot for throwing, or -1 when no throw line exists, so onSelect
		// does nothing.
		values[9] = -1;
		title = Texts.getIndexed("TXT_WEAPON_00", object);

		int hi = ActHero * 384;

		int cnt = Hero.HeroUseableWeapons(ActHero, false);
		int dmg = Game.Data[44540+object];
		int attM, parM;
		attM = Game.Data[44828+object];
		parM = Game.Data[44876+object];
		if(Game.Data[44636+object] > 0 && Game.Data[44684+object] > 0) {
			// hero value 7 above or below the weapon's threshold modifies the values
			if(Hero.HeroValues[hi+7] >= Game.Data[44636+object]) {
				// Values 16 against threshold 14 with step 2 give +1 damage; 15 gives 0, leaving
				// styles unchanged. -512 styles the damage value 2; -258 styles both label and
				// value of row 1 as 2.
				int mod = (Hero.HeroValues[hi+7]-Game.Data[44636+object])/Game.Data[44684+object];
				dmg += mod;
				if(mod != 0) {
					values[0] = -512;
					values[1] = -258;
				}
			} else {
				// Below the threshold each whole step costs 1 damage, attack and parry; -256 gives
				// the values of rows 0, 2 and 3 style 1.
				int mod = (Game.Data[44636+object]-Hero.HeroValues[hi+7])/Game.Data[44684+object];
				attM = attM - mod;
				dmg -= mod;
				parM = parM - mod;
				if(mod != 0) {
					values[0] = -256;
					values[2] = -256;
					values[3] = -256;
				}
			}
			options[0] = Integer.toString(Game.Data[44588+object]) + Texts.get("TXT_ACTION_IGNIFAXIUS_DICE") +
			             "+" + Integer.toString(dmg);

			options[1] = Integer.toString(Game.Data[44636+object]) + '/' +
			             Integer.toString(Game.Data[44684+Hero.HeroValues[hi+64+slot]]);

			byte parPo = Hero.HeroValues[hi+96+slot];
			options[3] = ((byte)parPo<0)?"-" : Integer.toString(parPo);
			// At 12 or more attack and parry both lose 6, and hero 3 loses another 6 attack but
			// regains the parry, so 10/8 becomes 4/2 or -2/8. Both rows blink, replacing any
			// earlier styles.
			if((byte)parPo >= 12) {
				attM -= 6;
				parM -= 6;
				if(ActHero == 3) {
					attM -= 6;
					parM += 6;
				}
				options[3] = "";
				entries[3] = Texts.get("TXT_MENU_HERO_INV_WEAPON_A_3");
				values[2] = values[3] = 1;
			}

			// AT/PA
			options[2] = Integer.toString(attM) + '/' + Integer.toString(parM);

			// The mask reads the byte as 0 to 255.
			options[4] = Integer.toString(Game.Data[44780+object]&0xFF);

			options[5] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_00", Game.Data[44924+object]);
			if(Game.Data[44924+object] == ActHero) {
				maxEntry = 6;
				// Adds a row showing the required value with the hero's current value in brackets,
				// styled 1 on both sides.
				if(Hero.HeroValues[hi+7] < Game.Data[44972+object]) {
					entries[6] = Texts.get("TXT_MENU_HERO_INV_WEAPON_A_6");
					options[6] = Integer.toString(Game.Data[44972+object]) + ' ' + '(' +
					             Integer.toString(Hero.HeroValues[hi+7]) + ')';
					values[6] = -1;
					maxEntry++;
				}
			} else {
				options[6] = Hero.HeroGetName((Game.Data[44924+object]));
			}
		} else {
			// Without threshold data row 1 is dropped and labels shift up, so every option index
			// below is one lower than above.
			maxEntry--;
			for(int i=1; i<maxEntry;i++)
				entries[i] = entries[i+1];
			options[0] = Integer.toString(Game.Data[44588+object]) + Texts.get("TXT_ACTION_IGNIFAXIUS_DICE") + "+" + Integer.toString(Game.Data[44540+object]);

			byte parPo = Hero.HeroValues[hi+96+slot];
			options[2] = (parPo < 0)?"-": Integer.toString(parPo);
			if(Hero.HeroValues[hi+96+slot] >= 12) {
				attM -= 6;
				parM -= 6;
				if(ActHero == 3) {
					attM -= 6;
					parM += 6;
				}
				options[2] = "";
				entries[2] = Texts.get("TXT_MENU_HERO_INV_WEAPON_A_3");
				values[1] = values[2] = 1;
			}

			// AT/PA
			options[1] = Integer.toString(attM) + '/' + Integer.toString(parM);

			options[3] = Integer.toString(Game.Data[44780+object]&0xFF);

			options[4] = Texts.getIndexed("TXT_MENU_HERO_AP_ATTRIBUTES_00", Game.Data[44924+object]);
			if(Game.Data[44924+object] == ActHero) {
				maxEntry = 5;
				if(Hero.HeroValues[hi+7] < Game.Data[44972+object]) {
					entries[5] = Texts.get("TXT_MENU_HERO_INV_WEAPON_A_6");
					options[5] = Integer.toString(Game.Data[44972+object]) + ' ' + '(' +
					             Integer.toString(Hero.HeroValues[hi+7]) + ')';
					values[5] = -1;
					maxEntry++;
				}
			} else {
				options[5] = Hero.HeroGetName(Game.Data[44924+object]);
			}
		}

		// show "throw away" entry
		if((game == null || game.missionDontThrow!=object) && cura && (cnt > 1 || Game.Data[44924+object] != ActHero || Hero.HeroValues[hi+7] < Game.Data[44972+object])) {
			linesCentered = -1L << maxEntry;
			entries[maxEntry++] = "";
			entries[maxEntry++] = Texts.get("TXT_MENU_HERO_INV_WEAPON_LEFT0");
			values[9] = slot;
		}
	}

	protected boolean onSelect(){
		if(values[9] < 0)
			return false;
		midlet.pushState(new MenuHeroInvThrow(0, values[9], Texts.get("TXT_MENU_HERO_INV_THROW_WEAPON")));
		return true;
	}

	protected void paintLine( CLScreen g, int y, int line ){
		if((linesCentered&(1L<<line)) !=0L) {
			g.drawText(240, y, entries[line], 0, 3);
			return;
		}

		int draw = 0;
		// Bit 9 of the clock flips every 512 ms; style 1 alternates between drawing in style 1 and
		// skipping the text (draw -1).
		int blink = (int)System.currentTimeMillis()&1023;
		boolean blinkTimer = ((blink>>9) != 0);

		// The shifts sign-extend the low byte, so -258 yields -2 here, while the arithmetic shift
		// below yields -2 as well.
		int u = (values[line]<<24)>>24;
		if(u == 1) {
			if(blinkTimer)
				draw = 1;
			else
				draw = -1;
		} else if(u == -1)
			draw = 1;
		else if(u == -2)
			draw = 2;
		if(draw >=0)
			g.drawText(30, y, entries[line], draw, 6);

		draw = 0;
		u = (values[line]>>8);
		if(u == 1) {
			if(blinkTimer)
				draw = 1;
			else
				draw = -1;
		} else if(u == -1)
			draw = 1;
		else if(u == -2)
			draw = 2;
		if(draw >=0)
			g.drawText(450, y, options[line], draw, 10);
	}

	protected void paintTitle( CLScreen g ){
		super.paintTitle(g);
		paintSymbols(g);
	}

	protected void paintSymbols( CLScreen g ){
		g.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
		g.drawSprite(450, 40, Sprites.GFX_WEAPONS, object - 1, 10);
	}

	public int getLineHeight() {
		return 48;
	}

	public void onClickMain(int x, int localY) {
		// Rows here are 48 high, so localY 178 with offset 0 gives row 2.
		int i = ( localY - 81 - 1 + offset ) / getLineHeight();
		if((localY - 81 - 1 + offset) < 0)
			return;
		if(i==maxEntry-1)
			playSound(onSelect());
		else
			playSoundError();
	}
}
