/*
 * Static builders for backend endpoint URLs that keep no state of their own. Most methods pick a
 * host from the current SDK settings (family, platform, IDC) or from an argument, then concatenate
 * a fixed or caller-given path. Where both family and platform are checked, the platform test runs
 * last, so M176 overrides the FP choice. Settings are read on every call, so results follow the
 * SDK's current configuration.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.IGGSDKConstant.CDNType;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.PayDNS;

public class IGGURLHelper {

    // ============================================================================================
    // DeviceRegister
    // ============================================================================================
    public static String getDeviceRegisterAPI(String URI) {
        String domain = "http://push.gamehub.example";
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            domain = "http://push.familyportal.example";
        }
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            domain = "http://push.mobilechannel.example";
        }
        return domain.concat(URI);
    }

    // ============================================================================================
    // CGI
    // ============================================================================================
    public static String getCGIURL(String URI) {
        String domain = "http://cgi.gamehub.example:9000";
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            domain = "http://cgi.familyportal.example:9000";
        }
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            domain = "http://cgi.mobilechannel.example:9000";
        }
        return domain.concat(URI);
    }

    // ============================================================================================
    // App Config
    // ============================================================================================
    public static String getAppConfigURL(String name, IGGAppConfigContentFormat contentFormat, CDNType cdnType) {
        String domain = "";
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            domain = "http://config.mobilechannel.example";
        } else {
            switch (cdnType) {
                case STATIC_ADDRESS:
                    domain = "http://config.gamehub.example";
                    IGGIDC idcType = IGGSDK.sharedInstance().getIDC();
                    if (idcType != null) {
                        switch (idcType) {
                            case TW:
                                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                                    domain = "http://config-tw.familyportal.example";
                                } else {
                                    domain = "http://config-tw.gamehub.example";
                                }
                                break;
                            case SG:
                                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                                    domain = "http://config-sg.familyportal.example";
                                } else {
                                    domain = "http://config-sg.gamehub.example";
                                }
                                break;
                            // For EU, family FP maps to the "-nl" host and other families to
                            // "-eu".
                            case EU:
                                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                                    domain = "http://config-nl.familyportal.example";
                                } else {
                                    domain = "http://config-eu.gamehub.example";
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case DYNAMIC_ADDRESS:
                    domain = "http://config-cdn.gamehub.example";
                    break;
            }

        }
        return getConfigURL(domain, name, contentFormat);
    }

    /**
     * Unlike the three-argument form, this ignores family, IDC and CDN type: only M176 changes the
     * host.
     */
    public static String getAppConfigURL(String name, IGGAppConfigContentFormat contentFormat) {
        String domain;
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            domain = "http://config.mobilechannel.example";
        } else {
            domain = "http://config.gamehub.example";
        }
        return getConfigURL(domain, name, contentFormat);
    }

    private static String getConfigURL(String domain, String name, IGGAppConfigContentFormat contentFormat) {
        String extension = "";
        switch (contentFormat) {
            case JSON:
                extension = ".json";
                break;
            case XML:
                extension = ".xml";
                break;
            default:
                break;
        }
        return String.format("%s/appconf/%s/%s%s", domain, IGGSDK.sharedInstance().getGameId(), name, extension);
    }

    // ============================================================================================
    // Payment
    // ============================================================================================
    public static String getProductAPI() {
        String domain = "http://pay-fb.gamehub.example";
        if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
            domain = "http://pay.familyportal.example";
        }
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            domain = "http://pay.mobilechannel.example";
        }
        return domain.concat("/api/get_game_card.php");
    }

    /**
     * On M176 the mycard endpoint is returned before payType is read, so payType may be null
     * there. Elsewhere payType must be non-null and match exactly ("mycard" or "BlueMobile",
     * case-sensitive). Any other value returns "", which callers must treat as no endpoint.
     */
    public static String getProductOrderNumberAPI(String payType) {
        String domain = "http://pay.paycenter.example";
        String keyWord = "";
        if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
            // The M176 platform always uses the mycard transaction endpoint
            keyWord = "/mycard/get_transaction.php";
            return domain.concat(keyWord);
        }
        if (payType.equals("mycard")) {
            keyWord = "/mycard/get_transaction.php";
        } else if (payType.equals("BlueMobile")) {
            keyWord = "/bluemobile/get_transaction.php";
        } else {
            return "";
        }
        return domain.concat(keyWord);
    }

    /**
     * idcType must be non-null; family is not considered; any IDC other than TW, SG or EU uses the
     * global host.
     */
    public static String getTranslateAPI(IGGIDC idcType) {
        String domain;
        switch (idcType) {
            case TW:
                domain = "http://translate-tw.gamehub.example";
                break;
            case SG:
                domain = "http://translate-sg.gamehub.example";
                break;
            case EU:
                domain = "http://translate-eu.gamehub.example";
                break;
            default:
                domain = "http://translate.gamehub.example";
                break;
        }
        return domain.concat("/api/translate.php");
    }
    
    /**
     * Fixed host and path, independent of family and platform.
     */
    public static String getWeiXinPayAPI() {
        String domain = "http://pay.paycenter.example";
        String keyWord = "/wechat/create_order.php";
        return domain.concat(keyWord);
    }
    public static String getAlipayAPI() {
        String domain = "http://pay.paycenter.example";
        String keyWord = "/alipay_mobile/create_order.php";
        return domain.concat(keyWord);
    }
    
    public static String getWeChatAPI(String url){
        String domain = "http://login.m.gamehub.example/";
        return domain.concat(url);
    }
    
    /**
     * PAY_SKYUNION and the default share one host; dns must be non-null. Both hosts end with "/",
     * so url should be relative.
     */
    public static String getPayGatewayAPI(PayDNS dns,String url){
        String domain;
        switch (dns){
            case PAY_SKYUNION:
                domain = "http://pay.paycenter.example/";
                break;
            case PAY_APP_IGG:
                domain = "http://pay-app.gamehub.example/";
                break;
            default:
                domain = "http://pay.paycenter.example/";
                break;
        }
        return domain.concat(url);
    }
}
