package com.syvitia.sdk.service;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the push-message device endpoints. Each call sends a parameter map through IGGService
 * and reports the result only through the given listener, so every listener passed in must be
 * non-null.
 */
public class IGGMobileDeviceService extends IGGService{

	/**
	 * Callbacks for accessing device registration service.
	 */
	public interface  DeviceRegistrationListener {
		/**
		 * notify the device registration finished.
		 * @param error	Error occurred during the device registration.
		 */
		public void onDeviceRegistrationFinished (IGGError error);
	}

	public interface DeviceListener{
		public void onSuccessListener(String success, String message);
	}

	/**
	 * Callbacks for updating a user.
	 */
	public interface UpdateUserListener {
		/**
		 * notify the update user finished.
		 * @param error Error occurred during the update user.
		 */
		public void onUpdateUserListenerFinished (IGGError error);
	}

	/**
	 * Callbacks for loading message types.
	 */
	public interface  MessageTypesListener {
		/**
		 * notify the message types load finished.
		 * @param types		The list of message types.
		 * @param error		Error occurred during the message types load, or NULL if no error.
		 */
		public void onMessageTypesLoadFinished (IGGError error, String[] types);
	}

	/**
	 * Callbacks for Message Marking.
	 */
	public interface  messageMarkingListener {
		/**
		 * notify the Message Marking finished.
		 * @param error			Error occurred during the marking, or NULL if no error.
		 * @param markSuccess	marking success or failure.
		 */
		public void onMessageMarkingFinished (IGGError error, boolean markSuccess);
	}

	protected static final String TAG = "IGGMobileDeviceService";

	public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";

	public static final String MESSAGE_STATE_OFFLINE_READ = "4";

	public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

	/** Update the registered device information.
	 * @param deviceInfo The registered device information.
	 * @param newRegisterId The new device register id.
	 * @param listener For accessing the registration information.
	 */
	public void updateRegisterDevice(IGGMobileDeviceInfo deviceInfo, String newRegisterId, String status, final DeviceRegistrationListener listener){
		String URL =  IGGURLHelper.getDeviceRegisterAPI("/api/set_device.php");
		HashMap<String, String> params = new HashMap<String, String>();
		// Two ids go out together: d_regid is the id currently held in deviceInfo, and new_regid
		// is the one replacing it.
		params.put("d_regid", deviceInfo.getD_regid());
		params.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
		// Every parameter value is a String, so the numeric offset is turned into text by
		// concatenation.
		params.put("tz_timezone", "" + DeviceUtil.getTimeZoneOffset());
		// Uppercasing with Locale.US keeps the code independent of the device locale. Under a
		// Turkish default locale, "it" would become "İT" instead of "IT".
		params.put("d_country", DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
		Log.e(TAG, "d_language:" + DeviceUtil.getLanguage(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
		params.put("d_language", DeviceUtil.getLanguage(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
		params.put("new_regid", newRegisterId);
		params.put("d_status", status);
		params.put("d_mute_start", "");
		params.put("d_mute_end", "");

		// Only the error reaches the listener; the response body is discarded.
		super.postRequest(URL, params, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				listener.onDeviceRegistrationFinished(error);
			}
		});
	}  	
	
	/**
	 * Requires a non-null IGGAccountSession.currentSession. mtIds is sent unchanged as mt_ids.
	 */
	public void updateUser(String mtIds, final UpdateUserListener listener){
		String URL  =  IGGURLHelper.getDeviceRegisterAPI("/api/set_user.php");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("iggid", IGGAccountSession.currentSession.getIGGId());
		params.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
		params.put("nickname", IGGAccountSession.currentSession.getIGGId());
		// Milliseconds since the epoch, sent as decimal text.
		params.put("last_login_time", Long.toString(System.currentTimeMillis()));
		params.put("mt_ids", mtIds);

		super.postRequest(URL, params, new GeneralRequestListener(){

			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {
				listener.onUpdateUserListenerFinished(error);
			}
			
		});
	}
	
	public void loadMessageTypes(final MessageTypesListener listener){
		// The game id is put into the query string without URL encoding, so it must already be
		// URL-safe.
		String URL = String.format("%s?g_id=%s", IGGURLHelper.getDeviceRegisterAPI("/api/get_msg_type.php"), IGGSDK.sharedInstance().getGameId());
		super.getRequest(URL, null, new GeneralRequestListener(){
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {
				// The last 32 characters of the body are cut off before parsing. A missing or
				// shorter body reports the request's error, or a business error.
				if (responseString == null || responseString.length() < 32) {
					listener.onMessageTypesLoadFinished(error.isOccurred() ? error : IGGError.businessError(null), null);
					return;
				}
				String rawJSON = responseString.substring(0, responseString.length() - 32);
				try {
					JSONObject jsonObject = new JSONObject(rawJSON);
					// getString throws JSONException when the key is missing, so a missing errCode
					// ends in the catch block rather than at the null test.
					String errCode = jsonObject.getString("errCode");
					// Every rejection path reports businessError with null types. Types are
					// delivered only when all checks pass.
					if((errCode==null) || !errCode.equals("0")){
						listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
						return; 
					}
					JSONObject returnObject=jsonObject.getJSONObject("result").getJSONObject("return");
			        String success =returnObject.getString("success");
			        if((success==null) || !success.equals("1")){
			        	listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
			        	return;
			        }
			        
			        JSONArray jsonArray = returnObject.getJSONArray("types");
			        // An empty types array also counts as a failure.
			        if(jsonArray==null || jsonArray.length()==0){
			        	listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
			        	return;
			        }
					int length = jsonArray.length();
					String[] typesArray = new String[length];
					for(int i=0; i<length; i++){
						typesArray[i] = jsonArray.getString(i);
					}
					// On success, the error object from the transport is passed on as received.
					listener.onMessageTypesLoadFinished(error, typesArray);
				} catch (JSONException e) {
					listener.onMessageTypesLoadFinished(IGGError.businessError(e), null);
					e.printStackTrace();
				}
			}			
		});
	}
	
	/**
	 * Registers the device to IGG mobile push message server for receiving push message.
	 * @param regId The register id.
	 * @param listener
	 *            Callback function for notifying the device registration completed.
	 */
	public void registerDevice(String pushMessageType, final String regId, String IGGID, final String adId, final DeviceRegistrationListener listener){
		// Convenience overload that takes the context and game id from the SDK singleton.
		Context context = IGGSDK.sharedInstance().getApplication();
		String gameId =IGGSDK.sharedInstance().getGameId();
		registerDevice(context,gameId,pushMessageType,regId,IGGID,adId,listener);
	}
	
	/**
	 * Registers the device to IGG mobile push message server for receiving push message.
	 * @param context the context from parent.
	 * @param gameId The game id assigned by IGG.
	 * @param regId The register id.
	 * @param IGGID for now is nickname.
	 * @param adId google adtracing ID
	 * @param listener Callback function for notifying the device registration completed.
	 */
	public void registerDevice(Context context,String gameId,String pushMessageType, final String regId, String IGGID, final String adId,final DeviceRegistrationListener listener){
		
		// context must be non-null, because it is dereferenced below for the content resolver and
		// the telephony service.
		HashMap<String,String> map = new HashMap<String,String>();
		
		map.put("d_type",pushMessageType);
		
		map.put("iggid", IGGID);
		
		Log.i(TAG, "g_id value: " + gameId);
		map.put("g_id", gameId);
		
		Log.i(TAG, "d_regid value: " + regId);
		map.put("d_regid", regId);
		
		Log.i(TAG, "tz_timezone value: "+ DeviceUtil.getTimeZoneOffset());
		map.put("tz_timezone", "" + DeviceUtil.getTimeZoneOffset());
		
		Log.i(TAG, "d_country value: " + DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
		map.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
		
		Log.e(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
		map.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
		
		if(context==null){
			Log.e(TAG, "context value: " +  "null ");
		}

		Log.i(TAG, "IGGID value: " + IGGID);
		map.put("nickname", IGGID);
		
		Log.i(TAG, "d_imei value: "+ DeviceUtil.getIMEI(context));
		map.put("d_imei", DeviceUtil.getIMEI(context));
		
		Log.i(TAG, "d_wifi_address value: "+ DeviceUtil.getLocalMacAddress(context));
		map.put("d_wifi_address", DeviceUtil.getLocalMacAddress(context));
		
		Log.i(TAG, "d_adid value:" + adId);
		map.put("d_adid", adId);
		
		// ANDROID_ID is read twice: once for the log line and once for the map.
		Log.i(TAG, "d_android_id: " + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
		map.put("d_android_id",Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
		
		Log.i(TAG, "d_serial_id: "+  DeviceUtil.getDeviceSerial());
		map.put("d_serial_id", DeviceUtil.getDeviceSerial());
		
		Log.i(TAG, "d_model: " + android.os.Build.MODEL );
		map.put("d_model", android.os.Build.MODEL);
		
		// The cast result is used without a check, so the operator fields below depend on the
		// telephony service being available.
		TelephonyManager phoneMgr=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Log.i(TAG, "d_manufacturer: " + android.os.Build.MANUFACTURER);
		map.put("d_manufacturer",android.os.Build.MANUFACTURER);
		
		Log.i(TAG, "d_os_version: " + android.os.Build.VERSION.RELEASE);
		map.put("d_os_version",android.os.Build.VERSION.RELEASE);
		
		// Android returns an empty string here when no SIM operator is known.
		Log.i(TAG, "d_operator_code: " + phoneMgr.getSimOperator());
		map.put("d_operator_code", phoneMgr.getSimOperator());
		
		Log.i(TAG, "d_operator_name: " + phoneMgr.getNetworkOperatorName());
		map.put("d_operator_name", phoneMgr.getNetworkOperatorName());
		
		String URL=IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");
		
		IGGService service =new IGGService();
		service.postRequest(URL, map, new GeneralRequestListener(){

			@Override
			
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,
					String responseString) {
				// The body is only logged; the listener receives just the error.
				Log.i(TAG, "registerDevice responseString:" + responseString);
				listener.onDeviceRegistrationFinished(error);
			}
			
		});
		
	}

	/**
	 * Unregisters the device from IGG mobile push message server.
	 * @param regId the reg_id from register device.
	 * @param listener Callback function for notifying the device unregistration
	 *            completed.
	 */
	public void unregisterDevice(String regId, final DeviceRegistrationListener listener) {
		// As in updateUser, currentSession must be set before this call.
		String URL =  IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("g_id", IGGSDK.sharedInstance().getGameId());
		params.put("d_regid", regId);
		params.put("iggid", IGGAccountSession.currentSession.getIGGId());
		super.postRequest(URL, params, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				listener.onDeviceRegistrationFinished(error);
			}
		});
	}

	/**
	 * Sets the message as 'marked'.
	 * @param messageId     String for the message id from IGG mobile push message server.
	 * @param messageState  String for the message state .
	 * @param listener      For accessing the information regarding the message being marked.
	 */
	public void markMessage(String messageId, String messageState, final messageMarkingListener listener) {
		String URL = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
		Log.i(TAG, String.format("Mark state of message %s with %s", messageId, messageState));
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("qid", messageId);
		params.put("q_status", messageState);
		super.postRequest(URL, params, new GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				try {
					Log.i(TAG, "responseString: "+ responseString);
					// The body is parsed whatever the transport error says. Marking counts as
					// success only when errCode is "0" and result.return.success is "1". Any other
					// value, or a missing or unreadable body, reports false along with the
					// transport error.
					JSONObject jsonObject = new JSONObject(responseString);
					String errCode = jsonObject.getString("errCode");
					if((errCode==null) || !errCode.equals("0")){
						listener.onMessageMarkingFinished(error, false);
						return; 
					}
					JSONObject returnObject=jsonObject.getJSONObject("result").getJSONObject("return");
			        String success =returnObject.getString("success");
			        if((success==null) || !success.equals("1")){
			        	listener.onMessageMarkingFinished(error, false);
			        	return;
			        }else{
			        	listener.onMessageMarkingFinished(error, true);
			        }

				} catch (Exception e) {
					e.printStackTrace();
					listener.onMessageMarkingFinished(error, false);
				}
		        
			}
		});
	}
}
