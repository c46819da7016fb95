/*
 * Moves units toward (x, y) and lets them attack targets found near their path. Units are taken
 * from the mask, or, when data is nonzero, from the rectangle in rect, and handleUnit claims each
 * one for this task alone by clearing its bit in every other task. Each turn a unit first looks
 * for a target, with a wider range when the alarm test finds something, and only moves toward the
 * goal if it does not attack.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Task;

/**
 * This task runs the units selected in a rectangle to the given point,
 * attacking targets on the way.
 */
public class RunSelectTask extends Task {

	public RunSelectTask() {
	}

	@Override
	public void loadFromBuffer(final Game game) throws IOException {
		this.game = game;
		this.type = Buffer[0];
		this.x = Buffer[1];
		this.y = Buffer[2];
		this.rect = Buffer[3];
		this.rect |= Buffer[4] << 8;
		this.rect |= Buffer[5] << 16;
		this.rect |= Buffer[6] << 24;

		final int x1 = Buffer[3];
		final int y1 = Buffer[4];
		final int x2 = Buffer[5];
		final int y2 = Buffer[6];

		for (int i = 223; i >= 0; i--) {
			final int type = this.game.unitValues[0 + i];
			if (type == 0) {
				continue;
			}
			if (Game.Data[33642 + type] != 0) {
				final int x = this.game.unitValues[224 + i];
				final int y = this.game.unitValues[448 + i];
				if (x >= x1 && y >= y1 && x <= x2 && y <= y2) {
					this.unitMask[i >> 5] |= 1 << (i & 0x1f);
				}
			}
		}
		this.data = Buffer[7];
	}

	@Override
	public void loadFromStream(final Game game, final DataInputStream input, final int type) throws IOException {
		this.game = game;
		this.type = type;
		this.x = input.read();
		this.y = input.read();
		for (int i = 6; i >= 0; i--) {
			this.unitMask[i] = input.readInt();
		}
		this.data = input.read();
		this.rect = input.readInt();
		input.read(this.productionActList, 0, 9);
	}

	@Override
	public void save(final DataOutputStream output) throws IOException {
		output.write(this.type);
		output.write(this.x);
		output.write(this.y);
		for (int i = 6; i >= 0; i--) {
			output.writeInt(this.unitMask[i]);
		}
		output.write(this.data);
		output.writeInt(this.rect);
		output.write(this.productionActList, 0, 9);
	}

	@Override
	public int testUnit(final int p) {
		final byte type = this.game.unitValues[0 + p];

		// Units outside the mask qualify only when data is nonzero and they stand inside the
		// rectangle.
		if ((this.unitMask[p >> 5] & 1 << (p & 0x1f)) == 0) {
			if (this.data == 0) {
				return -1;
			}

			final int x = this.game.unitValues[224 + p];
			final int y = this.game.unitValues[448 + p];

			if (x < (this.rect & 0xff)) {
				return -1;
			} else if (x > (this.rect >> 16 & 0xff)) {
				return -1;
			} else if (y < (this.rect >> 8 & 0xff)) {
				return -1;
			} else if (y > (this.rect >> 24)) {
				return -1;
			}
		}

		// The score grows with squared distance to the goal: goal (10, 10) and a unit at (13, 14)
		// give 9 + 16 + 1000 = 1025.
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

		// remove the unit from all other tasks
		for (int i = this.game.tasks.length - 1; i >= 0; i--) {
			if (this.game.tasks[i] != this) {
				this.game.tasks[i].getUnitMask()[p >> 5] &= ~(1 << (p & 0x1f));
			}
		}

		int j, t;
		int cd = j = this.game.kiTestForAlarm(p);

		// enemy near => widen the search range
		if (j >= 0) {
			// Each step looks sight up in Numerical at offset 100 and caps it at 99, so the next
			// lookup stays below offset 200.
			sight = Game.Numerical[100 + sight];
			sight = sight >= 100 ? 99 : sight;

			sight = Game.Numerical[100 + sight];
			sight = sight >= 100 ? 99 : sight;

			sight = Game.Numerical[100 + sight];
			sight = sight >= 100 ? 99 : sight;
		}

		// search targets
		t = j = this.game.kiSearchTargetCircle(p, -1, -1, sight);

		// A low byte of 224 or more is no unit index, so a second search uses the alarm value's
		// first two bytes and its upper bits as the last three arguments.
		if ((j & 0xff) >= 224 && cd >= 0) {
			t = this.game.kiSearchTargetCircle(p, cd & 0xff, cd >> 8 & 0xff, cd >> 16);
		}

		// sight now holds the squared distance to the goal; 64 means within 8 cells in a straight
		// line.
		sight = (x - this.x) * (x - this.x) + (y - this.y) * (y - this.y);

		// A found target is attacked when its value from bit 16 is above 1500, or above 2 within
		// that distance, or whenever the unit cannot move; the value must be at least 1. A result
		// of 0 from aiming lets the unit move on.
		if ((t & 0xff) < 224 && (t >> 16 > 1500 || sight <= 64 && t >> 16 > 2
				|| this.game.unitIsMovePossible(p) == 0) && t >> 16 >= 1) {
			if (0 != (j = this.game.kiActionAimTarget(p, t))) {
				return j;
			}
		}

		final int tx = Game.GetIndexOf(this.x, this.y);
		// The bit is set before the move check, so a unit that cannot move this turn stays in the
		// task.
		this.unitMask[p >> 5] |= 1 << (p & 0x1f);
		if (this.game.unitIsMovePossible(p) == 0) {
			return 0;
		}

		t = this.game.kiComputeMoveHelper(p, tx, 0, -1, false, true);
		final int re = Game.GetIndexOf(this.game.unitValues[224 + p], this.game.unitValues[448 + p]);
		if (re == tx) {
			this.unitMask[p >> 5] &= ~(1 << (p & 0x1f));
		}
		return t >> 16 == re ? 0 | (511 - (t & 0xff)) << 20 : t >> 16 < 0 ? 0 : 1 | t >> 16 << 8
				| (511 - (t & 0xff)) << 20;
	}

	@Override
	public void toText(final StringBuffer buffer) {
		buffer.append("run selection~");
	}
}
