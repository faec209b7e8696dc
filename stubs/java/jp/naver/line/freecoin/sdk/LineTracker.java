/* Stand-in for the LINE free coin SDK (jp.naver.line.freecoin.sdk.LineTracker), no server: the
 * install event is recorded once per install in SharedPreferences "line_freecoin". */
package jp.naver.line.freecoin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class LineTracker {
	private static LineTracker sInstance;
	private final Context mContext;

	private LineTracker(Context context) {
		mContext = context;
	}

	public static synchronized void startTracker(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new LineTracker(context.getApplicationContext());
		}
	}

	public static synchronized LineTracker getInstance() {
		return sInstance;
	}

	public void sendInstallEvent() {
		SharedPreferences p = mContext.getSharedPreferences("line_freecoin", Context.MODE_PRIVATE);
		if (!p.contains("installEventTime")) {
			p.edit().putLong("installEventTime", System.currentTimeMillis()).commit();
		}
	}
}
