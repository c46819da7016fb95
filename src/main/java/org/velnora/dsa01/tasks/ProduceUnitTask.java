/*
 * Decides which units the site at x, y should produce. recompute copies productionMaxList into
 * working counts and may queue Operations for type 35 on free fields and near other tasks short of
 * such units. It adjusts the counts from unit tallies, defence coverage of type 3 and 7 tasks, and
 * negative map values under units. It then draws up to seven units weighted by the remaining
 * counts, records them in productionActList and queues an Operation for each. testUnit refuses
 * every unit.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.Game;
import org.velnora.dsa01.Operation;
import org.velnora.dsa01.Task;

public class ProduceUnitTask extends Task
{

	@Override
	public void loadFromBuffer(Game iGame) throws IOException
	{
		game = iGame;
		type = Buffer[0];
		x = Buffer[1];
		y = Buffer[2];
		// Only the eight maximum counts come from the buffer; recompute rebuilds
		// productionActList.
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
		iStream.read(productionMaxList, 0, 8);
	}

	@Override
	public void save(DataOutputStream iStream) throws IOException
	{
		iStream.write(type);
		iStream.write(x);
		iStream.write(y);
		iStream.write(productionActList, 0, 8);
		iStream.write(productionMaxList, 0, 8);
	}

	@Override
	public void nextTurn()
	{
		
	}

	@Override
	public int testUnit(int iUnit)
	{
		return -1;
	}
	
	public void recompute()
	{
		int i,j,t,maxbuildpriority,gr,x1,y1,x2,y2,big,d;
		int priority;
		boolean needunits;
		byte unit;

		byte[] iNeededUnitNum = new byte[8];
		productionActList = new byte[8];
		// The copy lets recompute cut counts without changing the stored maxima between calls.
		System.arraycopy(productionMaxList, 0, iNeededUnitNum, 0, 8);
		maxbuildpriority = 4000;
		//now get all free field for farms, except the outside area
		if (iNeededUnitNum[0] != 0) {
			int ii=0;
			// Walks field indices from the last down to 0 and skips those whose x is at or beyond
			// mapWidth.
			i=game.mapHeight*32-1;
			for(;i>=0;i--) {
				if (Game.GetXOf(i) < game.mapWidth) { //inside area (not outside)
					//create_task
					if (game.isFreeField(i)) {
						Operation operation=new Operation();
						// Each free field found ranks one below the last: 4000, 3999, 3998 and so
						// on.
						operation.initFromPos(i, 35, false, 4000-ii);
						Operation.Add(operation);
						ii++;
					}
				}
			}
			// Worker requests for tasks rank below the field requests, and ii keeps counting, so
			// they fall further still.
			maxbuildpriority -= 500;
			for(t=game.tasks.length-1;t>=0;t--) {
				i=0;
				Task task = game.tasks[t];
				int rect = task.getRect();
				//task area widened by 2 fields on each side
				x1 = (rect & 0xff) - 2;
				y1 = ((rect >> 8) & 0xff) - 2;
				x2 = ((rect >> 16) & 0xff) + 2;
				y2 = ((rect >> 24) & 0xff) + 2;
				
				//compute needed workers
				if (task.getType() == 6) i = Math.min(i+task.getProductionActList()[0]+task.getProductionActList()[1]+task.getProductionActList()[2]+task.getProductionActList()[3], 1);
				if (task.getType() == 7) {
					// A type 7 task needs at most 1 when its own width times height (the widened
					// span minus 4) is under 20, else 2; a 4 by 4 area gives 16, so the cap is 1.
					i = Math.min(i + (task.getProductionActList()[0] != 0 ? 1 : 0) + (task.getProductionActList()[3] != 0 ? 1 : 0) + (task.getProductionActList()[6] != 0 ? 1 : 0), (((x2-x1)-4) * ((y2-y1)-4)) < 20 ? 1 : 2);
				}
				if (task.getType() == 9) i = task.getProductionMaxList()[0];

				//now compute available workers
				if (i > 0) {
					// Each idle type 35 unit in the widened area lowers the need by one: both
					// values at 13888 and 14112 must be zero and the low nibble of the map value
					// under it must not be 1.
					for(j=223; j >= 0; j--) {
						if ((game.unitValues[0*256+j] == 35) &&
							(game.unitValues[224+j] >= x1) &&
							(game.unitValues[448+j] >= y1) &&
							(game.unitValues[224+j] <= x2) &&
							(game.unitValues[448+j] <= y2)) {
							if ((game.unitValues[13888+j] == 0) &&
								(game.unitValues[14112+j] == 0) &&
								((game.mapValues[0xc00+Game.GetIndexOf(game.unitValues[224+j], game.unitValues[448+j])]&15) != 1)) i--;
						}
					}
					//create team worker if still needed
					if (i > 0) {
						Operation operation=new Operation();
						// The request targets the rectangle's centre; x1 = 8 and x2 = 16 give x
						// 12.
						operation.initFromXY((x1+x2)>>1, (y1+y2)>>1, 35, false, maxbuildpriority-ii);
						Operation.Add(operation);
						ii++;
					}
				}
			}
		}
		priority = 1000;
		needunits = false;
		if ((iNeededUnitNum[3] != 0) || (iNeededUnitNum[4] != 0)) {
			//now see if we have to break down overwhelming big enemy
			//count own units and count enemy units
			big = 0;
			gr = 0;
			for(i=223; i >= 0; i--) {
				unit = game.unitValues[0*256+i];
				if (unit != 0) {
					// gr counts type 38 in its low byte and type 39 from bit 8 up; the two counts
					// are summed later.
					if (unit == 38) gr++;
					if (unit == 39) gr += 256;

					if ((Game.Data[0x82e9+unit] == 1) &&
						(Game.Data[0x81e7+unit] == 2)) {
						big++;
						// big counts matching units in its low byte and sets bit 8 when any has a
						// Game.Data entry above 1 at 0x9813; at most 224 slots keep the count
						// below 256.
						if (Game.Data[0x9813+unit] > 1) big |= 256;
					}
				}
			}
			if (big == 0) {
				// With none found, demands 3 and 4 are divided by eight, so 7 becomes 0.
				iNeededUnitNum[3] >>= 3;
				iNeededUnitNum[4] >>= 3;
			} else {
				gr = (gr & 255)+(gr>>8);
				// 3 of type 38 and 1 of type 39 sum to 4; against 9 matching units, 8 < 9 halves
				// demands 1, 2 and 5.
				if (gr+gr < (big & 255)) {
					iNeededUnitNum[1] >>= 1;
					iNeededUnitNum[2] >>= 1;
					iNeededUnitNum[5] >>= 1;
				} else needunits = true;
			}
		}
		//check if we need someone to defend
		for(t=game.tasks.length-1;t>=0;t--) {
			int type = game.tasks[t].getType();
			if ((type == 3) || (type == 7)) {
				int rect = game.tasks[t].getRect();
				x1 = rect & 0xff;
				y1 = (rect >> 8) & 0xff;
				x2 = (rect >> 16) & 0xff;
				y2 = (rect >> 24) & 0xff;
				// The first type 3 or 7 task whose area kiUnitPercentage rates below 30 forces
				// units and ends the scan.
				if (game.kiUnitPercentage(x1, y1, x2, y2) < 30) {
					needunits = true;
					break;
				}
			}
		}
		//sum up the negative map values below the matching units
		if ((iNeededUnitNum[1] != 0) || (iNeededUnitNum[2] != 0) || (iNeededUnitNum[5] != 0)) {
			d = 0;
			for(i=223; i >= 0; i--) {
				unit = game.unitValues[0*256+i];
				if ((unit != 0) && (Game.Data[0x82e9+unit] == 2) && (Game.Data[0x81e7+unit] == 2)) {
					j = Game.GetIndexOf(game.unitValues[224+i], game.unitValues[448+i]);
					if (game.mapValues[0x1000+j] < 0) d -= game.mapValues[0x1000+j];
				}
			}
			// A total above 50 clears the production list and demands 3 and 4, and raises the
			// priority to 5000.
			if (d > 50) {
				productionActList = new byte[8];
				iNeededUnitNum[3] = 0;
				iNeededUnitNum[4] = 0;
				needunits = true;
				priority = 5000;
			}
		}
		if (!needunits) { //we don't need any units
			// Without a reason for units, only demands 6 and 7 are left for the draw; demand 0 is
			// never drawn.
			iNeededUnitNum[1]=iNeededUnitNum[2]=iNeededUnitNum[3]=iNeededUnitNum[4]=iNeededUnitNum[5]=0;
		}
		//verify if we need more units
		i = 6;
		for(;i>=0;i--) {
			//normalize
			j = 0;
			for(t=7;t>0;t--) j += iNeededUnitNum[t];
			if (j > 0) {
				//find what to produce
				j = CLResourceManager.Random(j);
				unit = 43;
				t = 7;
				for(;(t>0)&&(j>=0);t--) {
					j -= iNeededUnitNum[t];
					unit--;
				}
				productionActList[i] = unit;
				Operation operation=new Operation();
				// Slot 0 gets priority minus 6 and slot 6 gets priority itself.
				operation.initFromXY(x, y, unit, false, priority-6+i);
				Operation.Add(operation);
			}
		}
	}

	@Override
	public void toText(StringBuffer iResult)
	{
		int i;
		
		iResult.append("produce units");
		iResult.append('~');
		iResult.append("units:");
		for(i=6;i>=0;i--) if (productionActList[i] != 0) {
			iResult.append(' ').append(productionActList[i]&255);
		}
		iResult.append('~');		
	}

}
