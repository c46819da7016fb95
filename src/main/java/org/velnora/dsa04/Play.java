/*
 * Overrides the inherited activity's hooks with constants: campaign 4, start mission 14, end
 * mission 19, matching dsa04.small.
 */
package org.velnora.dsa04;

import org.velnora.dsa01.J2ABMIDletActivity;

public class Play extends J2ABMIDletActivity {

	@Override
	public int getStartMissionId() {
		return 14;
	}

	@Override
	public int getEndMissionId() {
		return 19;
	}
    
	@Override
	public int getCampaign() {
		return 4;
	}
}
