/*
 * Builds and pushes the spell menu for the unit in slot index. A flag byte looked up by the unit's
 * type decides which spells the type knows. Each known spell becomes one entry, with an InfoArea
 * that unitCanMagic fills while checking whether the spell can be cast now. The first nine spells
 * also need points in their slot from getUnitZfP; the last three need only the type flag. A close
 * entry is always added last, so the menu is never empty.
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLMenu;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Texts;

/**
 * Erzeugt das Zaubermenu
 */
public class UnitMagicMenu extends Action {

	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
			// The previous menu's saved state stack is dropped; only UnitMenu fills oldState, so
			// this menu does not restore an animator on its own.
			game.oldState = null;
			final CLMenu menu = new CLMenu(game,index,index);
			// t holds one bit per spell for this unit type; each Game.Data entry from 44514 on
			// supplies the mask that is tested against it.
			final byte t = Game.Data[42027+game.unitValues[index]];

			InfoArea ia;
			{
				// A spell is offered only if the type knows it and the unit has more than zero
				// points in the slot passed to getUnitZfP (0 for this one).
				if (((t & Game.Data[44514])!=0) && (game.getUnitZfP(index, 0)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 68, ia);
					// When unitCanMagic fails, the entry is still listed so its InfoArea can be
					// shown, but 128 is OR-ed into the first argument and the action becomes -1
					// instead of the spell's action id (68 here).
					menu.add(0xf | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_IGNIFAXIUS"),r?68:-1,ia);
				}
				// The same pattern repeats for each spell; points slot 2 and mask 44516 are not
				// checked in this method.
				if (((t & Game.Data[44515])!=0) && (game.getUnitZfP(index, 1)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 69, ia);
					menu.add(0x10 | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_BALSAM"),r?69:-1,ia);
				}
				if (((t & Game.Data[44517])!=0) && (game.getUnitZfP(index, 3)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 71, ia);
					menu.add(0x14 | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_AXXELERATUS"),r?71:-1,ia);
				}
				if (((t & Game.Data[44518])!=0) && (game.getUnitZfP(index, 4)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 72, ia);
					menu.add(0x15 | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_BLITZ"),r?72:-1,ia);
				}
				if (((t & Game.Data[44519])!=0) && (game.getUnitZfP(index, 5)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 73, ia);
					menu.add(0x16 | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_CORPOFRIGO"),r?73:-1,ia);
				}
				if (((t & Game.Data[44520])!=0) && (game.getUnitZfP(index, 6)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 74, ia);
					menu.add(0x17 | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_FALKENAUGE"),r?74:-1,ia);
				}
				if (((t & Game.Data[44521])!=0) && (game.getUnitZfP(index, 7)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 75, ia);
					menu.add(0x18 | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_FULMINICTUS"),r?75:-1,ia);
				}
				if (((t & Game.Data[44522])!=0) && (game.getUnitZfP(index, 8)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 76, ia);
					menu.add(0x19 | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_SKELETTARIUS"),r?76:-1,ia);
				}
				if (((t & Game.Data[44523])!=0) && (game.getUnitZfP(index, 9)>0))
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 77, ia);
					menu.add(0x1a | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_TRANSVERSALIS"),r?77:-1,ia);
				}

				// ~~~~~~~~~~~~~~~~~~~~~~~~~~ gegner

				if ((t & Game.Data[44524])!=0)
				{
					// The enemy spells below test only the type flag, with no points check;
					// Brazoragh reuses the first argument 0xf, and Tairach and Ogerruf reuse 0x18
					// and 0x1a.
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 78, ia);
					menu.add(0xf | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_BRAZORAGH"),r?78:-1,ia);
				}
				if ((t & Game.Data[44525])!=0)
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 79, ia);
					menu.add(0x18 | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_TAIRACH"),r?79:-1,ia);
				}
				if ((t & Game.Data[44526])!=0)
				{
					ia = new InfoArea(game);
					final boolean r = game.unitCanMagic(index, 80, ia);
					menu.add(0x1a | (r?0:128),
							Texts.get("TXT_ACTION_MAGIC_OGERRUF"),r?80:-1,ia);
				}
			}				
			
			// The close entry gets a new InfoArea that holds the unit's details instead of a spell
			// check.
			ia = new InfoArea(game);

			ia.fillUnit(index, true, -1, false);

			// done
			menu.add(11,Texts.get("TXT_ACTION_CLOSE"),55,ia);

			// Pushing makes the menu the top state; nothing is popped first, so the menu that
			// opened this one stays beneath it.
			dlet.pushState(menu);
	}

}
