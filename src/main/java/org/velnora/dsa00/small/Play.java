/*
 * Activity entry for this package, reporting campaign 0 with missions 0 to 19.
 */
package org.velnora.dsa00.small;

import org.velnora.dsa01.J2ABMIDletActivity;

public class Play extends J2ABMIDletActivity {

	public int getStartMissionId() {
		return 0;
	}
	
	public int getEndMissionId() {
		return 19;
	}
	
	public int getCampaign() {
		return 0;
	}
	
}
