package com.syvitia.castleclash_th;

import android.content.Context;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.syvitia.sdk.push.IGGADMIntentService;

/** The SDK's ADM handler service for this app, started by its MessageAlertReceiver. */
public class ADMPushService extends IGGADMIntentService {

	public static class MessageAlertReceiver extends ADMMessageReceiver {
		public MessageAlertReceiver() {
			super(ADMPushService.class);
		}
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
