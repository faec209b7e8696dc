/*
 * Keeps the GeTui push service running for the current IGG id through a single shared instance. It
 * saves that id in IGGGeTuiPushStorageService, where the intent service reads it when a client ID
 * arrives and registers the device. On an SDK value change it unregisters the stored ID and stops
 * the service, then starts it again with the registration ID cleared.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.igexin.sdk.PushManager;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKObservior;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;

public class IGGGeTuiPushNotification implements IIGGPushNotification, IGGSDKObservior {
	protected static final String TAG = "IGGGeTuiPushNotification";
	private static IGGGeTuiPushNotification instance;
	private boolean isInitialized = false;
	private boolean isSupported   = true;
	/**
	 * Set by SDKValueChanged so that the next initialize clears the stored client ID.
	 */
	private boolean isReRegistration = false;

	private IGGGeTuiPushNotification() {
		IGGSDK.sharedInstance().addValueObservor(this);
		
	}

	public static IGGGeTuiPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGGeTuiPushNotification();
		}
		return instance;
	}
	
	@Override
	public void SDKValueChanged(String key, String value) {
		Log.e(TAG, key+"=>"+value);
		// The old registration is unregistered first; isInitialized is then clear for the new one.
		isReRegistration = true;
		uninitialize();
		// uninitialize already clears the flag when it was set; this line also clears it when it
		// was not.
		isInitialized = false;
		sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
	}
	

	@Override
	public boolean isSupported() {
		return isSupported;
	}

	@Override
	public IIGGPushNotification initialize(String IGGID) {
		if (!isInitialized) {
			isInitialized = true;
			IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(IGGSDK.sharedInstance().getApplication());
			String currentSaveIGGId = storageService.currentIGGId();
			// IGGID must be non-null, because equals is called on it.
			if (!IGGID.equals(currentSaveIGGId)) {
				storageService.setIGGId(IGGID);
			}
			if (isReRegistration) {
				isReRegistration = false;
				storageService.setRegId("");
			}
			// Only the service start happens here; server registration follows in
			// IGGGeTuiIntentService when a client ID is delivered.
			PushManager.getInstance().initialize(IGGSDK.sharedInstance().getApplication());
			Log.i(TAG, "GeTui server has registered");
		}
		return this;
	}

	@Override
	public void uninitialize() {
		if (isInitialized) {
			IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(IGGSDK.sharedInstance().getApplication());
			// The stored ID is read before storage is cleared below, so the unregister request
			// carries the old value.
			String registrationId = storageService.currentRegId();
			new IGGMobileDeviceService().unregisterDevice(registrationId, new IGGMobileDeviceService.DeviceRegistrationListener() {
				@Override
				public void onDeviceRegistrationFinished(IGGError error) {
					if (error.isNone()) {
						Log.i(TAG, "GeTui uninitialize notification server successfully");
					} else {
						Log.e(TAG, "GeTui uninitialize notification server  failed");
					}
				}
			});
			storageService.setIGGId("");
			storageService.setRegId("");
			PushManager.getInstance().stopService(IGGSDK.sharedInstance().getApplication());
			isInitialized = false;
		}
	}
	
	@Override
	public void onDestroy() {
	}
	

}
