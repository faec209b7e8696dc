/* Stand-in for the LINE free coin SDK (jp.naver.line.freecoin.sdk.LineFreeCoinReceiver): keeps the
 * install referrer in SharedPreferences "line_freecoin". */
package jp.naver.line.freecoin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LineFreeCoinReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences("line_freecoin", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
		}
	}
}
