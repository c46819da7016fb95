/*
 * Base type for the game's commands. Each subclass implements perform, which receives the game,
 * the MIDlet, a cursor position and an action number. One instance of each subclass sits in the
 * static Actions table, at the index given by its //@ label. Several classes appear more than
 * once, built with different constructor arguments, so one class can serve a run of consecutive
 * action numbers.
 */
package org.velnora.dsa01;

import org.velnora.dsa01.actions.ActionKI;
import org.velnora.dsa01.actions.Astral;
import org.velnora.dsa01.actions.CheatEvents;
import org.velnora.dsa01.actions.CheatKI;
import org.velnora.dsa01.actions.CheatTasks;
import org.velnora.dsa01.actions.Close;
import org.velnora.dsa01.actions.Difficulty;
import org.velnora.dsa01.actions.EndTurn;
import org.velnora.dsa01.actions.Exit;
import org.velnora.dsa01.actions.Heros;
import org.velnora.dsa01.actions.KI;
import org.velnora.dsa01.actions.Magic;
import org.velnora.dsa01.actions.MissionGoal;
import org.velnora.dsa01.actions.Nothing;
import org.velnora.dsa01.actions.Save;
import org.velnora.dsa01.actions.Saving;
import org.velnora.dsa01.actions.ShowAttack;
import org.velnora.dsa01.actions.ShowMinimap;
import org.velnora.dsa01.actions.ShowMovement;
import org.velnora.dsa01.actions.Text;
import org.velnora.dsa01.actions.UnitAstral;
import org.velnora.dsa01.actions.UnitAstraled;
import org.velnora.dsa01.actions.UnitAttack;
import org.velnora.dsa01.actions.UnitAttacked;
import org.velnora.dsa01.actions.UnitBuild;
import org.velnora.dsa01.actions.UnitChangeEnergy;
import org.velnora.dsa01.actions.UnitClose;
import org.velnora.dsa01.actions.UnitDestroy;
import org.velnora.dsa01.actions.UnitDestroyed;
import org.velnora.dsa01.actions.UnitEnd;
import org.velnora.dsa01.actions.UnitGive;
import org.velnora.dsa01.actions.UnitHeal;
import org.velnora.dsa01.actions.UnitHealed;
import org.velnora.dsa01.actions.UnitHero;
import org.velnora.dsa01.actions.UnitKI;
import org.velnora.dsa01.actions.UnitKIAll;
import org.velnora.dsa01.actions.UnitMagic;
import org.velnora.dsa01.actions.UnitMagicD;
import org.velnora.dsa01.actions.UnitMagicDirect;
import org.velnora.dsa01.actions.UnitMagicMenu;
import org.velnora.dsa01.actions.UnitMenu;
import org.velnora.dsa01.actions.UnitMove;
import org.velnora.dsa01.actions.UnitMoved;
import org.velnora.dsa01.actions.UnitMunitionArrow;
import org.velnora.dsa01.actions.UnitOpen;
import org.velnora.dsa01.actions.UnitProduce;
import org.velnora.dsa01.actions.UnitProduceBorder;
import org.velnora.dsa01.actions.UnitProduceX;
import org.velnora.dsa01.actions.UnitRepair;
import org.velnora.dsa01.actions.UnitRepaired;
import org.velnora.dsa01.actions.UnitSpecial;
import org.velnora.dsa01.actions.UnitTake;
import org.velnora.dsa01.actions.UnitUndoMove;
import org.velnora.dsa01.actions.UnitUse;

/**
 * Implementing these five interfaces lets every subclass use their members without qualifying
 * them.
 */
public abstract class Action implements Numerics, Settings, HeroSettings, GameSettings, Constants {

	/**
	 * Inside perform, the int parameter named Action hides this class's simple name. Writing
	 * Action.Actions there names the int rather than the table, so the table must be reached
	 * another way.
	 */
	public abstract void perform(Game g, CLMIDlet midlet, int cursorPos, int Action);

/**
 * The table is built once at class initialisation and holds 81 entries, indexed 0 to 80. Inserting
 * or removing an entry shifts every later index, so any stored or hard-coded action number would
 * then select a different handler. Constructor arguments follow the index: Astral takes the index
 * minus 19 (20 gives 1, 26 gives 7), UnitProduceX takes the index minus 38 (38 gives 0, 47 gives
 * 9), and Magic takes its own index (68 through 80). Each slot is a single instance shared by
 * every reader of the array.
 */
public static Action Actions[] = {
	
		//@ 81 Actions	
			new UnitAttack(), //@0
			new UnitMagicMenu(), //@1
			new UnitMove(), //@2
			new UnitSpecial(), //@3
			new UnitEnd(), //@4
			
				new EndTurn(), //@5
				new ShowMinimap(), //@6
				new MissionGoal(), //@7
				new Save(), //@8
				new Exit(), //@9
				new Nothing(), //@10
				new ActionKI(), //@11
				new UnitProduce(), //@12
				new UnitBuild(), //@13
				new Saving(), //@14
				
			new UnitAstral(), //@15
			new UnitAstraled(), //@16
			new UnitMagicD(), //@17
			new UnitUse(), //@18
			new UnitChangeEnergy(), //@19
			
				new Astral(1), //@20
				new Astral(2), //@21
				new Astral(3), //@22
				new Astral(4), //@23
				new Astral(5), //@24
				new Astral(6), //@25
				new Astral(7), //@26
			
			new UnitMoved(), //@27
			new UnitMenu(), //@28
			new UnitAttacked(), //@29
			new UnitMagic(), //@30
			new UnitMunitionArrow(), //@31
			new Heros(), //@32
	
			new UnitMagicDirect(), //@33
			
				new Text(), //@34
				new UnitHealed(), //@35

				new ShowMovement(), //@36
				new ShowAttack(), //@37
				
				new UnitProduceX(0), //@38
				new UnitProduceX(1), //@39
				new UnitProduceX(2), //@40
				new UnitProduceX(3), //@41
				new UnitProduceX(4), //@42
				new UnitProduceX(5), //@43
				new UnitProduceX(6), //@44
				new UnitProduceX(7), //@45
				new UnitProduceX(8), //@46
				new UnitProduceX(9), //@47
				
					new UnitDestroy(), //@48
					new UnitRepair(), //@49
					new UnitDestroyed(), //@50
					new UnitRepaired(), //@51
				new UnitProduceBorder(), //@52
				new UnitOpen(), //@53
				new UnitClose(), //@54
				new Close(), //@55
				
				new UnitHero(), //@56
				new UnitTake(), //@57
				new UnitGive(), //@58
				new UnitHeal(), //@59
				
				new UnitKI(), //@60
				new UnitKIAll(), //@61
				new KI(), //@62
				new Difficulty(), //@63
				new UnitUndoMove(), //@64
				
				new CheatEvents(), //@65
				new CheatKI(), //@66
				new CheatTasks(), //@67
				
					new Magic(68), //@68
					new Magic(69), //@69
					new Magic(70), //@70
					new Magic(71), //@71
					new Magic(72), //@72
					new Magic(73), //@73
					new Magic(74), //@74
					new Magic(75), //@75
					new Magic(76), //@76
					new Magic(77), //@77
					new Magic(78), //@78
					new Magic(79), //@79
					new Magic(80), //@80
				
				};

}
