/*
 * Moves units toward (x, y), attacking targets found on the way, with no rectangle and without
 * taking units from other tasks. Only x and y are stored, so a saved record is three bytes
 * including the type. Any non-worker unit with a nonzero Data entry at 33642+type can join; the
 * mask bit is set when the unit is handled and cleared at the goal.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Task;

public class RunTask extends Task {

	public RunTask() {
	}

	@Override
	public void loadFromBuffer(final Game game) throws IOException {
		this.game = game;
		this.type = Buffer[0];
		this.x = Buffer[1];
		this.y = Buffer[2];
	}

	@Override
	public void loadFromStream(final Game game, final DataInputStream input, final int type) throws IOException {
		this.game = game;
		this.type = type;
		this.x = input.read();
		this.y = input.read();
	}

	@Override
	public void save(final DataOutputStream output) throws IOException {
		output.write(this.type);
		output.write(this.x);
		output.write(this.y);
	}

	@Override
	public int testUnit(final int p) {
		final byte type = this.game.unitValues[0 + p];
		// Goal (20, 5) and a unit at (17, 5) give 9 + 0 + 1000 = 1009.
		return Game.IsUnitTypeWorker(type) ? -1
				: Game.Data[33642 + type] == 0 ? -1
						: (this.x - this.game.unitValues[224 + p]) * (this.x - this.game.unitValues[224 + p])
						+ (this.y - this.game.unitValues[448 + p]) * (this.y - this.game.unitValues[448 + p])
						+ 1000;
	}

	@Override
	public int handleUnit(final int p) {
		final int type = this.game.unitValues[0 + p];
		final int party = this.game.getUnitParty(p) - 1;
		final int x = this.game.unitValues[224 + p];
		final int y = this.game.unitValues[448 + p];

		int sight = Game.Data[33384 + type];

		int j, t;
		int cd = j = this.game.kiTestForAlarm(p);

		// enemy near => widen the search range
		if (j >= 0) {
			// Three lookups in Numerical at offset 100 widen the range, each capped at 99 so the
			// next offset stays below 200.
			sight = Game.Numerical[100 + sight];
			sight = sight >= 100 ? 99 : sight;

			sight = Game.Numerical[100 + sight];
			sight = sight >= 100 ? 99 : sight;

			sight = Game.Numerical[100 + sight];
			sight = sight >= 100 ? 99 : sight;
		}

		// search targets
		t = j = this.game.kiSearchTargetCircle(p, -1, -1, sight);

		// No unit index in the low byte means no target; the search repeats using the alarm
		// value's bytes and upper bits as arguments.
		if ((j & 0xff) >= 224 && cd >= 0) {
			t = this.game.kiSearchTargetCircle(p, cd & 0xff, cd >> 8 & 0xff, cd >> 16);
		}

		sight = (x - this.x) * (x - this.x) + (y - this.y) * (y - this.y);

		// Attack when the target value from bit 16 is above 1500, or above 2 within 8 cells (64
		// squared), or the unit cannot move; it must be at least 1.
		if ((t & 0xff) < 224 && (t >> 16 > 1500 || sight <= 64 && t >> 16 > 2
				|| this.game.unitIsMovePossible(p) == 0) && t >> 16 >= 1) {
			if (0 != (j = this.game.kiActionAimTarget(p, t))) {
				return j;
			}
		}

		// Set even when the unit cannot move now; cleared below once its cell equals the goal's.
		this.unitMask[p >> 5] |= 1 << (p & 0x1f);

		if (this.game.unitIsMovePossible(p) == 0) {
			return 0;
		}

		final int tx = Game.GetIndexOf(this.x, this.y);
		t = this.game.kiComputeMoveHelper(p, tx, 0, -1, false, true);
		final int re = Game.GetIndexOf(this.game.unitValues[224 + p], this.game.unitValues[448 + p]);
		if (re == tx) {
			this.unitMask[p >> 5] &= ~(1 << (p & 0x1f));
		}
		// Same encoding as the other run tasks: 0 for no path, bit 0 clear when staying, bit 0 and
		// the cell from bit 8 when moving, 511 minus the low byte from bit 20.
		return t >> 16 == re ? 0 | (511 - (t & 0xff)) << 20 : t >> 16 < 0 ? 0 : 1 | t >> 16 << 8
				| (511 - (t & 0xff)) << 20;
	}

	@Override
	public void toText(final StringBuffer buffer) {
		buffer.append("run~");
	}
}
