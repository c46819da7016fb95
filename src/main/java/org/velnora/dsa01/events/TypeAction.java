package org.velnora.dsa01.events;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

/**
 * Triggers when the action it references has been executed.
 */
public class TypeAction extends EventType {

	@Override
	public void handle(Game game, final byte[] data, final int off) {
		if (game.midlet == null)
			return;

		game.midlet.getState();

		// find the referenced action; if it is marked as executed, this event is triggered too
		int prev = 0;
		// Skips data[off+1] variable-length actions. Each length comes from ActionLength, indexed
		// by the low 7 bits of the action's header, so a value of 2 skips two actions.
		for (int i = data[off + 1]; i > 0; i--) {
			prev += Game.ActionLength[game.missionActions[prev] & 127];
		}
		// Bit 7 of an action header marks it as executed.
		if ((game.missionActions[prev] & (char)(1 << 7)) != 0)
			data[off] |= 0xC0; // set both bits
	}

	@Override
	public StringBuffer append(StringBuffer sb, final byte[] data, final int off) {
		// The +1 shows the event index 1-based.
		return super.append(sb, data, off).append("[=>").append(data[off+1] + 1).append(']');
	}

}
