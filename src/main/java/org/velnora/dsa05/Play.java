/*
 * Overrides the inherited activity's hooks with constants: campaign 5, start mission 0, end
 * mission 3, matching dsa05.small.
 */
package org.velnora.dsa05;

import org.velnora.dsa01.J2ABMIDletActivity;

public class Play extends J2ABMIDletActivity {

	@Override
	public int getStartMissionId() {
		return 0;
	}

	@Override
	public int getEndMissionId() {
		return 3;
	}
    
	@Override
	public int getCampaign() {
		return 5;
	}
}
