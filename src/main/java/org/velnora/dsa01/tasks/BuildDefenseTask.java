/*
 * Keeps a rectangle, packed into rect as four bytes (min x, min y, max x, max y from low to high),
 * and a list of up to seven wall points of three bytes each: type, x and y. nextTurn sets alarm
 * when a unit of a matching type stands inside the rectangle. It then rebuilds the point list and
 * rect through game.kiComputeWallPoints until rect stops changing. recompute turns each filled
 * point into an Operation, and testUnit prices units for the job.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Operation;
import org.velnora.dsa01.Task;

public class BuildDefenseTask extends Task
{

	@Override
	public void loadFromBuffer(Game iGame) throws IOException
	{
		game = iGame;
		type = Buffer[0];
		x = Buffer[1];
		y = Buffer[2];
		data = Buffer[7];
		rect = Buffer[3];
		rect |= Buffer[4] << 8;
		rect |= Buffer[5] << 16;
		rect |= Buffer[6] << 24;
		// A fresh, all-zero point list; it gets filled only when nextTurn runs.
		productionActList = new byte[21];
	}

	@Override
	public void loadFromStream(Game iGame, DataInputStream iStream, int iType) throws IOException
	{
		game = iGame;
		type = iType;
		x = iStream.read();
		y = iStream.read();
		data = iStream.read();
		rect = iStream.readInt();
		productionActList = new byte[21];
		// Only the first three points (nine bytes) come from the stream, the same span save
		// writes; the other bytes stay zero.
		iStream.read(productionActList, 0, 9);
	}

	@Override
	public void save(DataOutputStream iStream) throws IOException
	{
		iStream.write(type);
		iStream.write(x);
		iStream.write(y);
		iStream.write(data);
		iStream.writeInt(rect);
		iStream.write(productionActList, 0, 9);
	}
	
	/**
	 * Returns -1 to refuse a unit, otherwise 49 plus the Game.Data entry at 0x9813 for its type
	 * times the unit's value at offset 0xe00; entry 3 and value 4 give 61.
	 */
	public int testUnit(int iUnit)
	{
		int result=0;
		int resultPrice=0;
		byte unittype = game.unitValues[0*256+iUnit];

		if (Game.IsUnitTypeWorker(unittype)) return(-1);

		result = Game.Data[0x9813 + unittype];
		if (result == 0) return(-1);

		resultPrice = game.unitValues[0xe00+iUnit];
		// Units already flagged in unitMask skip the area test, so a unit on the job stays
		// eligible after it leaves the rectangle.
		if ((unitMask[(iUnit)>>5] & (1<<(iUnit&31))) == 0) { // only units not having this job
			//extra tests if not already on the job
			byte unitX = game.unitValues[224+iUnit];
			byte unitY = game.unitValues[448+iUnit];
			if (unitX < (rect&255)) return(-1);
			if (unitX > ((rect>>16)&255)) return(-1);
			if (unitY < ((rect>>8)&255)) return(-1);
			if (unitY > (rect>>24)) return(-1);
		}
		resultPrice = 49+(result*resultPrice);
		return(resultPrice);
	}
	
	public void recompute()
	{
		int i;
		// Bit 2 is cleared first so that it ends up set only when at least one point has a nonzero
		// type; nextTurn passes this bit on to kiComputeWallPoints.
		data &= ~4;
		for(i=0;i<productionActList.length;i+=3) if (productionActList[i] != 0) {
			data |= 4;
			Operation operation=new Operation();
			// Priority falls with the point's offset: the first point gets 2000, the second 1997,
			// the third 1994.
			operation.initFromXY(productionActList[i+1], productionActList[i+2], productionActList[i], true, 2000-i);
			Operation.Add(operation);
		}
	}
	
	public void nextTurn()
	{
		int i,minx,miny,maxx,maxy,r;

		alarm = false;
		minx = rect & 255;
		miny = (rect>>8) & 255;
		maxx = (rect>>16) & 255;
		maxy = (rect>>24) & 255;
		// Scans the 224 unit slots from 223 down to 0 with inclusive bounds, so a matching unit on
		// the edge also raises the alarm.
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
		productionActList = new byte[21];
		r = rect;
		// The same list is passed again each time, and up to eleven more calls follow while rect
		// keeps changing, so there are at most twelve calls in all.
		rect = game.kiComputeWallPoints(Game.GetIndexOf(x, y), rect, productionActList, (data & 1) == 0, (data & 4) != 0);
		i = 10;
		while ((i >= 0) && (rect != r)) {
			r = rect;
			rect = game.kiComputeWallPoints(Game.GetIndexOf(x, y), rect, productionActList, (data & 1) == 0, (data & 4) != 0);
			i--;
		}
	}

	@Override
	public void toText(StringBuffer iResult)
	{
		int i;
		
		iResult.append("build defense");
		iResult.append('~');
		iResult.append("types:");
		for(i=0;i<productionActList.length;i+=3) if (productionActList[i] != 0) {
			// The mask with 255 prints the type byte as unsigned.
			iResult.append(' ').append(productionActList[i]&255);
		}
		iResult.append('~');		
	}

}
