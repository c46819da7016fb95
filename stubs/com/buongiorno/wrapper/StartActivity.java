package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the distributor's wrapper library, which is not available: it only hands the
 * intent to the activity.
 */
public class StartActivity {

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
