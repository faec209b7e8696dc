/*
 * Binds the account of the current session to other identities: an existing or new game account, a
 * Google token, VK, WeChat, Amazon, Facebook and a device key. Each public method builds a request
 * from the session access key and game id. It sends the request through IGGService or
 * IGGLoginService and reports back asynchronously through its own listener interface, turning
 * server error codes into that listener's code strings. Several success paths set hasBind on the
 * shared IGGAccountSession.currentSession. Every method except checkDeviceIDBind reads the access
 * key from that session, so a session must exist before those calls.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.MD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account Bind
 * 账号绑定
 */
public class IGGAccountBind {

	/**
	 * Log tag used by most log lines here; the VK and device-bind callbacks log under their own
	 * literal tags instead.
	 */
	private static final String TAG = "IGGAccountBind";
	
	/**
	 * Get bind response callbacks 获取绑定回调接口
	 */
	public interface IGGBindListener {
		/**
		 * 
		 * @param success Bind success status(true success, false failed) 绑定成功状态（true是成功，false是失败）
		 *                     
		 * @param errCode 		business code error 错误类型标识                  
		 * 
		 * @param desc Error description 错误描述
		 */
		public void onBindFinished(boolean success, String errCode, String desc);
	}
	
	
	/** bind to exisiting account 绑定己有账号
	 * @param username		your username 游戏中的帐号
	 * @param password		your password 游戏中的密码
	 * @param listener		callback lisenter for bind result 账号绑定的回调接口
	
     */
	public void bindToExistingAccount(String username, String password, final IGGBindListener listener)
	{
		// Server endpoint that attaches the guest account named by access_key to the existing
		// account given by m_name and m_pass.
		String API = IGGURLHelper.getCGIURL("/public/GuestBindParentAccountByKey");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		// The device model string is sent only by this request, not by the other bind calls.
		parameters.put("m_device_type", Build.MODEL);
		parameters.put("m_name", username);
		parameters.put("m_pass", password);
		
		
		IGGService service = new IGGService();
		service.CGIRequest(API, parameters, new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				// The listener gets a null code and an empty description on success, so callers
				// should test the success flag before reading errCode.
				if(error.isNone()) 
				{
					listener.onBindFinished(true, null, "");
				}
				else
				{
					String errType = "";
					String errDesc = "";
					// Business errors carry the server's JSON in userData, and its errCode is
					// mapped to the listener's code strings. For example, 100031 and 100032 both
					// become "B102", while an unlisted code such as 100099 passes through as
					// "100099". errDesc stays empty on this branch.
					if(error.getType() == IGGError.Type.BUSINESS) {
						JSONObject errJSON = (JSONObject)error.userData;
						
						try {
							int errCode = errJSON.getInt("errCode");
							
							switch (errCode) {
							case 100043:
								errType = "B201";
								break;
							case 100042:
								errType = "B101";
								break;
							case 100031:
							case 100032:
								errType = "B102";
								break;
							case 100045:
								errType = "B202";
								break;

							default:
								errType = String.valueOf(errCode);
								break;
							}
						} catch (JSONException e) {
							// A business error whose JSON lacks errCode is reported as the generic
							// "B000" with a fixed description.
							errType = "B000";
							errDesc = "The errCode field is missing within the JSON object";
							
							e.printStackTrace();
							
							Log.e(TAG, errDesc);
						}
					} else {
						// Every non-business error uses "B000". The description comes from the
						// wrapped exception's message when there is one, and otherwise from
						// addtionalDescription.
						errType = "B000";
						
						if(error.getOriginal() == null)
						{
							errDesc = error.addtionalDescription;
						}
						else
						{
							errDesc = error.getOriginal().getMessage();
						}
					}
					
					listener.onBindFinished(false, errType, errDesc);
				}
			}
		});
	}
	
	/**binding new account 绑定新账号
	 * 
	 * @param username		your username to create 游戏中的帐号
	 * @param password		your password to create 游戏中的密码
	 * @param email			your email registered 游戏中设置的电子邮箱
	 * @param listener		callback lisenter for bind result 账号绑定的回调接口
	
     */
	public void bindToNewAccount(String username, String password, String email, final IGGBindListener listener)
	{
		// Server endpoint that creates a new account from m_name, m_pass and email and binds the
		// session's guest account to it.
		String API = IGGURLHelper.getCGIURL("/public/CreateIGGAccountByKey");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		parameters.put("m_name", username);
		parameters.put("m_pass", password);
		// The confirmation field gets the same password, so callers pass it only once.
		parameters.put("m_pass2", password);
		parameters.put("email", email);
		
		
		IGGService service = new IGGService();
		service.CGIRequest(API, parameters, new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if(error.isNone()) 
				{
					listener.onBindFinished(true, null, "");
				}
				else
				{
					String errType = "";
					String errDesc = "";
					if(error.getType() == IGGError.Type.BUSINESS) {
						JSONObject errJSON = (JSONObject)error.userData;
						
						try {
							int errCode = errJSON.getInt("errCode");
							
							// Only the default case exists, so every business errCode reaches the
							// listener as its decimal string, for example 100045 becomes "100045".
							switch (errCode) {
								default:
									errType = String.valueOf(errCode);
									break;
							}
						} catch (JSONException e) {
							errType = "B000";
							errDesc = "The errCode field is missing within the JSON object";
							
							e.printStackTrace();
							
							Log.e(TAG, errDesc);
						}
					} else {
						errType = "B000";
						
						if(error.getOriginal() == null)
						{
							errDesc = error.addtionalDescription;
						}
						else
						{
							errDesc = error.getOriginal().getMessage();
						}
						
						Log.d(TAG, "xxx: " + error.getType().toString());
					}
					
					listener.onBindFinished(false, errType, errDesc);
				}
			}
		});
	}
	
	/**
	 * Get Google bind response callbacks 
	 */
	public interface BindListener {
		/**
		 * hasAccountErr is set only for server codes 10023 and 10024. needRecover is set only when
		 * Google asked the user to take an action.
		 */
		public void onBindFinished(boolean success, boolean hasAccountErr, boolean needRecover);
	}
	
	 public final static int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	 /**
	  * bindToGooglePlay passes this code to startActivityForResult when Google needs user consent,
	  * so the host activity should match on it in onActivityResult and then call bindToGooglePlay
	  * again.
	  */
	 public final static int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	 public final static int REQUEST_CODE_GOOGLEAUTHEXCEPTION = 1003;
	 
	 /** bind to google account 绑定Google
	 * 
	 * @param email email address of your google account
	 * @param listener 
	 */
	public void bindToGooglePlay(final String email, final Activity activity,final BindListener listener) {
		
		// GoogleAuthUtil.getToken blocks on network and must not run on the main thread, so the
		// token is fetched in an AsyncTask and the result is handled in onPostExecute.
		AsyncTask<Object, Integer, Object> getTokenTask = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					Log.i(TAG, "bindToGooglePlay email:" + email + " | context:" + IGGSDK.sharedInstance().getApplication());
					String scope="oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile";
					String accessTokenStr = GoogleAuthUtil.getToken(IGGSDK
							.sharedInstance().getApplication(), email,scope );
                    // The token is removed from the local Google token cache right after it is
                    // read, so the next call fetches a fresh one. The string just read is still
                    // returned and sent to the server.
                    GoogleAuthUtil.invalidateToken(IGGSDK
    				.sharedInstance().getApplication(), accessTokenStr);
                  
					return accessTokenStr;
					
				} catch (GooglePlayServicesAvailabilityException playEx) {
					playEx.printStackTrace();
					return null;
				} catch (UserRecoverableAuthException userAuthEx) {
					// When the user must grant access, the consent screen is started on the given
					// activity. A fixed marker string is then returned so onPostExecute can report
					// needRecover instead of a plain failure.
					activity.startActivityForResult(
							userAuthEx.getIntent(),
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					
					return "UserRecoverableAuthException";
				} catch (GoogleAuthException authEx) {
					authEx.printStackTrace();
					return null;
				} catch (IllegalArgumentException illEx) {
					illEx.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// onPostExecute has three outcomes. The marker string gives (false, false, true).
				// Any other string is a token and goes to handleThirdBind as type "googleplus".
				// Null gives (false, false, false).
				boolean isSuccess = false;
				if (result != null) {
					if(((String)result).equals("UserRecoverableAuthException")){
						listener.onBindFinished(isSuccess,false,true);
					}else{
						handleThirdBind("googleplus", (String)result, listener);
					}
				} else {
					listener.onBindFinished(isSuccess,false,false);
				}
			}
		};

		// The argument is ignored by doInBackground; the task only needs to be started.
		getTokenTask.execute((Void) null);

	}
	
	/**
	 * Sends the session access key, the third-party type name and that service's token through
	 * thirdAccountBind. It maps the result the same way facebookBind does.
	 */
	private void handleThirdBind(String thirdType,String thirdAccessKey,final BindListener listener)
	{
		IGGLoginService loginService = new IGGLoginService();
		loginService.thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(), thirdType, thirdAccessKey,new IGGLoginService.LoginOperationListener() {

			@Override
			public void onLoginOperationFinished(IGGError error,
					Map<String, Object> result) {
				
				if (error.isOccurred()) {

					listener.onBindFinished(false,false,false);
				} else {

					// A "success" value of "1" marks the session as bound. Otherwise, errCode
					// 10023 or 10024 reports hasAccountErr=true, and anything else is a plain
					// failure.
					if (((String) result.get("success")).equals("1")) {
						IGGAccountSession.currentSession.setHasBind(true);
						listener.onBindFinished(true,false,false);
					} else if (((String) result.get("errCode"))
							.equals("10023")) {
						listener.onBindFinished(false,true,false);
					} else if (((String) result.get("errCode"))
							.equals("10024")) {
						listener.onBindFinished(false,true,false);
					} else {

						listener.onBindFinished(false,false,false);
					}
				}
			}
		});
	}
	
	public interface BindVKListener
	{
		/**
		 * 
		 * @param success		is true if bind success, otherwise is false.	true:绑定成功;false:失败                  
		 * 
		 * @param errCode		error code if bind failed	                 错误码
		 * 
		 * @param description 	description of the error	                 错误描述
		 */
		public void onBindFinished(boolean success, String errCode, String description);
	}
	
	/**
	 * Sends a GET request to the VK connect path, with the URL built by getWeChatAPI, carrying the
	 * VK token and user id along with the session key.
	 */
	public void bindVKAccount(String platformToken,String platformId,final BindVKListener listener)
    {
    	HashMap<String, String> parameters = new HashMap<String, String>();
    	parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
    	parameters.put("platform_key", platformToken);
		parameters.put("platform_id", platformId);
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
    	
    	IGGService service = new IGGService();
		service.CGIGeneralGetRequest(IGGURLHelper.getWeChatAPI("/vk/connect"), parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				// A transport or request failure is reported with code "404" and a null
				// description.
				if(error.isOccurred()) {
					listener.onBindFinished(false, "404", null);
				} else {
					try {
						Log.e("bindVKAccount", "errCode====================================");
						// Both errCode and errStr must be present, or the JSONException branch
						// reports "401". The errStr text is only logged and never passed to the
						// listener.
						String errCode = responseJSON.getString("errCode");
						Log.i("bindVKAccount", "errCode:"+errCode);
						String codeDescription  = responseJSON.getString("errStr");
						Log.i("bindVKAccount", "codeDescription:"+codeDescription);
						
						int intErrCode= Integer.parseInt(errCode);
						// With errCode 0, the bind state comes from result["0"].hasbind, where
						// only "1" counts as bound. The session's hasBind is overwritten with that
						// value, so it can also be set to false. Any nonzero errCode passes
						// through unchanged with success false.
						switch (intErrCode) {
						case 0:
							
							JSONObject jsonObj = responseJSON.getJSONObject("result").getJSONObject("0");
							
							String hasBindValue = jsonObj.getString("hasbind");
							Boolean isBinded = false;
							if(hasBindValue != null) {
								if(hasBindValue.equals("1")) {
									isBinded = true;
								}
							}
							IGGAccountSession.currentSession.setHasBind(isBinded);
							listener.onBindFinished(isBinded, errCode, null);
							
							break;
						default:
							listener.onBindFinished(false, errCode, null);
							break;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("bindVKAccount", "errCode:401");
						listener.onBindFinished(false, "401", null);
					}
				}
			}
		});
    }

	public interface BindWeChatListener{
		public void onBindFinished(boolean success, String errCode, String description);
	}
	/**bind to weChat
	 * 
	 * @param weChatAuthCode   the authorization code needed for bind
	 * @param listener 
	 */
	public void bindToWeChat(String weChatAuthCode, final BindWeChatListener listener) {

		// Exchanges the WeChat authorization code for a bind against the session's access key.
		IGGLoginService loginService = new IGGLoginService();
		loginService.weChatAccountBind(IGGAccountSession.currentSession.getAccesskey(), weChatAuthCode,new IGGLoginService.LoginOperationListener(){
		
			@Override
			public void onLoginOperationFinished(IGGError error,Map<String, Object> result) {
				
				// On error, errCode is read from the result map and mapped: 402 to "1", 500 to
				// "3", 200242 to "2", and any other code to "404" with "no network". For example,
				// "200242" reports (false, "2", "the wechat account had been bound to anoter IGG
				// Id").
				if(error.isOccurred()) {
					int errCode=Integer.parseInt((String)result.get("errCode"));
					Log.e(TAG, "errCode："+result.get("errCode"));
					String errStr;
					String errType;
					switch (errCode) {
						case 402:
							errStr="invalid wechat auth code, maybe it's expired";
							errType="1";
							break;
						case 500:
							errStr = "an exception happened, check underlying error for detail";
							errType="3";
							break;
						case 200242:
							errStr = "the wechat account had been bound to anoter IGG Id";
							errType="2";
							break;
						default:
							errStr = "no network";
							errType="404";
							break;
					}
					listener.onBindFinished(false, errType, errStr);
				}else{
					
					// Without an error, only errCode "0" is a success; it sets hasBind and reports
					// (true, "0", "bind success"). Any other or missing code reports (false, null,
					// null).
					String errCode = (String)result.get("errCode");
					if(errCode != null) {
						if(errCode.equals("0")) {
							IGGAccountSession.currentSession.setHasBind(true);
							listener.onBindFinished(true, "0", "bind success");
						}else{
							listener.onBindFinished(false, null, null);
						}
					}else {
						
						listener.onBindFinished(false, null, null);
					}
				}
			}
		});
	
	}
	
	
	public interface BindAmazonListener{
		public void onBindFinished(boolean success, String errCode, String description);
	}
	/**
	 * bind to amazon
	 * @param amazonAuthCode the authorization code needed for bind
	 * @param listener
	 */
	public void bindToAmazonCount(String amazonAuthCode,final BindAmazonListener listener) {
		// Same flow and same code mapping as bindToWeChat, but with Amazon wording in the
		// descriptions and the Amazon bind call.
		IGGLoginService loginService = new IGGLoginService();
		loginService.amazonAccountBind(IGGAccountSession.currentSession.getAccesskey(), amazonAuthCode,new IGGLoginService.LoginOperationListener(){
		
			@Override
			public void onLoginOperationFinished(IGGError error,Map<String, Object> result) {

				// Codes 402, 500 and 200242 map to "1", "3" and "2"; every other code, including
				// unrelated server errors, is reported as "404" "no network".
				if(error.isOccurred()) {
					int errCode=Integer.parseInt((String)result.get("errCode"));
					Log.e(TAG, "errCode："+result.get("errCode"));
					String errStr;
					String errType;
					
					switch (errCode) {
					case 402:
						errStr = "invalid amazon auth code, maybe it's expired";
						errType = "1";
						break;
					case 500:
						errStr = "an exception happened, check underlying error for detail";
						errType = "3";
						break;
					case 200242:
						errStr = "the amazon account had been bound to anoter IGG Id";
						errType = "2";
						break;
					default:
						errStr = "no network";
						errType = "404";
						break;
					}
					
					listener.onBindFinished(false, errType, errStr);
				}else{
					String errCode = (String)result.get("errCode");
					if(errCode != null) {
						if(errCode.equals("0")) {
							IGGAccountSession.currentSession.setHasBind(true);
							listener.onBindFinished(true, "0", "bind success");
						}else{
							listener.onBindFinished(false, null, null);
						}
					}else {
						
						listener.onBindFinished(false, null, null);
					}
				}
			}
		});
	
	}
	
	
	/**
	 * bind guest account to facebook
	 * @param accessKey
	 * @param listener
	 */
	public void facebookBind(String accessKey,final BindListener listener){
		
		IGGLoginService loginService = new IGGLoginService();
		// Here accessKey is the Facebook token, sent as the third-party key under type "Facebook".
		// The account itself is still identified by the session's own access key.
		loginService.thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(), "Facebook", accessKey,new IGGLoginService.LoginOperationListener() {

			
			@Override
			public void onLoginOperationFinished(IGGError error, Map<String, Object> result) {
				if (error.isOccurred()) {

					listener.onBindFinished(false,false,false);
				} else {

					// The result handling matches handleThirdBind: "1" binds the session, codes
					// 10023 and 10024 set hasAccountErr, and everything else is a plain failure.
					if (((String) result.get("success")).equals("1")) {
						IGGAccountSession.currentSession.setHasBind(true);
						listener.onBindFinished(true,false,false);
					} else if (((String) result.get("errCode"))
							.equals("10023")) {
						listener.onBindFinished(false,true,false);
					} else if (((String) result.get("errCode"))
							.equals("10024")) {
						listener.onBindFinished(false,true,false);
					} else {

						listener.onBindFinished(false,false,false);
					}
				}
			}
		});
	}
	/**********************	Device bind ***********************/
	public interface checkDeviceIDBindListener{
		public void onBindFinished(boolean success,String errCode, String returnValue);
	}
	/**
	 * checkDeviceIDBind
	 * @param deviceID	device Id
	 * @param listener
	 */
	public void checkDeviceIDBind(final String deviceID,final checkDeviceIDBindListener listener) {
		
		// Looks up which account the device ID is bound to, using it as a "guest" third-party id.
		// No session access key is sent, so this works before a session exists.
		String API = IGGURLHelper.getCGIURL("/public/GetMIDBy3rdId");
		HashMap<String, String> parameters = new HashMap<String, String>();
		Log.i(TAG, "checkDeviceIDBind b_key:"+deviceID);
		parameters.put("b_key", deviceID);
		parameters.put("s_type", "guest");
		IGGService service = new IGGService();
		service.CGIGeneralRequest(API, parameters, new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGError error,
					JSONObject responseJSON, String responseRaw) {
				// A request failure is reported as "400" with an empty returnValue.
				if(error.isOccurred()) {
					listener.onBindFinished(false, "400", "");
				}else{
					String errStr="";
					try {
						String errCode = responseJSON.getString("errCode");
						Log.i("bindAssessKeytoDevice", "errCode:"+errCode);
						// Any nonzero server errCode is reported as "401" with "server error"; the
						// server's own code is only logged.
						String errType="401";
						int errorCode= Integer.parseInt(errCode);
						switch(errorCode) {
							case 0:
								// With errCode 0, a result["0"].return of "0" is a success and
								// echoes the device ID back as returnValue. Any other value is
								// reported as (false, "1", value).
								JSONObject jsonObj = responseJSON.getJSONObject("result").getJSONObject("0");
								String ret = jsonObj.getString("return");
								Log.i("bindAssessKeytoDevice", "check result:"+ret);
								if(ret != null)
								{
									if(ret.equals("0"))
									{
										listener.onBindFinished(true,"0",deviceID);
									}else{
										
										listener.onBindFinished(false,"1",ret);
									}
								}
								else{
									
									listener.onBindFinished(false,"1",ret);
								}
						
								break;
							default:
								errStr = "server error";
							    listener.onBindFinished(false,errType,errStr);
								break;
							}
					} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, errStr);
							// Missing errCode or result fields are reported as "401" with a fixed
							// description.
							String errDesc = "The errCode field is missing within the JSON object";
							String errCode = "401";
							listener.onBindFinished(false, errCode, errDesc);
					}
				}
			}
		});
	}

	public interface BindDeviceListener{
		public void onBindFinished(boolean success,String errCode, String returnValue);
	}
	/**
	 * @param decevice_key
	 * @param listener
	 */
	public void bindAssessKeytoDevice(final String decevice_key,final String b_key,final BindDeviceListener listener) {
		String API = IGGURLHelper.getCGIURL("/public/BindToIggByKey");
		// The millisecond timestamp is both sent as m_key and included in the digest, so m_data
		// differs on every call.
		String m_key = System.currentTimeMillis() + "";
		MD5 md5 = new MD5();
		// m_data is the lowercase hex MD5 of the session key, b_key, the SDK enhanced key, m_key
		// and the literal "guest", concatenated in that order. Changing any part or the order
		// changes the digest. The "guest" literal matches the s_type sent below.
		String m_data = md5.getMD5ofStr(IGGAccountSession.currentSession.getAccesskey() + 
				b_key + 
				IGGSDK.sharedInstance().getEnhancedSecretKey()+
				m_key + 
				"guest").toLowerCase(Locale.US);
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		// This request sends the session key under "signed_key" rather than the "access_key" name
		// the other requests use.
		parameters.put("signed_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("b_key", b_key);
		parameters.put("s_type", "guest");
		
		parameters.put("m_key", m_key);
		parameters.put("m_data", m_data);
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		Log.i(TAG, " b_key:"+b_key);
		IGGService service = new IGGService();
		service.CGIGeneralRequest(API, parameters, new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGError error,
					JSONObject responseJSON, String responseRaw) {
				if(error.isOccurred()) {
					listener.onBindFinished(false, "400", "");
				}else{
					String errStr="";
					try {
						String errCode = responseJSON.getString("errCode");
						Log.i("bindAssessKeytoDevice", "errCode:"+errCode);
						boolean isSuccess = false;
						int errorCode= Integer.parseInt(errCode);
						// errCode 0 is a success only when result["0"].return is "1". Each listed
						// code gets a fixed description, and 100015 (already bound) also counts as
						// success. Unlisted codes keep an empty description.
						switch(errorCode) {
							case 0:
								JSONObject jsonObj = responseJSON.getJSONObject("result").getJSONObject("0");
								String ret = jsonObj.getString("return");
								Log.i("bindAssessKeytoDevice", "check result:"+ret);
								if(ret != null && ret.equals("1"))
								{
									errStr = "success";
									isSuccess = true;
								}else{
									errStr = "fail";
								}
						
								break;
							case 100001:
								errStr = "Error parameter:signed_key";
								break;
							case 100002:
								errStr = "Error parameter:b_key";
								break;
							case 100003:
								errStr = "Error parameter:s_type";
								break;
							case 100005:
								errStr = "The parameters are not supported";
								break;
							case 100006:
								errStr = "Error parameter:m_key";
								break;
							case 100007:
								errStr = "Error parameter:m_data";
								break;
							case 100008:
								errStr = "valid data:m_valid_key";
								break;
							case 100011:
								errStr = "get_iggid_by_key:iggid is empty";
								break;
							case 100015:
								// already bound counts as a successful bind
								errStr = "GetMIDBy3rdId:Users already bind to igg";
								isSuccess = true;
								break;
								
							default:
								break;
							}
					
							// The reported code is always the server's decimal errCode. For
							// example, 100002 reports (false, "100002", "Error parameter:b_key").
							String errType = String.valueOf(errorCode);
							listener.onBindFinished(isSuccess,errType,errStr);
					} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, errStr);
							String errDesc = "The errCode field is missing within the JSON object";
							// A JSON parse failure is reported under the fixed code "100016"
							// rather than a code returned by the server.
							String errCode = "100016";
							listener.onBindFinished(false, errCode, errDesc);
					}
				}
			}
		});
	}

}
