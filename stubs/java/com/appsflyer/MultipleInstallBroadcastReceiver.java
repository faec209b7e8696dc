/* Stand-in for the AppsFlyer SDK (com.appsflyer.MultipleInstallBroadcastReceiver): keeps the
 * install referrer, URL-decoded as Play sends it encoded, in SharedPreferences "appsflyer". */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			try {
				referrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			AppsFlyerLib.prefs(context).edit().putString("referrer", referrer).commit();
		}
	}
}
