/*
 * Handles GCM callbacks for the game. A new registration id is sent to ServerUtilities.register
 * together with the device fields held in CastleClash's static fields. An unregistration reaches
 * the server only while GCMRegistrar still marks the device as registered there. Incoming and
 * deleted-message callbacks both end in generateNotification, which posts one status-bar
 * notification that reopens CastleClash with the message's qid and a status taken from
 * InvokeHelper.GameInstance. Every callback prints a log line, and every callback except onMessage
 * also shows a message through CommonUtilities.displayMessage.
 */
package com.syvitia.castleclash_th;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.InvokeHelper;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		System.out.println(TAG+"\ufffd\ufffdDevice registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));      
		ServerUtilities.register(context, ServerUtilities.Register_IGG_ID, CastleClash.DEVICE_TYPE, registrationId, CastleClash.tz, CastleClash.country, CastleClash.imei, CastleClash.serialId, CastleClash.wifiAddress, 
				CastleClash.mobileModel,CastleClash.mobileFactory,CastleClash.osVersion,CastleClash.operatorCode,CastleClash.operatorName,CastleClash.mobileNum,CastleClash.advertisingId,CastleClash.androidId,CastleClash.language);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		System.out.println(TAG+"\ufffd\ufffdDevice unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, ServerUtilities.Reigter_Game_ID, registrationId);
		} else {
			System.out.println(TAG+"\ufffd\ufffdIgnoring unregister callback");
		}
		// The flag is cleared in both branches, so a repeated unregister callback takes the
		// ignoring branch.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		System.out.println(TAG+"\ufffd\ufffdReceived message");
		// Used when the payload has no msg key; a message with no extras at all posts no
		// notification.
		String message = "hello";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Passed on as read; it is null when the payload carries no qid.
			String qid = extras.getString("qid");
			if (extras.containsKey("msg")) {
				message = intent.getStringExtra("msg");
			}
			generateNotification(context, message, qid);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		System.out.println(TAG+"\ufffd\ufffdReceived deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		// The qid is empty because deleted messages have no payload to read it from.
		generateNotification(context, message, "");
	}

	@Override
	public void onError(Context context, String errorId) {
		System.out.println(TAG+"\ufffd\ufffdReceived error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		System.out.println(TAG+"\ufffd\ufffdReceived recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,errorId));
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(Context context, String message, String qid) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, CastleClash.class);
		notificationIntent.putExtra("qid", qid);
		// 4: game not running yet, 5: game instance already exists
		notificationIntent.putExtra("status", String.valueOf(InvokeHelper.GameInstance == null ? 4 : 5));
		// With CLEAR_TOP and SINGLE_TOP, a running CastleClash on top of its task receives the
		// intent through onNewIntent instead of a new instance being started.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, whose extras are replaced by the latest qid and status.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(0, notification);
	}

}
