/*
 * Handles Amazon Device Messaging callbacks for the app. For each incoming message it rebroadcasts
 * the extras inside the app's own package. Messages that carry "msg" and no "m_crm" then go to
 * IGGGCMPushNotification.onMessage and produce a system notification that opens the launcher
 * activity. On registration it compares the new id with the stored one, and only when they differ
 * does it save the id with the app version and report it with the stored IGG id. Unregistration
 * clears the stored id and tells the device service. Storage file and keys are shared with
 * IGGADMPushNotification, and subclasses supply the notification title and icon.
 */
package com.syvitia.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @exclude
 */
public abstract class IGGADMIntentService extends ADMMessageHandlerBase {
    private static final String TAG = IGGADMIntentService.class.getName();

    /**
     * Passes the abstract class's own name, not the subclass's, to the ADM base constructor.
     */
    public IGGADMIntentService() {
        super(IGGADMIntentService.class.getName());
    }

    public IGGADMIntentService(String className) {
        super(className);
    }

    @Override
    protected void onMessage(Intent intent) {
        Log.e(TAG, "IGGADMIntentService:onMessage");
        Bundle extras = intent.getExtras();
        Intent newIntent = new Intent();
        // The rebroadcast happens before any filtering, so ACTION_CODE_RECEIVER listeners see
        // every message, including CRM ones and ones without "msg". setPackage keeps delivery
        // inside this app.
        newIntent.setAction(IGGNotificationMessageCenter.ACTION_CODE_RECEIVER);
        newIntent.setPackage(getPackageName());
        newIntent.putExtras(intent.getExtras());
        sendBroadcast(newIntent);

        String msg = extras.getString("msg");
        Log.e(TAG, "IGGADMIntentService:Message:" + msg);

        // A non-null "m_crm" extra marks a CRM message. It is only logged, with no onMessage call
        // and no notification.
        String crmMessage = intent.getExtras().getString("m_crm");
        if (crmMessage != null) {
            Log.e(TAG, "IGGADMIntentService:crm Message:" + crmMessage);
        } else {
            if (msg == null) {
                Log.w(TAG, "IGGADMIntentService:onMessage "
                    + "Unable to extract message data."
                    + "Make sure that msgKey values match data elements of your JSON message");
            }else {
                Context context = getApplicationContext();
                // A ClassNotFoundException from getLaunchActivity skips only the notification,
                // because the onMessage call above has already run by then.
                try {
                    IGGGCMPushNotification.onMessage(context, intent);
                    generateNotification(context, msg, getLaunchActivity(context));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, String message, Class<?> forActivity) {
        int icon = notificationIcon(context);
        String title = notificationTitle(context);
        Intent notificationIntent = new Intent(context, forActivity);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with no flags, so each notification reuses the matching PendingIntent for
        // the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification;
        //4.4以上系统 添加 largeIcon 支持
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Resources res = getResources();
            // The large icon is decoded from the same resource id as the small icon.
            Bitmap largeIcon = BitmapFactory.decodeResource(res, notificationIcon(context));
            Notification.Builder builder = new Notification.Builder(context).setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(notificationIcon(context))
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent);
            notification = builder.build();
        }else{
            // setLatestEventInfo is looked up by name at runtime. If the lookup or the call fails,
            // only a warning is logged and the notification is still posted with just its icon.
            notification = new Notification();
            notification.icon = icon;
            Method deprecatedMethod = null;
            try {
                deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class,
                        CharSequence.class,  CharSequence.class, PendingIntent.class);
                deprecatedMethod.invoke(notification, context, title, message, contentIntent);
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                Log.w(TAG, "Method not found", e);
            }
        }


        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // This assignment replaces the defaults rather than adding to them, so lights are the only
        // default, with no default sound or vibration.
        notification.defaults = Notification.DEFAULT_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new message replaces this service's previous notification
        // instead of stacking.
        notificationManager.notify(0, notification);

    }

    /**
     * Method called on receiving a registration id.
     * Calling IGG server and Notify
     * 当服务器注册成功后返回注册ID。
     */
    @Override
    protected void onRegistered(String registrationId) {
        Log.i(TAG, "IGGADMIntentService:onRegistered");
        Log.i(TAG, registrationId);
        // The local getRegistrationId yields "" when nothing is stored or the app version changed,
        // so a stale id counts as different. Example: "A" is stored at version 5, the app is now
        // 6, and the callback brings "A"; "" != "A", so it is saved and reported again.
        if(!getRegistrationId(getApplicationContext()).equals(registrationId)){
            storeRegistrationInfo(registrationId);

            // The id is saved before the report, so after a failed report a later callback with
            // the same id matches storage and does not report again. The IGG id comes from storage
            // written by IGGADMPushNotification.
            new IGGMobileDeviceService().registerDevice(IGGADMPushNotification.ADM_PUSH_TYPE, registrationId, getIGGId(), "", new IGGMobileDeviceService.DeviceRegistrationListener() {
                public void onDeviceRegistrationFinished(IGGError error) {
                    if(error.isNone()){
                        Log.i(TAG, "onRegistered notify successfully");
                    }else{
                        Log.e(TAG, "onRegistered notify failed");
                    }
                }});
        }
    }


    /**
     * Method called on Unregistered
     */
    @Override
    protected void onUnregistered(String registrationId) {
        Log.i(TAG, "IGGADMIntentService:onUnregistered");
        // An empty id skips both the local clearing and the service call.
        if (!registrationId.equals("")) {
            //清除设备的RegID
            storeRegistrationInfo("");

            new IGGMobileDeviceService().unregisterDevice(registrationId,new IGGMobileDeviceService.DeviceRegistrationListener(){

                @Override
                public void onDeviceRegistrationFinished(IGGError error) {
                    if(error.isNone()){
                        Log.i(TAG, "Amazon ADM uninitialize notification server successfully");
                    }else{
                        Log.e(TAG, "Amazon ADM uninitialize notification server  failed");
                    }
                }});
        }

    }

    @Override
    protected void onRegistrationError(String errorInfo) {
        // The error is only logged; nothing here retries registration.
        Log.e(TAG, "IGGADMIntentService:onRegistrationError "+errorInfo);
    }

    /**
     * Writes the app version with the id so getRegistrationId can treat the id as stale after an
     * update.
     */
    private void storeRegistrationInfo(String registrationId){
        LocalStorage storage = new LocalStorage(getApplicationContext(),
                IGGADMPushNotification.STORAGE_FILE);
        int appVersion = DeviceUtil.getAppVersionCode(getApplicationContext());
        Log.i(TAG, "Saving registrationId: " + registrationId);
        storage.writeString(IGGADMPushNotification.PROPERTY_REG_ID, registrationId);
        Log.i(TAG, "Saving registrationId on app version: " + appVersion);
        // The version written here lets getRegistrationId treat the id as stale once the version
        // code changes.
        storage.writeInt(IGGADMPushNotification.PROPERTY_APP_VERSION,appVersion);
    }

    private String getIGGId(){
        LocalStorage storage = new LocalStorage(getApplicationContext(), IGGADMPushNotification.STORAGE_FILE);
        // Returns whatever IGGADMPushNotification last stored under PROPERTY_IGGID.
        return storage.readString(IGGADMPushNotification.PROPERTY_IGGID);
    }

    private String getRegistrationId(Context context) {
        LocalStorage storage = new LocalStorage(context, IGGADMPushNotification.STORAGE_FILE);
        String registrationId = storage.readString(IGGADMPushNotification.PROPERTY_REG_ID);
        // An empty stored value counts as no registration.
        if (registrationId.equals("")) {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version
            Log.i(TAG, "Registration not found.");
            return "";
        }
        else {
            // A version mismatch also yields "", so onRegistered re-saves and re-reports the id.
            int registeredVersion = storage.readInt(IGGADMPushNotification.PROPERTY_APP_VERSION);
            int currVersion = DeviceUtil.getAppVersionCode(context);
            if (registeredVersion != currVersion) {
                Log.i(TAG, "App version changed.");
                return "";
            }
        }
        return registrationId;
    }

    /**
     * Receives ADM messages and hands them to the app's declared subclass of this abstract service.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {
        public MessageAlertReceiver() {
            // Hands the abstract class to the ADM receiver base. onReceive below picks the
            // concrete subclass instead.
            super(IGGADMIntentService.class);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The copied intent is retargeted at the component found for this class. If none is
            // found, the message is dropped with no log.
            ComponentName service = IGGGcmBroadcastReceiver.findService(context, IGGADMIntentService.class);
            if (service != null) {
                context.startService(new Intent(intent).setComponent(service));
            }
        }
    }


    /**
     * Gets the class of the Activity to be launched when a notification message
     * comes in.
     */
    protected Class<?> getLaunchActivity(Context context) throws ClassNotFoundException
    {
        String packageName = context.getApplicationContext().getPackageName();
        // getLaunchIntentForPackage returns null for a package with no launcher activity, and the
        // chained calls then throw.
        String className = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        // A ClassNotFoundException propagates to onMessage, which catches it.
        return Class.forName(className);
    }

    /**
     * Gets the title of the notification.
     */
    protected abstract String notificationTitle(Context context);

    /**
     * Gets the ID of the small icon or the icon of the notification.
     */
    protected abstract int notificationIcon(Context context);

}
