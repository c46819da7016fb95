/*
 * A door task accepts exactly one unit: a unit that game.isUnitDoor reports as a door, standing at
 * the task's x, y. testUnit returns 1 for it and -1 for any other, and handleUnit does nothing.
 * save writes type, x, y and data in the order loadFromStream reads them.
 */
package org.velnora.dsa01.tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.velnora.dsa01.Game;
import org.velnora.dsa01.Task;

public class DoorTask extends Task
{

	@Override
	public void loadFromBuffer(Game iGame) throws IOException
	{
		game = iGame;
		type = Buffer[0];
		x= Buffer[1];
		y= Buffer[2];
		data= Buffer[3];
	}

	@Override
	public void loadFromStream(Game iGame, DataInputStream iStream, int iType) throws IOException
	{
		game = iGame;
		type = iType;
		x= iStream.read();
		y= iStream.read();
		data= iStream.read();
	}

	@Override
	public void save(DataOutputStream iStream) throws IOException
	{
		iStream.write(type);
		iStream.write(x);
		iStream.write(y);
		iStream.write(data);
	}

	@Override
	public int testUnit(int iUnit)
	{
		byte unittype = game.unitValues[0*256+iUnit];
		if(!game.isUnitDoor(iUnit)) return(-1);
		//xpos
		if( x != game.unitValues[224+iUnit] ) return(-1);
		// Both coordinates must match exactly; there is no area test here.
		if( y != game.unitValues[448+iUnit] ) return(-1);
		return(1);
	}

	@Override
	public int handleUnit(int iUnit)
	{
		return 0;
	}

	@Override
	public void toText(StringBuffer iResult)
	{
		iResult.append("door");
		iResult.append('~');
	}

}
