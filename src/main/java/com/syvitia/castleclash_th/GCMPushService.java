package com.syvitia.castleclash_th;

import android.content.Context;

import com.syvitia.sdk.push.IGGGCMIntentService;

/** The SDK's GCM message service for this app, started by IGGGcmBroadcastReceiver. */
public class GCMPushService extends IGGGCMIntentService {

	public GCMPushService() {
		super("GCMPushService");
	}

	@Override
	protected int notificationIcon(Context context) {
		return R.drawable.ic_launcher;
	}

	@Override
	protected String notificationTitle(Context context) {
		return context.getString(R.string.app_name);
	}
}
