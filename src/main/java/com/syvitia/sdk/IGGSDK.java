/*
 * Process-wide SDK configuration held in one lazily created instance, where plain setters store
 * ids, keys and region options. setGameId and setApplication each copy the game id into
 * IGGGeTuiPushStorageService once both are known, and only gameId changes reach registered
 * observers. setApplication also replaces appId with the package name and derives
 * deviceRegisterId. With no valid restored account session it checks for an emulator and builds
 * the id from a uuid, mac, aid and advertising id; with a valid session it normalizes the stored
 * id. initialize expects setApplication to have run first.
 */
package com.syvitia.sdk;

import android.app.Application;
import android.util.Log;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.EmulatorDetector;
import com.syvitia.util.FilterAnroidId;
import com.syvitia.util.FilterMacAddress;
import com.syvitia.util.UUIDUtil;

import java.util.ArrayList;
import java.util.List;

public class IGGSDK
{
  /**
   * Created on the first sharedInstance call; the synchronized static method guards that creation.
   */
  private static IGGSDK	instance;
  private Application	application;
  private String		gameId;
  private String		appId;
  private String		deviceRegisterId;
  private String		secretKey;
  private String		GCMSenderId;
  private String		paymentKey;
  private String		enhancedSecretKey;
  private IGGSDKConstant.IGGPlatform	platform;
  private IGGSDKConstant.IGGIDC		IDC;
  private IGGSDKConstant.IGGFamily		family;
  private boolean		chinaMainland;
  private boolean		useExternalStorage;
  
  private IGGGameDelegate gameDelegate;
  
  private IGGSDK()
  {
    setPlatform(IGGSDKConstant.IGGPlatform.IGG);
  }
  
  /**
   * Filled by addValueObservor with no duplicate check, and notified in insertion order by
   * onValueChanged.
   */
  private List<IGGSDKObservior> iggSdkObserversList = new ArrayList<IGGSDKObservior>();
  
  
  public static synchronized IGGSDK sharedInstance()
  {
    if (instance == null) {
      instance = new IGGSDK();
    }
    return instance;
  }
  
  
  /*SDK manual initial*/
  public void initialize() {
	  
	  // getApplication() is null here unless setApplication has already run.
	  IGGAppProfile.sharedInstance().initialize();
	  IGGNotificationMessageCenter.sharedInstance().init(this.getApplication());
  }
  

  public void setAppId(String _appId)
  {
    this.appId = _appId;
  }
  
  public String getAppId()
  {
    return this.appId;
  }

  public String getGameId()
  {
    return this.gameId;
  }
  
  public void setGameId(String gameId)
  {
    this.gameId = gameId;
    // Without an application the push storage is updated later, when setApplication sees a
    // non-null gameId.
    if (this.application != null) {
    	IGGGeTuiPushStorageService storageService=new IGGGeTuiPushStorageService(this.application);
    	storageService.setGameId(this.gameId);
    }
    // Observers are told on every call, even when the value is null or unchanged.
    this.onValueChanged("gameId",gameId);
      
  }
  
  private void onValueChanged(String key, String newValue){
		for (int i = 0; i < iggSdkObserversList.size(); i++) {
			IGGSDKObservior observer = iggSdkObserversList.get(i);
			observer.SDKValueChanged(key, newValue);
		} 
  }
  
  public void addValueObservor(IGGSDKObservior observor) {
	  iggSdkObserversList.add(observor);
  }
  
  public String getDeviceRegisterId()
  {
    return this.deviceRegisterId;
  }
  
  public void setDeviceRegisterId(String _deviceRegisterId)
  {
    this.deviceRegisterId = _deviceRegisterId;
  }
  
  public IGGSDKConstant.IGGPlatform getPlatform()
  {
    return this.platform;
  }
  
  public void setPlatform(IGGSDKConstant.IGGPlatform platform)
  {
    this.platform = platform;
  }
  
  public String getSecretKey()
  {
    return this.secretKey;
  }
  
  public void setSecretKey(String secretKey)
  {
    this.secretKey = secretKey;
    // The enhanced key copies only the first secret key set while it is still null, so
    // setSecretKey("A") then setSecretKey("B") leaves it "A".
    if (this.getEnhancedSecretKey() == null) {
      this.setEnhancedSecretKey(secretKey);
    }
  }
  
  public Application getApplication()
  {
    return this.application;
  }
  
  public void setApplication(Application application)
  {
    this.application = application;
    if (this.gameId != null) {
    	IGGGeTuiPushStorageService storageService=new IGGGeTuiPushStorageService(application);
    	storageService.setGameId(this.gameId);
    }
    // Runs before appId is assigned. The application must not be null, since getPackageName is
    // called on it below, and any earlier setAppId value is replaced by the package name.
    detectDeviceRegisterId();
    this.appId=application.getPackageName();
   
  }
  
  public String getGCMSenderId()
  {
    return this.GCMSenderId;
  }
  
  public void setGCMSenderId(String gCMSenderId)
  {
    this.GCMSenderId = gCMSenderId;
  }
  
  public String getPaymentKey()
  {
    return this.paymentKey;
  }
  
  public void setPaymentKey(String paymentKey)
  {
    this.paymentKey = paymentKey;
  }
  
  public IGGSDKConstant.IGGIDC getIDC()
  {
    return this.IDC;
  }
  
  public void setIDC(IGGSDKConstant.IGGIDC _iDC)
  {
    this.IDC = _iDC;
  }
  
  
  public IGGSDKConstant.IGGFamily getFamily()
  {
	// An unset family reads as IGG.
	if(this.family == null) {
		return IGGSDKConstant.IGGFamily.IGG;
	}
    return this.family;
  }
  
  public void setFamily(IGGSDKConstant.IGGFamily family)
  {
    this.family = family;
  }
  
  public String getEnhancedSecretKey()
  {
    return this.enhancedSecretKey;
  }
  
  public void setEnhancedSecretKey(String _enhancedSecretKey)
  {
    this.enhancedSecretKey = _enhancedSecretKey;
  }
  
  public boolean isChinaMainland()
  {
    return this.chinaMainland;
  }
  
  public void setChinaMainland(boolean chinaMainland)
  {
    this.chinaMainland = chinaMainland;
  }
  
  public boolean isUseExternalStorage()
  {
    return this.useExternalStorage;
  }
  
  public void setUseExternalStorage(boolean useExternalStorage)
  {
    this.useExternalStorage = useExternalStorage;
  }
  
  /**
   * Holds two string constants whose values equal their names.
   */
  public class Notification {
	  public static final String FIRST_START_UP="FIRST_START_UP";
	  public static final String FIRST_LOGIN="FIRST_LOGIN";
  }
 
  public IGGGameDelegate getGameDelegate() {
	return gameDelegate;
}

public void setGameDelegate(IGGGameDelegate gameDelegate) {
	this.gameDelegate = gameDelegate;
}

  //DeviceUID 规则：模拟器用uuid；否则依次为 uuid、mac、aid、gaid 组合
  private void detectDeviceRegisterId() {
	  // Built on the application field, so setApplication assigns that field before calling this
	  // method.
	  final IGGDeviceStorage deviceStorage = new IGGDeviceStorage(application) ;
	  // A valid restored session skips emulator detection and only normalizes the stored id in the
	  // final else branch.
	  IGGAccountSession accountSession = IGGAccountSession.restoreAsCurrent() ;
	  if(accountSession.isValid() == false) {
		  // deviceRegisterId is assigned inside onResult, so it changes only when the detector
		  // calls back.
		  EmulatorDetector.with(sharedInstance().getApplication())
			.addPackageName("com.bluestacks")
			.setDebug(true)
			.detect(new EmulatorDetector.OnEmulatorDetectorListener(){
				@Override
				public void onResult(boolean isEmulator) {
					
					if(isEmulator) {
						Log.i("loginAsGuest", "uuid as deviceid");
						// On an emulator the uuid id is not written as the device UID; only the
						// emulator flag is saved, and getUUID is called again for the log.
						sharedInstance().setDeviceRegisterId("uuid="+UUIDUtil.getUUID(sharedInstance().getApplication()));
						Log.i("loginAsGuest", "uuid="+UUIDUtil.getUUID(sharedInstance().getApplication()));
						deviceStorage.setEmulatorFlag(true);
					} else {
					    //获取UUID信息
						String uuidStr=UUIDUtil.getSDUUID(sharedInstance().getApplication());
					    
						// In this branch a non-empty SD-card uuid is the only source used, stored
						// as "uuid=U".
						if(uuidStr!=null && !uuidStr.equals("")){
					    	deviceStorage.setDeviceUID("uuid="+uuidStr);
					    	sharedInstance().setDeviceRegisterId("uuid="+uuidStr);
					    } else {
					    	String storageRegisterIdStr=deviceStorage.currentDeviceUID();
					    	
					    	
					  
						    // An empty stored id means none was saved, so one is built from aid,
						    // then mac, then the advertising id, each later one overwriting the
						    // stored and registered id.
						    if(storageRegisterIdStr.equals("")) {
					   
						    	//获取Android的ID :aid
						    	final String androidId=DeviceUtil.getFilterIMEI(application);
						    	// The value from getFilterIMEI is saved under the aid= prefix.
						    	if(androidId!=null && !androidId.equals("")){
						    		deviceStorage.setDeviceUID("aid="+androidId);
						    		sharedInstance().setDeviceRegisterId("aid="+androidId);
						    		}
						    	//获取MAC地址(过滤无效的mac地址):mac=XXX
						    	final String macAddress=DeviceUtil.getFilterLocalMacAddress(application);
						    	// A mac replaces the aid-only id: mac M with aid A gives
						    	// "mac=M,aid=A", and without aid just "mac=M".
						    	if(macAddress!=null && !macAddress.equals("")) {
						    		
						    		//android ID不为空的情况下,DeviceUID规则为:mac=XX,aid=XXX
						    		if(androidId!=null && !androidId.equals("")) {
						    			String deviceUIDStr="mac="+macAddress+","+"aid="+androidId;
										deviceStorage.setDeviceUID(deviceUIDStr);
										sharedInstance().setDeviceRegisterId(deviceUIDStr);
						    		}
						    		else {
						    			//android ID是空的情况下,DeviceUID规则为:mac=XX
						    			String deviceUIDStr="mac="+macAddress;
										deviceStorage.setDeviceUID(deviceUIDStr);
										sharedInstance().setDeviceRegisterId(deviceUIDStr);
						    		}
						    	}
						    	
						    //获取Google的广告ID   :gaid
						    	DeviceUtil.getAdvertisingId(new DeviceUtil.getAdvertisingIdListener() {
						    		
									@Override
									public void onRequestFinished(String advertisingId) {
										// Called back by getAdvertisingId; an empty advertising id
										// leaves the mac or aid id in place.
										if(advertisingId!=null && !advertisingId.equals(""))
								    	{
								    		 //gaid  gaid=XXXX,mac=XXXX,aid=XXX
								    		//gaid  gaid=XXXX,mac=XXXX
								    		//gaid  gaid=XXXX,aid=XXX
								    		//gaid  gaid=XXXX
								    		
								    		
								    		//gaid不能为空,同时满足:gaid=XXXX,mac=XXXX,aid=XXX
								    		String deviceUIDStr;
								    		//gaid不能为空,同时满足:gaid=XXXX,mac=XXXX
								    		if(macAddress!=null && !macAddress.equals("") && !FilterMacAddress.isInvalidMacAdress(macAddress)){
												// The mac counts only if FilterMacAddress does not
												// reject it. Gaid G, mac M and aid A give
												// "gaid=G,mac=M,aid=A"; a rejected mac with an
												// accepted aid gives "gaid=G,aid=A".
												if(androidId!=null && !androidId.equals("")) {
													deviceUIDStr="gaid="+advertisingId+",mac="+macAddress+",aid="+androidId;
												} else {
													deviceUIDStr="gaid="+advertisingId+",mac="+macAddress;
												}
											}else if(androidId!=null && !androidId.equals("") && !FilterAnroidId.isInvalidAnroidId(androidId)){
											//gaid不能为空,同时满足:gaid=XXXX,aid=XXX
												deviceUIDStr="gaid="+advertisingId+",aid="+androidId;
											}else{
											//gaid不为空
												deviceUIDStr="gaid="+advertisingId;
											}
								    		deviceStorage.setDeviceUID(deviceUIDStr);
											sharedInstance().setDeviceRegisterId(deviceUIDStr);
												
								    	}
								    	
									}
						    	});
								
						    						    	
						    	Log.i(IGGSDK.class.getSimpleName(), " first currentDeviceUID:"+deviceStorage.currentDeviceUID());
						    	
						    }else{
						    	
						    	// A stored id exists, so it is rewritten into the current prefixed
						    	// format instead of being rebuilt.
						    	String registerIdStr="";
						    	String gaidStr="";
						    	String macStr="";
						    	String aidStr="";
						    	
						    	// A value with no ',' or '=' is taken as a bare mac from older
						    	// storage, so "M" becomes "mac=M" and is written back.
						    	if(!storageRegisterIdStr.equals("") && storageRegisterIdStr.indexOf(",")==-1 && storageRegisterIdStr.indexOf("=")==-1)
						    	{
						    		if(storageRegisterIdStr.indexOf("mac=")==-1){
						    			registerIdStr="mac="+storageRegisterIdStr;
						    		}else{
						    			registerIdStr="mac="+storageRegisterIdStr.replaceAll("mac=", "");
						    		}
						    		deviceStorage.setDeviceUID(registerIdStr);
						    		sharedInstance().setDeviceRegisterId(registerIdStr);
						    	}
						    	else if(!storageRegisterIdStr.equals("") && storageRegisterIdStr.indexOf(",")==-1)
						    	{
						    		// A single prefixed part, e.g. "aid=A" or the SD card's "uuid=U", is used as it stands.
						    		sharedInstance().setDeviceRegisterId(storageRegisterIdStr);
						    	}
						    	// Multi-part ids are split on ',' and each part is keyed by the
						    	// text before '='. Parts are rebuilt in the order gaid, mac, aid,
						    	// so "mac=M,gaid=G" becomes "gaid=G,mac=M". Unknown keys such as
						    	// uuid are dropped, and a repeated key keeps its last value. A
						    	// value with ',' but no '=' matches none of these branches and
						    	// leaves the id unset.
						    	if(!storageRegisterIdStr.equals("") && storageRegisterIdStr.indexOf(",")!=-1 && storageRegisterIdStr.indexOf("=")!=-1)
						    	{
						    		String[] parts=storageRegisterIdStr.split(",");
						    		for(int i=0;i<parts.length;i++){
						    			if(parts[i].split("=")[0].equals("gaid")){
						    				gaidStr=parts[i];
						    			}
						    			if(parts[i].split("=")[0].equals("mac")){
						    				// A mac part is dropped when the text after its first
						    				// '=' is rejected by FilterMacAddress.
						    				macStr=FilterMacAddress.isInvalidMacAdress(parts[i].substring(parts[i].indexOf("=")+1))?"":parts[i];
						    			}
						    			if(parts[i].split("=")[0].equals("aid")){
						    				// The aid part is replaced by whatever
						    				// FilterAnroidId.filterIsInvalidAnroidId returns for
						    				// the whole "aid=..." part.
						    				aidStr=FilterAnroidId.filterIsInvalidAnroidId(parts[i]);
						    			}
						    		}
						    		if(!gaidStr.equals("")){
						    			registerIdStr+=gaidStr+",";
						    		}
						    		if(!macStr.equals("")){
						    			registerIdStr+=macStr+",";
						    		}
						    		if(!aidStr.equals("")){
						    			registerIdStr+=aidStr+",";
						    		}
						    		// Removes the trailing comma left by the loop above; with every part dropped the id is "".
						    		if(!registerIdStr.equals("")){
						    			registerIdStr=registerIdStr.substring(0,registerIdStr.length()-1);
						    		}
						    		deviceStorage.setDeviceUID(registerIdStr);
						    		sharedInstance().setDeviceRegisterId(registerIdStr);
						    	}
						    } 
					    	
						    Log.e(IGGSDK.class.getSimpleName(), " two currentDeviceUID:"+deviceStorage.currentDeviceUID());
				    	    Log.e(IGGSDK.class.getSimpleName(),"FISRST IGGSDK.sharedInstance().getDeviceRegisterId():"+IGGSDK.sharedInstance().getDeviceRegisterId());
					    }
					}
				}
		  });
		  
	  }else {
		  
		  String storedDeviceUID=deviceStorage.currentDeviceUID();
		  //兼容旧版只存放mac地址的device id：补上"mac="前缀
		  if(!storedDeviceUID.equals("") && storedDeviceUID.indexOf(",")==-1 && storedDeviceUID.indexOf("=")==-1)
	    	{   
			  // If the filter returns an empty string, nothing is set and deviceRegisterId keeps
			  // its earlier value.
			  storedDeviceUID=FilterMacAddress.filterIsInvalidMacAdress(storedDeviceUID);
	    		if(!storedDeviceUID.equals("")){
	    			 
		    		if(storedDeviceUID.indexOf("mac=")==-1){
		    			storedDeviceUID="mac="+storedDeviceUID;
		    			deviceStorage.setDeviceUID(storedDeviceUID);
			    		sharedInstance().setDeviceRegisterId(storedDeviceUID);
		    		}else{
		    			storedDeviceUID="mac="+storedDeviceUID.replaceAll("mac=", "");
		    			deviceStorage.setDeviceUID(storedDeviceUID);
			    		sharedInstance().setDeviceRegisterId(storedDeviceUID);
		    		}
	    		}
	   		    	
	    	}else {
	    		// Any other stored value, including empty and multi-part ids, is used without the
	    		// filtering done when no session exists.
	    		sharedInstance().setDeviceRegisterId(storedDeviceUID);
	   		    	
	    	}
		  	  
		  
		 Log.e(IGGSDK.class.getSimpleName(),"IGGSDK.sharedInstance().getDeviceRegisterId():"+IGGSDK.sharedInstance().getDeviceRegisterId());
	    	
		 Log.i(IGGSDK.class.getSimpleName(), "auto login currentDeviceUID:"+deviceStorage.currentDeviceUID());			
		
	  }
 
  }	
}
