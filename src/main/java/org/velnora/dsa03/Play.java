/*
 * Overrides the inherited activity's three hooks with constants: campaign 3, start mission 8, end
 * mission 13.
 */
package org.velnora.dsa03;

import org.velnora.dsa01.J2ABMIDletActivity;

public class Play extends J2ABMIDletActivity {

	@Override
	public int getStartMissionId() {
		return 8;
	}

	@Override
	public int getEndMissionId() {
		return 13;
	}
    
	@Override
	public int getCampaign() {
		return 3;
	}
}
