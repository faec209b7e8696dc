/*
 * Lazily created singleton that drives ADM registration for the SDK and mirrors the registration
 * id into storage shared with IGGADMIntentService. Construction registers it as an SDK value
 * observer and marks support false when the ADM class is absent or ADM reports unsupported.
 * initialize stores the IGG id, then either starts ADM registration, whose result reaches
 * IGGADMIntentService.onRegistered, or reports the id ADM already holds and broadcasts the outcome
 * to receivers added through registerReceiver. uninitialize reverses this, and an SDK value change
 * forces a fresh initialize with the current session's IGG id.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKObservior;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.util.ArrayList;

/**
 * @exclude
 */
public class IGGADMPushNotification implements IIGGPushNotification, IGGSDKObservior
{
    private static final String             TAG = IGGPushNotification.class.getName();

    private static final String             AMAZON_NOTIFICATION_ACTION = "com.syvitia.sdk.push.ADM_NOTIFICATION_ACTION";

    /**
     * Holds the same string as the action, and is used as the extra key for status text in
     * sendBroadcast.
     */
    public static final String              AMAZON_BROADCAST_EXTRA_KEY = "com.syvitia.sdk.push.ADM_NOTIFICATION_ACTION";

    /**
     * Push type code passed to the device service for both the direct report and the one in
     * onRegistered.
     */
    public static final String ADM_PUSH_TYPE		= "6";
    public static final String PROPERTY_IGGID	 = "IGGID";
    public static final String PROPERTY_REG_ID	 = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * IGGADMIntentService also reads and writes this file and these keys.
     */
    public static final String STORAGE_FILE = "ADMInfo_file";

    private ADM                             adm;
    private static IGGADMPushNotification   instance;
    /**
     * Makes initialize and uninitialize each run at most once until the other resets the flag.
     */
    private boolean                         isInitialized   = false;
    private boolean                         isSupported     = true;
    /**
     * Set by SDKValueChanged; makes the next getRegistrationId call return "" once.
     */
    private boolean                         isReRegistration= false;
    private Context                         context;
    private String                          IGGId;
    private LocalStorage                    storage;
    // IGG 对于不同的用户通知接收器有可能不同，此处记录SDK中曾经使用过的Receivers
    private ArrayList<BroadcastReceiver> registeredMessageReceivers;

    private IGGADMPushNotification() {
        IGGSDK.sharedInstance().addValueObservor(this);
        context = IGGSDK.sharedInstance().getApplication();
        // check Amazon ADM
        boolean admLibraryPresent = false;
        try {
            // The class is probed by name so that a missing ADM library leaves isSupported false
            // instead of failing construction.
            Class.forName("com.amazon.device.messaging.ADM");
            admLibraryPresent = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (admLibraryPresent) {
            adm = new ADM(context);
            isSupported = adm.isSupported();
        }else{
            isSupported = false;
        }
    }


    /**
     * Created on the first call; later calls return the same object.
     */
    public static IGGADMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new IGGADMPushNotification();
        }
        return instance;
    }

    /**
     * Key and value are ignored; any change forces initialize to run again. The re-registration
     * flag stays set until the next uninitialize, where getRegistrationId returns "" and the
     * server-side unregister is skipped.
     */
    public void SDKValueChanged(String key, String value) {
        isInitialized = false;
        isReRegistration = true;
        sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
    }


    public IIGGPushNotification initialize(String IGGID) {
        // Assigned even when already initialized, so a later storeRegistrationId writes the newest
        // id, though storeIGGId is not rerun.
        IGGId = IGGID;
    if (!isInitialized) {
        isInitialized = true;
        if(isSupported) {
            storeIGGId();
            if (adm.getRegistrationId() == null) {
                // The service's onRegistered receives the id asynchronously and stores and reports
                // it there.
                adm.startRegister();
            }
            //如果已经注册即返回注册ID，AMAZON不会主动再往onRegistered回调注册ID
            else {
                final String registrationId = adm.getRegistrationId();
                Log.i(TAG, "registrationId :" + registrationId);
                Log.e(TAG, "IGGID:" + IGGId);
                new IGGMobileDeviceService().registerDevice(ADM_PUSH_TYPE, registrationId, IGGId, "", new IGGMobileDeviceService.DeviceRegistrationListener() {
                    public void onDeviceRegistrationFinished(IGGError error) {
                        if (error.isNone()) {
                            // Unlike onRegistered, the id is stored only after a successful
                            // report.
                            storeRegistrationId(registrationId);
                            sendBroadcast("From Amazon ADM Server: successfully added device!");
                        } else {
                            sendBroadcast("From Amazon ADM Server: failed added device!");
                        }
                    }
                });
            }
        }
      }
        return this;
    }

    public void uninitialize() {
        if (isInitialized) {
            isInitialized = false;
        Log.i(TAG, "Amazon ADM start uninitialize");
        // Returns "" when re-registration is pending, nothing is stored, or the version changed.
        // In those cases only the ADM unregister below runs.
        String registrationId = getRegistrationId(context);
        Log.i("registrationId", "Amazon ADM uninitialize get regid:" + registrationId);
        if (!registrationId.equals("")) {
            new IGGMobileDeviceService().unregisterDevice(registrationId, new IGGMobileDeviceService.DeviceRegistrationListener() {

                @Override
                public void onDeviceRegistrationFinished(IGGError error) {
                    if (error.isNone()) {
                        Log.i(TAG, "Amazon ADM uninitialize notification server successfully");
                    } else {
                        Log.e(TAG, "Amazon ADM uninitialize notification server  failed");
                    }
                }
            });
        }
        if(isSupported){
            if(adm.getRegistrationId() != null){
                // ADM reports completion through IGGADMIntentService.onUnregistered, which clears
                // the stored id.
                adm.startUnregister();
            }
        }
      }
    }

    public void onDestroy() {
        // Unregisters every receiver added through registerReceiver and drops the list.
        if (registeredMessageReceivers != null) {
            for (BroadcastReceiver messageReceiver : registeredMessageReceivers) {
                context.unregisterReceiver(messageReceiver);
            }
        }
        // Resetting to null lets registerReceiver start a fresh list later.
        registeredMessageReceivers = null;
    }

    public boolean isSupported() {
        return isSupported;
    }

    private String getRegistrationId(Context context) {
        if (isReRegistration) {
            isReRegistration = false;
            return "";
        } else {
            // The storage field is replaced on every read, and the IGG id is not consulted.
            storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE_FILE);
            String registrationId = storage.readString(PROPERTY_REG_ID);
            if (registrationId.equals("")) {
                // Check if app was updated; if so, it must clear the registration ID
                // since the existing regID is not guaranteed to work with the new
                // app version
                Log.i(TAG, "Registration not found.");
                return "";
            } else {
                int registeredVersion = storage.readInt(PROPERTY_APP_VERSION);
                int currVersion = DeviceUtil.getAppVersionCode(context);
                if (registeredVersion != currVersion) {
                    Log.i(TAG, "App version changed.");
                    return "";
                }
            }
            return registrationId;
        }
    }

    private void storeRegistrationId(String regId) {
        storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE_FILE);
        int appVersion = DeviceUtil.getAppVersionCode(context);
        Log.i(TAG, "Saving registrationId: " + regId);
        storage.writeString(PROPERTY_REG_ID, regId);
        Log.i(TAG, "Saving registrationId on app version: " + appVersion);
        storage.writeInt(PROPERTY_APP_VERSION, appVersion);
        // Also writes the IGG id, unlike the service's storeRegistrationInfo.
        storage.writeString(PROPERTY_IGGID, IGGId);
    }
    private void storeIGGId() {
        storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE_FILE);
        storage.writeString(PROPERTY_IGGID, IGGId);
    }

    public void registerReceiver(BroadcastReceiver messageReceiver) {
        Log.i(TAG, "register BroadcastReceiver");
        // Each call registers and appends, so duplicates are kept as given and all are
        // unregistered in onDestroy.
        context.registerReceiver(messageReceiver, new IntentFilter(AMAZON_NOTIFICATION_ACTION));
        if(registeredMessageReceivers == null) {
            Log.i(TAG, "init registeredMessageReceivers");
            registeredMessageReceivers = new ArrayList<BroadcastReceiver>();
        }
        registeredMessageReceivers.add(messageReceiver);
    }

    private void sendBroadcast(String message) {
        Log.i(TAG, "sendBroadcast:"+message);
        Intent intent = new Intent(AMAZON_NOTIFICATION_ACTION);
        // setPackage keeps the status broadcast inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(AMAZON_BROADCAST_EXTRA_KEY, message);
        //发送广播：
        context.sendBroadcast(intent);
    }


}
