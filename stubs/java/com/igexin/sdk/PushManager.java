/* Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager), no GeTui server: initialize
 * computes the client id from the package and the ANDROID_ID and delivers it the legacy GeTui way,
 * a broadcast "com.igexin.sdk.action.<PUSH_APPID>" to the own package with the int extra "action"
 * 10002 and the String extra "clientid". */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
	private static PushManager sInstance;
	private boolean mRunning;

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public synchronized void initialize(Context context) {
		String pkg = context.getPackageName();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String clientId = UUID.nameUUIDFromBytes((pkg + "|" + androidId).getBytes()).toString().replace("-", "");
		String appId = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
				appId = String.valueOf(info.metaData.get("PUSH_APPID"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			appId = "";
		}
		mRunning = true;
		context.sendBroadcast(new Intent("com.igexin.sdk.action." + appId).setPackage(pkg)
				.putExtra("action", 10002).putExtra("clientid", clientId));
	}

	public synchronized void stopService(Context context) {
		mRunning = false;
	}
}
