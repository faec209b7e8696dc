package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

/**
 * GCM receiver: starts the app's declared IGGGCMIntentService subclass with the message, holding
 * a partial wake lock until the service calls completeWakefulIntent.
 */
public class IGGGcmBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "IGGGcmBroadcastReceiver";
	private static final String EXTRA_WAKE_LOCK_ID = "com.syvitia.sdk.push.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = findService(context, IGGGCMIntentService.class);
		if (service == null) {
			Log.e(TAG, "no IGGGCMIntentService subclass declared");
			return;
		}
		synchronized (wakeLocks) {
			int id = nextId++;
			if (nextId <= 0) {
				nextId = 1;
			}
			Intent work = new Intent(intent).setComponent(service).putExtra(EXTRA_WAKE_LOCK_ID, id);
			if (context.startService(work) == null) {
				return;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IGGGcm:" + id);
			lock.setReferenceCounted(false);
			lock.acquire(60 * 1000);
			wakeLocks.put(id, lock);
		}
	}

	/** The app's declared service that extends base, or null. */
	static ComponentName findService(Context context, Class<?> base) {
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (int i = 0; services != null && i < services.length; i++) {
				try {
					if (base.isAssignableFrom(Class.forName(services[i].name))) {
						return new ComponentName(services[i].packageName, services[i].name);
					}
				} catch (ClassNotFoundException e) {
					// declared but not in this build
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "package not found", e);
		}
		return null;
	}

	/** Releases the wake lock taken for this intent; false when it carried none. */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock lock = wakeLocks.get(id);
			if (lock != null) {
				lock.release();
				wakeLocks.remove(id);
			}
			return true;
		}
	}
}
