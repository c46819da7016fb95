/*
 * Holds a set of units in unitMask, one bit per unit slot across seven ints. loadFromBuffer seeds
 * the set with each unit of a type whose Game.Data entry at 0x836a is nonzero and that stands
 * inside the rectangle. testUnit accepts units in the set at once; it accepts others only while
 * data is nonzero and they stand inside rect. handleUnit clears a worker's value at offset 6496
 * once the worker has reached its target.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Task;

public class FreezeTask extends Task
{

	@Override
	public void loadFromBuffer(Game iGame) throws IOException
	{
		game = iGame;
		type = Buffer[0];
		x = Buffer[1];
		y = Buffer[2];
		rect = Buffer[3];
		rect |= Buffer[4] << 8;
		rect |= Buffer[5] << 16;
		rect |= Buffer[6] << 24;
		// The bounds are taken straight from the buffer bytes rather than unpacked from rect.
		int minx = Buffer[3];
		int miny = Buffer[4];
		int maxx = Buffer[5];
		int maxy = Buffer[6];
		//fill unitmask with initial units
		for(int i=223; i >= 0; i--) {
			byte unittype = game.unitValues[0*256+i];
			if ((unittype != 0) && (Game.Data[0x836a + unittype] != 0)) {
				//unit that can be frozen
				int unitx = game.unitValues[224 + i];
				int unity = game.unitValues[448 + i];
				if ((unitx >= minx) && (unity >= miny)
						&& (unitx <= maxx) && (unity <= maxy)) {
					//add unit to list
					unitMask[i>>5] |= 1<<(i & 31);
				}
			}
		}
		data = Buffer[7];
	}

	@Override
	public void loadFromStream(Game iGame, DataInputStream iStream, int iType)
			throws IOException
	{
		game = iGame;
		type = iType;
		x = iStream.read();
		y = iStream.read();
		// The mask words go from 6 down to 0, the same order save writes them.
		for(int i=6;i>=0;i--) {
			unitMask[i] = iStream.readInt();
		}
		data = iStream.read();
		rect = iStream.readInt();
		iStream.read(productionActList, 0, 9);
	}

	@Override
	public void save(DataOutputStream iStream) throws IOException
	{
		iStream.write(type);
		iStream.write(x);
		iStream.write(y);
		for(int i=6;i>=0;i--) {
			iStream.writeInt(unitMask[i]);
		}
		iStream.write(data);
		iStream.writeInt(rect);
		iStream.write(productionActList, 0, 9);
	}

	@Override
	public int testUnit(int iUnit)
	{
		int result;
		byte unittype = game.unitValues[0*256+iUnit];

		if (((unitMask[(iUnit)>>5] & (1<<(iUnit&31))) != 0)) {
			//units already on the job are always accepted
			return(10000);
		}
		// With data zero the set is closed, and only units already in unitMask get through.
		if (data == 0) return(-1);
		//extra tests if not already on the job
		byte unitX = game.unitValues[224+iUnit];
		byte unitY = game.unitValues[448+iUnit];
		if (unitX < (rect & 0xff)) return(-1);
		if (unitX > ((rect >> 16) & 0xff)) return(-1);
		if (unitY < ((rect >> 8) & 0xff)) return(-1);
		if (unitY > (rect>>24)) return(-1);

		//accept others
		result = 10000;
		return(result);
	}

	@Override
	public int handleUnit(int iUnit)
	{
		if (Game.IsUnitTypeWorker(game.unitValues[0*256+iUnit])) {
			if ((game.unitValues[13888+iUnit]==game.unitValues[224+iUnit]) &&
					(game.unitValues[14112+iUnit]==game.unitValues[448+iUnit])) {
				//worker has reached its target: clear its value
				game.unitValues[6496+iUnit] = 0;
			}
		}
		return 0;
	}

	@Override
	public void toText(StringBuffer iResult)
	{
		iResult.append("freeze");
		iResult.append('~');
	}

}
