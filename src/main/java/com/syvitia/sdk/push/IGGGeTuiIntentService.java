/*
 * Abstract broadcast receiver for GeTui push events, dispatched on the integer action extra. A
 * payload event is rebroadcast to the app's message center and shown as a status-bar notification
 * that opens the launch activity. It is then reported to the device service with an arrival state
 * based on whether the app is in front. A client-ID event stores the new ID and registers it with
 * the device service, using the IGG id and game id saved in IGGGeTuiPushStorageService. Subclasses
 * supply the notification title and icon.
 */
package com.syvitia.sdk.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IGGGeTuiIntentService extends BroadcastReceiver {
    /**
     * Push type sent with registerDevice for registrations made by this receiver.
     */
    public static final String GETUI_PUSH_TYPE = "7";
    private static final String TAG = "IGGGeTuiIntentService";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The bundle must be non-null; getInt returns 0 when action is absent, and that case falls
    	// through to default.
    	Bundle bundle = intent.getExtras();
    	Log.d(TAG, "onReceive() action:" + bundle.getInt("action"));
    	
    	switch (bundle.getInt("action")) {
    	case 10001: // 获取透传数据
    		byte[] payload = bundle.getByteArray("payload");

    		if (payload != null) {
    			// Decoded with the platform default charset.
    			String data = new String(payload);
    			Log.d(TAG, "Get payload data:" + data);
    			try {
    				// The original extras go to the message center before the payload is parsed,
    				// so it also gets payloads that are not valid JSON.
    				Intent messageIntent = new Intent();
    				messageIntent.setAction(IGGNotificationMessageCenter.ACTION_CODE_RECEIVER);
    				messageIntent.setPackage(context.getPackageName());
    				messageIntent.putExtras(intent.getExtras());
    				context.sendBroadcast(messageIntent);
    				JSONObject payloadJSON = new JSONObject(data);
    				try {
						// getString throws JSONException when msg is missing, which skips the
						// notification and the state update.
						String msg = payloadJSON.getString("msg");
						// A non-null m_crm field ends handling here: break leaves the switch, so
						// no notification is shown and no arrival state is sent.
						if (!payloadJSON.isNull("m_crm")) {
							Log.e(TAG, "IGGGeTuiIntentService:crm Message:" + payloadJSON.getString("m_crm"));
							break;
						}
						if(msg!= null && !msg.equals("")){
							// getLaunchActivity may throw ClassNotFoundException; it is only
							// printed, and the state update below still runs.
							generateNotification(context,msg, getLaunchActivity(context));
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
    				
    				//update push service message status
    				String messageId = payloadJSON.getString("m_qid");
    				// m_qid is read with getString, so a payload without it goes to the
    				// JSONException handler and is never marked.
    				Log.i(TAG, "Received messageId: "+ messageId);
    				String queueState;
    				if (isAppInForeground(context)) {
    					Log.i(TAG, "Received message when app in foreground");
    					queueState = IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL;
    				} else {
    					Log.i(TAG, "Received message when app in background");
    					queueState = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
    				}
    				
    				Log.i(TAG, "State of queue to be updated to: "+ queueState);
    				new IGGMobileDeviceService().markMessage(messageId, queueState, new IGGMobileDeviceService.messageMarkingListener() {
    					
    					@Override
    					public void onMessageMarkingFinished(IGGError error, boolean success) {
    						if (success) {
    							Log.i(TAG, "markMessage success");
    						} else {
    							Log.i(TAG, "markMessage failed");
    						}
    					}
    				});
    				
    			} catch (JSONException e) {
    				Log.w(TAG, "Data format error:" + data);
    				Log.w(TAG, "Data format error:" + e.getMessage());
    			}
    		}
    		break;
    		
    	// The new client ID is saved and registered even when it equals the stored one; the
    	// previous value is only logged.
    	case 10002:
    		String registrationId = bundle.getString("clientid"); // get ClientID
    		Log.d(TAG, "registrationId:"+registrationId);
    		// The IGG id and game id are whatever was last saved through
    		// IGGGeTuiPushStorageService and may be empty.
    		final IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(context);
    		String currentRegId = storageService.currentRegId();
    		final String iggId = storageService.currentIGGId();
    		final String gameId = storageService.currentGameId();
    		storageService.setRegId(registrationId);
    		Log.d(TAG, "storaged registrationId: "+currentRegId);
    		Log.d(TAG, "current registrationId: "+registrationId);
    		// The advertising ID is passed empty for this push type.
    		new IGGMobileDeviceService().registerDevice(context,gameId,GETUI_PUSH_TYPE, registrationId,iggId,"", new IGGMobileDeviceService.DeviceRegistrationListener() {

				@Override
				public void onDeviceRegistrationFinished(IGGError error) {
					if (error.isOccurred()) {
						Log.d(TAG, "registrationId:"+registrationId+" Registered Device  failure");
					} else {
						Log.d(TAG, "registrationId:"+registrationId+" Registered Device  successfully");
					}
					
				}
			});

    		break;

    	default:
    		break;
    	}

    }
    
    /**
     * Generate notification bar notifications
     */
    private void generateNotification(Context context, String message, Class<?> forActivity) {
		// Reopens forActivity with CLEAR_TOP and SINGLE_TOP, so an existing instance is brought
		// forward rather than stacked anew.
		int icon = notificationIcon(context);
        String title = notificationTitle(context);
        Intent notificationIntent = new Intent(context, forActivity);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
        
        Notification notification;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {   //API levels above 19 use Notification.Builder
        	Resources res = context.getResources();
			// The large icon is decoded from the same resource id as the small icon.
			Bitmap largeIcon = BitmapFactory.decodeResource(res, notificationIcon(context));
        	notification = new Notification.Builder(context)
        			.setWhen(System.currentTimeMillis())
        			.setContentTitle(title).setContentText(message)
        			.setSmallIcon(notificationIcon(context))
        			.setLargeIcon(largeIcon)
        			.setContentIntent(contentIntent).build();
		}else{
			//setLatestEventInfo is deprecated, so it is called through reflection
			notification = new Notification();
			notification.icon = icon;
			try {
				Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
				deprecatedMethod.invoke(notification, context, title, message, contentIntent);
			} catch (NoSuchMethodException e) {
				// Every reflection failure is only logged, leaving a notification with just its
				// icon set.
				Log.w(TAG, "Method not found", e);
			} catch (IllegalAccessException e) {
				Log.w(TAG, "Method not found", e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Method not found", e);
			} catch (InvocationTargetException e) {
				Log.w(TAG, "Method not found", e);
			}
		}
        
        // Auto-cancel removes the notification on tap, and the defaults are replaced by lights
        // only.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses id 0, so each new message replaces the one shown before it.
        notificationManager.notify(0, notification);
	}

	/**
	 * Same top-task check as the GCM class, but it compares against the SDK application's package
	 * when one is set and falls back to the receiver's context otherwise.
	 */
	public boolean isAppInForeground(Context context) {
		if (IGGSDK.sharedInstance().getApplication()!=null) { //Prefer the SDK's application when it is available
			ActivityManager am = (ActivityManager) IGGSDK.sharedInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (topActivity.getPackageName().equals(IGGSDK.sharedInstance().getApplication().getPackageName())) {
					return true;
				}
			}
		}else{ 
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gets the boot Activity
	 * @return package activity
	 */
	protected Class<?> getLaunchActivity(Context context)throws ClassNotFoundException {
	    // getLaunchIntentForPackage returns null for a package with no launcher activity, which
	    // would surface here as a NullPointerException rather than ClassNotFoundException.
	    String pkgName = context.getApplicationContext().getPackageName();
	    String longClassName = context.getPackageManager()
	            .getLaunchIntentForPackage(pkgName)
	            .getComponent()
	            .getClassName();
	    return Class.forName(longClassName);
	}
	
	/**
	 * Subclasses give the title and the drawable resource id used for both the small and large
	 * icons.
	 */
	protected abstract String notificationTitle(Context context);
	protected abstract int notificationIcon(Context context);
}
