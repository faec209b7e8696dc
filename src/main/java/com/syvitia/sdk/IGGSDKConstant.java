/*
 * Groups the SDK's fixed GCM and ADM registration result messages with the enums that name its
 * configuration choices. Among them, IGGPlatform defaults to IGG in IGGSDK's constructor, an unset
 * IGGFamily reads as IGG, and IGGIDC picks the storage base URL in IGGStorage.
 */
package com.syvitia.sdk;

public class IGGSDKConstant
{
  public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";
  public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";
  public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";
  public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";
  
  public enum CDNType {
    STATIC_ADDRESS,
    DYNAMIC_ADDRESS
  }
  
  public enum IGGAppConfigContentFormat {
    DEFAULT,
    JSON,
    XML;    
  }
  
  public enum IGGAppSource
  {
	REMOTE, LOCAL, RESCUE;
  }
  
  public enum IGGFamily
  {
    IGG,
    FP;
  }
  
  /**
   * A value without a case in IGGStorage.getAPIURL gets no base URL there, only the URI.
   */
  public enum IGGIDC
  {
    SND,
    TW,
    SG,
    EU;
  }
  
  public enum IGGLoginType
  {
    NONE,
    GUEST, GOOGLE_PLAY, IGG, FACEBOOK, WECHAT, AMAZON, VK;
  }
  
  public enum IGGPlatform
  {
    IGG,
    M176;
  }
  
  public enum IGGTranslationType
  {
    NORMAL,
    NAME;
  }
  
  public enum PaymentType
  {
    GOOGLE_PLAY,
    BAZAAR;
  }
  
  public enum PushMessageBusinessType
  {
    CRM;
  }
  
  public enum IGGMobileDeviceMessageState
  {
    OFFLINE_ARRIVAL,
    OFFLINE_READ,
    ONLINE_ARRIVAL;
  }
  
  public enum PayDNS {
    PAY_SKYUNION,
    PAY_APP_IGG
  }

  public enum ThirdAccountType
  {
    GOOGLE_PLAY, FACEBOOK, WECHAT, AMAZON, ALL_TYPE;
  }

  public enum orderType {
    NORMAL,
    FRAUD_REPAY
  }
}
