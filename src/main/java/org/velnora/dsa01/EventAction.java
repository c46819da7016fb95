/*
 * Dispatch table for event actions: each type code from 0 to 24 maps to one shared handler object,
 * filled once when the class is initialized. Actions is package-visible and handle is the only
 * abstract method, so the subclasses differ only in what handle does with the game, the byte data
 * and the other arguments.
 */
package org.velnora.dsa01;

import org.velnora.dsa01.events.ActionActivate;
import org.velnora.dsa01.events.ActionAddAP;
import org.velnora.dsa01.events.ActionAddAPText;
import org.velnora.dsa01.events.ActionChangeGold;
import org.velnora.dsa01.events.ActionChangeGolds8;
import org.velnora.dsa01.events.ActionChangeMagic;
import org.velnora.dsa01.events.ActionDefeat;
import org.velnora.dsa01.events.ActionDontThrow;
import org.velnora.dsa01.events.ActionEventUnit;
import org.velnora.dsa01.events.ActionExtra;
import org.velnora.dsa01.events.ActionGoal;
import org.velnora.dsa01.events.ActionKIOnOff;
import org.velnora.dsa01.events.ActionKillUnit;
import org.velnora.dsa01.events.ActionMarkFields;
import org.velnora.dsa01.events.ActionNoGoal;
import org.velnora.dsa01.events.ActionNone;
import org.velnora.dsa01.events.ActionOgerRuf;
import org.velnora.dsa01.events.ActionRemoveExtra;
import org.velnora.dsa01.events.ActionTeleport;
import org.velnora.dsa01.events.ActionText;
import org.velnora.dsa01.events.ActionTextPos;
import org.velnora.dsa01.events.ActionTextUnit;
import org.velnora.dsa01.events.ActionUnits;
import org.velnora.dsa01.events.ActionUnits8;
import org.velnora.dsa01.events.ActionVictory;

///////////////////////////////////////////////////////
///////////////////////////////////////////////////////
///////////////////////////////////////////////////////
public abstract class EventAction implements Settings, GameSettings, Numerics, HeroSettings, Constants {
	////////////////////////////////
	static EventAction[] Actions = new EventAction[25];

	////////////////////////////////
	// action handlers indexed by event type
	static {
		// The index is the type code; the array holds exactly 25 entries, so a new type needs a
		// larger array. One instance serves every event of its type, so any field set in handle is
		// shared between events.
		Actions[0] = new ActionNone();
		Actions[1] = new ActionText();
		Actions[2] = new ActionVictory();
		Actions[3] = new ActionDefeat();
		Actions[4] = new ActionExtra();
		Actions[5] = new ActionGoal();
		Actions[6] = new ActionNoGoal();
		Actions[7] = new ActionUnits();
		Actions[8] = new ActionTextPos();
		Actions[9] = new ActionKIOnOff();
		Actions[10] = new ActionAddAP();
		Actions[11] = new ActionKillUnit();
		Actions[12] = new ActionAddAPText();
		Actions[13] = new ActionRemoveExtra();
		Actions[14] = new ActionOgerRuf();
		Actions[15] = new ActionTextUnit();
		Actions[16] = new ActionChangeMagic();
		Actions[17] = new ActionChangeGold();
		Actions[18] = new ActionDontThrow();
		Actions[19] = new ActionEventUnit();
		Actions[20] = new ActionActivate();
		Actions[21] = new ActionUnits8();
		Actions[22] = new ActionChangeGolds8();
		Actions[23] = new ActionTeleport();
		Actions[24] = new ActionMarkFields();
	}

	////////////////////////////////
	public abstract void handle(Game game, byte[] data, int p, int px, boolean x, boolean y, int num);

	////////////////////////////////
}
