/* Stand-in for the AppsFlyer SDK (com.appsflyer.MultipleInstallBroadcastReceiver): keeps the
 * install referrer in SharedPreferences "appsflyer". */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			AppsFlyerLib.prefs(context).edit().putString("referrer", referrer).commit();
		}
	}
}
