/* Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADMMessageHandlerBase): the
 * app's handler service; dispatches REGISTRATION and RECEIVE intents to its callbacks. */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
	protected ADMMessageHandlerBase(String className) {
		super(className);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	protected abstract void onRegistrationError(String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ADM.ACTION_RECEIVE.equals(action)) {
			onMessage(intent);
		} else if (ADM.ACTION_REGISTRATION.equals(action)) {
			if (intent.getStringExtra("error") != null) {
				onRegistrationError(intent.getStringExtra("error"));
			} else if (intent.getStringExtra("registration_id") != null) {
				onRegistered(intent.getStringExtra("registration_id"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(intent.getStringExtra("unregistered"));
			}
		}
	}
}
