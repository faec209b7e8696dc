/* Stand-in for the AppsFlyer SDK, legacy static API (com.appsflyer.AppsFlyerLib), no server:
 * launches and time in app are recorded in SharedPreferences "appsflyer". */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class AppsFlyerLib {
	private static String sDevKey;
	private static long sResumedAt;

	public static void setAppsFlyerKey(String key) {
		sDevKey = key;
	}

	public static void sendTracking(Context context) {
		SharedPreferences p = prefs(context);
		p.edit().putInt("launchCounter", p.getInt("launchCounter", 0) + 1).putString("devKey", sDevKey).commit();
	}

	public static void onActivityResume(Activity activity) {
		sResumedAt = SystemClock.elapsedRealtime();
	}

	public static void onActivityPause(Activity activity) {
		if (sResumedAt != 0) {
			SharedPreferences p = prefs(activity);
			long spent = SystemClock.elapsedRealtime() - sResumedAt;
			p.edit().putLong("timeInApp", p.getLong("timeInApp", 0) + spent).commit();
			sResumedAt = 0;
		}
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
	}
}
