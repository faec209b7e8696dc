/*
 * Registers the device for GCM push and keeps that registration in step with the SDK's device
 * service. initialize starts a background thread that gets a registration ID and an advertising
 * ID. showMsg then posts them to the handler, which calls registerDevice; on success it stores the
 * ID with the app version code and broadcasts a status text to receivers added through
 * registerReceiver. uninitialize reads the stored ID back, asks the device service to unregister
 * it, then clears it and unregisters from GCM on another thread. The shared instance is
 * re-initialized whenever the SDK reports a value change, and static onMessage reports each
 * arriving message's state.
 */
package com.syvitia.sdk.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKObservior;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IGGGCMPushNotification implements IIGGPushNotification, IGGSDKObservior {
	private Context context;
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private GoogleCloudMessaging gcm;
	private static IGGGCMPushNotification instance;
	private LocalStorage storage;
	/**
	 * Receivers added through registerReceiver, kept so onDestroy can unregister them; stays null
	 * until the first one is added.
	 */
	private ArrayList<BroadcastReceiver> registeredMessageReceivers;
	/**
	 * Guards initialize so that a GCM registration is started once; cleared by SDKValueChanged,
	 * uninitialize and a failed register call.
	 */
	private boolean isInitialized = false;
	/**
	 * Set false in the constructor when Play Services are unavailable or the device check throws;
	 * within this class it is only read by isSupported.
	 */
	private boolean isSupported        = true;
	public static final int REGISTERREQUEST          = 2;
	/**
	 * The status broadcast uses this same string both as its action and as the extra key that
	 * holds the text.
	 */
	public  static final String BROADCAST_EXTRA_KEY  = "com.syvitia.sdk.push.NOTIFICATION_ACTION";
	/**
	 * Push type passed to registerDevice for registrations made by this class.
	 */
	public static final String GCM_PUSH_TYPE         = "3";
	private static final String TAG                       = "IGGPushNotification";
	private static final String NOTIFICATION_ACTION       = "com.syvitia.sdk.push.NOTIFICATION_ACTION";

	/**
	 * A Handler built with no Looper argument binds to the thread that first calls sharedInstance,
	 * so server registration runs there rather than on the worker thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//Dispatch by message type
			switch (msg.what) {
			case IGGGCMPushNotification.REGISTERREQUEST:
				// The map built by showMsg; the keys read here must match the ones put there.
				HashMap<String, Object> registrationInfo = (HashMap<String, Object>) msg.obj;
				final String registrationId = (String)registrationInfo.get("registrationId");
				String iggId = (String)registrationInfo.get("iggId");
				String adId = (String)registrationInfo.get("adId");
				Log.i(TAG, "registrationId :" +registrationId);
				new IGGMobileDeviceService().registerDevice(GCM_PUSH_TYPE, registrationId, iggId,adId, new IGGMobileDeviceService.DeviceRegistrationListener() {

					@Override
					public void onDeviceRegistrationFinished(IGGError error) {
						// Only a successful server registration persists the ID, and that stored
						// value is what uninitialize later reads back.
						if (error.isNone()) {
							storeRegistrationId(registrationId);
							sendBroadcast("From GCM Server: successfully added device!");
						} else {
							sendBroadcast("From GCM Server: failed added device!");
						}

					}
				});
				break;


			default:
				break;
			}
		}

	};

	/**
	 * Registers as an SDK value observer before probing support; the checks only set isSupported
	 * and log, and checkManifest still runs after checkDevice fails.
	 */
	private IGGGCMPushNotification() {
		IGGSDK.sharedInstance().addValueObservor(this);
		context = IGGSDK.sharedInstance().getApplication();
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode!=ConnectionResult.SUCCESS) {
			Log.i(TAG, "This device GCM is not supported. No valid Google Play Services APK found" );
			isSupported = false;
		} else {
			try {
				//checkDevice will check whether the device installed GCM service
				GCMRegistrar.checkDevice(context);
			} catch (UnsupportedOperationException e) {
				Log.e(TAG,"GCM does not been supported by this device, package com.google.android.gsf not found");
				isSupported = false;
			}
			GCMRegistrar.checkManifest(context);
		}
	}

	/**
	 * Lazily creates the single instance on first call, and that call also fixes the handler's
	 * thread.
	 */
	public static IGGGCMPushNotification sharedInstance() {
		if (instance==null) {
			instance = new IGGGCMPushNotification();
		}
		return instance;
	}

	@Override
	public void SDKValueChanged(String key, String value) {
		// Clearing the flag forces initialize to request a fresh GCM registration for the current
		// session's IGG id; key and value are only logged.
		isInitialized = false;
		Log.e(TAG, "=========== SDKValueChanged ============ value:"+value);
		sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
	}

	@Override
	public boolean isSupported() {
		return isSupported;
	}

	@Override
	public IIGGPushNotification initialize(String IGGID) {
		// The message center is set up on every call, while GCM registration runs only when the
		// flag is clear.
		IGGNotificationMessageCenter.sharedInstance().init(context);
		if (!isInitialized) {
			// The flag is set before the worker thread starts, so a second call made while
			// registration is in flight does not launch another.
			isInitialized = true;
			gcm = GoogleCloudMessaging.getInstance(context);
			gcmRegisterDevice(IGGID);
		}
		return this;
	}

	/**
	 * Here do sign-up work
	 * Asynchronous registration in the background, so that the main Ui Thread no longer lost, and can handle other messages
	 */
	private void gcmRegisterDevice(final String IGGID) {
		// gcm.register blocks on the network, so it runs on its own thread. An IOException clears
		// isInitialized, so the next initialize tries again.
		new Thread(new Runnable() {
			public void run() {
				try {

					if (gcm==null) {
						Log.i(TAG, "GoogleCloudMessaging Start Initialization");
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					Log.i(TAG, "GoogleCloudMessaging Successful Initialization");
					String registrationId = gcm.register(IGGSDK.sharedInstance().getGCMSenderId());
					Log.i(TAG, "Device registered, registration ID=" + registrationId);

					// Falls back to an empty advertising ID when DeviceUtil returns no info.
					String adId = "";
					AdvertisingIdClient.Info adInfo = DeviceUtil.getAdvertisingIdInfo(IGGSDK.sharedInstance().getApplication());
					if (adInfo!=null) {
						adId = adInfo.getId();
					}

					showMsg(registrationId,IGGID,adId);//Hand off to the main thread for server registration

				} catch (IOException ex) {
					isInitialized = false;
					Log.e(TAG, "gcmRegisterDevice Error :" + ex.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Get registration number
	 * Registration ID will be stored after completing registration
	 */
	private String getRegistrationId(Context context) {
		// Opens the GCMInfo_file storage afresh on each call, replacing the storage field, and
		// reads the ID written by storeRegistrationId.
		storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "GCMInfo_file");
		String registrationId = storage.readString(PROPERTY_REG_ID);
		Log.i(TAG, "storage registrationId："+ registrationId);
		return registrationId;
	}

	/**
	 * Store registration number and applications variable edition
	 */
	private void storeRegistrationId(String regId) {
		storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "GCMInfo_file");
		// The app version code is saved beside the ID; getAppVersion throws a RuntimeException if
		// the package lookup fails.
		final int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving registrationId: " + regId);
		storage.writeString(PROPERTY_REG_ID, regId);
		Log.i(TAG, "Saving registrationId on app version: "+ appVersion);
		storage.writeInt(PROPERTY_APP_VERSION, appVersion);

	}

	/**
	 * Off registration
	 */
	@Override
	public void uninitialize() {
		// Runs only after initialize; the flag is cleared at once, so a repeated call returns
		// immediately.
		if (isInitialized) {
			Log.i(TAG, "Gcm start uninitialize");
			isInitialized = false;

			final String registrationId = getRegistrationId(context);
			Log.i("registrationId", "uninitialize get regid:"+ registrationId);
			// Requires a non-null stored value; an empty string means no ID was stored and skips
			// both the server unregister and the GCM unregister below.
			if (!registrationId.equals("")) {
				new IGGMobileDeviceService().unregisterDevice(registrationId, new IGGMobileDeviceService.DeviceRegistrationListener() {
					@Override
					public void onDeviceRegistrationFinished(IGGError error) {
						if (error.isNone()) {
							Log.i(TAG, "Gcm uninitialize notification server successfully");
						} else {
							Log.e(TAG, "Gcm uninitialize notification server  failed");
						}
					}
				});
			}

			// The GCM unregister call blocks on the network, so it runs off the calling thread;
			// the stored ID is cleared first, so it stays cleared even if unregister throws
			// IOException.
			new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						if (!registrationId.equals("")) {
							storeRegistrationId("");
							if (gcm==null) {
								gcm = GoogleCloudMessaging.getInstance(context);
							}
							gcm.unregister();//发送取消注册请求
							Log.i(TAG, "Gcm uninitialize success");
						}
						Log.i(TAG, "Gcm isInitialized value:" + isInitialized);
					} catch (IOException ex) {
						Log.e(TAG, "Gcm uninitialize error: "+ ex.getMessage());
					}
				}
			}).start();


		}
	}


	/**
	 * Reads the msg and m_qid extras, so getExtras must be non-null. It reports the arrival as
	 * online when this app's task is on top and as offline otherwise.
	 */
	public static void onMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("msg");
		String qid = intent.getExtras().getString("m_qid");
		Log.i(TAG, "Received message: "+ message);
		Log.i(TAG, "Received messageId: "+ qid);
		
		String queueState;
		if (isAppInForeground(context)) {
			Log.i(TAG, "Received message when app in foreground");
			queueState = IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL;
		} else {
			Log.i(TAG, "Received message when app in background");
			queueState = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
		}
		
		Log.i(TAG, "State of queue to be updated to: "+ queueState);
		new IGGMobileDeviceService().markMessage(qid, queueState, new IGGMobileDeviceService.messageMarkingListener() {
			
			@Override
			public void onMessageMarkingFinished(IGGError error, boolean success) {
				if (success) {
					Log.i(TAG, "markMessage success");
				} else {
					Log.i(TAG, "markMessage failed");
				}
			}
		});
	}

	/**
	 * Marks message qid with the offline-read state; the outcome is only logged.
	 */
	public void onMessageRead(String qid) {
		new IGGMobileDeviceService().markMessage(qid, IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ, new IGGMobileDeviceService.messageMarkingListener() {

			@Override
			public void onMessageMarkingFinished(IGGError error, boolean success) {
				if (success) {
					Log.i(TAG, "onMessageRead success");
				} else {
					Log.i(TAG, "onMessageRead failed");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unregisters every receiver added by registerReceiver, skipping null entries, then drops
		// the list and closes the GCM client.
		if (registeredMessageReceivers != null) {
			Log.e(TAG, "Destroy unregister Receiver service");
			for(BroadcastReceiver messageReceiver: registeredMessageReceivers){
				if(messageReceiver != null){
						context.unregisterReceiver(messageReceiver);
				}
			}
		}
		registeredMessageReceivers = null;
		if (gcm != null) {
			gcm.close();
		}
	}

	/**
	 * application information
	 */
	private static int getAppVersion(Context context) {
		// Returns the versionCode of this app's own package; a missing package becomes an
		// unchecked RuntimeException.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Is the application running in the foreground
	 */
	public static boolean isAppInForeground(Context context) {
		// Compares the package of the most recent task's top activity with this app's package; an
		// empty task list counts as background.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Packs the three values under the keys the handler reads and posts them as a REGISTERREQUEST
	 * message, moving server registration from the worker thread onto the handler's thread.
	 */
	public void showMsg(String registrationId,String iggId,String adId) {
		Message msg = new Message();
		msg.what = REGISTERREQUEST;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("registrationId", registrationId);
		map.put("iggId", iggId);
		map.put("adId", adId);
		msg.obj = map;
		handler.sendMessage(msg);
	}
	
	/**
	 * Registers the receiver for the status broadcasts from sendBroadcast and remembers it for
	 * onDestroy; the same receiver added twice is stored twice.
	 */
	public void registerReceiver(BroadcastReceiver messageReceiver){
		Log.i(TAG, "register BroadcastReceiver");
		context.registerReceiver(messageReceiver, new IntentFilter(NOTIFICATION_ACTION));
		if (registeredMessageReceivers==null) {
			Log.i(TAG, "init registeredMessageReceivers");
			registeredMessageReceivers = new ArrayList<BroadcastReceiver>();
		}
		registeredMessageReceivers.add(messageReceiver);
	}
	
	/**
	 * The intent has no package set, so the broadcast is sent system-wide with
	 * NOTIFICATION_ACTION.
	 */
	private void sendBroadcast(String message){
		Log.i(TAG, "sendBroadcast:" + message);
		Intent intent = new Intent(NOTIFICATION_ACTION);
		intent.putExtra(BROADCAST_EXTRA_KEY, message);
		context.sendBroadcast(intent);
	}
}
