/*
 * Assigns units to a fixed number of reconnaissance slots and sends each one either to a gold
 * place or to a reconnaissance place chosen by the game. Capacity is held in productionMaxList[0]
 * and the occupants in the eight bytes of productionActList, where -1 marks a free slot. testUnit
 * scores candidates by how full the slots are, handleUnit claims a slot and chooses the move, and
 * killUnit frees the slot of a removed unit.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Task;

public class ReconnTask extends Task {

	public ReconnTask() {
	}

	@Override
	public void loadFromBuffer(final Game game) throws IOException {
		this.game = game;
		this.type = Buffer[0];
		this.x = Buffer[1];
		this.y = Buffer[2];
		this.productionMaxList[0] = Buffer[3];
		// All eight slots start free whatever the capacity is; -1 never matches a unit index
		// because its low byte is 255.
		for (int i = 7; i >= 0; i--)
			this.productionActList[i] = -1;
	}

	@Override
	public void loadFromStream(final Game game, final DataInputStream input, final int type) throws IOException {
		this.game = game;
		this.type = type;
		this.x = input.read();
		this.y = input.read();
		this.productionMaxList[0] = (byte)input.read();
		// Fields are read in the order save writes them, after the caller has already taken the
		// type byte.
		input.read(this.productionActList, 0, 8);
	}

	@Override
	public void save(final DataOutputStream output) throws IOException {
		output.write(this.type);
		output.write(this.x);
		output.write(this.y);
		output.write(this.productionMaxList[0]);
		output.write(this.productionActList, 0, 8);
	}

	@Override
	public void killUnit(final int p) {
		super.killUnit(p);

		// Unit indices are stored as bytes, so only the low byte is compared: index 200 is kept as
		// -56, and -56 & 0xff gives 200 back.
		for (int i = 7; i >= 0; i--)
			if ((this.productionActList[i] & 0xff) == p) {
				this.productionActList[i] = -1;
			}
	}

	@Override
	public void nextTurn() {
		// Packs the whole map as an inclusive rectangle, x from 0 to width-1 in bytes 0 and 2 and
		// y from 0 to height-1 in bytes 1 and 3; a 64 by 48 map gives 63<<16 | 47<<24.
		this.rect = (this.game.mapWidth - 1) << 16 | (this.game.mapHeight - 1) << 24;
	}

	@Override
	public int testUnit(final int p) {
		if (this.game.unitValues[0 + p] != 35) {
			return -1;
		}
		// With a nonzero value at 13888+p or 14112+p, the unit scores 1000 only if its entry at
		// 12096+p, minus one, indexes this task; an entry of 0 gives -1.
		if (this.game.unitValues[13888 + p] != 0 || this.game.unitValues[14112 + p] != 0) {
			final int t = this.game.unitValues[12096 + p] - 1;
			return t < 0 ? -1 : this == this.game.tasks[t] ? 1000 : -1;
		}

		int cc = 0;

		for (int i = this.productionMaxList[0] - 1; i >= 0; i--) {
			if (this.productionActList[i] != -1) {
				cc++;
			}
			if ((this.productionActList[i] & 0xff) == p) {
				return 1000;
			}
		}

		// More occupied slots give a lower score: capacity 4 with 2 taken gives 1000 - 250*2 =
		// 500. A capacity of 0 skips the loop and returns -1, so the division never sees zero.
		return cc >= this.productionMaxList[0] ? -1 : 1000 - (1000 / this.productionMaxList[0]) * cc;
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

		// find the slot of this unit
		int l;
		for (l = this.productionMaxList[0] - 1; l >= 0 && (this.productionActList[l] & 0xff) != p; l--) {
			;
		}

		// if this unit has no slot yet, then take a free one
		if (l < 0) {
			for (l = this.productionMaxList[0] - 1; l >= 0 && this.productionActList[l] != -1; l--) {
				;
			}
			if (l < 0) {
				return 0;
			}
			this.productionActList[l] = (byte)p;
		}

		// find best gold place
		final int ttt = this.game.kiTestMakeGold(p);

		// gold place found?
		int t;
		if (ttt >= 0) {
			t = this.game.kiSearchReconn(p, this.productionActList, this.productionMaxList[0]);

			// no reconn place found
			if (t < 0) {
				return this.game.kiActionMakeGold(p, ttt);
			}
			// otherwise compare the action points of gold and reconn place
			int g = Integer.MAX_VALUE;
			int r = Integer.MAX_VALUE;
			for (int i = this.game.actions - 1; i >= 0; i--) {
				if (this.game.actionIndices[i] == ttt) {
					g = this.game.actionPoints[i];
				}
				if (this.game.actionIndices[i] == t) {
					r = this.game.actionPoints[i];
				}
			}
			// Gold wins while its points doubled stay below three times the reconnaissance points:
			// g = 10 and r = 8 give 20 < 24, so gold.
			if (g + g < 3 * r) {
				return this.game.kiActionMakeGold(p, ttt);
			}

			// move reconn place
		} else {
			this.game.unitValues[13888 + p] = 0;
			this.game.unitValues[14112 + p] = 0;
			t = this.game.kiSearchReconn(p, this.productionActList, this.productionMaxList[0]);

			// is there no reconn place => give reconn away
			if (t < 0) {
				// With no place left, capacity drops by one, never below zero, so fewer slots are
				// checked afterwards.
				if (this.productionMaxList[0] > 0) {
					this.productionMaxList[0]--;
				}
				return 0;
			}
		}

		if (this.game.unitIsMovePossible(p) == 0) {
			return 0;
		}

		t = this.game.kiComputeMove(p, t, 1, -1, false, false);

		// No move is returned when no path was found or the computed cell is the unit's own.
		if (t < 0 || t == Game.GetIndexOf(x, y)) {
			return 0;
		}

		// Bit 0 is set, the cell index goes from bit 8 and the top bits are fixed to 0x7ff.
		return 0x7ff00000 | 1 | t << 8;
	}

	@Override
	public void toText(final StringBuffer buffer) {
		buffer.append("reconnaissance~");
	}
}
