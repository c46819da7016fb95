/*
 * Returns the same constants as org.velnora.dsa02.Play: campaign 2, start mission 2, end mission
 * 7.
 */
package org.velnora.dsa02.big;

import org.velnora.dsa01.J2ABMIDletActivity;

public class Play extends J2ABMIDletActivity {

	@Override
	public int getStartMissionId() {
		return 2;
	}

	@Override
	public int getEndMissionId() {
		return 7;
	}
    
	@Override
	public int getCampaign() {
		return 2;
	}
}
