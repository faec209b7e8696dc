/*
 * Keeps one login session in a named LocalStorage and mirrors it in the static currentSession.
 * Every setter writes its field straight to storage. restoreAsCurrent reads those keys back into a
 * new instance and publishes it as currentSession. verifyIfNeed reloads that stored session and
 * compares its expiry time with the clock. It then reports expiry, re-checks the access key
 * through a key login when expiry is under an hour away or unknown, or reports success. On success
 * a guest session runs updateBindDevice, which checks and binds the device's advertising id.
 * Expiry is stored in UTC and converted to local time on restore.
 */
package com.syvitia.sdk.account;

import android.util.Log;

import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.UUIDUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IGGAccountSession {
	public static final String TAG = "IGGLoginSession";
	/**
	 * Shared session reference. Only restoreAsCurrent assigns it and invalidateCurrentSession
	 * clears it. checkGuestIsBound dereferences it, so a session must have been restored before
	 * that call.
	 */
	public static IGGAccountSession currentSession    = null;
	private IGGSDKConstant.IGGLoginType     loginType = null;
	private String                          IGGId     = null;
	private String                          accessKey = null;
	/** device bind */
	private boolean                         hasBind;
	/**
	 * After restore this holds local time as "yyyy-MM-dd HH:mm:ss", the pattern verifyIfNeed
	 * parses, or "" when no expiry is known.
	 */
	private String                          timeToVerify = null;
	private String                          thirdPlatformAccessKey;
	private String                          thirdPlatformId;
	
	/**
	 * All instances open the same storageName, so a setter on any instance changes the one
	 * persisted session that every later restoreAsCurrent reads.
	 */
	private LocalStorage storage = null;

	/**
	 * Prefix that separates free-form extra keys from the fixed session keys, so getExtra and
	 * dumpExtra can find and strip them.
	 */
	private static final String EXTRA_DATA_KEY_PREFIX = "com.syvitia.sdk.account.session.extra.";

	public static final String storageName = "igg_login_session";
   
	/**
	 * Loads nothing from storage: fields stay null or false until setters or restoreAsCurrent fill
	 * them. IGGSDK must already hold the application.
	 */
	public IGGAccountSession() {
		this.storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(),IGGAccountSession.storageName);
	}
	
	/**
	 * Hides a secret value in log output.
	 */
	private static String maskSecret(String value) {
		// Null and "" are returned unchanged, so logs still show whether a secret is absent; any
		// other value prints as "***".
		if (value == null || value.equals("")) {
			return value;
		}
		return "***";
	}
	
	/**
	 * Persists each value through the setters, then returns a freshly restored instance rather
	 * than the one built here. The result therefore matches storage, holds its time in local form
	 * again and has become currentSession. loginType and timeToVerify must be non-null, because
	 * name() and equals are called on them.
	 */
	public static IGGAccountSession quickCreate
								(IGGSDKConstant.IGGLoginType loginType, String IGGId, String accesskey,boolean hasBind ,String timeToVerify,String thirdPlatformAccessKey ,String thirdPlatformId){
		IGGAccountSession session = new IGGAccountSession();
		session.setLoginType(loginType);
		session.setIGGId(IGGId);
		session.setAccesskey(accesskey);	
		session.setHasBind(hasBind);
		session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
		session.setThirdPlatformId(thirdPlatformId);
		//save time(UTC) to verify 
		if(!timeToVerify.equals("")){
			timeToVerify = DeviceUtil.localTimeToUTC(timeToVerify);
		}
		session.setTimeToVerify(timeToVerify);
		
		Log.d(TAG,"if loginType equal FACEBOOK, hasBind is invalid");
		Log.d(TAG,"quickCreate => loginType: "+ loginType.name() + 
							"|IGGId: "+ IGGId + 
							"|accesskey: "+ maskSecret(accesskey) + 
							"|hasBind: "+ hasBind + 
							"|timeToVerify(UTC):"+ timeToVerify + 
							"|thirdPlatformAccessKey:"+ maskSecret(session.thirdPlatformAccessKey) + 
							"|thirdPlatformId:"+ session.thirdPlatformId);
		
		return IGGAccountSession.restoreAsCurrent();
	}
	
	/**
	 * @brief reset current session cache to blank settings
	 */
	public static IGGAccountSession invalidateCurrentSession() {
		Log.d(TAG,"invalidateCurrentSession");
		currentSession = null;
		return currentSession;
	}
	
	/**
	 * @brief Restores current session settings from storage and makes it available to use
	 */
	public static IGGAccountSession restoreAsCurrent(){
		LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(),IGGAccountSession.storageName);
		IGGSDKConstant.IGGLoginType loginType = null;

        try {
            // A stored name that matches no constant makes valueOf throw, and the session falls
            // back to NONE, which isValid rejects.
            loginType = IGGSDKConstant.IGGLoginType.valueOf(storage.readString("loginType"));
        }
        catch (IllegalArgumentException e) {
            loginType = IGGSDKConstant.IGGLoginType.NONE;
        }
        IGGAccountSession session = new IGGAccountSession();

        session.loginType = loginType;
        session.IGGId = storage.readString("IGGId");
        session.accessKey = storage.readString("accesskey");
        session.hasBind = storage.readBoolean("hasBind");
        session.thirdPlatformAccessKey =storage.readString("thirdPlatformAccessKey");
        session.thirdPlatformId =storage.readString("thirdPlatformId");
        // The stored value is UTC; converting it to local time lets verifyIfNeed compare it
        // directly with new Date().
        if(!storage.readString("timetoverify").equals("")) {
            session.timeToVerify = DeviceUtil.UTCTimeToLocal(storage.readString("timetoverify"));
        }else {
            session.timeToVerify ="";
        }
        Log.d(TAG,"if loginType equal FACEBOOK, hasBind is invalid");
        Log.d(TAG,"loginType: "+ loginType.name() +
                "|IGGId: "+ session.IGGId +
                "|accesskey: "+ maskSecret(session.accessKey) +
                "|hasBind: "+ session.hasBind +
                "|timeToVerify(local):"+ session.timeToVerify +
                "|thirdPlatformAccessKey:"+ maskSecret(session.thirdPlatformAccessKey)+
                "|thirdPlatformId:"+ session.thirdPlatformId);
        // Each call replaces the shared reference with a new object; callers holding an earlier
        // instance keep its old values.
        IGGAccountSession.currentSession = session;
        return IGGAccountSession.currentSession;
	}

	/**
	 * @brief verify current account session Status
	 */
	public void verifyIfNeed(final IGGSessionListener listener) {
		final IGGAccountSession session = IGGAccountSession.restoreAsCurrent();

        if (session.isValid()) {
            Log.i(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();
            
            final String timeToVerifyStr = session.getTimeToVerify();
            final String accessKey = session.getAccesskey();
            // "1" means the key must be verified with the server before the listener is called.
            String flag = "0";
            
            try {
				if(!timeToVerifyStr.equals("")){
					Date nows = new Date(); 
					// Locale.US keeps the numeric pattern parseable whatever the device locale is.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US); 
					Date expireTime = df.parse(timeToVerifyStr);
					
					// Expiry reached: storage is overwritten with a blank GUEST session, which
					// also sets currentSession, and that reference is then cleared. The listener
					// still receives the old session captured above.
					if(nows.getTime() >= expireTime.getTime()){
						Log.i(TAG, "The current time is greater than the period of time");
						IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST,"","",false,"","","");
						IGGAccountSession.invalidateCurrentSession();
						listener.onSessionExpired(true,false,session);
						return ;
					}
					
					
					// The window is 3,600,000 ms. For example, with expiry at 10:30, a clock of
					// 10:00 gives 1,800,000, which triggers a key login. A clock of 09:29 gives
					// 3,660,000, which counts as normal.
					if((expireTime.getTime() - nows.getTime()) <= 1*60*60*1000){
						Log.i(TAG, "The current time period of time of less than One hour away");
						flag = "1";
					}else{
						Log.i(TAG, "Local seesion normal, not expired");
						updateBindDevice();
						listener.onSessionExpired(false,false,session);
					}
					
				}else if(!accessKey.equals("")){
					Log.i(TAG, "Local effective time is empty, Session accessKey is not empty");
					flag = "1";
				}else{
					Log.i(TAG, "No Local seesion");
					updateBindDevice();
					listener.onSessionExpired(false,false,session);
				}
				
				if(flag.equals("1")){
					IGGLoginService loginService = new IGGLoginService();
					loginService.keyLogin(accessKey, new IGGLoginService.LoginOperationListener() {
						@Override
						public void onLoginOperationFinished(IGGError error, Map<String, Object> map) {
							if(error.isOccurred()){
								Log.e(TAG, " Because the network can not connect, accesskey could not be verified");
							}else{
								String iggid = (String) map.get("IggId");
								if(iggid!=null && !iggid.equals("")){
					        		// keep_time is read as seconds and multiplied by 1000. For
					        		// example, "604800" gives an expiry 604,800,000 ms, or seven
					        		// days, after now.
					        		long keepTime = Long.parseLong((String) map.get("keep_time"));
					        		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
					        		//accesskey effective time
					        		String timeToVerify = df.format(new Date().getTime()+1000*keepTime);
					        		// Puts the new local expiry on the captured session for the
					        		// listener. The quickCreate on the next line then rewrites
					        		// storage in UTC and republishes currentSession.
					        		session.setTimeToVerify(timeToVerify);
					        		
					        		quickCreate(session.loginType,map.get("IggId").toString(),accessKey,session.hasBind,timeToVerify,session.thirdPlatformAccessKey,session.thirdPlatformId);
					        		updateBindDevice();
					                Log.i(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
									session.dumpToLogCat();
									listener.onSessionExpired(false,false,session);
								}else{
									Log.i(TAG, "accesskey expirtion from local storage is Invalid");
									// The server accepted the request but returned no IggId, so
									// the stored key is dropped to a blank guest and
									// accessKeyExpired is reported.
									IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST,"","",false,"","","");
									IGGAccountSession.invalidateCurrentSession();
									listener.onSessionExpired(false,true,session);
								}
							}
						}
					});
				}
				
			} catch (ParseException e) {
				// A stored time the pattern cannot parse ends verification here without any
				// listener call.
				e.printStackTrace();
			}
			
        } else {
        	// The session has type NONE or an empty key; both flags are false, and the passed
        	// session's isValid shows this case.
        	listener.onSessionExpired(false,false,session);
        } 
	}
	
	/**
	 * when logging automatic call updateBindDevice
	 * checkDeviceIDBind to verify that the device ID(UUID, ADVERTISING_ID) bind
	 * the session is guest and verify is success 
	 */
	private void updateBindDevice(){
		// Acts only for GUEST sessions. The stored device list has the form "key=value,key=value";
		// gaid entries are checked and, when the check succeeds, bound to the access key.
		IGGAccountSession session = IGGAccountSession.restoreAsCurrent();
		if(session.getLoginType()==IGGSDKConstant.IGGLoginType.GUEST) {
			final IGGDeviceStorage deviceStorage = new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication());//registered deviceid
			String currentAdvertisingId = "";
			String currentDeviceIDListStr = deviceStorage.currentDeviceUID();//registered device ID list
			// Only a list containing a comma is scanned. A single entry such as "gaid=abc" leaves
			// currentAdvertisingId empty, so the fetched id below is treated as new.
			if(currentDeviceIDListStr.indexOf(",")!= -1) {
				String[] deviceIdEntries = currentDeviceIDListStr.split(",");	
				for(int i=0;i<deviceIdEntries.length;i++){
					final String[] idKeyValue = deviceIdEntries[i].split("=");
					Log.i(TAG, idKeyValue[0] +"=>"+idKeyValue[1]);
					// A non-empty gaid entry is first checked, and only on success bound under the
					// key "gaid".
					if(idKeyValue[0]!=null && idKeyValue[0].equals("gaid") && idKeyValue[1]!=null && !idKeyValue[1].equals("") && idKeyValue[1].indexOf("=")==-1){
						currentAdvertisingId = idKeyValue[1];
						Log.i(TAG, "check bind "+idKeyValue[0]+"=>"+idKeyValue[1]);
						IGGAccountBind bindUtil = new IGGAccountBind();
						bindUtil.checkDeviceIDBind(idKeyValue[1], new IGGAccountBind.checkDeviceIDBindListener() {
							@Override
							public void onBindFinished(boolean success, String code, String description) {
								if (success){
									IGGAccountBind bindUtil = new IGGAccountBind();
									bindUtil.bindAssessKeytoDevice(idKeyValue[0], idKeyValue[1], new IGGAccountBind.BindDeviceListener() {
										@Override
										public void onBindFinished(boolean success, String code, String description) {
		
										}
									});
								}
							}
						});
					}
				}
			}
			// Final copy so the anonymous listener below can compare the fetched id with the one
			// found in the list.
			final String currentAdId = currentAdvertisingId;
			// The id arrives asynchronously. An empty id does nothing; an id that differs from the
			// listed one is checked, bound with an empty key, and on code "0" written back into
			// the device list.
			DeviceUtil.getAdvertisingId(new DeviceUtil.getAdvertisingIdListener() {
		   		public void onRequestFinished(final String advertisingId){
		   			String gaid = advertisingId;
		   			if(gaid==null || gaid.equals("")){
		   				return ;
		   			}
		   			if(!gaid.equals(currentAdId)){//before is empty or new
	   					Log.i(TAG, "check bind to new gaid" + gaid);
	   					IGGAccountBind bindUtil = new IGGAccountBind();
	   					bindUtil.checkDeviceIDBind(gaid, new IGGAccountBind.checkDeviceIDBindListener() {
	   						@Override
	   					    public void onBindFinished(boolean success, String code, String description) {
	   							if (success){
	   								IGGAccountBind bindUtil = new IGGAccountBind();
	   								bindUtil.bindAssessKeytoDevice("",gaid, new IGGAccountBind.BindDeviceListener()  {
	   			    					@Override
	   			    					public void onBindFinished(boolean success, String code, String description) {
											if(code!=null && code.equals("0")){
												String currentDeviceUIDList = deviceStorage.currentDeviceUID();
												String newDeviceUIDList = "";
												if(!currentDeviceUIDList.equals("")){
													// List without a gaid entry: append one, e.g.
													// "uuid=u1" becomes "uuid=u1,gaid=g2".
													if(currentDeviceUIDList.indexOf("gaid=") == -1){
														newDeviceUIDList += currentDeviceUIDList + "," + "gaid="+gaid;
													}else{
														// A single entry whose key is gaid is replaced
														// wholly by the new value.
														if(currentDeviceUIDList.indexOf(",") ==-1){//only gaid
															String[] keyValue = currentDeviceUIDList.split("=");
															if(keyValue[0]!=null && keyValue[0].equals("gaid")){ 
																newDeviceUIDList += "gaid="+gaid;
															}else{
																newDeviceUIDList += ","+"gaid="+gaid;
															}
														}else if(currentDeviceUIDList.indexOf(",") !=-1){//many uid contains gaid
															// Rebuilds the list entry by entry, swapping only
															// the gaid value. For example, "uuid=u1,gaid=old"
															// becomes "uuid=u1,gaid=g2," and then loses the
															// trailing comma.
															String[] entries =	currentDeviceUIDList.split(",");
															for (int i = 0; i < entries.length; i++) {
																String[] keyValue = entries[i].split("=");
																if(keyValue[0]!=null && keyValue[0].equals("gaid")){ 
																	newDeviceUIDList +="gaid="+gaid+",";
																}else{
																	newDeviceUIDList += entries[i]+",";
																}
															}
															newDeviceUIDList = newDeviceUIDList.substring(0,newDeviceUIDList.length() - 1);
														}
													}
													// The stored list and the SDK's device register id
													// are set to the same string, so both stay in step.
													deviceStorage.setDeviceUID(newDeviceUIDList);//update device ID list
													IGGSDK.sharedInstance().setDeviceRegisterId(newDeviceUIDList);
												}else{
													// Empty list: the gaid entry becomes the whole list.
													deviceStorage.setDeviceUID( "gaid="+gaid);
													IGGSDK.sharedInstance().setDeviceRegisterId("gaid="+gaid);
												}
											}
		   			    				}
		   			    			});
	   							}
	   					    }
	   					});
	   				}
				}
			});
			// Runs before the asynchronous callbacks finish, so it can show the list as it was
			// before any gaid rewrite.
			Log.i(TAG, "updateBindDevice currentDeviceUID ===>"+deviceStorage.currentDeviceUID());
		}
	}
	
	/**
	 *check current session is valid
	 */
	public boolean isValid() {
		Log.i(TAG, "In isValid");
		
		boolean retValue;
        if (loginType == IGGSDKConstant.IGGLoginType.NONE) {
            retValue = false;
        } else if (accessKey.equals("")) {
            retValue = false;
        }else {
        	retValue = true;
        }
        if (retValue) {
        	Log.i(TAG, "Session is valid");
        }else {
        	Log.w(TAG, "Session is invalid");
        }

		Log.i(TAG, "Out isValid");
		
		return retValue;
	}

	/**
	 *checks whether the guest account is bound to a third-party account
	 */
	public static void checkGuestIsBound(final IGGSDKConstant.ThirdAccountType type,final checkGuestIsBoundListener listener){
		IGGDeviceStorage deviceStorage = new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication());
		String currentDeviceUID = deviceStorage.currentDeviceUID();	
		IGGLoginInfo logininfo = new IGGLoginInfo();
		String guestId ;
		try {
			guestId = new IGGDeviceGuest().getIdentifier();
		} catch (Exception e) {
			e.printStackTrace();
			guestId = currentDeviceUID;
			
		}
		if(guestId==null || guestId.equals("")){
			Log.i("loginAsGuest","uuid as deviceid ");
			guestId = UUIDUtil.getUUID(IGGSDK.sharedInstance().getApplication());
			
			//update device Id
			deviceStorage.setDeviceUID("uuid="+guestId);
			IGGSDK.sharedInstance().setDeviceRegisterId("uuid="+guestId);
		}
		logininfo.setM_guest(guestId);
		
		// The expiry string is only logged; the request carries ACCESS_KEY_EXPIRED_IN as keep
		// time.
		String expireTime = IGGAccountLogin.getExpireTime();
		Log.i("GuestLoginOperation", "expireTime："+ expireTime);
		logininfo.setM_key(System.currentTimeMillis()+"");
		logininfo.setKeep_time(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);
		//GameID
		logininfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
		String bindType = "";
		// Each single type sends its wire name as the check type. ALL_TYPE sends the all-types
		// flag, and the reported type comes from the response. Any other value leaves the type ""
		// and sets neither field.
		switch (type) {
		case GOOGLE_PLAY:
			bindType = "googleplay";
			logininfo.setCheck_bind_type(bindType);
			break;
		case FACEBOOK:
			bindType = "facebook";
			logininfo.setCheck_bind_type(bindType);
			break;
		case WECHAT:
			bindType = "wechat";
			logininfo.setCheck_bind_type(bindType);
			break;
		case AMAZON:
			bindType = "amazon";
			logininfo.setCheck_bind_type(bindType);
			break;
		case ALL_TYPE:
			bindType = "all_type";
			logininfo.setCheck_all_bind_type("1");
			break;
		default:
			break;
		}
		final String typeName = bindType;
		IGGLoginService service = new IGGLoginService();
		service.guestLogin(logininfo, new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGError error,Map<String, Object> map) {
				if(error.isOccurred()){
					listener.onCheckGuestIsBound(error,"",false);
				}else{
					// A bind result is reported only when login is "1" and the returned IggId
					// equals currentSession's. Otherwise a BUSINESS error is reported with type ""
					// and false.
					if(((String) map.get("login")).equals("1")){
						if(map.get("IggId") != null && map.get("IggId").equals(IGGAccountSession.currentSession.getIGGId())){
							if(type != IGGSDKConstant.ThirdAccountType.ALL_TYPE){
								// hasbind "1" maps to true; any other value maps to false.
								listener.onCheckGuestIsBound(error,typeName,((String) map.get("hasbind")).equals("1"));
							}else{
								listener.onCheckGuestIsBound(error,(String) map.get("bindtype"),((String) map.get("hasbind")).equals("1"));
							}
							
						}else{
							listener.onCheckGuestIsBound(new IGGError(IGGError.Type.BUSINESS, null),"",false);
						}
					}else{
						listener.onCheckGuestIsBound(new IGGError(IGGError.Type.BUSINESS, null),"",false);
					}
				}
			}
		});
	}
	
	
	/**
	 * get current login accesskey
	 */
	synchronized public String getAccesskey() {
		return this.accessKey;
	}
	/**
	 * The setters turn null into "" and write through to storage at once. Accessors lock on the
	 * instance, but separate instances share the same storage.
	 */
	synchronized public void setAccesskey(String accesskey) {
		this.accessKey = (accesskey == null ? "" : accesskey);
		storage.writeString("accesskey", this.accessKey);
	}
	
	/**
	 * get current login accesskey to expire time
	 */
	synchronized public String getTimeToVerify() {
		return this.timeToVerify;
	}

	synchronized public void setTimeToVerify(String timeToVerify) {
		this.timeToVerify = (timeToVerify == null ? "" : timeToVerify);
		storage.writeString("timetoverify", this.timeToVerify);
	}
	
	/**
	 * if the user used to have a bound device
	 */
	synchronized public boolean isHasBind() {
		return this.hasBind;
	}

	synchronized public void setHasBind(boolean hasBind) {
		this.hasBind = hasBind;
		storage.writeBoolean("hasBind", this.hasBind);
	}

	/**
	 * get current login type
	 */
	synchronized public IGGSDKConstant.IGGLoginType getLoginType() {
		return this.loginType;
	}

	/**
	 * loginType must be non-null, because name() is called on it before it is stored.
	 */
	synchronized public void setLoginType(IGGSDKConstant.IGGLoginType loginType) {
		this.loginType = loginType;
		storage.writeString("loginType", loginType.name());
	}

	/**
	 * IGG id of the current session
	 */
	synchronized public String getIGGId() {
		return IGGId;
	}

	synchronized public void setIGGId(String iGGId) {
		IGGId = (iGGId == null ? "" : iGGId);
		storage.writeString("IGGId", IGGId);
	}
	
	/**
	 * third-party platform id of the current session
	 */
	synchronized public String getThirdPlatformId() {
		return thirdPlatformId;
	}

	synchronized public void setThirdPlatformId(String thirdPlatformId) {
		this.thirdPlatformId = (thirdPlatformId == null ? "" : thirdPlatformId);
		storage.writeString("thirdPlatformId", this.thirdPlatformId);
	}

	/**
	 * third-party platform access key of the current session
	 */
	synchronized public String getThirdPlatformAccessKey() {
		return thirdPlatformAccessKey;
	}

	synchronized public void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
		this.thirdPlatformAccessKey = (thirdPlatformAccessKey == null ? "" : thirdPlatformAccessKey);
		storage.writeString("thirdPlatformAccessKey", this.thirdPlatformAccessKey);
	}
	
	/**
	 * the other information of extension
	 */
	synchronized public Map<String,String> getExtra() {
		// Strips the prefix, so "com.syvitia.sdk.account.session.extra.level" comes back as
		// "level". Values are returned as their toString text.
		HashMap<String,String> data = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : this.storage.getAll().entrySet()) {
			if (entry.getKey().startsWith(IGGAccountSession.EXTRA_DATA_KEY_PREFIX)) {
				String realKey = entry.getKey().substring(IGGAccountSession.EXTRA_DATA_KEY_PREFIX.length());
				data.put(realKey, entry.getValue().toString());
			}
		}
		
        return data;
	}
	
	/**
	 * the other information of extension
	 */
	 synchronized public void setExtra(Map<String,String> newData) {
		// Adds or overwrites the given keys only; extra keys absent from newData keep their stored
		// values.
		for(Map.Entry<String,String> entry:newData.entrySet()) {
			storage.writeString(IGGAccountSession.EXTRA_DATA_KEY_PREFIX + entry.getKey(), entry.getValue());
		}
	}
	
	synchronized public void dumpAll() {
		Log.i(TAG, "dumpAll start");
		
		for (Map.Entry<String, ?> entry : this.storage.getAll().entrySet()) {
			String value = entry.getValue().toString();
			// Masks only the two secret keys, matched by exact name; every other stored value is
			// logged as is.
			if (entry.getKey().equals("accesskey") || entry.getKey().equals("thirdPlatformAccessKey")) {
				value = maskSecret(value);
			}
			Log.i(TAG, String.format("%s:%s", entry.getKey(),value));
		}
		
		Log.i(TAG, "dumpAll end");
	}
	
	synchronized public void dumpExtra() {
		
		Log.i(TAG, "dumpExtra start");
		
		for (Map.Entry<String, ?> entry : this.storage.getAll().entrySet()) {

			if (entry.getKey().startsWith(IGGAccountSession.EXTRA_DATA_KEY_PREFIX)) {
				String realKey = entry.getKey().substring(IGGAccountSession.EXTRA_DATA_KEY_PREFIX.length());
				
				// A null stored extra value is logged as an error instead of being dereferenced.
				if (entry.getValue() != null) {
					Log.i(TAG, String.format("%s:%s", realKey,entry.getValue().toString()));	
				}else{
					Log.e(TAG, String.format("%s:null", realKey));
				}
			}
		}
		
		Log.i(TAG, "dumpExtra end");
	
	}

	/**
	 * Logs the in-memory fields with secrets masked, then the stored extras.
	 */
	synchronized public void dumpToLogCat() {
		Log.i(TAG, "Session loginType: " + this.loginType);
		Log.i(TAG, "Session IGG Id: " + this.IGGId);
		Log.i(TAG, "Session accessKey: " + maskSecret(this.accessKey));
		Log.i(TAG, "Session accessKey timeToVerify: " + this.timeToVerify);
		Log.i(TAG, "Session bind state: " + this.hasBind);
		
		Log.i(TAG, "Session thirdPlatformId: " + this.thirdPlatformId);
		Log.i(TAG, "Session thirdPlatformAccessKey: " + maskSecret(this.thirdPlatformAccessKey));
		this.dumpExtra();
	}
   
	public interface checkGuestIsBoundListener {
        /**
         * bindtype is the requested type name, or the server's value for ALL_TYPE; it is "" on any
         * error.
         */
        void onCheckGuestIsBound(IGGError error, String bindtype, boolean hasbind);
    }
	
	public interface IGGSessionListener {
        /**
         * overAWeekShowLogin is true only when the stored expiry has passed; accessKeyExpired is
         * true only when key login returned no IggId.
         */
        void onSessionExpired(boolean overAWeekShowLogin,boolean accessKeyExpired, IGGAccountSession session);
    }

}
