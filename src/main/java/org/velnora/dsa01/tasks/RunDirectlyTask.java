/*
 * Sends a set of units straight to the cell (x, y) without searching for targets. Membership is a
 * 224-bit mask in seven ints, bit i&31 of word i>>5 for unit i; loading from the buffer fills it
 * from a rectangle, handleUnit sets it again and reaching the goal clears it. When data is
 * nonzero, testUnit also accepts any unit standing inside the rectangle packed in rect.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Task;

/**
 * This task directly runs to the given point.
 */
public class RunDirectlyTask extends Task {

	public RunDirectlyTask() {
	}

	@Override
	public void loadFromBuffer(final Game game) throws IOException {
		this.game = game;
		this.type = Buffer[0];
		this.x = Buffer[1];
		this.y = Buffer[2];
		// rect holds x1, y1, x2 and y2 in bytes 0 to 3, the layout testUnit unpacks.
		this.rect = Buffer[3];
		this.rect |= Buffer[4] << 8;
		this.rect |= Buffer[5] << 16;
		this.rect |= Buffer[6] << 24;

		final int x1 = Buffer[3];
		final int y1 = Buffer[4];
		final int x2 = Buffer[5];
		final int y2 = Buffer[6];

		// Only units with a nonzero type and a nonzero Data entry at 33642+type are marked, and
		// the bounds are inclusive.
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
		// Mask words go from index 6 down to 0, the same order save uses; a full record is 45
		// bytes including the type byte.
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
		final int type = this.game.unitValues[0 + p];

		if ((this.unitMask[p >> 5] & 1 << (p & 0x1f)) != 0) {
			return 10000;
		}

		if (this.data == 0) {
			return -1;
		}

		final int x = this.game.unitValues[224 + p];
		final int y = this.game.unitValues[448 + p];

		// Bytes 0 and 2 bound x, bytes 1 and 3 bound y: with bytes 2, 3, 9, 9 a unit at (5, 7)
		// passes and scores 10000.
		return x < (this.rect & 0xff) ? -1
				: x > (this.rect >> 16 & 0xff) ? -1
						: y < (this.rect >> 8 & 0xff) ? -1 : y > (this.rect >> 24) ? -1 : 10000;
	}

	@Override
	public int handleUnit(final int p) {
		final byte type = this.game.unitValues[0 + p];
		final int party = this.game.getUnitParty(p) - 1;
		final int x = this.game.unitValues[224 + p];
		final int y = this.game.unitValues[448 + p];

		final int sight = Game.Data[33384 + type];

		if (Game.IsUnitTypeWorker(type)
				&& this.game.unitValues[13888 + p] == this.game.unitValues[224 + p]
				&& this.game.unitValues[14112 + p] == this.game.unitValues[448 + p]) {
			this.game.unitValues[6496 + p] = 0;
		}

		this.unitMask[p >> 5] |= 1 << (p & 0x1f);

		if (this.game.unitIsMovePossible(p) == 0) {
			return 0;
		}

		final int tx = Game.GetIndexOf(this.x, this.y);
		int t = this.game.kiComputeMoveHelper(p, tx, 0, -1, false, true);
		// The position is read again after the move computation; a unit on the goal leaves the
		// mask and can return only through the rectangle.
		final int re = Game.GetIndexOf(this.game.unitValues[224 + p], this.game.unitValues[448 + p]);
		if (re == tx) {
			this.unitMask[p >> 5] &= ~(1 << (p & 0x1f));
		}
		// If the result's cell (t >> 16) is the current one, bit 0 stays clear; a negative cell
		// gives 0; otherwise bit 0 is set with the cell from bit 8. Both non-zero forms carry 511
		// minus the low byte from bit 20, so a low byte of 11 puts 500 there.
		return t >> 16 == re ? 0 | (511 - (t & 0xff)) << 20 : t >> 16 < 0 ? 0 : 1 | t >> 16 << 8
				| (511 - (t & 0xff)) << 20;
	}

	@Override
	public void toText(final StringBuffer buffer) {
		buffer.append("run straight~");
	}
}
