/*
 * Asks for confirmation before stored hero and save files are deleted: the explanatory text is
 * followed by a blank line and one confirm line. Clicking that line pushes MenuDeleteHeroDelete
 * with the same downloadHero and level. Back pops this state through popStatePreserveKeys.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Texts;

class MenuDeleteHero extends UpDownLimitOkBack
{
	
	private boolean downloadHero = false;
	private int level;

	MenuDeleteHero(boolean downloadHero, int level)
	{
		super(45);
		
		entries = new String[64];
		
		initMenu("TXT_MENU_DELETE_HERO_TITLE", true);
		maxEntry = initText(Texts.get("TXT_MENU_DELETE_HERO_TEXT_CMP" + Game.ACT_CAMPAIGN), 0);
		
		// Marks every line from the blank one on in linesCentered.
		linesCentered = -1L << maxEntry;
		
		entries[maxEntry++] = "";
		entries[maxEntry++] = Texts.get("TXT_MENU_DELETE_HERO_RIGHT");
		
		this.downloadHero = downloadHero;
		this.level = level;
	}

	protected boolean onSelect()
	{
		midlet.pushState(new MenuDeleteHeroDelete(downloadHero, level));
		return true;
	}
	
	public void onBack()
	{
		midlet.popStatePreserveKeys(true);
	}

	public void onClickMain(int x, int y)
	{
			int pos = y - 81 - 1 + offset;
			if (pos >= 0)
			{
					// only the last line confirms the deletion
					if ((pos/40) == maxEntry - 1)
					{
							playSound(onSelect());
					}
					else
					{
						playSoundError();
					}
			}
	}

}
