/* Stand-in for Google Play services GCM (com.google.android.gms.gcm.GoogleCloudMessaging), no
 * Google server behind it: register computes the registration id from the package, the sender ids
 * and the ANDROID_ID, and fails with SERVICE_NOT_AVAILABLE when Play services is not installed. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging sInstance;
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new GoogleCloudMessaging(context);
		}
		return sInstance;
	}

	public String register(String... senderIds) throws IOException {
		checkAvailable();
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = mContext.getPackageName() + "|" + TextUtils.join(",", senderIds) + "|" + androidId;
		return "APA91" + UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}

	/** The ids are computed, not held by a server, so unregistering only needs Play services. */
	public void unregister() throws IOException {
		checkAvailable();
	}

	public void close() {
		synchronized (GoogleCloudMessaging.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	private void checkAvailable() throws IOException {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
	}
}
