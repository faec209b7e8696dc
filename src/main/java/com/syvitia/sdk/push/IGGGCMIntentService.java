package com.syvitia.sdk.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @exclude
 */
public abstract class IGGGCMIntentService extends IntentService {
	/**
	 * @exclude
	 */
    protected static final String TAG = "GCMIntentService";
	/**
	 * @exclude
	 */
    public IGGGCMIntentService(String name) {
        // The argument becomes the IntentService worker thread name.
        super(name);
    }

/*
 * (non-Javadoc)
 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
 */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("IGGGCMIntentService", "--------onHandleIntent------");
        Context context = getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM will be extended in the future
             * with new message types, just ignore any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e("onHandleIntent", "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e("onHandleIntent", "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 4; i++) {
                    Log.i(TAG, "Working... " + (i + 1) + "/4 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        Log.e("onHandleIntent", e.getMessage());
                    }
                }
                // Same rebroadcast as the ADM service: raw extras go to this app before any CRM or
                // "msg" filtering.
                Intent newIntent = new Intent();
                newIntent.setAction(IGGNotificationMessageCenter.ACTION_CODE_RECEIVER);
                newIntent.setPackage(getPackageName());
                newIntent.putExtras(intent.getExtras());
                sendBroadcast(newIntent);

                String crmMessage = intent.getExtras().getString("m_crm");

                if (crmMessage != null) {
                    Log.e(TAG, "IGGGCMIntentService:crm Message:" + crmMessage);
                } else {
                    // The shared handler runs before the notification, and only for non-CRM
                    // messages.
                    IGGGCMPushNotification.onMessage(context, intent);
                    messageHandler(context, intent);
                }

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        IGGGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
/**
 * @exclude
 */
    protected void messageHandler(Context context, Intent intent) {
        // Missing or empty "msg" produces no notification. The ADM service, by contrast, still
        // notifies on an empty string.
        try {
            String msg = intent.getExtras().getString("msg");
            if (msg != null && !msg.equals("")) {
                // notifies user
                generateNotification(context, msg, getLaunchActivity(context));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, String message, Class<?> forActivity) {
        // Posts with id 0, so each message replaces the previous notification from this app.
        int icon = notificationIcon(context);
        String title = notificationTitle(context);
        Intent notificationIntent = new Intent(context, forActivity);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification;
        //4.4以上系统 添加 largeIcon 支持
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Resources res = getResources();
            // A resource BitmapFactory cannot decode yields null, and no large icon is shown.
            Bitmap largeIcon = BitmapFactory.decodeResource(res, notificationIcon(context));
            Notification.Builder builder = new Notification.Builder(context).setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(notificationIcon(context))
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent);
            notification = builder.build();
        }else{
            notification = new Notification();
            notification.icon = icon;
            Method deprecatedMethod = null;
            try {
                // Reflection keeps this compiling against SDKs without setLatestEventInfo. On
                // failure the notification is posted with only its icon.
                deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class,
                        CharSequence.class, CharSequence.class, PendingIntent.class);
                deprecatedMethod.invoke(notification, context, title, message, contentIntent);
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                Log.w(TAG, "Method not found", e);
            }
        }


        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Assignment replaces all defaults with light only: no sound or vibration.
        notification.defaults = Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);

    }
/**
 * @exclude
 */
    protected Class<?> getLaunchActivity(Context context) throws ClassNotFoundException
    {
        // A package without a launcher activity makes getLaunchIntentForPackage return null, so
        // this throws NullPointerException, which messageHandler does not catch.
        String packageName = context.getApplicationContext().getPackageName();
        String className = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        return Class.forName(className);
    }

    /**
     * Gets the ID of the small icon or the icon of the notification.
     */
    protected abstract int notificationIcon(Context context);

    /**
     * Gets the title of the notification.
     */
    protected abstract String notificationTitle(Context context);

}
