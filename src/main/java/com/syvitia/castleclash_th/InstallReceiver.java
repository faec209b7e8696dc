/*
 * Forwards each broadcast to the AppsFlyer install receiver, then to the LINE free-coin receiver,
 * each in its own try so an exception in the first never stops the second.
 */
package com.syvitia.castleclash_th;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.MultipleInstallBroadcastReceiver;

import jp.naver.line.freecoin.sdk.LineFreeCoinReceiver;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			new MultipleInstallBroadcastReceiver().onReceive(context, intent);
		} catch(Exception e) {
		}
		
		try {
			new LineFreeCoinReceiver().onReceive(context, intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
