/* Stand-in for the Facebook Android SDK 3.x (com.facebook.AppEventsLogger), no Facebook server:
 * counts app activations and keeps whether the app is active. */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	private static int sActivations;
	private static boolean sActive;

	public static synchronized void activateApp(Context context) {
		sActivations++;
		sActive = true;
	}

	public static synchronized void deactivateApp(Context context) {
		sActive = false;
	}

	public static synchronized int getActivationCount() {
		return sActivations;
	}

	public static synchronized boolean isAppActive() {
		return sActive;
	}
}
