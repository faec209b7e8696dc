/*
 * Keeps one shared center that listens for in-app broadcasts with the action ACTION_CODE_RECEIVER
 * and hands push message data to a listener registered per business type. Call init first: it
 * creates the listener map and registers the receiver, and addPushMessageLister does nothing until
 * the map exists. Each broadcast's extras are copied into a PushCommonMessageInfo. Only the CRM
 * listener is ever called, and only when the "m_crm" extra is non-empty.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant.PushMessageBusinessType;
import com.syvitia.sdk.bean.PushCommonMessageInfo;

import java.util.HashMap;
import java.util.Map;

public class IGGNotificationMessageCenter {
 	private Context context;
	/**
	 * Holds one listener per business type, because put replaces any earlier listener for the same
	 * key.
	 */
	private Map<PushMessageBusinessType, IGGPushMesageListener> listeners;
	private static final String TAG="IGGNotificationCenter";

	private boolean receiverRegistered;

	private static IGGNotificationMessageCenter instance ;
	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public  static IGGNotificationMessageCenter sharedInstance() {
		if(instance == null ) {
			instance = new IGGNotificationMessageCenter();
		}
		return instance;
	}
	/**
	 * A single receiver instance for the lifetime of the center, registered at most once by
	 * registerMessageReceiver.
	 */
	BroadcastCodeReceiver receiver = new BroadcastCodeReceiver();
	public static final String ACTION_CODE_RECEIVER = "action.IGGNotification_message_rceiver";
	/**
	 * Each call replaces the listener map, so listeners added before a repeated init are lost; the
	 * receiver is still registered only once because of receiverRegistered.
	 */
	public void init(Context aContext){
		listeners = new HashMap<PushMessageBusinessType, IGGPushMesageListener>();
		context=aContext;
		registerMessageReceiver();

	}
	/**
	 * Before init the map is null and the listener is silently dropped, so init must run first.
	 */
	public void addPushMessageLister(PushMessageBusinessType type , IGGPushMesageListener listener) {
		if (listeners !=null) {
			listeners.put(type, listener);
		}
	}
	/**
	 * Becomes true once init has registered the receiver; nothing shown ever sets it back to
	 * false.
	 */
	public boolean isReg(){
		return receiverRegistered;
	}
	private void registerMessageReceiver() {
		if (!receiverRegistered){
			Log.i(TAG, "registerReceiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction(IGGNotificationMessageCenter.ACTION_CODE_RECEIVER);
			// From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to
			// broadcasts sent from this app. Before it, only senders holding the app's own
			// signature permission get through.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.C2D_MESSAGE", null);
			}
			// Set only after registering, so later init calls skip registration and the receiver
			// is not registered twice.
			receiverRegistered = true;
		}

		
	}
	public class BroadcastCodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"BroadcastCodeReceiver");
			Bundle bundle = intent.getExtras();
			// msg, m_qid and m_display are copied into the message, while m_crm is passed beside
			// it as dataRef.
			PushCommonMessageInfo messageInfo = new PushCommonMessageInfo();
			messageInfo.setMessage(intent.getExtras().getString("msg"));
			messageInfo.setMqid(intent.getExtras().getString("m_qid"));
			messageInfo.setDisplay(intent.getExtras().getString("m_display"));
			String dataRef = bundle.getString("m_crm");
			// Only the CRM key triggers a call. For example, with CRM and another type both
			// registered and m_crm set to "x", handleMessage runs once with dataRef "x".
			for (PushMessageBusinessType type : listeners.keySet()) {
				if (type == PushMessageBusinessType.CRM) {
					if (dataRef !=null && !dataRef.equals("")) {
						listeners.get(PushMessageBusinessType.CRM).handleMessage(messageInfo,dataRef);
					}
				}
			}
		}
	}
	
	/**
	 * Receives the built message and the m_crm string, which is never null or empty when called
	 * from the receiver.
	 */
	public interface IGGPushMesageListener {
		void handleMessage(PushCommonMessageInfo iggPush, String dataRef);
	}
}
