/*
 * Wraps the account server's login and binding endpoints. Each public method builds request
 * parameters from an IGGLoginInfo or plain strings, sends them through one of the inherited
 * CGIRequest variants, and turns the JSON reply into a Map or a boolean. Results reach callers
 * only through the BindStateListener or LoginOperationListener callbacks, never as return values.
 * Game ID and secret key are read from the IGGSDK singleton, so it must be set up before the
 * methods that read them are called. Several login methods throw a checked Exception before any
 * request when a required value is empty, and some of those messages start with a numeric code and
 * '#'.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.MD5;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录服务
 */

public class IGGLoginService extends IGGService {
	protected static String TAG = "IGGLoginService";
	
	// Access Key
	public static String ACCESS_KEY_VERSION = "1.1";	// Access Key 版本

	/**
	 * Receives the outcome of getBindState. bind is false whenever the request fails or the reply
	 * has no 'return' field, so false alone does not prove the account is unbound.
	 */
	public interface BindStateListener {
		public void onBindStateFinished(IGGError error, boolean bind);
	}

	/**
	 * 游客登陆接口(三无登陆)
	 * @param loginInfo
	 * @param listener
	 */
	public void guestLogin(final IGGLoginInfo loginInfo, final LoginOperationListener listener) {
		// 构建参数
		int keep_time = loginInfo.getKeep_time();	// 保持登陆有效时间
		
		// Stays empty if URL encoding throws, so the request then carries an empty m_guest while
		// m_data still hashes the raw value.
		String m_guest = "";
		try {
			 // Encoded because the guest string goes straight into the query string; characters
			 // such as '=' and ',' are percent-escaped here.
			 m_guest = URLEncoder.encode(loginInfo.getM_guest(), "utf-8");
		} catch (Exception e) {
		}
    	Log.i(TAG, "login m_guest:"+loginInfo.getM_guest());
    	String m_key = loginInfo.getM_key();
		String m_device_type = loginInfo.getM_device_type();
		
        // Signature the server checks: MD5 of the unencoded guest value, the SDK secret key and
        // m_key, joined in that order. It is lowercased with a fixed locale so the hex digits
        // don't change with the device language. Unlike thirdAccountLogin, the game ID is not part
        // of this hash.
        String m_data = new MD5().getMD5ofStr(loginInfo.getM_guest() + IGGSDK.sharedInstance().getSecretKey() + m_key).toLowerCase(Locale.US);
        String bindTypeQuery="";
        if (loginInfo.getCheck_bind_type() != null) {
        	bindTypeQuery="&check_bind_type="+loginInfo.getCheck_bind_type();
		}
        // Checked after check_bind_type and assigns rather than appends, so when both are set only
        // getbindtype is sent.
        if (loginInfo.getCheck_all_bind_type() != null) {
        	bindTypeQuery="&getbindtype="+loginInfo.getCheck_all_bind_type();
		}
        // Every query value except m_guest is appended as-is, without URL encoding.
        String URL = IGGURLHelper.getCGIURL("/public/guest_user_login_igg") +
				"?m_guest=" + m_guest +
				"&m_key=" + m_key +
				"&m_data=" + m_data +
				"&m_device_type=" + m_device_type +
				"&keep_time=" + keep_time +
				"&m_game_id=" + IGGSDK.sharedInstance().getGameId() +bindTypeQuery;
    	
        Log.i(TAG, "login url:"+URL);
		// 请求服务器
		super.CGIRequest(URL, null, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if(error.isOccurred()) {
					Log.w(TAG, "guestLogin request failed: " + responseRaw);
					
					listener.onLoginOperationFinished(error, null);
				}
				else
				{
					Log.i(TAG, "guestLogin result received");

					// Keys are renamed from the reply's fields (iggid becomes IggId, access_key
					// becomes AccessKey), and every value is kept as a string.
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						map.put("IggId", responseJSON.getString("iggid"));
						map.put("login", responseJSON.getString("login"));
						map.put("AccessKey", responseJSON.getString("access_key"));
						map.put("platformUid", responseJSON.getString("platformUid"));
						map.put("hasbind", responseJSON.getString("hasbind"));
						// uuid is optional: the key is left out entirely when it is absent or JSON
						// null. bindtype below is always present but may map to null.
						if(!responseJSON.isNull("uuid")){
							map.put("uuid", responseJSON.getString("uuid"));
						}
						map.put("bindtype", responseJSON.optString("bindtype", null));
					} catch (JSONException e) {
						Log.w(TAG, "guestLogin JSONException: " + e.getMessage());
						
						// Any missing required field turns the whole result into a system error
						// with no map; the return stops the success callback below from running as
						// well.
						listener.onLoginOperationFinished(IGGError.systemError(e), null);
						
						e.printStackTrace();
						return;
					}
					
					listener.onLoginOperationFinished(error, map);
				}
			}
		});
	}

	/**
	 * 获取账号绑定状态
	 * @param IGGId
	 * @param listener
	 */
	public void getBindState(String IGGId, final BindStateListener listener) {
		// 构造参数
		String URL = IGGURLHelper.getCGIURL("/iggaccount/CheckHasBind") +
				"?m_id=" + IGGId +
				"&m_game_id=" + IGGSDK.sharedInstance().getGameId();

		// 请求服务器
		super.CGIRequest(URL, null, new IGGService.CGIRequestListener(){
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if(error.isOccurred()) {
					Log.w(TAG, "getBindState request failed: " + responseRaw);

					listener.onBindStateFinished(error, false);
				}
				else
				{
					try {
						// Bound only when 'return' is exactly the string "1"; any other value,
						// such as "0", reports unbound.
						listener.onBindStateFinished(error, responseJSON.getString("return").equals("1"));
					} catch (JSONException e) {
						Log.w(TAG, "guestLogin JSONException: " + e.getMessage());

						// A missing 'return' field is reported with the original error and false.
						listener.onBindStateFinished(error, false);
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 协议登陆
	 */
	public void keyLogin(String aKey, final LoginOperationListener listener) {
		// 构造URL
		String URL = IGGURLHelper.getCGIURL("/public/get_iggid_by_key") +
				"?signed_key=" + aKey;

		// Tells the server which access key format signed_key uses, taken from the class-wide
		// ACCESS_KEY_VERSION.
		URL += "&version=" + IGGLoginService.ACCESS_KEY_VERSION;
		
		// 请求服务器	
		super.CGIRequestForFlatStruct(URL, null, new IGGService.CGIRequestListener() {
				@Override
				public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
					if(error.isOccurred()) {
						Log.w(TAG, "keyLogin request failed: " + responseRaw);

						listener.onLoginOperationFinished(error, null);
					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							String iggid = responseJSON.getString("iggid");
							Log.e(TAG, "iggid:" + iggid);
							String login_type = responseJSON.getString("login_type");
							String platformUid = responseJSON.getString("platformUid");
							// keep_time is passed on as the string the server sent; it is not
							// parsed to an int.
							String keep_time = responseJSON.getString("keep_time");
							Log.e(TAG, "keep_time:" + keep_time);
							// 添加IGG ID
							map.put("IggId", iggid);
							// 添加Login Type
							map.put("login_type", login_type);
							// 添加UID
							map.put("platformUid", platformUid);
							// 添加keep_time
							map.put("keep_time", keep_time);
							// 结果返回上层
							listener.onLoginOperationFinished(error, map);
						} catch (JSONException e)
						{
							Log.w(TAG, "keyLogin JSONException: " + e.getMessage());
							// On a missing field the listener gets the unchanged, non-occurred
							// error with a null map, so callers must test the map for null rather
							// than rely on the error alone.
							listener.onLoginOperationFinished(error, null);
							e.printStackTrace();
						}
					}
				}
			});
	}
	
	/**
	 * 	第三方账号绑定
	 */
	public void thirdAccountBind(String aKey, String type, String thirdAccessKey, final LoginOperationListener listener) {
		// 构造参数
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Sent as a parameter map rather than in the URL; type is forwarded unchanged as s_type.
		parameters.put("access_key", aKey);
		parameters.put("s_type", type);
		parameters.put("3rd_access_key", thirdAccessKey);
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());

		// 请求服务器
		super.CGIRequest(IGGURLHelper.getCGIURL("/public/GuestBind3rdByKey"), parameters, new IGGService.CGIRequestListener(){
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					Log.w(TAG, "thirdAccountBind request : " + responseRaw);
					// The listener gets NoneError in both branches when parsing succeeds. The
					// outcome is signalled only by the map's 'success' ("0" on failure) and
					// 'errCode'.
					if(error.isNone())
					{
						map.put("success", responseJSON.getString("return"));
						map.put("errCode", "0");

					}else {
						map.put("success", "0");
						// On failure the error code is read by parsing the raw body again. If that
						// body is not JSON or has no errCode, the catch below reports a business
						// error with a null map.
						JSONObject rawResponseJSON = new JSONObject(responseRaw);
						map.put("errCode",rawResponseJSON.getString("errCode"));
					}

					listener.onLoginOperationFinished(IGGError.NoneError(), map);
				}catch (JSONException e){
					e.printStackTrace();
					listener.onLoginOperationFinished(IGGError.businessError(e), null);

				}

			}
		});
	}

	/**
	 * 	第三方登陆接口(三无)---google
	 * @param loginInfo
	 * @param listener
	 * @throws Exception
	 */
	public void thirdAccountLogin(final IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {
		// 检测参数
		String m_google_plus_token = loginInfo.getGoogle_plus_token();
		// Here the guest field is read as a comma-separated list of key=value device ids.
		String deviceRegisterIds = loginInfo.getM_guest();
		
		Log.i(TAG, "deviceRegisterIds=======>" + IGGSDK.sharedInstance().getDeviceRegisterId());
		
		// 获取当前设备唯一标识
		IGGDeviceStorage deviceStorage =  new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication());
		String storedDeviceUID = deviceStorage.currentDeviceUID();
		
		// Falls back to the stored device UID when no ids were supplied; that value then goes
		// through the same parsing.
		if(deviceRegisterIds == null || deviceRegisterIds.equals("")) {
			deviceRegisterIds = storedDeviceUID;
		}

		String deviceId = "";
		String gaid = "";
		String mac = "";
		String aid = "";
		// With several pairs, deviceId is the first non-empty value in the order gaid, mac, aid.
		// For example 'mac=m1,aid=a1,x=y' yields "m1" and the unknown key is ignored. A later pair
		// with the same key overwrites an earlier one.
		if(deviceRegisterIds.indexOf(",") != -1) {
			//字符串以','进行分割，并解析出各种id值
			String[] idPairs = deviceRegisterIds.split(",");
			for(int i = 0; i < idPairs.length; i++){
				if(idPairs[i].split("=")[0].equals("gaid")) {
					gaid = idPairs[i].split("=")[1];
				}
				if(idPairs[i].split("=")[0].equals("mac")) {
					mac = idPairs[i].split("=")[1];
				}
				if(idPairs[i].split("=")[0].equals("aid")) {
					aid = idPairs[i].split("=")[1];
				}
			}
			if (gaid.equals("")) {
				if (mac.equals("")) {
					deviceId = aid;
				} else {
					deviceId = mac;
				}
			}else {
				deviceId = gaid;
			}
		}else {
			// Without a comma the whole string is treated as one pair and its value is taken
			// whatever the key is, e.g. 'aid=123' gives "123".
			deviceId = deviceRegisterIds.split("=")[1];
		}
		
		Log.i(TAG, "deviceId=======>" + deviceId); 

		// 构造参数
		String m_guest = deviceId;
		String m_key = loginInfo.getM_key();
		String m_device_type= loginInfo.getM_device_type();
		String m_game_id = IGGSDK.sharedInstance().getGameId();
		int keep_time = loginInfo.getKeep_time();	// 保持登陆有效时间

		// Same signature scheme as guestLogin, but computed over the parsed deviceId rather than
		// the raw guest string, with the game ID appended after m_key.
		String m_data = new MD5().getMD5ofStr(m_guest + IGGSDK.sharedInstance().getSecretKey() + m_key + m_game_id).toLowerCase(Locale.US);

		// These checks run after the hash but before any request, so an empty token, id or game ID
		// throws without network traffic.
		if(m_google_plus_token == null || m_google_plus_token.equals("")) {
			throw new Exception("100005#Error parameter:m_google_plus_token");
		}
		else if(m_guest == null || m_guest.equals("")) {
			throw new Exception("100007#Error parameter:m_guest");
		}
		else if(m_game_id == null || m_game_id.equals("")) {
			throw new Exception("100006#Error parameter:m_game_id.");
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("m_google_plus_token", m_google_plus_token);
		parameters.put("m_guest", m_guest);
		parameters.put("m_key", m_key);
		parameters.put("m_data", m_data);
		parameters.put("m_device_type", m_device_type);
		parameters.put("m_game_id", m_game_id);
		parameters.put("keep_time", String.valueOf(keep_time));

		// Sent as a parameter map to the plain CGIRequest rather than the flat-struct variant.
		CGIRequest(IGGURLHelper.getCGIURL("/public/google_plus_login_igg"), parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if(error.isOccurred()) {
					Log.w(TAG, "rdAccountLogin request failed: " + responseRaw);

					listener.onLoginOperationFinished(error, null);
				} else {
					Map<String, Object> map = new HashMap<String, Object>();

					try {
						// 添加IGG ID
						map.put("IggId", responseJSON.getString("iggid"));
						// 添加是否第一次登录
						map.put("login", responseJSON.getString("login"));
						// 添加Access Key
						map.put("AccessKey", responseJSON.getString("access_key"));
						// 添加UID
						map.put("platformUid", responseJSON.getString("platformUid"));
						// 添加HAS_BIND
						map.put("hasbind", responseJSON.getString("hasbind"));

						listener.onLoginOperationFinished(error, map);
					} catch (JSONException e) {
						Log.w(TAG, "rdAccountLogin JSONException: " + e.getMessage());

						listener.onLoginOperationFinished(IGGError.businessError(e), null);

						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 第三方登陆接口---FaceBook
	 * @param loginInfo
	 * @param listener
	 * @throws Exception
	 */
	public void thirdFacebookAccountLogin(final IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {
		// platform_key comes from the Rd_access_key field. Both it and platform_id must be
		// non-empty, or an Exception is thrown before any request.
		String platform_key = loginInfo.getRd_access_key();
		if (platform_key == null || platform_key.equals("")) {
			throw new Exception("100005#Error parameter:platform_key");
		}
		String platform_id = loginInfo.getPlatform_id();
		if (platform_id == null || platform_id.equals("")) {
			throw new Exception("100001#Error parameter:platform_id");
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("platform_id", loginInfo.getPlatform_id());
		parameters.put("platform_key", loginInfo.getRd_access_key());
		parameters.put("s_type", loginInfo.getS_type());
		// The game ID comes from loginInfo here, not from the IGGSDK singleton as in guestLogin.
		parameters.put("m_game_id", loginInfo.getM_game_id());
		parameters.put("keep_time", String.valueOf(loginInfo.getKeep_time()));
		// facebookinfo carries the login info flag, converted with String.valueOf.
		parameters.put("facebookinfo", String.valueOf(loginInfo.getFlag()));

		super.CGIRequestForFlatStruct(IGGURLHelper.getCGIURL("/public/3rd_guest_login_igg_by_key"),
				parameters, new IGGService.CGIRequestListener() {
					@Override
					public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
						if (error.isOccurred()) {
							Log.w(TAG, "thirdFacebookAccountLogin request failed: " + responseRaw);

							listener.onLoginOperationFinished(error, null);
						} else {
							// Only three fields are returned for this login; the map has no login
							// or hasbind entry.
							Map<String, Object> map = new HashMap<String, Object>();
							try {
								// 添加IGG ID
								map.put("IggId", responseJSON.getString("iggid"));
								// 添加Access Key
								map.put("AccessKey", responseJSON.getString("access_key"));
								// 添加UID
								map.put("platformUid", responseJSON.getString("platformUid"));

								listener.onLoginOperationFinished(error, map);
							} catch (JSONException e) {
								Log.w(TAG, "thirdFacebookAccountLogin JSONException: " + e.getMessage());

								listener.onLoginOperationFinished(IGGError.businessError(e), null);
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 第三方登陆接口--微信登录
	 * @param loginInfo
	 * @param listener
	 * @throws Exception
	 */
    public void thirdWechatAccountLogin(final IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {

		// Only the auth code is checked; s_type and m_game_id are sent exactly as loginInfo holds
		// them.
		String authCode = loginInfo.getAuth_code();
		if (authCode == null || authCode.equals("")) {
			throw new Exception("Error parameter:wechat authCode");
		}
        HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("platform_key", loginInfo.getAuth_code());
        parameters.put("s_type", loginInfo.getS_type());
        parameters.put("m_game_id", loginInfo.getM_game_id());
		parameters.put("keep_time", String.valueOf(loginInfo.getKeep_time()));

        // GET request to the WeChat API host rather than the CGI host used by the other login
        // methods.
        super.CGIGetRequestForFlatStruct(IGGURLHelper.getWeChatAPI("/auth"),
				parameters, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                if (error.isOccurred()) {
                    Log.w(TAG, "thirdWechatAccountLogin request failed: " + responseRaw);

                    listener.onLoginOperationFinished(error, null);
                } else {
					Log.w(TAG, "thirdWechatAccountLogin request succeeded");

					Map<String, Object> map = new HashMap<String, Object>();
                    try {
                        // 添加IGG ID
                        map.put("IggId", responseJSON.getString("iggid"));
                        // 添加Access Key
                        map.put("AccessKey", responseJSON.getString("access_key"));
                        // 添加UID
                        map.put("platformUid", responseJSON.getString("platformUid"));
						// 添加HAS_BIND
						map.put("hasbind", responseJSON.getString("hasbind"));
						// 添加WECHAT_INFO
						map.put("wechat_info", responseJSON.getString("wechat_info"));

                        listener.onLoginOperationFinished(error, map);
                    } catch (JSONException e) {
                        Log.w(TAG, "thirdWechatAccountLogin JSONException: " + e.getMessage());

                        listener.onLoginOperationFinished(IGGError.businessError(e), null);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

	/**
	 *  微信绑定IGG账号的接口
	 * @param aKey 	原有账号的access_key
	 * @param code 微信授权返回码
	 * @param listener
	 */
	public void weChatAccountBind(String aKey, String code, final LoginOperationListener listener) {
		// 构造参数
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", aKey);			//IGG账号的access_key
		// s_type and force "0" are fixed; the other parameter names match thirdAccountBind's.
		parameters.put("s_type", "WeChat");
		parameters.put("force", "0");
		parameters.put("3rd_access_key", code);		//第三方授权返回的code
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());	//游戏ID

		// 请求服务器
		super.CGIGetRequestForFlatStruct(IGGURLHelper.getWeChatAPI("/bind"), parameters,
				new IGGService.CGIRequestListener() {
					@Override
					public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
						Map<String, Object> map = new HashMap<String, Object>();
						if (error.isOccurred()) {
							// Failures are mapped by error type. REMOTE becomes errCode "404" with
							// "no network", and BUSINESS reads errCode and errStr from the error's
							// userData. Any other type falls to default, and the listener is not
							// called.
							switch (error.getType()) {
								case REMOTE:
									map.put("errCode", "404");
									map.put("errDesc", "no network");
									listener.onLoginOperationFinished(error, map);
									break;
								case BUSINESS:
									String errCode;
									String errDesc = "";
									try {
										JSONObject errJSON = (JSONObject) error.userData;
										errCode = errJSON.getString("errCode");
										Log.e(TAG, "=====errcode==========" + errCode);
										errDesc = errJSON.getString("errStr");
									} catch (JSONException e) {
										// If either errCode or errStr is missing, errCode becomes
										// "500", replacing any code already read, and errDesc
										// stays empty.
										errCode = "500";
									}
									map.put("errCode", errCode);
									map.put("errDesc", errDesc);
									listener.onLoginOperationFinished(error,map);
									break;
								default:
									break;
							}
						} else {
							try {
								Log.w(TAG, "thirdAccountBind request : " + responseRaw);
								// The listener is called only when isNone() holds; the reply's
								// 'return' string becomes 'success'.
								if(error.isNone())
								{
									map.put("success", responseJSON.getString("return"));
									map.put("errCode", "0");

									listener.onLoginOperationFinished(IGGError.NoneError(), map);
								}
							}catch (JSONException e){
								e.printStackTrace();
								listener.onLoginOperationFinished(IGGError.businessError(e), null);
							}
						}
					}
				});
	}

	/**
	 * 第三方登陆接口--Amazon登录
	 * @param loginInfo
	 * @param listener
	 * @throws Exception
	 */
	public void thirdAmazonAccountLogin(final IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {

		// The same checks and parameters as the WeChat login; only the s_type in loginInfo tells
		// the platforms apart.
		String authCode = loginInfo.getAuth_code();
		if (authCode == null || authCode.equals("")) {
			throw new Exception("Error parameter:Amazon authCode");
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("platform_key", loginInfo.getAuth_code());
		parameters.put("s_type", loginInfo.getS_type());
		parameters.put("m_game_id", loginInfo.getM_game_id());
		parameters.put("keep_time", String.valueOf(loginInfo.getKeep_time()));

		// Shares the WeChat /auth endpoint; the server tells the platform apart only by the s_type
		// taken from loginInfo.
		super.CGIGetRequestForFlatStruct(IGGURLHelper.getWeChatAPI("/auth"),
				parameters, new IGGService.CGIRequestListener() {
					@Override
					public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
						if (error.isOccurred()) {
							Log.w(TAG, "thirdAmazonAccountLogin request failed: " + responseRaw);

							listener.onLoginOperationFinished(error, null);
						} else {
							Log.w(TAG, "thirdAmazonAccountLogin request succeeded");

							Map<String, Object> map = new HashMap<>();
							try {
								// 添加IGG ID
								map.put("IggId", responseJSON.getString("iggid"));
								// 添加Access Key
								map.put("AccessKey", responseJSON.getString("access_key"));
								// 添加UID
								map.put("platformUid", responseJSON.getString("platformUid"));
								// 添加HAS_BIND
								map.put("hasbind", responseJSON.getString("hasbind"));
								// 添加login
								map.put("login", responseJSON.getString("login"));

								listener.onLoginOperationFinished(error, map);
							} catch (JSONException e) {
								Log.w(TAG, "thirdAmazonAccountLogin JSONException: " + e.getMessage());

								listener.onLoginOperationFinished(IGGError.businessError(e), null);
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Amazon绑定IGG账号的接口
	 * @param aKey 	原有账号的access_key
	 * @param code Amazon授权返回码
	 * @param listener
	 */
	public void amazonAccountBind(String aKey, String code, final LoginOperationListener listener) {
		// 构造参数
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", aKey);			//IGG账号的access_key
		// Same flow as weChatAccountBind against the shared /bind endpoint; only the s_type
		// "Amazon" and the log text differ.
		parameters.put("s_type", "Amazon");
		parameters.put("force", "0");
		parameters.put("3rd_access_key", code);		//第三方授权返回的code
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());	//游戏ID

		// 请求服务器
		super.CGIGetRequestForFlatStruct(IGGURLHelper.getWeChatAPI("/bind"), parameters,
				new IGGService.CGIRequestListener() {
					@Override
					public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
						Map<String, Object> map = new HashMap<String, Object>();
						if (error.isOccurred()) {
							// As in weChatAccountBind, error types other than REMOTE and BUSINESS
							// leave the listener uncalled.
							switch (error.getType()) {
								case REMOTE:
									map.put("errCode", "404");
									map.put("errDesc", "no network");
									listener.onLoginOperationFinished(error, map);
									break;
								case BUSINESS:
									String errCode;
									String errDesc = "";
									try {
										JSONObject errJSON = (JSONObject) error.userData;
										errCode = errJSON.getString("errCode");
										Log.e(TAG, "errcode：" + errCode);
										errDesc = errJSON.getString("errStr");
									} catch (JSONException e) {
										errCode = "500";
									}
									map.put("errCode", errCode);
									map.put("errDesc", errDesc);
									listener.onLoginOperationFinished(error,map);
									break;
								default:
									break;
							}
						} else {
							try {
								Log.w(TAG, "amazonAccountBind request : " + responseRaw);
								if(error.isNone()) {
									map.put("success", responseJSON.getString("return"));
									map.put("errCode", "0");
									listener.onLoginOperationFinished(IGGError.NoneError(), map);
								}
							}catch (JSONException e){
								e.printStackTrace();
								listener.onLoginOperationFinished(IGGError.businessError(e), null);
							}
						}
					}
				});
	}

	/**
	 * Shared callback for every login and bind call. In the login methods userData is null on
	 * request or parse failures. Its keys depend on the method, e.g. IggId, AccessKey and
	 * platformUid for logins, and success and errCode for binds.
	 */
	public interface LoginOperationListener {
		public void onLoginOperationFinished(IGGError error, Map<String, Object> userData);
	}			
}
