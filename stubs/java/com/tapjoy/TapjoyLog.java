/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyLog): logs through android.util.Log. */
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
