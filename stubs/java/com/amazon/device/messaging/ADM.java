/* Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM), no Amazon server:
 * supported on Amazon devices only; the registration id is computed from the package and the
 * ANDROID_ID, kept in SharedPreferences and delivered the way ADM does, as a REGISTRATION
 * broadcast to the own package, which the app's ADMMessageReceiver hands to its handler. */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class ADM {
	static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	private final Context mContext;

	public ADM(Context context) {
		mContext = context;
	}

	public boolean isSupported() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public String getRegistrationId() {
		return prefs().getString("registration_id", null);
	}

	public void startRegister() {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = mContext.getPackageName() + "|" + androidId;
		String regId = "amzn1.adm-registration.v2." + UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
		prefs().edit().putString("registration_id", regId).commit();
		deliver(new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
	}

	public void startUnregister() {
		String old = getRegistrationId();
		prefs().edit().remove("registration_id").commit();
		deliver(new Intent(ACTION_REGISTRATION).putExtra("unregistered", old == null ? "" : old));
	}

	private void deliver(Intent intent) {
		String pkg = mContext.getPackageName();
		mContext.sendBroadcast(intent.setPackage(pkg).addCategory(pkg));
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}
}
