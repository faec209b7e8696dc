/* Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADMMessageReceiver): hands
 * each ADM broadcast to the handler service class it was made with. */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
		mHandlerClass = handlerClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, mHandlerClass));
	}
}
