package com.syvitia.sdk.payment;

import android.text.TextUtils;
import android.util.Log;

import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.UtilTool;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGPaymentGateway is responsible for submitting IGG purchase to the IGG transaction system.
 *
 */
public class IGGPaymentGateway extends IGGService {

    public static final String TAG = "IGGPaymentGateway";
    /**
     * Retries made so far for the current submittal. Each submit resets it to 0, so every flow
     * allows at most one retry. The counter is shared by all three flows on this instance.
     */
    private int                 requestTimes;
    /**
     * Set just before a post and read by sendReport, so seconds_cost measures time from the most
     * recent start, not from the first attempt.
     */
    private long startTime;


    /**
   	 * Called when the submittal of IGG purchase to the IGG transaction system is finished.
     */
    public interface SubmittalFinishedListener {

        /**
         * This method is invoked when the submittal of IGG purchase to the IGG transaction system is finished.
         * @param success  Indicates whether the submittal of the purchase was successful.
         * @param accepted  Indicates whether the purchase is accepted by the IGG transaction system.
         * @param purchase  The purchase submitted.
         */
        void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase purchase);
    }
    /**
   	 * Called when the submittal of IGG purchase to the IGG transaction system is finished.
     */
    public interface SubmittalAmazonOfPurchaseFinishedListener {

        /**
         * This method is invoked when the submittal of IGG purchase to the IGG transaction system is finished.
         * @param success  Indicates whether the submittal of the purchase was successful.
         * @param accepted  Indicates whether the purchase is accepted by the IGG transaction system.
         * @param receiptId  The Amazon InApp Purchase receipt's id submitted.
         */
        void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, String receiptId);
    }
    public interface SubmittalPurchaseFinishedListener {

        /**
         * This method is invoked when the submittal of IGG purchase to the IGG transaction system is finished.
         * @param success  Indicates whether the submittal of the purchase was successful.
         * @param accepted  Indicates whether the purchase is accepted by the IGG transaction system.
         * @param receiptId  The tstore  receipt's id submitted.
         */
        void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, String receiptId);
    }

    /**
     * Submit an IGG payment.
     * @param type 		The IGGSDKConstant.PaymentType of purchase submitted.
     * @param purchase The object of Google Purchase.
     * @param gameId the game id
     * @param IGGId the id of user
     * @param listener A listener of the callback method that will be invoked after the submittal of the purchase is finished.
     */
    public void submit(IGGSDKConstant.PaymentType type, Purchase purchase,String gameId,String IGGId, SubmittalFinishedListener listener){

        // Reset before the first attempt so that the callback allows exactly one fallback retry.
        this.requestTimes = 0;

        final String signature = purchase.getSignature();

        final String signedData = purchase.getOriginalJson();
        String actualAPI;
        // BAZAAR purchases use the cafebazaar callback path and every other type uses the android
        // path. The first attempt always goes to the PAY_SKYUNION host.
        if(type == IGGSDKConstant.PaymentType.BAZAAR) {
            actualAPI = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_SKYUNION,"cafebazaar/callback.php") + "?gameid="+gameId;

        }else{
            actualAPI = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_SKYUNION,"android/callback.php") + "?gameid="+gameId;
        }
        final   HashMap<String,String> params = new HashMap<String, String>();
        Log.e(TAG,"signed_data: "+signedData);
        Log.e(TAG, "signature: " + signature);
        Log.e(TAG, "u_id: " + IGGId);

        params.put("signed_data", signedData);
        params.put("signature", signature);

        // Integer.valueOf throws NumberFormatException for a null, non-numeric or out-of-int-range
        // id before any request is sent. It also normalises the value, so "007" is sent as "7".
        params.put("u_id", Integer.valueOf(IGGId).toString());
        startTime = System.currentTimeMillis();
        postPayGooglePlay(type,gameId,actualAPI,params,purchase,listener);

    }

    /**
     * Posts with a 15000 ms timeout. A transport error, an empty body or an exception while
     * handling the body triggers one retry against the PAY_APP_IGG host with the same params. A
     * second failure reports (false, false).
     */
    public void postPayGooglePlay(final IGGSDKConstant.PaymentType type,final String gameId,final String actualAPI, final HashMap<String,String> params, final Purchase purchase, final SubmittalFinishedListener listener){

            super.postRequest(actualAPI,params,15000, new HeadersRequestListener() {
                @Override
                public void onHeadersRequestFinished(IGGError error, Header[] headers, String data) {

                    // A null or empty body is handled the same as a transport error.
                    if (error.isOccurred() || data == null || data.equals("")) {
                        if(requestTimes < 1)
                        {
                            requestTimes++;
                            // The report runs before startTime is reset for the retry, so any
                            // profile sent covers the failed attempt.
                            sendPayReport(actualAPI,headers);
                            String actualAPIURL;
                            if(type == IGGSDKConstant.PaymentType.BAZAAR) {
                                actualAPIURL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG,"cafebazaar/callback.php") + "?gameid="+gameId;

                            }else{
                                actualAPIURL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG,"android/callback.php") + "?gameid="+gameId;
                            }

                            startTime = System.currentTimeMillis();
                            postPayGooglePlay(type,gameId,actualAPIURL,params,purchase,listener);
                        }
                        else
                        {
                            listener.onIGGPurchaseSubmittalFinished(false, false,purchase);
                        }
                    } else {

                        try {
                            sendPayReport(actualAPI,headers);
                            JSONObject result = new JSONObject(data);
                            String code = result.getString("code");
                            Log.i(TAG, "code in result" + code);
                            // Codes 0, 1 and 2 all count as a finished submittal, but only 0 marks
                            // the purchase as accepted. Any other code reports (false, false) with
                            // no retry.
                            if (code.equals("0") || code.equals("1") || code.equals("2")) {
                                listener.onIGGPurchaseSubmittalFinished(true, code.equals("0"),purchase);
                            }else {
                                listener.onIGGPurchaseSubmittalFinished(false, false,purchase);
                            }


                        } catch (Exception e) {

                            // The listener calls are inside the try, so an exception thrown by the
                            // listener also lands here, as do a JSON parse failure and a missing
                            // "code".
                            Log.d(TAG, "IOException");
                            e.printStackTrace();
                            // The retry always targets PAY_APP_IGG, even when the failing attempt
                            // was already the retry. The counter is what stops a third request.
                            if(requestTimes< 1){
                                String actualAPIURL;


                                    requestTimes++;
                                    if(type == IGGSDKConstant.PaymentType.BAZAAR) {
                                        actualAPIURL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG,"cafebazaar/callback.php") + "?gameid="+gameId;

                                    }else{
                                        actualAPIURL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG,"android/callback.php") + "?gameid="+gameId;
                                    }
                                    startTime = System.currentTimeMillis();
                                    postPayGooglePlay(type,gameId,actualAPIURL,params,purchase,listener);

                            }else{
                                listener.onIGGPurchaseSubmittalFinished(false, false,purchase);
                            }

                        }
                    }
                }
            });

    }

    /**
     * Submit an IGG payment.
     * @param receiptId 	The receiptId of Amazon InApp Purchase.
     * @param amazonUserID The amazonUserID of Amazon InApp Purchase.
     * @param gameId The gameid of Game
     * @param iggId IGG user's ID
     * @param sku The SKU item's ID of Amazon InApp Purchase
     * @param serverId The server's ID
     * @param listener A listener for the callback method that will be invoked after the submittal of the purchase is finished.
     */
    public void submit(String receiptId,String amazonUserID ,String gameId,String iggId,String sku,String serverId,SubmittalAmazonOfPurchaseFinishedListener listener){

        // Reset before the first attempt so that the callback allows exactly one fallback retry.
        requestTimes = 0;

        String actualAPI;

        actualAPI = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_SKYUNION,"amazon_mobile/callback.php") + "?gameid="+gameId;
        String  IGGId = iggId;

        final   HashMap<String,String> params = new HashMap<String, String>();

        // The receipt id is sent under both keys. The callbacks read "receipt_id" back from params
        // to identify the purchase.
        params.put("purchase_token", receiptId);
        params.put("receipt_id", receiptId);
        params.put("amazon_user_id", amazonUserID);
        params.put("v", "2");

        // A null server id or sku leaves its keys out entirely. The sku is sent under both "sku"
        // and "product_id".
        if(serverId != null){
            params.put("server_id", serverId);
        }

        if(sku != null){
            params.put("sku", sku);
            params.put("product_id", sku);
        }

        // Throws NumberFormatException for a null or non-numeric id before any request is sent.
        params.put("u_id", Integer.valueOf(IGGId).toString());

        startTime = System.currentTimeMillis();
        postPayAmazon(gameId,actualAPI,params,listener);

    }

    /**
     * Amazon flow: only code 0 counts as a success and marks the purchase accepted. Every other
     * code reports (false, false). A transport or parse failure gets one retry on PAY_APP_IGG.
     */
    public void postPayAmazon(final String gameId,final String actualAPI, final HashMap<String,String> params, final SubmittalAmazonOfPurchaseFinishedListener listener){

        super.postRequest(actualAPI,params,15000, new HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(IGGError error, Header[] headers, String data) {
                // The report directive is checked on every response, including failed ones, before
                // branching.
                sendPayReport(actualAPI, headers);
                if (error.isOccurred() || data == null || data.equals("")) {
                    if(requestTimes < 1)
                    {
                        requestTimes++;
                        String actualAPIURL;

                        actualAPIURL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG,"amazon_mobile/callback.php") + "?gameid="+gameId;


                        startTime = System.currentTimeMillis();
                        postPayAmazon(gameId,actualAPIURL,params,listener);
                    }
                    else
                    {
                        listener.onIGGPurchaseSubmittalFinished(false, false,params.get("receipt_id"));
                    }
                } else {
                    try {
                        sendPayReport(actualAPI, headers);
                        JSONObject result = new JSONObject(data);
                        String code = result.getString("code");
                        Log.i(TAG, "code in result" + code);
                        if (code.equals("0")) {
                            listener.onIGGPurchaseSubmittalFinished(true, true,params.get("receipt_id"));
                        }else {
                            listener.onIGGPurchaseSubmittalFinished(false, false,params.get("receipt_id"));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "IOException");
                        e.printStackTrace();
                        if (requestTimes < 1) {

                                requestTimes++;
                                String actualAPIURL;

                                actualAPIURL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG, "amazon_mobile/callback.php") + "?gameid=" + gameId;
                                startTime = System.currentTimeMillis();
                                postPayAmazon(gameId, actualAPIURL, params, listener);


                        } else {
                            listener.onIGGPurchaseSubmittalFinished(false, false,params.get("receipt_id"));
                        }

                    }
                }
            }
        });

    }
    /**
     * Submit an IGG payment.
     * @param receiptId the receipt ID of the purchase submitted.
     * @param listener A listener for the callback method that will be invoked after the submittal of the purchase is finished.
     */

    public void submit(String gameId,String txId,String receiptId, String iggId,String client_ver, String device_id, String server_id ,SubmittalPurchaseFinishedListener listener)
    {
        requestTimes = 0;
        // The T store flow has a single callback path and starts on PAY_SKYUNION.
        String url = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_SKYUNION,"tstore/callback.php") + "?gameid="+gameId;

        HashMap<String ,String> params = new HashMap<String ,String>();
        params.put("txid", txId);

        // The receipt is sent as "signdata", and the callbacks return it from that key.
        params.put("signdata", receiptId);

        // Unlike the other flows, the id is passed through as a string without numeric parsing.
        params.put("u_id", iggId);
        Log.e(TAG,"iggId:"+iggId);
        Log.e(TAG,"txId:"+txId);
        Log.e(TAG,"gameid:"+gameId);
        Log.e(TAG,"receiptId:"+ URLEncoder.encode(receiptId));
        // Null optional fields are sent as empty strings rather than left out.
        if(client_ver == null)
        {
            params.put("client_ver", "");
        }else
        {
            params.put("client_ver", client_ver);
        }
        if(device_id == null)
        {
            params.put("device_id", "");
        }else
        {
            params.put("device_id", device_id);
        }
        if(server_id == null)
        {
            params.put("server_id", "");
        }else
        {
            params.put("server_id", server_id);
        }
        // Only set here. The T store retry keeps this value, so a report from the second attempt
        // includes the time of the first.
        startTime = System.currentTimeMillis();
        postPayTstore(gameId,url,params,listener);

    }

    /**
     * In this flow every outcome reports success as true. Only the accepted flag separates code 0
     * from all other results, including a final transport failure.
     */
    public void postPayTstore(final String gameId,final String actualAPI, final HashMap<String,String> params, final SubmittalPurchaseFinishedListener listener)
    {
        super.postRequest(actualAPI, params, 15000, new HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(IGGError error, Header[] headers, String data) {
                // The whole handler is wrapped, so a parse failure, a missing "code" or an
                // exception from the listener all reach the retry logic below.
                try {
                    if (error.isOccurred() || data == null ||data.equals("")) {
                        if (requestTimes < 1) {
                            requestTimes++;
                            sendPayReport(actualAPI, headers);
                            String actualAPIURL;

                            actualAPIURL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG, "tstore/callback.php") + "?gameid=" + gameId;
                            postPayTstore(gameId,actualAPIURL, params, listener);
                        } else {
                            listener.onIGGPurchaseSubmittalFinished(true, false,params.get("signdata"));
                        }
                    } else {
                        sendPayReport(actualAPI, headers);
                        JSONObject result = new JSONObject(data);
                        String code = result.getString("code");
                        Log.e(TAG, "code in result:" + code);
                        if (code.equals("0")) {
                            listener.onIGGPurchaseSubmittalFinished(true, true,params.get("signdata"));
                        } else {
                            listener.onIGGPurchaseSubmittalFinished(true, false,params.get("signdata"));
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "IOException");
                    e.printStackTrace();
                    if (requestTimes < 1) {
                        requestTimes++;
                        String actualAPIURL;
                        actualAPIURL = IGGURLHelper.getPayGatewayAPI(IGGSDKConstant.PayDNS.PAY_APP_IGG, "tstore/callback.php") + "?gameid=" + gameId;
                        postPayTstore(gameId,actualAPIURL, params, listener);
                    } else {
                        listener.onIGGPurchaseSubmittalFinished(true, false,params.get("signdata"));
                    }

                }
            }
        });
    }

    /**
     * Sends a timing report only when a header named exactly "X-IGG-DIRECTIVES" holds a JSON
     * object whose "report_profile" is true. A null header array, malformed JSON or a missing key
     * is caught here, so reporting never changes the payment outcome.
     */
    private void sendPayReport(String url,Header[] headers){

        try {
            String name;
            String value;
            for(Header header:headers){
            name = header.getName();
            value = header.getValue();
            Log.e(TAG, "getRequest headers Key : "	+ name + " ,Value : " + value);


                if (header.getName().equals("X-IGG-DIRECTIVES")) {
                    JSONObject directives = new JSONObject(header.getValue());
                    boolean reportProfile = directives.getBoolean("report_profile");
                    if (reportProfile) {

                        sendReport(url);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private void  sendReport(String url){

        long endTime = System.currentTimeMillis();

        // Elapsed time since the latest startTime. For example, 2350 ms is sent as the string
        // "2.35".
        long elapsedMillis = endTime -startTime;

        // The report host is taken from the url of the attempt being reported, so the profile goes
        // to whichever gateway answered.
        String reportUrl = "http://"+ UtilTool.getDns(url) +"/api/report.php?id=profile";
        Log.e(TAG,"reportUrl:"+reportUrl);
        try {
            JSONObject jsonData = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("seconds_cost",String.valueOf(elapsedMillis/1000.0));
            jsonData.put("transaction_completion", json);
            Log.i(TAG, "jsonData:" + jsonData.toString());
            // A separate service instance posts the report. Its result is only logged and never
            // reaches the payment listener.
            IGGService reportService = new IGGService();

            reportService.postJSONRequest(reportUrl, jsonData.toString(), new GeneralRequestListener() {
                @Override
                public void onGeneralRequestFinished(IGGError error, Integer statusCode, String data) {

                    if (!error.isOccurred() && !TextUtils.isEmpty(data)) {

                        try {

                            JSONObject responseJSON = new JSONObject(data);
                            // The result code is read from the "error" object only when "data" is
                            // present. A missing "error" object throws JSONException, which is
                            // caught below.
                            if (!responseJSON.isNull("data")) {

                                String code = responseJSON.getJSONObject("error").getString("code");
                                if(code != null && code.equals("0")) {
                                    //report success
                                    Log.i(TAG, "report success");
                                }else{
                                    //report fail
                                    Log.e(TAG, "report fail");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
