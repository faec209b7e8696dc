/* Stand-in for the GCM client library (gcm.jar, com.google.android.gcm.GCMRegistrar), no Google
 * server behind it: a registration id is computed from the package, the sender ids and the
 * ANDROID_ID, kept in SharedPreferences and delivered the way GCM does, as a REGISTRATION
 * broadcast to the own package. Unregistering keeps the id until its answer reaches the service,
 * which clears it and hands the old id to onUnregistered. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		String permission = pkg + ".permission.C2D_MESSAGE";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + pkg);
		}
		boolean defined = false;
		if (info.permissions != null) {
			for (PermissionInfo p : info.permissions) {
				defined |= permission.equals(p.name);
			}
		}
		if (!defined) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		int receivers = 0;
		if (info.receivers != null) {
			for (ActivityInfo r : info.receivers) {
				if (PERMISSION_SEND.equals(r.permission)) {
					receivers++;
				}
			}
		}
		if (receivers == 0) {
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_SEND);
		}
	}

	public static void register(Context context, String... senderIds) {
		String pkg = context.getPackageName();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = pkg + "|" + TextUtils.join(",", senderIds) + "|" + androidId;
		String regId = "APA91" + UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
		setRegistrationId(context, regId);
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(pkg).addCategory(pkg)
				.putExtra("registration_id", regId));
	}

	public static void unregister(Context context) {
		String pkg = context.getPackageName();
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(pkg).addCategory(pkg)
				.putExtra("unregistered", pkg));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	/** Stores the id and returns the one it replaces. */
	static String setRegistrationId(Context context, String regId) {
		String old = getRegistrationId(context);
		prefs(context).edit().putString("regId", regId).commit();
		return old;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
