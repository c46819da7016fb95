/*
 * Handles the selection of a map slot, or of nothing when index is negative. With the KI or KI_ALL
 * flag set, the turn goes to menuAction 61 or 62 and no menu is shown. Otherwise hero units with a
 * nonzero value at 9632 that can act have their animation resumed. An empty slot returns the state
 * stack to the game. An own unit gets its menu from createUnitMenu, plus an end entry. Enemy or
 * extra units only process events. A negative index, or a unit reaching none of these branches,
 * opens the general game menu (end turn, minimap, goal, difficulty, heroes, save, close).
 */
package org.velnora.dsa01.actions;

import org.velnora.dsa01.Action;
import org.velnora.dsa01.Animator;
import org.velnora.dsa01.CLMIDlet;
import org.velnora.dsa01.CLMenu;
import org.velnora.dsa01.CLState;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.InfoArea;
import org.velnora.dsa01.Texts;

/**
 * Erzeugt das Einheitenmenu
 */
public class UnitMenu extends Action {

	@Override
	public void perform(final Game game, final CLMIDlet dlet, final int index, final int param) {
			// Pending events are processed before any menu decision, so the unit values read below
			// already reflect them.
			game.handleEvents(true,false);

			// KI auf spieler
			if (Game.KI)
			{
				// Computer control of the current player sends this unit straight to action 61;
				// KI_ALL uses action 62 with slot 0, and neither path builds a menu.
				game.menuAction(61,index,-1);
				game.handleEvents(false,false);
			}
			else if (Game.KI_ALL)
			{
				game.menuAction(62,0,-1);
				game.handleEvents(false,false);
			}
			// sonst menu
			else
			{
				// done baddie anim only
				if (!(game.status==7 && index==game.battleAttacker))	
				{
					// animator wiederaufnehmen
					for (int su=223;su>=0;su--)
						if (Game.IsUnitTypeHero(game.unitValues[su])>=0
							&& game.unitValues[9632+su]!=0
							&& game.unitCanAct(su))
						{
							// Clearing the 9632 value means each such hero is resumed only once;
							// 8288 is set to 4 before setUnitAnim, which presumably reads it.
							game.unitValues[9632+su] = 0;
							game.unitValues[8288+su] = 4;
							game.setUnitAnim(su);
						}

					
						// Type 0 marks an empty slot: every state above the game is popped and the
						// method ends without a menu.
						if (index>=0 && game.unitValues[index]==0)
						{
							while (dlet.getState()!=game)
								dlet.popState();
							game.handleEvents(false,false);
							return;
						}

					// This InfoArea is shared by every entry of whichever menu is built below.
					InfoArea ia = new InfoArea(game);

					// hat spieler
					if (index>=0 && (game.getUnitParty(index)==game.actPlayer+1) && (game.levelFinished==0))
					{
						// Only a unit of the current player's party (actPlayer+1), while
						// levelFinished is 0, gets the unit menu; other selections fall through to
						// the checks further down.
						game.setLastEventUnit(index);
				
						int fzf; 
						// eventuelle flag zum zum neu zentrieren der map
						game.setCursor(Game.GetIndexOf(game.unitValues[224+index],game.unitValues[448+index]),false,true);
	
						// done aktionen
						fzf = Game.IsUnitTypeHero(game.unitValues[index]);
	
						// oldState is rebuilt on each call; it stays null unless the top state is
						// an Animator whose canRestore is true.
						game.oldState = null;
						{
							final CLState s = dlet.getState();
							if (s instanceof Animator)
							{
								if (((Animator) s).canRestore())
								{
									// Up to three states are kept, starting with the top one; the
									// walk down stops at the game state. With Animator, A and game
									// on the stack, only [0] and [1] are set.
									game.oldState = new CLState[3];
	
									game.oldState[0] = s;
	
									CLState s0 = dlet.getStateBefore(s);
									if (s0!=game)
									{
										game.oldState[1] = s0;
	
										s0 = dlet.getStateBefore(s0);
										if (s0!=game)
											game.oldState[2] = s0;
									}
								}
							}
						}
	
						// If the menu is empty and either some state is above the game or param is
						// negative, everything is popped and events are handled. Action 4 runs
						// only when no animator was captured, and the unit's menu ends there. With
						// an empty menu, the game on top and param >= 0, the code falls through to
						// the checks below.
						final CLMenu menu = game.createUnitMenu(index, ia);
	
						// an diesem punkt menu mögliich
						if (fzf>=0 && menu.entries==1)
						{
							// TUTORIAL
						}
						// menu auf einzigem eintrag
						if (menu.entries==1 && menu.actions[0]>=0 && menu.actions[0]!=53 && menu.actions[0]!=54 && menu.actions[0]!=49 && menu.actions[0]!=48)
						{
							// TUTORIAL
						}
						// menu leer bzw kein auswahl angezeigt
						if (menu.entries==0 && (dlet.getState()!=game || param<0))
						{
							// menu ist leer, deselektieren
							while (dlet.getState()!=game)
								dlet.popState();
							// falls aktion gewählt
							if (game.oldState==null)
								game.menuAction(4,index,-1);
							game.handleEvents(false,false);
							// zeiger wieder deaktivieren
							game.setCursor(game.cursorIndex,false,false);
							
							// TUTORIAL TUTORIAL TUTORIAL TUTORIAL TUTORIAL TUTORIAL TUTORIAL TUTORIAL TUTORIAL TUTORIAL 
							if (game.missionId==0 && game.actTurn==0 && game.oldState!=null)
							{
								game.triggerEvent(-1,8,63);
								game.handleEvents(false,false);
							}
							return;
						}
						// TUTORIAL
						else if (menu.entries>0)
						{
							// Tutorial hints apply only in mission 0 on turn 0.
							if (game.missionId==0 && game.actTurn==0 && index>=0)
							{
								// UnitMoved and UnitProduce clear this value, so a nonzero value
								// means neither has cleared it for this unit; types 9 and 2 then
								// get the blinking move hint in info slot 13.
								if (game.unitValues[6496+index]!=0)
								{
									switch (game.unitValues[index])
									{
										case 9:
											game.infoArea.reset(13);
											game.infoArea.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK,Texts.get("TXT_TUTORIAL_EXPLAIN_MOVE"));
											break;
										case 2:
											game.infoArea.reset(13);
											game.infoArea.appendColoredText(13, InfoArea.COLOR_BLACK_BLINK,Texts.get("TXT_TUTORIAL_EXPLAIN_MOVE"));
											break;
									}
								}
								else
								{
									// An unmoved unit with a captured animator gets the moved text
									// in info slot 12 instead.
									if (game.oldState!=null)
									{
										// TUTORIAL INFO 12
										game.infoArea.reset(12);
										game.infoArea.appendColoredText(12, InfoArea.COLOR_BLACK,Texts.get("TXT_TUTORIAL_MOVED"));
									}
								}
							}
	
							// "fertig"
							menu.add(11,Texts.get("TXT_ACTION_UNIT_END"),4,ia);
						
							// The end entry (action 4) is added just before pushing, so it is
							// always the last entry of a non-empty unit menu.
							dlet.pushState(menu);
	
							// get an mglichk. menupunkt
							game.handleEvents(false,false);
	
							// abbauen
							game.unitValues[8288+index] = 5;
		
							return;
						}
	
					}
	
					// gemenadel
					if (index>=0 && (dlet.getState()!=game && (game.unitValues[index]==0 || game.getUnitParty(index)==0)))	
					{
						// menu ist leer, deselektieren
						while (dlet.getState()!=game)
							dlet.popState();
						// A unit slot that is empty or has party 0, while a state sits above the
						// game, clears the stack back to the game.
						game.handleEvents(false,false);
					}
					// einheit kann nix haben wir darf enfach nicht rein
					else if (index>=0 && game.isUnitExtra(index))
					{
						// Units for which isUnitExtra is true open no menu.
						game.handleEvents(false,false);
					}
					// gemenadel
					else if (index>=0 && (game.getUnitParty(index)==(2-game.actPlayer)))	
					{
						// 2-actPlayer is the opponent's party number (actPlayer 0 gives party 2,
						// actPlayer 1 gives party 1), so selecting an enemy only handles events.
						game.handleEvents(false,false);
					}
					// leeres zeug, evtl neue runde
					else
					{
						// The general menu is reached for a negative index or for a unit that
						// matched none of the branches above.
						ia = new InfoArea(game);
	
						while (dlet.getState()!=game)
							dlet.popState();
	
						//weitere befehle
						final CLMenu menu = new CLMenu(game,0,-1);
	
						// End turn, difficulty, heroes and save are offered only while
						// levelFinished is 0; minimap, mission goal and close are always present.
						if (game.levelFinished==0)
							menu.add(27,Texts.get("TXT_ACTION_END_TURN"),5,ia);
						menu.add(28,Texts.get("TXT_ACTION_MINIMAP"),6,ia);
						menu.add(29,Texts.get("TXT_ACTION_MISSION_GOAL"),7,ia);
						if (game.levelFinished==0)
						{
							menu.add(30,Texts.get("TXT_ACTION_DIFFICULTY"),63,ia);
							menu.add(10,Texts.get("TXT_ACTION_HEROS"),32,ia);
							menu.add(38,Texts.get("TXT_ACTION_SAVE"),8,ia);
						}
	
						menu.add(11,Texts.get("TXT_ACTION_CLOSE"),55,ia);
						
						{
							// The stack was cleared above, so this menu sits directly on the game
							// state.
							dlet.pushState(menu);
	
							// get an mglichk. menupunkt
							game.handleEvents(false,false);
							return;
						}
					}
			}
		}	
	}

}
