/*
 * A defend task guards a rectangle packed into rect, min x, min y, max x, max y from the low byte
 * up. nextTurn sets alarm when any unit of a type whose Game.Data entry at 33513 is 1 stands
 * inside it. testUnit prices units for the job using the same rectangle. initialize creates the
 * task in code with type 3, and the load methods restore it from a buffer or from the stream that
 * save writes.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Task;

public class DefendTask extends Task
{
	
	public void initialize(Game iGame, int iX, int iY, int iRect, int iData)
	{
		game=iGame;
		type=3;
		rect=iRect;
		x=iX;
		y=iY;
		data=iData;
	}

	@Override
	public void loadFromBuffer(Game iGame) throws IOException
	{
		game = iGame;
		type = Buffer[0];
		x = Buffer[1];
		y = Buffer[2];
		// Buffer bytes 3 to 6 become the four bytes of rect, lowest first.
		rect = Buffer[3];
		rect |= Buffer[4] << 8;
		rect |= Buffer[5] << 16;
		rect |= Buffer[6] << 24;
	}

	@Override
	public void loadFromStream(Game iGame, DataInputStream iStream, int iType)
			throws IOException
	{
		game = iGame;
		type = iType;
		x = iStream.read();
		y = iStream.read();
		// Unlike loadFromBuffer, data is neither written by save nor read back here.
		rect = iStream.readInt();
	}

	@Override
	public void save(DataOutputStream iStream) throws IOException
	{
		iStream.write(type);
		iStream.write(x);
		iStream.write(y);
		iStream.writeInt(rect);
	}

	@Override
	public void nextTurn()
	{
		int i,minx,miny,maxx,maxy;

		alarm = false;
		minx = rect & 255;
		miny = (rect>>8) & 255;
		maxx = (rect>>16) & 255;
		maxy = (rect>>24) & 255;
		// Bounds are inclusive, so a unit standing on the edge of the rectangle also raises the
		// alarm.
		i = 223;
		while (i >= 0) {
			if ((game.unitValues[0*256+i] != 0) &&
					(Game.Data[33513+game.unitValues[0*256+i]] == 1)) {
				if ((game.unitValues[224+i] >= minx) &&
					(game.unitValues[224+i] <= maxx) &&
					(game.unitValues[448+i] >= miny) &&
					(game.unitValues[448+i] <= maxy)) {
					alarm = true;
				}
			}
			i--;
		}
	}

	@Override
	public int testUnit(int iUnit)
	{
		int result=0;
		int resultPrice=0;
		byte unittype = game.unitValues[0*256+iUnit];

		if (Game.IsUnitTypeWorker(unittype)) return(-1);

		// A zero entry for the type means the unit is refused outright.
		result = Game.Data[0x9813 + unittype];
		if (result == 0) return(-1);
		
		resultPrice = game.unitValues[0xe00+iUnit];
		if ((unitMask[(iUnit)>>5] & (1<<(iUnit&31))) == 0) { // only units not having this job
			//extra tests if not already on the job
			byte unitX = game.unitValues[224+iUnit];
			byte unitY = game.unitValues[448+iUnit];
			if (unitX < (rect&255)) return(-1);
			if (unitX > ((rect>>16)&255)) return(-1);
			if (unitY < ((rect>>8)&255)) return(-1);
			if (unitY > (rect>>24)) return(-1);
		}
		// Entry 2 and unit value 5 give 49 + 10 = 59, so every accepted unit costs at least 49.
		resultPrice = 49+(result*resultPrice);
		return(resultPrice);
	}

	@Override
	public void toText(StringBuffer iResult)
	{
		iResult.append("defend");
		iResult.append('~');
	}

}
