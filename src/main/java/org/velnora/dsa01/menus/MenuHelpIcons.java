/*
 * Shows one icon legend page at a time, pairing each entry text with a sprite frame held in
 * values. onContinue cycles through the seven pages and initPage rebuilds both arrays for the new
 * page. The low byte of each value picks the icon, and a nonzero upper byte adds an overlay
 * symbol.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.CLScreen;
import org.velnora.dsa01.ISprite;
import org.velnora.dsa01.Sprites;
import org.velnora.dsa01.Texts;

public class MenuHelpIcons extends UpDownOkBack
{
	private ISprite _gfx;
	private int _page;

	MenuHelpIcons(int page)
	{
		super(177);

		initMenu(null, true);
		buttons[4] = 18;

		_page = page;

		entries = new String[64];
		values = new int[64];

		initPage();
	}

	@Override
	protected boolean onSelect()
	{
		// Entries are not selectable; paging happens only through onContinue.
		return false;
	}

	@Override
	protected void onContinue()
	{
		// Wraps from page 6 back to 0, keeping _page in the range handled by initPage.
		_page = (_page + 1) % 7;

		initPage();
	}

	@Override
	protected void paintLine(CLScreen g, int y, int i)
	{
		// Text starts 10 pixels right of the icon, which is drawn at x 30, offset by the icon's
		// width.
		int xt = 40 + _gfx.getWidth(values[i] & 0xff);
		if (_page == 6)
		{
			// On the spell page, every icon is drawn over frame 21 of the unit sprite sheet.
			g.drawSprite(30, y, Sprites.GFX_UNIT02, 21, 6);
		}
		g.drawSprite(30, y, _gfx, values[i] & 0xff, 6);
		g.drawSmallText(xt, y, entries[i], 0, 6);
		if (_page == 3 && values[i] == 17)
		{
			// On page 3, the entry with value 17 gets the label "27" centred on its icon instead
			// of an overlay.
			g.drawText(30 + (_gfx.getWidth(values[i]) >> 1), y, "27", 0, 3);
		}
		else if ((values[i] & 0xFFFFFF00) != 0)
		{
			// upper byte selects an extra overlay symbol
			g.drawSprite(30 + (_gfx.getWidth(values[i] & 0xff) >> 1), y, Sprites.GFX_EXTRAS, (values[i] >> 24) - 1, 3);
		}
	}

	@Override
	protected int getLineHeight()
	{
		// Rows are at least 40 pixels high, or the first frame's height plus 2 if that is larger.
		return Math.max(40, _gfx.getHeight(0) + 2);
	}

	@Override
	protected int additionalAreaHeight()
	{
		return 10;
	}

	protected void initPage()
	{
		title = Texts.getIndexed("TXT_MENU_HELP_0", _page);

		// Resetting both makes the new page rebuild its entry count from zero and start scrolled
		// to the top.
		maxEntry = 0;
		offset = 0;

		if (_page == 0)
			initPageMain();
		else if (_page == 1)
			initPageMenu();
		else if (_page == 2)
			initPageHero();
		else if (_page == 3)
			initPageMagic();
		else if (_page == 4)
			initPageUnit();
		else if (_page == 5)
			initPageInfo();
		else if (_page == 6)
			initPageSpell();
	}

	protected void initPageMain()
	{
		_gfx = Sprites.GFX_BUTTONS;

		// Texts are filled by index while values advance maxEntry, so each page's text count must
		// equal its number of value lines.
		for (int i = 0; i < 6; i++)
		{
			entries[i] = Texts.getIndexed("TXT_MENU_HELP_MAIN_00", i);
		}

		values[maxEntry++] = 0x06;
		values[maxEntry++] = 0x0F;
		values[maxEntry++] = 0x09;
		values[maxEntry++] = 0x00;
		values[maxEntry++] = 0x0C;
		values[maxEntry++] = 0x15;
	}

	protected void initPageMenu()
	{
		_gfx = Sprites.GFX_RINGMENU;

		for (int i = 0; i < 7; i++)
		{
			entries[i] = Texts.getIndexed("TXT_MENU_HELP_MENU_00", i);
		}

		values[maxEntry++] = 0x1B;
		values[maxEntry++] = 0x1C;
		values[maxEntry++] = 0x1D;
		values[maxEntry++] = 0x1E;
		values[maxEntry++] = 0x0A;
		values[maxEntry++] = 0x26;
		values[maxEntry++] = 0x0B;
	}

	protected void initPageHero()
	{
		_gfx = Sprites.GFX_RINGMENU;

		for (int i = 0; i < 11; i++)
		{
			entries[i] = Texts.getIndexed("TXT_MENU_HELP_HERO_00", i);
		}

		values[maxEntry++] = 0x01;
		values[maxEntry++] = 0x1F;
		values[maxEntry++] = 0x00;
		values[maxEntry++] = 0x02;
		// Upper byte 1 selects extras frame 0 over ring-menu frame 3; the next line's 0x04 selects
		// extras frame 3 over the same icon.
		values[maxEntry++] = 0x01000003;
		values[maxEntry++] = 0x04000003;
		values[maxEntry++] = 0x05;
		values[maxEntry++] = 0x06;
		values[maxEntry++] = 0x07;
		values[maxEntry++] = 0x0A;
		values[maxEntry++] = 0x0B;
	}

	protected void initPageMagic()
	{
		_gfx = Sprites.GFX_RINGMENU;

		for (int i = 0; i < 11; i++)
		{
			entries[i] = Texts.getIndexed("TXT_MENU_HELP_MAGE_00", i);
		}

		values[maxEntry++] = 0x14;
		values[maxEntry++] = 0x10;
		values[maxEntry++] = 0x11;
		values[maxEntry++] = 0x12;
		values[maxEntry++] = 0x15;
		values[maxEntry++] = 0x16;
		values[maxEntry++] = 0x17;
		values[maxEntry++] = 0x18;
		values[maxEntry++] = 0x0f;
		values[maxEntry++] = 0x19;
		values[maxEntry++] = 0x1A;
	}

	protected void initPageUnit()
	{
		_gfx = Sprites.GFX_RINGMENU;

		for (int i = 0; i < 6; i++)
		{
			entries[i] = Texts.getIndexed("TXT_MENU_HELP_UNIT_00", i);
		}

		values[maxEntry++] = 0x0C;
		values[maxEntry++] = 0x0D;
		values[maxEntry++] = 0x0E;
		values[maxEntry++] = 0x20;
		values[maxEntry++] = 0x21;
		values[maxEntry++] = 0x04;
	}

	protected void initPageInfo()
	{
		// Seventeen entries here, the most of any page, and well within the 64-slot arrays.
		_gfx = Sprites.GFX_SYMBOLS;

		for (int i = 0; i < 17; i++)
		{
			entries[i] = Texts.getIndexed("TXT_MENU_HELP_INFO_00", i);
		}

		values[maxEntry++] = 0x00;
		values[maxEntry++] = 0x01;
		values[maxEntry++] = 0x02;
		values[maxEntry++] = 0x12;
		values[maxEntry++] = 0x03;
		values[maxEntry++] = 0x0c;
		values[maxEntry++] = 0x04;
		values[maxEntry++] = 0x05;
		values[maxEntry++] = 0x06;
		values[maxEntry++] = 0x13;
		values[maxEntry++] = 0x0b;
		values[maxEntry++] = 0x07;
		values[maxEntry++] = 0x08;
		values[maxEntry++] = 0x09;
		values[maxEntry++] = 0x0A;
		values[maxEntry++] = 0x0F;
		values[maxEntry++] = 0x11;
	}

	protected void initPageSpell()
	{
		_gfx = Sprites.GFX_MAGIC;

		for (int i = 0; i < 10; i++)
		{
			entries[i] = Texts.getIndexed("TXT_MENU_HELP_SPELL_00", i);
		}

		values[maxEntry++] = 0x00;
		values[maxEntry++] = 0x01;
		values[maxEntry++] = 0x04;
		values[maxEntry++] = 0x03;
		values[maxEntry++] = 0x02;
		values[maxEntry++] = 0x09;
		values[maxEntry++] = 0x05;
		values[maxEntry++] = 0x06;
		values[maxEntry++] = 0x07;
		values[maxEntry++] = 0x08;
	}
}
