package org.velnora.dsa04.small;

import org.velnora.dsa01.J2ABMIDletActivity;

/**
 * Same values as org.velnora.dsa04.Play, so change both together.
 */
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
