/* Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), no server: counts the
 * open sessions. */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private static int sOpenSessions;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sOpenSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (sOpenSessions > 0) {
			sOpenSessions--;
		}
	}

	public static synchronized int getOpenSessionCount() {
		return sOpenSessions;
	}
}
