/*
 * Builds the web page URLs for the forum, live chat, payment live chat and service pages on a host
 * chosen by the SDK family. The shared instance is created lazily and fixes the host when it is
 * built, reading the family from the SDK singleton, so the SDK should be configured before the
 * first sharedInstance call. Each URL method appends the game id, then query parameters read from
 * the current account session at call time. With no session, the key and id parameters are left
 * empty. The live chat variants also attach a URL-encoded device and app summary.
 */
package com.syvitia.sdk;

import android.os.Build;
import android.util.Log;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * IGGSDK Bind internal URL Bundle.
 */
public class IGGURLBundle {
    
    /**
     * Host prefix with no trailing slash; every path appended below starts with "/".
     */
    private String dnsUrl;
    
    private static IGGURLBundle instance;
    
    /**
     * Only family FP gets its own host; any other family, including null, falls to the else
     * branch.
     */
    private IGGURLBundle(){
        IGGSDKConstant.IGGFamily family = IGGSDK.sharedInstance().getFamily();
        if(family == IGGSDKConstant.IGGFamily.FP) {
            dnsUrl = "http://goto.familyportal.example";
        } else {
            dnsUrl = "http://goto.gamehub.example";
        }
    }
    
    /**
     * Built on the first call and reused afterwards, so a later change of family does not change
     * the host.
     */
    public static IGGURLBundle sharedInstance() {
        if(instance == null) {
            instance = new IGGURLBundle();
        }
        return instance;
    }
    
    public String forumURL() {
        String url = dnsUrl + "/game/forum/" + IGGSDK.sharedInstance()
                .getGameId();
        // With no session this yields "?signed_key=" with an empty value.
        url += "?signed_key=" + readAccessKey();
        return url;
    }
    
    public String livechatURL() {
        String url = dnsUrl + "/game/livechat/" + IGGSDK.sharedInstance()
                .getGameId();
        url += "?signed_key=" + readAccessKey();
        url += "&uid=" + readIGGId();
        // username carries the same value as uid.
        url += "&username=" + readIGGId();
        url += "&game_info=" + getGameInfo();
        return url;
    }
    
    public String paymentLivechatURL() {
        String url = dnsUrl + "/game/livechat/" + IGGSDK.sharedInstance()
                .getGameId() + "/payment";
        url += "?signed_key=" + readAccessKey();
        url += "&uid=" + readIGGId();
        url += "&username=" + readIGGId();
        url += "&game_info=" + getGameInfo();
        return url;
    }
    
    public String serviceURL() {
        String url = dnsUrl + "/game/service/" + IGGSDK.sharedInstance()
                .getGameId();
        url += "?mobile=1";
        url += "&login=1";
        url += "&signed_key=" + readAccessKey();
        // The single-argument encode uses the platform default charset; the app version on the
        // next line is appended without encoding.
        url += "&dev_ver=" + URLEncoder.encode(Build.MODEL);
        url += "&game_ver=" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication());
        url += "&l=";
        return url;
    }
    
    /**
     * A missing session gives "" rather than throwing, so the caller's URL just gets an empty
     * parameter.
     */
    private String readIGGId() {
        return IGGAccountSession.currentSession == null ? "" : IGGAccountSession.currentSession.getIGGId();
    }
    
    private String readAccessKey() {
        return IGGAccountSession.currentSession == null ? "" : IGGAccountSession.currentSession.getAccesskey();
    }
    
    /**
     * 
     * @return
     *          格式如下
     *          "version:"+"1.0.0#1"+";"+"device:"+"samsung,GT-S7582,1184*720"+";"+
     *          "os:"+"android"+","+"4.4.2"+";"+"network:"+"5G"+","
     */
    private String getGameInfo(){
        // Segments end with ";" and fields inside a segment are split by ","; the network segment
        // ends with "," instead.
        String info;
        //---version:1.0.0#1;
        info = "version:" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication()) + "#" + DeviceUtil.getAppVersionCode(IGGSDK.sharedInstance().getApplication()) + ";";
        info +="device:"+Build.MANUFACTURER+","+Build.MODEL+","+DeviceUtil.getDeviceDisplay(IGGSDK.sharedInstance().getApplication())+";";
        info +="os:"+"android"+","+Build.VERSION.RELEASE+";";
        info +="network:"+DeviceUtil.getNetworkState(IGGSDK.sharedInstance().getApplication())+",";
        Log.e("getGameInfo", "info:"+info);
        String encodedInfo = "";
        try{
            // The whole string is encoded once, so separators are escaped, e.g. ";" becomes "%3B"
            // and "#" becomes "%23".
            encodedInfo = URLEncoder.encode(info,"UTF-8");
        }catch(UnsupportedEncodingException e){
            // If encoding fails, the empty initial value is returned and game_info is sent empty.
            System.err.println(e);
        }
        return encodedInfo;
    }
}
