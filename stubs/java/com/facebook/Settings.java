/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Settings): keeps the application
 * context the SDK was initialised with. */
package com.facebook;

import android.content.Context;

public final class Settings {
	private static Context sApplicationContext;

	private Settings() {
	}

	public static synchronized void sdkInitialize(Context context) {
		sApplicationContext = context.getApplicationContext();
	}

	public static synchronized Context getApplicationContext() {
		return sApplicationContext;
	}
}
