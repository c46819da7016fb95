/*
 * Plans structures around x, y. nextTurn sets rect to the 13 by 13 square around that point,
 * clipped to the map. It starts productionActList from the stored maxima and takes one off for
 * each unit of type 42, 66, 69 or 67 within five fields on both axes. recompute finds the nearest
 * worker of a type whose Game.Data entry at 33513 is 2. For each index still above zero, it asks
 * kiFindBestPlace for a site and queues an Operation.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Operation;
import org.velnora.dsa01.Task;

public class ProductionTask extends Task
{

	@Override
	public void loadFromBuffer(Game iGame) throws IOException
	{
		game = iGame;
		type = Buffer[0];
		x = Buffer[1];
		y = Buffer[2];
		System.arraycopy(Buffer, 3, productionMaxList, 0, 8);
	}

	@Override
	public void loadFromStream(Game iGame, DataInputStream iStream, int iType) throws IOException
	{
		game = iGame;
		type = iType;
		x = iStream.read();
		y = iStream.read();
		iStream.read(productionActList, 0, 8);
		iStream.read(productionMaxList, 0, 7);
	}

	@Override
	public void save(DataOutputStream iStream) throws IOException
	{
		iStream.write(type);
		iStream.write(x);
		iStream.write(y);
		iStream.write(productionActList, 0, 8);
		iStream.write(productionMaxList, 0, 7);
	}

	@Override
	public void nextTurn()
	{
		int i;
		// x = 3 and y = 20 on a map at least 27 by 27 give min x 0, min y 14, max x 9 and max y
		// 26.
		rect = Math.max(0, x-6) | Math.max(0, y-6)<<8;
		rect |= Math.min(game.mapWidth-1, x+6)<<16;
		rect |= Math.min(game.mapHeight-1, y+6)<<24;
		System.arraycopy(productionMaxList, 0, productionActList, 0, 8);
		
		i=223;
		while (i >= 0) {
			byte unittype = game.unitValues[0*256+i];
			// Only types 42 and above can match the four tracked types counted below.
			if (unittype >= 42) {
				if ((x-game.unitValues[224+i]>=-5)&&(x-game.unitValues[224+i]<=5)) {
					if ((y-game.unitValues[448+i]>=-5)&&(y-game.unitValues[448+i]<=5)) {
						if (unittype == 42) productionActList[0]--;
						if (unittype == 66) productionActList[1]--;
						if (unittype == 69) productionActList[2]--;
						if (unittype == 67) productionActList[3]--;
					}
				}
			}
			i--;
		}
	}

	@Override
	public int testUnit(int iUnit)
	{
		return -1;
	}
	
	public void recompute()
	{
		int x1,y1,p,pos,i,min;
		byte unit;

		x1 = x;
		y1 = y;
		min=10000000;
		for(i=223; i >= 0; i--) {
			unit = game.unitValues[0*256+i];
			if ((unit != 0) && (Game.IsUnitTypeWorker(unit)) &&
					(Game.Data[33513+unit] == 2)) {
				int dx = (game.unitValues[224+i] - x);
				int dy = (game.unitValues[448+i] - y);
				int dist = dx*dx+dy*dy;
				// Squared distances are compared, so no square root is needed; with no worker
				// found, x1 and y1 stay at the task's own position.
				if (dist < min) {
					min = dist;
					x1 = game.unitValues[224+i];
					y1 = game.unitValues[448+i];
				}
			}
		}
		// structure types packed one per byte, lowest byte belongs to index 3
		p = 0x2a424543;
		for(i=3; i >= 0; i--) {
			if (productionActList[i] > 0) {
				// Shifting p by 8 each pass gives types 67, 69, 66 and 42 for indices 3 down to 0,
				// the same types nextTurn counts at those indices.
				unit = (byte)(p &255);
				pos = game.kiFindBestPlace(unit, x, y, x1, y1,
						  ((((game.mapWidth-1)<<16)|((game.mapHeight-1)<<24))),
						   100, 0);
				if (pos >= 0) {
					Operation operation=new Operation();
					// Index 3 gets priority 1500 and index 0 gets 1497.
					operation.initFromPos(pos, unit, true, 1500-3+i);
					Operation.Add(operation);
				}
			}
			p >>= 8;
		}
	}

	@Override
	public void toText(StringBuffer iResult)
	{
		byte p;
		int p1;
		p1 = 0x2a424543;
		int i;

		iResult.append("build structures");
		iResult.append('~');
		iResult.append("structures:");
		for(i=3;i>=0;i--,p1>>=8) if (productionActList[i] > 0) {
			p=(byte)(p1 & 255);
			iResult.append(' ').append(p&255);
		}
		iResult.append('~');
	}

}
