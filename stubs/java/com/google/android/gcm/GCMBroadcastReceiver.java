/* Stand-in for the GCM client library's receiver (com.google.android.gcm.GCMBroadcastReceiver):
 * hands each GCM broadcast to the app's <package>.GCMIntentService. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		String pkg = context.getPackageName();
		Intent service = new Intent(intent.getAction());
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		service.setComponent(new ComponentName(pkg, pkg + ".GCMIntentService"));
		context.startService(service);
	}
}
