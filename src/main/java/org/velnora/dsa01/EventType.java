/*
 * Abstract base for event kinds decoded from a byte array: each subclass handles one event at a
 * given index for a Game, and the default append writes the event's name from its event byte.
 * Types and Names are parallel tables, so a subclass instance and its name share the same
 * position.
 */
package org.velnora.dsa01;

import org.velnora.dsa01.events.TypeAction;
import org.velnora.dsa01.events.TypeAnd;
import org.velnora.dsa01.events.TypeAnd4;
import org.velnora.dsa01.events.TypeEntered;
import org.velnora.dsa01.events.TypeEnteredTriggered;
import org.velnora.dsa01.events.TypeEnteredUnit;
import org.velnora.dsa01.events.TypeGold;
import org.velnora.dsa01.events.TypeHero;
import org.velnora.dsa01.events.TypeHeros;
import org.velnora.dsa01.events.TypeKilled;
import org.velnora.dsa01.events.TypeKills;
import org.velnora.dsa01.events.TypeNoBuildings;
import org.velnora.dsa01.events.TypeNoUnits;
import org.velnora.dsa01.events.TypeNoWalls;
import org.velnora.dsa01.events.TypeNone;
import org.velnora.dsa01.events.TypeNot;
import org.velnora.dsa01.events.TypeOr;
import org.velnora.dsa01.events.TypeOr4;
import org.velnora.dsa01.events.TypeSeen;
import org.velnora.dsa01.events.TypeSeenTriggered;
import org.velnora.dsa01.events.TypeTakeExtra;
import org.velnora.dsa01.events.TypeTurns;
import org.velnora.dsa01.events.TypeTurnsEvent;

public abstract class EventType implements Settings, GameSettings, Numerics, HeroSettings {
	/**
	 * Subclasses act on the event that begins at data[index]; how many following bytes they read
	 * is up to each subclass.
	 */
	public abstract void handle(final Game game, final byte[] data, final int index);
	
	public StringBuffer append(final StringBuffer strb, final byte[] data, final int index) {
		// the low five bits of the event byte hold the event type
		return strb.append(Names[data[index] & 0x1f]);
	}
	
	/**
	 * One shared instance per event code, in the same order as Names; for example, Types[3] is a
	 * TypeAnd and Names[3] is "And".
	 */
	public static EventType Types[] = {
		new TypeNone(), new TypeSeen(), new TypeHeros(), new TypeAnd(), new TypeOr(), new TypeNot(), new TypeKills(), new TypeKilled(),
		new TypeEntered(), new TypeAction(), new TypeHero(), new TypeNoUnits(), new TypeNoBuildings(), new TypeNoWalls(),
		new TypeTurns(), new TypeTurnsEvent(), new TypeTakeExtra(), new TypeAnd4(), new TypeOr4(), new TypeEnteredTriggered(),
		new TypeSeenTriggered(), new TypeGold(), new TypeEnteredUnit()
	};
	
	/**
	 * Twenty-three names cover codes 0 to 22, so append needs the masked code to stay below 23.
	 */
	public static String Names[] = {
		"None", "Seen", "Heros", "And", "Or", "Not", "Kills", "Killed",
		"Entered", "Action", "Hero", "NoUnits", "NoBuildings", "NoWalls",
		"Turns", "TurnsEvent", "TakeExtra", "And4", "Or4", "EnteredTriggered",
		"SeenTriggered", "Gold", "EnteredUnit"
	};
}
