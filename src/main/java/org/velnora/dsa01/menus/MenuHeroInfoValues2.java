/*
 * Lists eight hero properties showing bytes 0 to 7 of the current hero's record, under the same
 * face, name and AP header as the other hero menus. Selecting a row stacks that property's
 * increase screen (type 118) beneath an info box, while help shows only the box. Like
 * MenuHeroInfoValues it snapshots the hero bytes when built, but its onBack leaves on every press.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.Hero;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

class MenuHeroInfoValues2 extends UpDownOkBack {
	public MenuHeroInfoValues2() {
		super(114);

		// Snapshot of all hero bytes in the shared OldHeroValues, compared in onBack.
		if(OldHeroValues == null)	OldHeroValues = new byte[Hero.HeroValues.length]; /* backup hero values */
		System.arraycopy(Hero.HeroValues, 0, OldHeroValues, 0, OldHeroValues.length); /* backup hero values */

		/* hero information menu */
		entries = new String[8];

		/* create the menu */
		initMenu(null, true);

		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 0);	maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 1);	maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 2);	maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 3);	maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 4);	maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 5);	maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 6);	maxEntry++;
		entries[maxEntry] = Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", 7);	maxEntry++;

		title = Hero.HeroGetName(ActHero);
	}
	@Override
	protected boolean onSelect() {
		// Pushed first so it lies under the info box pushed next and shows once that box closes.
		midlet.pushState(new MenuHeroIncValues(118, actEntry));
		midlet.pushState(
			new MenuHeroInfoInfoC(
					Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", actEntry),
					Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_PROP0", actEntry)
				)
			);
		return true;
	}
	@Override
	protected void onHelp() {
		midlet.pushState(
				new MenuInfoC(
						Texts.getIndexed("TXT_MENU_HERO_GP_VALUES_0", actEntry&0xff),
						Texts.getIndexed("TXT_MENU_HERO_INFO_INFO_PROP0", actEntry)
						)
				);
	} @Override
	public void	onBack() {
		// A difference in bytes 0 to 1535 only refreshes the shared snapshot; the menu leaves
		// either way.
		if(OldHeroValues != null)
			for(int i=1535; i>=0; i--)
				if(OldHeroValues[i] != Hero.HeroValues[i]) {
					System.arraycopy(Hero.HeroValues, 0, OldHeroValues, 0, OldHeroValues.length); /* backup hero values */
					break;
				}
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
		int offs = ActHero*384;
		screen.drawText(30, y, entries[entry], 0, 6);

		// Row n shows byte n of the hero's record, e.g. row 3 of hero 2 reads HeroValues[771].
		screen.drawText(450, y, ""+Hero.HeroValues[offs+0+entry] ,0, 10);
	}
}
