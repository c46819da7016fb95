package org.velnora.dsa01;

import org.velnora.dsa01.kiactions.Attack;
import org.velnora.dsa01.kiactions.BlitzDichFind;
import org.velnora.dsa01.kiactions.Brazoragh;
import org.velnora.dsa01.kiactions.Fulminictus;
import org.velnora.dsa01.kiactions.Move;
import org.velnora.dsa01.kiactions.None;
import org.velnora.dsa01.kiactions.OgerRuf;
import org.velnora.dsa01.kiactions.Produce;
import org.velnora.dsa01.kiactions.ReloadArrow;
import org.velnora.dsa01.kiactions.ReloadStone;
import org.velnora.dsa01.kiactions.Repair;
import org.velnora.dsa01.kiactions.Tairach;

/**
 * One kind of computer action. An action code holds the kind in bits 0..7, the target in bits
 * 8..19 and the priority in bits 20..30.
 */
public abstract class KIAction {

	/**
	 * Indexed by the kind (KIACTION_* in GameSettings). Kinds past the end use the last entry, so
	 * KIACTION_PRODUCE (128) runs Produce.
	 */
	public static KIAction[] Actions = {
			new None(), //@0
			new Move(), //@1
			new Attack(), //@2
			new ReloadArrow(), //@3
			new ReloadStone(), //@4
			new OgerRuf(), //@5
			new Tairach(), //@6
			new Brazoragh(), //@7
			new BlitzDichFind(), //@8
			new Fulminictus(), //@9
			new Repair(), //@10
			new Produce(), //@11
	};

	/**
	 * Returns the action code the unit party would take against the target in code (0: none).
	 */
	public abstract int aimTarget(Game game, int party, int code);

	/**
	 * Carries out the action code for the unit party.
	 */
	public abstract void computeAction(Game game, int party, int code);

	/**
	 * Fills infoArea for the action code; returns the destination field, -1 for none, below -1
	 * when nothing is shown.
	 */
	public abstract int updateDisplay(Game game, int party, int code, InfoArea infoArea);

}
