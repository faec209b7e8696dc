package com.syvitia.castleclash_th;

import android.content.Context;
import android.content.Intent;

/**
 * Status messages of the push registration, broadcast to the receiver CastleClash registers.
 */
public final class CommonUtilities {

	static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";

	static void displayMessage(Context context, String message) {
		context.sendBroadcast(new Intent(DISPLAY_MESSAGE_ACTION).putExtra(EXTRA_MESSAGE, message));
	}
}
