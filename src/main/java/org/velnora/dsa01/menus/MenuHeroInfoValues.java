/*
 * Shows the current hero's derived values as six rows coded 0 to 5: a heading, then the values
 * whose help keys name LE, MR, AE, AT and PA, with the AE row dropped for heroes 0 and 1. Inside a
 * game each value row pairs a live number from the game's unit arrays with the base number from
 * the hero's 384-byte record; outside a game only record bytes are used. Selecting LE or AE opens
 * a spending screen only for a conscious unit, AT and PA open a detail view, and other rows fall
 * back to onHelp. onBack compares against the byte snapshot taken at construction to decide
 * whether a back press leaves.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInfoValues extends UpDownOkBack {
	/**
	 * Left boundary for clicks: a click at x below tabPos opens help, and the same value is the x
	 * passed when drawing row labels; it is never less than 240.
	 */
	private int tabPos;

	public MenuHeroInfoValues() {
		super(113);

		// Snapshot of all hero bytes, kept in the shared OldHeroValues, that onBack compares
		// against.
		if(OldHeroValues == null)	OldHeroValues = new byte[Hero.HeroValues.length]; /* backup hero values */
		System.arraycopy(Hero.HeroValues, 0, OldHeroValues, 0, OldHeroValues.length); /* backup hero values */

		/* hero information menu */
		entries = new String[6];
		values	= new int[6];

		/* create the menu */
		initMenu(null, true);

		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_INFO_VALUES_0", 0); maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_INFO_VALUES_0", 1); maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_INFO_VALUES_0", 2); maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_INFO_VALUES_0", 3); maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_INFO_VALUES_0", 4); maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_INFO_VALUES_0", 5); maxEntry++;

		values  [0] = 0;
		values  [1] = 1;
		values  [2] = 2;
		values  [3] = 3;
		values  [4] = 4;
		values  [5] = 5;

		title = Hero.HeroGetName(ActHero);

		/* remove some entries */
		if(ActHero < 2)
		{
			/* heroes 0 and 1 have no astral energy */
			values	[3] = values[4];
			values	[4] = values[5];
			entries	[3] = entries[4];
			entries	[4] = entries[5];
			// Rows 0 to 4 now carry codes 0, 1, 2, 4, 5; slot 5 keeps its old copy but lies beyond
			// maxEntry.
			maxEntry--;
		}

		tabPos = 240;
		// For example, a longest label 260 px wide raises tabPos to 290; shorter labels leave it
		// at 240.
		for(int i=0; i < maxEntry; i++)
			tabPos = Math.max(tabPos, CLScreen.stringWidth(entries[i])+30); /* width of longest menu entry + some space */
	}
	@Override
	protected boolean onSelect() {
		// Indexes with only the low byte of actEntry.
		int c = values[actEntry&0xff];
		if(c == 1 || c == 3) {
			// The LE and AE screens need a running game, a conscious hero unit and a non-zero byte
			// at unitValues[6720 + unit]; otherwise false is returned, which onClickMain hands to
			// playSound.
			if (game == null || game.isUnconscious(game.getHeroUnit(ActHero)) || game.unitValues[6720 + game.getHeroUnit(ActHero)] == 0) {
				return false;
			}

			if(c == 1)
				midlet.pushState(new MenuHeroInvLE(129));
			else
				midlet.pushState(new MenuHeroInvAE());
		} else if(c == 4 || c == 5)
			midlet.pushState(new MenuHeroShowATPA(c == 4));
		else
			onHelp();
		return true;
	}
	@Override
	protected void onHelp() {
		int c = values[actEntry&0xff];
		// Each case pushes its target screen first and the info box last, so the box is on top and
		// closing it reveals the screen beneath; code 0 pushes nothing.
		if(c == 1) {
			midlet.pushState(new MenuHeroIncAttributes(0));
			midlet.pushState(MenuHeroInfoInfo.Create(Texts.get("TXT_MENU_HERO_GP_ATTRIBUTES_0"),
					Texts.get("TXT_MENU_HERO_INFO_INFO_LE")));
		} else if(c == 2) {
			midlet.pushState(new MenuHeroIncAttributes(1));
			midlet.pushState(MenuHeroInfoInfo.Create(Texts.get("TXT_MENU_HERO_GP_ATTRIBUTES_1"),
					Texts.get("TXT_MENU_HERO_INFO_INFO_MR")));
		} else if(c == 3) {
			midlet.pushState(new MenuHeroIncAttributes(2));
			midlet.pushState(MenuHeroInfoInfo.Create(Texts.get("TXT_MENU_HERO_GP_ATTRIBUTES_2"),
					Texts.get("TXT_MENU_HERO_INFO_INFO_AE")));
		}
		else if(c == 4) {
			midlet.pushState(MenuHeroAPAttributes.CreateContinue(false));
			midlet.pushState(MenuHeroInfoInfo.Create(Texts.get("TXT_MENU_INFO_TITLE_AT"),Texts.get("TXT_MENU_INFO_TEXT_AT")));
		} else if(c == 5) {
			midlet.pushState(MenuHeroAPAttributes.CreateContinue(false));
			midlet.pushState(MenuHeroInfoInfo.Create(Texts.get("TXT_MENU_INFO_TITLE_PA"),Texts.get("TXT_MENU_INFO_TEXT_PA")));
		}
	} @Override
	public void	onBack() {
		// Compares bytes 0 to 1535, four 384-byte records: if anything changed since the snapshot,
		// the press only refreshes the snapshot and stays, and the next unchanged press leaves;
		// with no snapshot it leaves at once.
		boolean entChanged = false;
		if(OldHeroValues != null)
			for(int i=1535; i>=0; i--)
				if(OldHeroValues[i] != Hero.HeroValues[i]) {
					entChanged = true;
					break;
				}
		if(entChanged)
			System.arraycopy(Hero.HeroValues, 0, OldHeroValues, 0, OldHeroValues.length); /* backup hero values */
		else
			super.onBack(); /* back to previous menu */
	}
	@Override
	protected void paintTitle(CLScreen screen) {
		/* paint hero face */
		screen.drawSprite(30, 40, Sprites.GFX_FACES, ActHero, 6);
		screen.drawText(30 + Sprites.GFX_FACES.getWidth(ActHero)+10,48, title, 3, 6);
		int ap = (Hero.HeroValues[ActHero*384+37]&0xff) | (Hero.HeroValues[ActHero*384+38]<<8);
		screen.drawText(450,48, ""+ap + Texts.get("TXT_MENU_INGAME_RESULT_AP"), 3, 10);
	}
	@Override
	protected void paintLine(CLScreen screen, int y, int entry) {
		// offs is the start of this hero's record; unit stays -1 outside a game, so rows then show
		// record values only.
		int offs = ActHero*384;

		int unit = -1;
		if(game != null)
			unit = game.getHeroUnit(ActHero);

		screen.drawText(tabPos, y, entries[entry], 0, 10);

		int act		= values[entry];

		// Value column: the base value is drawn at 450, the slash one " 00" width left of it, and
		// the live value one " / 00" width left.
		int xhi = 450;
		int xlo = 450-CLScreen.stringWidth(" 00");
		int xhi2 = 450-CLScreen.stringWidth(" / 00");

		// The heading row is centred between tabPos - 30 and 480, e.g. tabPos 240 gives x = (480 +
		// 210) >> 1 = 345.
		if (act == 0)		{ screen.drawText((480 + tabPos - 30)>>1,      y, Texts.getIndexed("TXT_MENU_HERO_INFO_VALUES_H0", ActHero), 0, 3); }
		else if (act == 1)	{ int draw = unit >= 0 && game.isUnconscious(unit) ? 1 : 0; screen.drawText(xhi2, y, ""+(unit >= 0 ? game.unitValues[5376 + unit] : Hero.HeroValues[offs+8]) ,draw, 10); screen.drawText(xlo, y, "/", 0, 10); screen.drawText(xhi, y, ""+Hero.HeroValues[offs+8] ,0, 10); }
		else if (act == 2)	{ screen.drawText(xhi, y, ""+Hero.HeroValues[offs+9] ,0, 10); }
		else if (act == 3)	{ screen.drawText(xhi2, y, ""+(unit >= 0 ? game.unitValues[3136 + unit] : Hero.HeroValues[offs+10]) ,0, 10); screen.drawText(xlo, y, "/", 0, 10); screen.drawText(xhi, y, ""+Hero.HeroValues[offs+10] ,0, 10); }
		else if (act == 4)
		{ /* AT */
			// Outside a game AT is record byte 12; in a game it starts from the unit's byte at
			// 3584.
			int value = Hero.HeroValues[offs+12];
			if(unit >= 0)
			{
				value = (int)game.unitValues[3584 + unit];

				// Adds byte 381 when the unit's byte at 4928 exceeds it, then subtracts bytes 380,
				// 383 and 382, each only while the value is still greater than that byte.
				if(game.unitValues[4928 + unit] > Hero.HeroValues[offs+381])
					value += Hero.HeroValues[offs+381];
				if(value > Hero.HeroValues[offs+380])	value -= Hero.HeroValues[offs+380];
				if(value > Hero.HeroValues[offs+383])	value -= Hero.HeroValues[offs+383];
				if(value > Hero.HeroValues[offs+382])	value -= Hero.HeroValues[offs+382];

				/* terrain modifier, halved on terrain 5 when flag 0x20 is set */
				int idx = Game.GetIndexOf(game.unitValues[224 + unit], game.unitValues[448 + unit]);
				byte unitmov = game.unitValues[0 + unit];
				// The low 4 bits of the map cell under the unit plus 8 times the unit's byte at 0
				// index a table at Data[34803], e.g. terrain 5 with 2 reads Data[34824].
				int tmp = (int)Game.Data[34803 + (game.mapValues[3072+idx]&0xf) + unitmov * 8 ];
				if ((Hero.HeroValues[offs+16] & 0x20) != 0 && (game.mapValues[3072+idx]&0xf) == 5)
					tmp = tmp>>1;
				value += tmp;
			}

			// The live value is shown as at least 1.
			screen.drawText(xhi2, y, ""+Math.max(1,value), 0, 10);
			screen.drawText(xlo, y, "/", 0, 10);
			// Base AT for hero 3 is (bytes 2 + 4 + 7 + 2) / 5 plus all of byte 21; other heroes
			// use bytes 0, 5, 7 and byte 21 halved rounding up, e.g. 12, 11, 13 and 5 give 38 / 5
			// = 7 plus 3 = 10.
			screen.drawText(xhi, y, ""+Math.max(1, ActHero == 3
					? (Hero.HeroValues[offs+2] + Hero.HeroValues[offs+4] + Hero.HeroValues[offs+7] + 2) / 5 + Hero.HeroValues[offs+21]
					: (Hero.HeroValues[offs+0] + Hero.HeroValues[offs+5] + Hero.HeroValues[offs+7] + 2) / 5 + ((Hero.HeroValues[offs+21] + 1) >> 1)),
					0, 10);
		}
		else if (act == 5)		{ /* PA */
			int value = Hero.HeroValues[offs+13];
			if(unit >= 0)
			{
				// In a game PA starts from the unit's byte at 4928 and loses byte 381 only when it
				// exceeds it.
				value = (int)game.unitValues[4928 + unit];

				if(value > Hero.HeroValues[offs+381])	value -= Hero.HeroValues[offs+381];

				byte unitmov = game.unitValues[0 + unit];
				// Each of flags 2, 4 and 8 in byte 16 adds 3, so all three add 9.
				if((Hero.HeroValues[offs+16] & 2) != 0)	value += 3;
				if((Hero.HeroValues[offs+16] & 4) != 0)	value += 3;
				if((Hero.HeroValues[offs+16] & 8) != 0)	value += 3;

				/* terrain modifier, halved on terrain 5 when flag 0x20 is set */
				int idx = Game.GetIndexOf(game.unitValues[224 + unit], game.unitValues[448 + unit]);
				// The same terrain lookup as AT, but in the table at Data[35835].
				int tmp = (int)Game.Data[35835 + (game.mapValues[3072+idx]&0xf) + unitmov * 8 ];				
				if ((Hero.HeroValues[offs+16] & 0x20) != 0 && (game.mapValues[3072+idx]&0xf) == 5)
					tmp = tmp>>1;
				value += tmp;

				// An unconscious unit's PA is forced to 0, which Math.max below shows as 1.
				if(game.isUnconscious(unit))
					value = 0;
			}

			screen.drawText(xhi2, y, ""+Math.max(1,value) ,0, 10);
			screen.drawText(xlo, y, "/", 0, 10);
			// Base PA is (bytes 2 + 5 + 7 + 2) / 5 plus byte 21 halved rounding down, and hero 3
			// gets no byte-21 share, e.g. 12, 13, 11 and 5 give 38 / 5 = 7 plus 2 = 9.
			int base = (Hero.HeroValues[offs+2] + Hero.HeroValues[offs+5] + Hero.HeroValues[offs+7] + 2) / 5;
			screen.drawText(xhi, y, ""+Math.max(1, ActHero != 3 ? base + (Hero.HeroValues[offs+21] >> 1) : base) ,
							0, 10);
		}
	}
	@Override
	protected void onClickMain(int x, int y) {
		/* clicks left of the value column open the help */
		if(y - 81 - 1 + offset < 0)	return;
		// Rows start at y = 82 less the scroll offset, e.g. y = 142, offset 0 and line height 30
		// give row 2.
		int line = y - 81 - 1 + offset;
		line /= getLineHeight();

		if(line >= maxEntry)			return;
		if(x < tabPos)
		{
			actEntry = line;
			onHelp();
			playSoundResponse();
		} else {
			actEntry = line;
			playSound(onSelect());
		}
	}
}
