/*
 * Decodes game.missionEvents into one numbered text line per event and shows them as a read-only
 * list; onSelect accepts nothing.
 */
package org.velnora.dsa01.menus;

import org.velnora.dsa01.EventType;
import org.velnora.dsa01.Game;

public class MenuCheatEvents extends UpDownLimitOkBack
{		
	
	public MenuCheatEvents()
	{
		super(158);
		
		entries = new String[256];
		int pos = 0, nr = 0, pos2, n;
		StringBuffer output = new StringBuffer();
		while (pos < game.missionEvents.length)
		{
			// The low five bits give the event type. Type 0 prints nothing but still advances pos
			// and nr, so the numbering skips it.
			if ((game.missionEvents[pos] & 0x1f) != 0)
			{
				output.append(nr + 1).append(". ");
				
				EventType.Types[(game.missionEvents[pos] & 0x1f)].append(output, game.missionEvents, pos);
				
				if ((game.missionEvents[pos] & 0x40) != 0)
				{
					output.append('*');
				}
				if ((game.missionEvents[pos] & 0x80) != 0)
				{
					output.append('T');
				}
				pos2 = 0;
				// Walks missionActions from its start, skipping nr actions by their lengths, to
				// reach the action paired with this event. If that action has its 0x80 bit set,
				// 'A' is printed.
				for (n = nr; n > 0; n--)
				{
					pos2 += Game.ActionLength[(game.missionActions[pos2] & 0x7f)];
				}
				if ((game.missionActions[pos2] & 0x80) != 0)
				{
					output.append('A');
				}
			  output.append('~');
			}
			pos += Game.EventLength[(game.missionEvents[pos] & 0x1f)];
			nr++;
		}
				
		initMenu(null, true);
		title = "Events";
		maxEntry = initTextRepeated(output.toString(), 0, 256);
	}
	
	protected boolean onSelect()
	{
		return false;
	}

}
