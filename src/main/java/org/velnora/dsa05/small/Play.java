package org.velnora.dsa05.small;

import org.velnora.dsa01.J2ABMIDletActivity;

/**
 * Same values as org.velnora.dsa05.Play, so change both together.
 */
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
