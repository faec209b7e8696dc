package com.syvitia.castleclash_th;

import android.content.Context;

import com.syvitia.sdk.push.IGGGeTuiIntentService;

/** The SDK's GeTui receiver for this app (client id and payload broadcasts). */
public class GeTuiPushReceiver extends IGGGeTuiIntentService {

	@Override
	protected int notificationIcon(Context context) {
		return R.drawable.ic_launcher;
	}

	@Override
	protected String notificationTitle(Context context) {
		return context.getString(R.string.app_name);
	}
}
