/*
 * Counts visits and sums foreground time per Activity class, keeping both as decimal strings in
 * the app's settings. onActivityResume stamps the resume time in a map that every screen shares,
 * and the matching onActivityPause takes that stamp out. A pause with no stamp adds no time.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.os.SystemClock;

import com.lorrazo.ba.ct.UserApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Records each screen's visits: the count (setting STAT_VISITS_&lt;class&gt;) and the time spent
 * (STAT_TIME_&lt;class&gt;, ms), kept in the app's settings.
 */
public class ActivityStatHelper {
	private static final Map<String, Long> RESUMED_AT = new HashMap<String, Long>();

	public static void onActivityResume(Activity act) {
		String name = act.getClass().getName();
		RESUMED_AT.put(name, SystemClock.elapsedRealtime());
		add("STAT_VISITS_" + name, 1);
	}

	public static void onActivityPause(Activity act) {
		String name = act.getClass().getName();
		Long at = RESUMED_AT.remove(name);
		if (at != null)
			add("STAT_TIME_" + name, SystemClock.elapsedRealtime() - at);
	}

	private static void add(String key, long n) {
		UserApp app = UserApp.getInstance();
		// An unset key reads as "0"; a stored value that is not a number makes parseLong throw.
		long v = Long.parseLong(app.getSetting(key, "0"));
		app.saveSetting(key, String.valueOf(v + n));
	}
}
