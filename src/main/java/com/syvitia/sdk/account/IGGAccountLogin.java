/*
 * Handles every sign-in path of the SDK: restoring a stored session, guest login keyed on a device
 * identifier, third-party logins (Facebook, WeChat, Amazon, VK, Google Play) and username/password
 * login or registration. Each path builds request fields and hands them to IGGLoginService or
 * IGGService. In the asynchronous callback it either publishes a new IGGAccountSession as the
 * shared static currentSession or, on most failures, invalidates it, then reports to the caller's
 * listener. The device identifier is a comma-separated key=value list kept both in
 * IGGDeviceStorage and in the SDK's register id, and guest login may rewrite both. Every session's
 * expiry string comes from getExpireTime.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.UUIDUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles login work flow for different login providers
 */
public class IGGAccountLogin {

	public static final String TAG = "IGGLogin";
	/**
	 * Key lifetime in seconds, sent as keep_time or m_keeptime and used by getExpireTime; it is
	 * public, static and not final, so changing it affects every later login in the process.
	 */
	public static int ACCESS_KEY_EXPIRED_IN = 2592000; //30 days

	/**
	 * Trying to restore the session with the last used login method. If LoginDelegate is provided and it returns a Facebook access token
	 * that doesn't match the restored session, it logs in with Facebook instead. Otherwise a valid restored session is verified if needed,
	 * and an invalid one leads to a guest login with the device identifier.
	 * @param listener
	 * @param loginDelegate
	 */
	public void login(final LoginListener listener, LoginDelegate loginDelegate) {
		Log.i(TAG,"Attempt to restore session from local storage");
		// The restored session is used below without a null check, both for the delegate
		// comparison and for the validity test, so restoreAsCurrent must return an object even
		// when nothing is stored.
		final IGGAccountSession session = IGGAccountSession.restoreAsCurrent();

		// A Facebook token from the delegate overrides the restored session in two cases: the
		// restored login type is not FACEBOOK, or it is but for a different user id. For example,
		// a restored GUEST session plus a token for user 42 leads to a Facebook login as 42.
		if (loginDelegate != null) {
			IGGFaceBookPlatformAccessToken thirdPlatformToken = loginDelegate.thirdPlatformAccessToken();
			if (thirdPlatformToken != null) {
				if (session.getLoginType() != IGGSDKConstant.IGGLoginType.FACEBOOK) {
					// The stored session is invalidated before the request, so the old one is not
					// current while the Facebook login is pending, and a failed login reports the
					// invalidated session.
					IGGAccountSession.invalidateCurrentSession();
					loginWithFacebook(thirdPlatformToken.getUserID(), thirdPlatformToken.getTokenString(), listener);
					// Returning here keeps the restored-session check and guest login from also
					// running and calling the listener a second time.
					return;
				} else if (!thirdPlatformToken.getUserID().equals(session.getThirdPlatformId())) {
					IGGAccountSession.invalidateCurrentSession();
					loginWithFacebook(thirdPlatformToken.getUserID(), thirdPlatformToken.getTokenString(), listener);
					return;
				}
			}
		}

		//session restored from local storage
		if (session.isValid()) {
			Log.i(TAG,"Session fetched from local storage is valid:");
			session.dumpToLogCat();
			// verifyIfNeed reports asynchronously. Expiry of either the access key or the token
			// goes to onLocalSessionExpired; otherwise the restored session is reported as logged
			// in, and only then is the last login time updated.
			session.verifyIfNeed(new IGGAccountSession.IGGSessionListener() {
				@Override
				public void onSessionExpired(boolean accessKeyExpired, boolean tokenExpired, IGGAccountSession session) {
					if (accessKeyExpired || tokenExpired) {
						listener.onLocalSessionExpired(true, session);
					}
					else {
						listener.onLoginFinished(session);
						IGGAppProfile.sharedInstance().updateLastLoginTime();
					}
				}
			});
		}else{
			Log.i(TAG,"Session fetched from local storage is valid. Trying to login as guest" +
					" with device identifier");
			// Exceptions thrown while preparing guest login end in onLoginFinished(null);
			// exceptions thrown later inside the advertising-id callback are outside this try.
			try {
				Log.i(TAG,"IGGSDK.sharedInstance().getDeviceRegisterId() device ID:" + IGGSDK.sharedInstance().getDeviceRegisterId());
			    boolean ifDelayPost = false;
				final IGGDeviceStorage deviceStorage = new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication());
				final String storedDeviceUID = deviceStorage.currentDeviceUID();          //格式："mac=...,uuid=..."
				Log.i(TAG,"IGGSDK.sharedInstance().isChinaMainland()====="+IGGSDK.sharedInstance().isChinaMainland());
				// In these two cases, China mainland or the emulator flag, guest login starts at
				// once with no advertising-id lookup.
				if(IGGSDK.sharedInstance().isChinaMainland()||deviceStorage.getEmulatorFlag()){// skip GAID in China mainland and on emulators
					loginAsGuest(new IGGDeviceGuest(),listener);
				}else{
					// An empty stored identifier, or one without "gaid" anywhere in it, makes the
					// request wait for the advertising id. One that already contains "gaid" logs
					// in immediately with the stored value.
					if(storedDeviceUID.equals("")||storedDeviceUID.indexOf("gaid")==-1){
						Log.e(TAG ,"gaid Delay");
						ifDelayPost = true;//延迟POST login请求
					}

					if(ifDelayPost){
						// Guest login is started only from inside this callback, so any identifier
						// update below is stored before loginAsGuest reads the storage again.
						DeviceUtil.getAdvertisingId(new DeviceUtil.getAdvertisingIdListener() {
							@Override
							public void onRequestFinished(String gaid) {
								// A null or empty gaid leaves storage untouched and falls through
								// to guest login with the existing identifier.
								if(gaid != null&&!gaid.equals("")){
									Log.i(TAG,"Delay gaid:"+gaid);

									// 格式 : mac=...,uuid=...,gaid=...
									String newDeviceUIDList ="";
									if(!storedDeviceUID.equals("")){
										// Appends the gaid to the existing list, e.g. stored
										// "mac=a,uuid=b" with gaid g becomes
										// "mac=a,uuid=b,gaid=g".
										if(storedDeviceUID.indexOf("gaid=")==-1){                                          // gaid not exist
											newDeviceUIDList += (storedDeviceUID+","+"gaid="+gaid);
										}else{
											if(storedDeviceUID.indexOf(",")==-1){                                      //  single entry, e.g. gaid=...
                                                String[] keyValue = storedDeviceUID.split("=");
                                                if( keyValue[0] != null && keyValue[0].equals("gaid")) {
                                                    newDeviceUIDList = "gaid=" + gaid;              // 替换
                                                }else{
                                                    newDeviceUIDList += ",gaid=" + gaid;
                                                }
											}else if(storedDeviceUID.indexOf(",")!=-1) {                               // several entries, e.g. mac=...,uuid=...,gaid=...
												String[] entries = storedDeviceUID.split(",");
												for (int x = 0; x < entries.length; x++) {
													String[] keyValue = entries[x].split("=");
													if(keyValue[0] != null && (keyValue[0]).equals("gaid")) {
														newDeviceUIDList += "gaid=" + gaid + ",";
													}else{
														newDeviceUIDList += entries[x] + ",";
													}
												}
												newDeviceUIDList = newDeviceUIDList.substring(0, newDeviceUIDList.length() - 1); // remove last ","
                                            }
										}
										// The rebuilt list is written both to persistent device
										// storage and to the SDK's in-memory register id, so later
										// reads of either agree.
										deviceStorage.setDeviceUID(newDeviceUIDList);
										IGGSDK.sharedInstance().setDeviceRegisterId(newDeviceUIDList);
									}else{
										// With nothing stored, the gaid alone becomes the
										// identifier, e.g. "gaid=g".
										deviceStorage.setDeviceUID("gaid="+gaid);
										IGGSDK.sharedInstance().setDeviceRegisterId("gaid="+gaid);
									}
								}
								// Runs whether or not a gaid arrived, so the listener is still
								// reached when the advertising-id lookup yields nothing.
								loginAsGuest(new IGGDeviceGuest(), listener);
							}
						});     // end DeviceUtil.getAdvertisingId(
					}else{
						loginAsGuest(new IGGDeviceGuest(),listener);
					}
				}
			}catch (Exception exp){
				listener.onLoginFinished(null);
			}
		}
	}

	/**
	 * Login as guest with IGGGuest instance
	 * @param user An instance of IGGGuest
	 * @param listener A generic listener
	 */
	public void loginAsGuest(IGGGuest user, final LoginListener listener){

		// The stored identifier is only a default for guestId; it is used when
		// user.getIdentifier() throws.
		IGGDeviceStorage deviceStorage = new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication());
		final String originalDeviceUID  = deviceStorage.currentDeviceUID();
        IGGLoginInfo logininfo = new IGGLoginInfo();
		String guestId = originalDeviceUID;
		try {
			guestId = user.getIdentifier();
		}catch (Exception e){
			e.printStackTrace();
		}
		// With no usable identifier, a UUID from UUIDUtil is used and stored as "uuid=<value>" in
		// both places, replacing any earlier list.
		if (guestId == null||guestId.equals("")) {
			Log.i("loginAsGuest", "uuid as deviceid ");
			guestId = UUIDUtil.getUUID(IGGSDK.sharedInstance().getApplication());
			deviceStorage.setDeviceUID("uuid="+guestId);
			IGGSDK.sharedInstance().setDeviceRegisterId("uuid="+guestId);
		}
		// m_guest carries whatever getIdentifier returned, the stored list if it threw, or the
		// bare UUID in the fallback case.
		logininfo.setM_guest(guestId);

		// The expiry is computed on the client before the request is sent, so it counts from this
		// call and not from the server's reply.
		String expireTime = getExpireTime();
		Log.i("GuestLoginOperation", "expireTime：" + expireTime);

		// m_key is the current time in milliseconds written as a decimal string.
		logininfo.setM_key(System.currentTimeMillis() + "");
		logininfo.setKeep_time((int) ACCESS_KEY_EXPIRED_IN);
		logininfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
		IGGLoginService loginService = new IGGLoginService();
		loginService.guestLogin(logininfo, new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGError error, Map<String, Object> data) {
				// Any error, business or otherwise, ends with the current session invalidated. For
				// business errors the server errCode is only logged, and a missing errCode only
				// logs a warning.
				if (error.isOccurred()) {
					if (error.getType() == IGGError.Type.BUSINESS) {
						try {
							JSONObject errorJSONObject = (JSONObject)error.userData;
							String errorCode = errorJSONObject.getString("errCode");
							Log.e(TAG,"loginAsGuest errorCode:"+errorCode);

						} catch (JSONException e) {
							Log.w(TAG, "guestLogin JSONException: " + e.getMessage());
							e.printStackTrace();
						}
					}
					listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
				} else {
					// A reply without error still counts as a failure unless its login field is
					// the string "1".
					if (!((String) data.get("login")).equals("1")) {
						listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
					} else {
						// hasbind "1" marks the guest account as bound; the two third-party
						// arguments are passed as empty strings.
						IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGLoginType.GUEST,
								data.get("IggId").toString(), (String) data.get("AccessKey"), ((String) data.get("hasbind")).equals("1"), expireTime,"","");
						String serverUuid = (String) data.get("uuid");

						// A uuid returned by the server replaces the device identifier in all
						// three places, including UUIDUtil's copy, so the next guest login sends
						// the server's value.
						if (serverUuid != null && !serverUuid.equals("")) {
							IGGSDK.sharedInstance().setDeviceRegisterId("uuid=" + serverUuid);
							deviceStorage.setDeviceUID("uuid="+serverUuid);
							UUIDUtil.setUUID(IGGSDK.sharedInstance().getApplication(), serverUuid);
						}

						IGGAppProfile.sharedInstance().updateLastLoginTime();
						listener.onLoginFinished(IGGAccountSession.currentSession);
					}
				}
			}
		});
	}

	/**
	 * Login with a Facebook access token
	 * @param platform_id
	 * @param token
	 * @param listener
	 */
	public void loginWithFacebook(String platform_id, final String token, final LoginListener listener){

		// Unlike the guest request, no m_guest or m_key is set. The Facebook token travels as
		// rd_access_key together with platform_id and s_type "Facebook".
		IGGLoginInfo logininfo = new IGGLoginInfo();
		String expireTime = getExpireTime();
		Log.i("GuestLoginOperation", "expireTime：" + expireTime);
		logininfo.setKeep_time((int) ACCESS_KEY_EXPIRED_IN);
		logininfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
		logininfo.setRd_access_key(token);
		logininfo.setPlatform_id(platform_id);
		logininfo.setS_type("Facebook");
		logininfo.setFlag(1);
		IGGLoginService loginService = new IGGLoginService();

		try {
			loginService.thirdFacebookAccountLogin(logininfo, new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGError error, Map<String, Object> data) {
					// Any error other than none invalidates the session. The reply's login field
					// is not checked here, unlike in guest login.
					if (!error.isNone()) {
						listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
					} else {
						// The last two arguments pass the Facebook token and platform id into the
						// session, and hasbind is always true for this path.
						IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGLoginType.FACEBOOK,
								(String) data.get("IggId"), data.get("AccessKey").toString(), true,expireTime,token,platform_id);
						listener.onLoginFinished(IGGAccountSession.currentSession);
					}
				}
			});
		} catch (Exception e) {
			listener.onLoginFinished(null);
		}
	}

	/**
	 * Login with a WeChat authentication code
	 * @param authCode
	 * @param listener
	 */
	public void loginWithWeChat(String authCode, final LoginListener listener) {
		// No platform id is sent for WeChat. The server returns platformUid, which goes into the
		// session together with a null token.
		IGGLoginInfo loginInfo = new IGGLoginInfo();
		loginInfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
		loginInfo.setS_type("WeChat");
		loginInfo.setAuth_code(authCode);
		String expireTime = getExpireTime();
		Log.i("loginWithWeChat", "expireTime：" + expireTime);
		loginInfo.setKeep_time((int) ACCESS_KEY_EXPIRED_IN);
		final IGGLoginService loginService = new IGGLoginService();
		try {
			loginService.thirdWechatAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGError error, Map<String, Object> data) {
					if (!error.isNone()) {
						listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
					} else {
						IGGAccountSession newSession = IGGAccountSession.quickCreate(IGGLoginType.WECHAT,
								(String) data.get("IggId"), data.get("AccessKey").toString(), true,expireTime,null,(String)data.get("platformUid"));
						// The raw wechat_info string from the reply is kept in the session's extra
						// map under the key "wechat_info".
						HashMap<String,String> extra = new HashMap<String,String>();
						extra.put("wechat_info", (String)data.get("wechat_info"));
						newSession.setExtra(extra);
						// The extras are attached before the session is published as
						// currentSession.
						IGGAccountSession.currentSession = newSession;
						listener.onLoginFinished(IGGAccountSession.currentSession);
					}
				}
			});
		} catch (Exception e) {
			listener.onLoginFinished(null);
		}
	}

	/**
	 * Uses the same request shape and reply handling as loginWithWeChat, with s_type "Amazon" and
	 * login type AMAZON, but stores no extra map.
	 */
	public void loginWithAmazon(String authCode,final  LoginListener listener) {
		IGGLoginInfo loginInfo = new IGGLoginInfo();
		loginInfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
		loginInfo.setS_type("Amazon");
		loginInfo.setAuth_code(authCode);
		String expireTime = getExpireTime();
		Log.i("loginWithAmazon", "expireTime：" + expireTime);
		loginInfo.setKeep_time((int) ACCESS_KEY_EXPIRED_IN);
		final IGGLoginService loginService = new IGGLoginService();
		try {
			loginService.thirdAmazonAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGError error, Map<String, Object> data) {
					if (!error.isNone()) {
						listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
					} else {
						IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGLoginType.AMAZON,
								(String) data.get("IggId"), data.get("AccessKey").toString(), true, expireTime,null,(String)data.get("platformUid"));
						listener.onLoginFinished(IGGAccountSession.currentSession);
					}
				}
			});
		} catch (Exception e) {
			listener.onLoginFinished(null);
		}
	}

	/**
	 * Invoked when we need to login Vkontakte platform
	 * @param vkaccess_token access token of Vk
	 * @param vkuser_id user id of Vk
	 * @param listener
	 */
	public void loginVKAccount(final String vkaccess_token,String vkuser_id,final  LoginListener listener){
		// Sends the current session's access key, so IGGAccountSession.currentSession must be
		// non-null before this call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		params.put("platform_key", vkaccess_token);
		params.put("platform_id", vkuser_id);
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());

		// Unlike the other providers, this goes through a generic GET request and parses the reply
		// JSON here.
		new IGGService().CGIGeneralGetRequest(IGGURLHelper.getWeChatAPI("/vk/connect"), params, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isOccurred()) {
					listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
				} else {
					try {
						Log.e("LoginVKAccount","errCode====================================");
						String errorCode = responseJSON.getString("errCode");
						Log.i("LoginVKAccount","errCode:"+errorCode);
						String errStr = responseJSON.getString("errStr");
						Log.i("LoginVKAccount","codeDescription:"+errStr);
						int iErrorCode = Integer.parseInt(errorCode);
						// Only errCode 0 yields a session. Any other code reports null and leaves
						// the current session as it was.
						switch(iErrorCode){
							case 0:
								JSONObject resultJSONObject = responseJSON.getJSONObject("result");
								// The account sits under result["0"], a JSON object keyed by the
								// string "0", not an array index.
								JSONObject accountJSON = resultJSONObject.getJSONObject("0");
								String iggid = accountJSON.getString("iggid");
								String platformuid = accountJSON.getString("platformUid");
								String hasBindValue = accountJSON.getString("hasbind");
								// hasbind is true only for the exact string "1".
								Boolean hasBind = false;
								if(hasBindValue != null && hasBindValue.equals("1"))
									hasBind = true;
								String access_key = accountJSON.getString("access_key");
								String expireTime = getExpireTime();
								// The VK access token and the returned platformUid become the
								// session's two third-party fields.
								IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGLoginType.VK,iggid,access_key,hasBind, expireTime,vkaccess_token,platformuid);
								listener.onLoginFinished(IGGAccountSession.currentSession);
								break;
							default:
								listener.onLoginFinished(null);
						}
					}catch (JSONException e){
						e.printStackTrace();
						Log.e("LoginVKAccount","errCode:401");
						listener.onLoginFinished(null);
					}
				}
			}
		});
	}

	/**
	 * IGGAccountLogin always passes false for isCanceled.
	 */
	static public interface SwitchLoginListener {
		/**
		 * Called at most once per loginWithGooglePlay, with the new session, an invalidated one or
		 * null. It is not called when a recovery activity was started instead.
		 */
		public void onSwitchLoginFinished(IGGAccountSession session, boolean isCanceled);
	}

	/**
	 * Calling this method for switch across different google accounts in your device
	 * @param email The target email address
	 * @param activity a reference to your current activity
	 * @param listener
	 */
	public void loginWithGooglePlay(final String email, final Activity activity, final SwitchLoginListener listener ) {
		// The token fetch runs in doInBackground because GoogleAuthUtil.getToken blocks.
		// onPostExecute then runs on the UI thread and makes the server call.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Log.i("loginWithGooglePlay", email + "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile" + activity.getApplicationContext());
					String googleToken = GoogleAuthUtil.getToken(activity.getApplicationContext(), email, "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile");
					Log.i("loginWithGooglePlay", "get google play account token");
					// The token is cleared from Google's token cache right after it is fetched, so
					// the next call gets a fresh one, while this copy is still returned and sent
					// to the server.
					GoogleAuthUtil.invalidateToken(activity.getApplicationContext(), googleToken);
					Log.i("loginWithGooglePlay", "GoogleAuthUtil.invalidateToken");
					return googleToken;
				} catch (GooglePlayServicesAvailabilityException playEx) {
					Log.i("loginWithGooglePlay", "GooglePlayServicesAvailabilityException: " + playEx.getMessage());
				} catch (UserRecoverableAuthException userAuthEx) {
					// The user resolves the problem in the launched activity, whose result arrives
					// under IGGAccountBind's request code. The marker string tells onPostExecute
					// to stop without calling the listener.
					activity.startActivityForResult(userAuthEx.getIntent(), IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
					return "UserRecoverableAuthException";
				} catch (GoogleAuthException authEx) {
					Log.i("loginWithGooglePlay", "GoogleAuthException: " + authEx.getMessage());
				} catch (IOException ioEx) {
					Log.i("loginWithGooglePlay", "IOException: " + ioEx.getMessage());
				}
				// Availability, auth and IO failures return null, which onPostExecute reports as a
				// null session.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result != null) {
					// The marker check must come before the cast value is used, otherwise the
					// marker text would be sent as a Google token.
					if (((String) result).equals("UserRecoverableAuthException"))
						return;
					IGGLoginInfo logininfo = new IGGLoginInfo();
					//Google Play
					logininfo.setGoogle_plus_token((String) result);
					Log.i("loginWithGooglePlay", "IGGSDK.sharedInstance().getDeviceRegisterId(): " + IGGSDK.sharedInstance().getDeviceRegisterId());
					// The device register id is sent as m_guest beside the Google token, so the
					// request carries both the device and the Google account.
					logininfo.setM_guest(IGGSDK.sharedInstance().getDeviceRegisterId());
					logininfo.setM_key(System.currentTimeMillis() + "");
					logininfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
					logininfo.setKeep_time((int)ACCESS_KEY_EXPIRED_IN);
					final String expireTime  = getExpireTime();
					try {
						IGGLoginService loginService = new IGGLoginService();
						loginService.thirdAccountLogin(logininfo, new IGGLoginService.LoginOperationListener() {
							@Override
							public void onLoginOperationFinished(IGGError error, Map<String, Object> data) {
								if (error.isNone()) {
									// login must be the string "1". The chosen email is kept in
									// the session extras under "email".
									if(((String) data.get("login")).equals("1")){
										HashMap<String,String> extra = new HashMap<String,String>();
										extra.put("email", email);
										IGGAccountSession newSession = IGGAccountSession.quickCreate( IGGLoginType.GOOGLE_PLAY,
												(String) data.get("IggId"), data.get("AccessKey").toString(), true,expireTime,"","");
										newSession.setExtra(extra);
										IGGAccountSession.currentSession = newSession;
										// The listener is called before the last login time is
										// updated.
										listener.onSwitchLoginFinished(IGGAccountSession.currentSession, false);

										IGGAppProfile.sharedInstance().updateLastLoginTime();
									}else{
										listener.onSwitchLoginFinished(IGGAccountSession.invalidateCurrentSession(),false);
									}
								}else{
									listener.onSwitchLoginFinished(IGGAccountSession.invalidateCurrentSession(),false);
								}
							}
						});
					} catch (Exception e) {
						listener.onSwitchLoginFinished(null, false);
						e.printStackTrace();
					}
				} else {
					listener.onSwitchLoginFinished(null, false);
				}
			}
		};
		// Executes with a single null parameter; doInBackground never reads params.
		task.execute(new Object[]{null});
	}

	/**
	 * The listener interface callback when an IGG account trying to login.
	 */
	static public interface IGGLoginListener {
		/**
		 * Invoked when an IGG account login operation finished.
		 * @param session
		 * @param errorCode
		 * @param codeDescription
		 */
		public void onLoginFinished(IGGAccountSession session, String errorCode, String codeDescription);
	}

	/**
	 * The listener interface callback when an IGG account trying to register.
	 */
	static public interface IGGRegisterListener {
		/**
		 * Invoked when an IGG account register operation finished.
		 * @param iggId
		 * @param errorCode
		 * @param codeDescription
		 */
		public void onRegisterFinished(String iggId, String errorCode, String codeDescription);
	}

	/**
	 * Use this method to login to your account
	 * @param userName The account name
	 * @param password The password of your account
	 * @param listener
	 */
	public void loginWithIGGAccount(String userName, String password, final IGGLoginListener listener) {
		// The username and password go as m_name and m_pass, together with the key lifetime in
		// seconds as m_keeptime.
		String API = IGGURLHelper.getCGIURL("/public/igg_login");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		params.put("m_name", userName);
		params.put("m_pass", password);
		params.put("m_keeptime", String.valueOf(ACCESS_KEY_EXPIRED_IN));
		final String expireTime = getExpireTime();
		new IGGService().CGIRequestForFlatStruct(API, params, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isNone()) {
					try {
						// Success requires the login field to be the integer 1; a missing field
						// throws JSONException and is reported as B001.
						int loginStatus = responseJSON.getInt("login");
						if (loginStatus != 1) {
							// Codes handed to this listener are strings: "0" for success, "B001"
							// for an unsuccessful or malformed reply, "B101" for server codes
							// 100005 and 100006, "B000" for transport errors or a missing errCode,
							// and otherwise the server code as text.
							listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), "B001", "The value of field login is not equal to integer 1, expected 0");
						} else {
							IGGAccountSession.currentSession = IGGAccountSession.quickCreate( IGGLoginType.IGG,
									responseJSON.get("iggid").toString(), (String) responseJSON.get("access_key"), true,expireTime,"","");
							listener.onLoginFinished(IGGAccountSession.currentSession, "0", "");
							IGGAppProfile.sharedInstance().updateLastLoginTime();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), "B001", e.getMessage());
					}
				} else {
					String errorCode;
					String codeDescription = "";
					if (error.getType() == IGGError.Type.BUSINESS) {
						// Business errors carry the server's JSON reply in userData, and its
						// errCode is mapped to the SDK code.
						JSONObject errorJSONObject = (JSONObject)error.userData;
						try {
							int jsError = errorJSONObject.getInt("errCode");
							switch (jsError) {
								case 100005:
								case 100006:
									errorCode = "B101";
									break;
								default:
									errorCode = String.valueOf(jsError);
									break;
							}
						} catch (JSONException e) {
							errorCode = "B000";
							codeDescription = "The errCode field is missing within the JSON object";
							e.printStackTrace();
							Log.e(TAG, codeDescription);
						}
					} else {
						errorCode = "B000";
						// For non-business errors, the description comes from the wrapped
						// exception if there is one, and otherwise from addtionalDescription.
						if (error.getOriginal() == null) {
							codeDescription = error.addtionalDescription;
						} else {
							codeDescription = error.getOriginal().getMessage();
						}
					}
					// Every failure branch invalidates the current session before reporting.
					listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), errorCode, codeDescription);
				}
			}
		});
	}

	/**
	 * Register an IGG account. This call won't automatically granted a session.
	 * @param userName
	 * @param password
	 * @param email
	 * @param listener
	 */
	public void registerIGGAccount(String userName, String password, String email, final IGGRegisterListener listener) {
		// Delegates with autoLoginAfterReg false, so currentSession is left as it was.
		registerIGGAccount(userName, password, email, false, listener);
	}

	/**
	 * Register an IGG account, with an additional flag which indicates if you want the session is granted as current session.
	 * @param userName
	 * @param password
	 * @param email
	 * @param autoLoginAfterReg True if desired to login at same time
	 * @param listener
	 */
	public void registerIGGAccount(String userName, String password, String email, boolean autoLoginAfterReg,final IGGRegisterListener listener) {
		String API = IGGURLHelper.getCGIURL("/public/igg_register");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		params.put("m_name", userName);
		params.put("m_pass", password);
		// m_pass2 repeats the same password, so the confirmation field always matches.
		params.put("m_pass2", password);
		params.put("email", email);
		params.put("m_keeptime", String.valueOf(ACCESS_KEY_EXPIRED_IN));
		final String expireTime = getExpireTime();
		new IGGService().CGIRequestForFlatStruct(API, params, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isNone()) {
					try {
						int loginStatus = responseJSON.getInt("login");
						if (loginStatus != 1) {
							// On failure the listener gets iggId "0" rather than null.
							listener.onRegisterFinished("0", "B001", "The value of field login is not equal to integer 1, expected 0");
						} else {
							// Only with autoLoginAfterReg does the reply become currentSession.
							// Unlike loginWithIGGAccount, the last login time is not updated and a
							// failure never invalidates the session.
							if (autoLoginAfterReg)
								IGGAccountSession.currentSession = IGGAccountSession.quickCreate( IGGLoginType.IGG,
										responseJSON.get("iggid").toString(), (String) responseJSON.get("access_key"), true,expireTime,"","");
							listener.onRegisterFinished(responseJSON.get("iggid").toString(), "0", "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onRegisterFinished("0", "B001", e.getMessage());
					}
				} else {
					String errorCode;
					String codeDescription = "";
					if (error.getType() == IGGError.Type.BUSINESS) {
						JSONObject errorJSONObject = (JSONObject)error.userData;
						try {
							int jsError = errorJSONObject.getInt("errCode");
							// Server codes fall into the B103, B101, B102 and B104 groups, and all
							// others pass through as text. For example, 100012 becomes "B104" and
							// 100004 becomes "100004".
							switch (jsError) {
								case 100008:
								case 100009:
									errorCode = "B103";
									break;
								case 100002:
								case 100003:
									errorCode = "B101";
									break;
								case 100005:
									errorCode = "B102";
									break;
								case 100011:
								case 100012:
								case 100013:
									errorCode = "B104";
									break;
								default:
									errorCode = String.valueOf(jsError);
									break;
							}
						} catch (JSONException e) {
							errorCode = "B000";
							codeDescription = "The errCode field is missing within the JSON object or some unexcepted error occured during the reading process. Details: " + e.getMessage();
							e.printStackTrace();
							Log.e(TAG, codeDescription);
						}
					} else {
						errorCode = "B000";
						if (error.getOriginal() == null) {
							codeDescription = error.addtionalDescription;
						} else {
							codeDescription = error.getOriginal().getMessage();
						}
					}
					listener.onRegisterFinished("0", errorCode, codeDescription);
				}
			}
		});
	}

	/**
	 * Formats now plus ACCESS_KEY_EXPIRED_IN seconds as "yyyy-MM-dd HH:mm:ss" in the device's
	 * default time zone. Locale.US fixes the digits and symbols.
	 */
	public static String getExpireTime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// The 1000L makes the product a long: 2592000 * 1000 = 2,592,000,000, which exceeds
		// Integer.MAX_VALUE of 2,147,483,647 and would overflow in int arithmetic.
		return df.format(System.currentTimeMillis() + ACCESS_KEY_EXPIRED_IN * 1000L);
	}
}
