/*
 * Builds payment requests against the product, order-number, WeChat and Alipay endpoints, sends
 * them through the inherited getRequest and postRequest, and turns each response into a listener
 * callback. loadItems records the channel name on the instance, and getOrdersSerialNumber and
 * getBlueOrdersSerialNumber read it to choose the order-number endpoint, so a load method must run
 * on the same instance first. A response carrying a transport error is passed on with null or
 * empty results; otherwise the JSON body is checked for a zero code before data is taken out.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.IGGGameItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentService extends IGGService{
	/**
	 * Channel last passed to loadItems or loadItemsList on this instance. It stays null until one
	 * of them runs, and the order-number methods use it to pick their endpoint.
	 */
	private String channelName;
	public interface PaymentItemsListener{
		public void onPaymentItemsLoadFinished(IGGError error, String result);
	}
	
	public interface PaymentItemsListListener{
		public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> gameItems);
	}
	
	public interface PaymentItemsOrdersSerialListener{
		public void onPaymentItemsOrdersSerialFinished(IGGError error, String ordersNumber);
	}
	
	public interface PaymentAdvanceOrderDataListener{
		public void onPaymentLoadDataFinished(IGGError error,boolean success, String data);
	} 
	
	public interface PaymentOrdersNoListener{
		public void onPaymentOrdersNoLoadFinished(IGGError error,String orderNo,  String sign, String notifyUrl);
	}
	
	protected static String TAG = "IGGPaymentService";
	
	/**
	 * Fetches the product list as raw text without parsing it. For example, iggId "123" with
	 * channel "android" gives base?m_id=123&g_id=<game>&p_name=android&limitcheck=1&version=2,
	 * while any other channel's query stops after p_name.
	 */
	public void loadItems(String iggId, String channelName, final PaymentItemsListener listener){
		String URL;
		this.channelName=channelName;
		if (channelName.equals( "android")) {
			URL = IGGURLHelper.getProductAPI()+"?m_id=" + iggId 
					+ "&g_id=" + IGGSDK.sharedInstance().getGameId()
					+ "&p_name=" + channelName
					+ "&limitcheck=1&version=2";
		} else {
			URL = IGGURLHelper.getProductAPI() + "?m_id=" + iggId
					+ "&g_id=" + IGGSDK.sharedInstance().getGameId()
					+ "&p_name=" + channelName;
		}
		super.getRequest(URL, null, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				// A failed request hands the listener a null body instead of whatever text came
				// back.
				if(error.isOccurred()){
					listener.onPaymentItemsLoadFinished(error, null);
				}else{
					listener.onPaymentItemsLoadFinished(error, responseString);
				}
			}
		});
	}
	
	/**
	 * Parses the body from loadItems as a JSON array and builds one IGGGameItem per element, in
	 * array order. The fetch runs on a fresh instance, so the channel that later order-number
	 * calls read is the one set here, on this instance.
	 */
	public void loadItemsList(String iggId, String channelName, final PaymentItemsListListener listener){
		this.channelName=channelName;
		IGGPaymentService service = new IGGPaymentService();
		service.loadItems(iggId, channelName, new PaymentItemsListener() {
			@Override
			public void onPaymentItemsLoadFinished(IGGError error, String responseString) {
				if(error.isOccurred()){
					listener.onPaymentItemsLoadFinished(error, null);
				}else{
					ArrayList<IGGGameItem> items = new ArrayList<IGGGameItem>();
					try {
						JSONArray jsonArray = new JSONArray(responseString);
						for(int i=0; i<jsonArray.length(); i++){
							items.add(IGGGameItem.createFromJSON(jsonArray.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onPaymentItemsLoadFinished(IGGError.businessError(e), null);
						return;
					}
					listener.onPaymentItemsLoadFinished(error, items);
				}
			}
		});
	}
	
	/**
	 * Asks the channel's order-number endpoint for a serial, appending the values to the query as
	 * given. The listener gets the "sn" field only when the "code" field is "0". A different code
	 * or an unreadable body gives null, still paired with the request's own error, which reports
	 * that nothing occurred.
	 */
	public void getOrdersSerialNumber(String iggId, int itemId,int amount,String cha_id,String server_id, final PaymentItemsOrdersSerialListener listener){
		String URL;
		Log.e(TAG, "channelName"+channelName);
		URL = IGGURLHelper.getProductOrderNumberAPI(channelName)
				+"?u_id=" + iggId
				+"&g_id=" + IGGSDK.sharedInstance().getGameId()
				+"&item_id=" + itemId
				+"&amount=" + amount
		+"&cha_id=" +cha_id
		+"&server_id=" +server_id;
		super.getRequest(URL, null, new GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				
				if(error.isOccurred()){
					listener.onPaymentItemsOrdersSerialFinished(error, null);
				}else{
					try {
						Log.i(TAG, "responseString:" + responseString);
						JSONObject jsonObject = new JSONObject(responseString);
						String errCode = jsonObject.getString("code");
						if ((errCode != null) && errCode.equals("0")) {
							String sn = jsonObject.getString("sn");
							listener.onPaymentItemsOrdersSerialFinished(error, sn);
						} else {
							listener.onPaymentItemsOrdersSerialFinished(error, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onPaymentItemsOrdersSerialFinished(error, null);
					}
				}
			}
		});
	}
	
	/**
	 * Same flow as getOrdersSerialNumber, but amount is sent as text and a currency is added. For
	 * example, amount "4.99" with currency "USD" appends &amount=4.99&currency=USD.
	 */
	public void getBlueOrdersSerialNumber(String iggId, int itemId,String amount, String currency,String cha_id,String server_id,final PaymentItemsOrdersSerialListener listener){
		String URL;
		URL = IGGURLHelper.getProductOrderNumberAPI(channelName)
				+"?u_id=" + iggId
				+"&g_id=" + IGGSDK.sharedInstance().getGameId()
				+"&item_id=" + itemId
				+"&amount=" + amount
				+"&currency=" + currency
				+"&cha_id=" +cha_id
				+"&server_id=" +server_id;
		super.getRequest(URL, null, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				if(error.isOccurred()){
					listener.onPaymentItemsOrdersSerialFinished(error, null);
				}else{
					try {
						Log.i(TAG, "responseString:" + responseString);
						JSONObject jsonObject = new JSONObject(responseString);
						String errCode = jsonObject.getString("code");
						if ((errCode != null) && errCode.equals("0")) {
							String sn = jsonObject.getString("sn");
							listener.onPaymentItemsOrdersSerialFinished(error, sn);
						} else {
							listener.onPaymentItemsOrdersSerialFinished(error, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onPaymentItemsOrdersSerialFinished(error, null);
					}
				}
			}
		});
	}
	
	/**
	 * Posts the item to the WeChat pay endpoint. When error.code is "0", the listener gets true
	 * and the "data" field as a string. Any other code gives false and the text of the "error"
	 * field, so the server's error details reach the caller. A transport error or a parse failure
	 * gives false and null.
	 */
	public void getWeChatOrder(String iggId, String itemId,String itemName,String price,String quantity ,final PaymentAdvanceOrderDataListener listener){
		String gameId = IGGSDK.sharedInstance().getGameId();
		String URL = IGGURLHelper.getWeiXinPayAPI();
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("gid", gameId);
		parameters.put("iggid", iggId);
		parameters.put("itemId", itemId);
		parameters.put("itemName", itemName);
		parameters.put("unitPrice", price);
		parameters.put("quantity", quantity);
		
		super.postRequest(URL, parameters, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				if(error.isOccurred()){
					listener.onPaymentLoadDataFinished(error, false,null);
				}else{
					try {
						Log.i(TAG, "responseString:" + responseString);
						JSONObject json = new JSONObject(responseString);
						JSONObject errorObject = json.getJSONObject("error");
						if (errorObject.getString("code").equals("0")) {
							String  data = json.getString("data"); 
							listener.onPaymentLoadDataFinished(error,true, data);
						} else {
							String data = json.getString("error");
							listener.onPaymentLoadDataFinished(error, false, data);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onPaymentLoadDataFinished(error, false, null);
					}
				}
			}
		});
}

	/**
	 * Posts the order to the Alipay endpoint. When error.code is "0", the listener gets the order
	 * number, the sign URL-encoded as UTF-8, and the notify URL. A different code or unreadable
	 * JSON yields three empty strings rather than nulls. When the request itself reports an error,
	 * the listener is not called.
	 */
	public void getAlipayOrder(String iggId, String itemId, String subject, 
			   String price, String quantity, String orderInfo, 
			   final PaymentOrdersNoListener listener) {

		String gameId = IGGSDK.sharedInstance().getGameId();
		String URL = IGGURLHelper.getAlipayAPI();

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("gid", gameId);
		parameters.put("iggid", iggId);
		parameters.put("itemId", itemId);
		parameters.put("itemName", subject);
		parameters.put("unitPrice", price);
		parameters.put("quantity", quantity);
		parameters.put("orderInfo", orderInfo);

		IGGService service = new IGGService(); 
		service.postRequest(URL, parameters, new GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				Log.e("pay", "responseString:"+responseString);
				if (!error.isOccurred()) {
					String sign="";
					String orderNo = "";
					String notifyUrl="";
					try {
						JSONObject json = new JSONObject(responseString);
						String errCode = json.getJSONObject("error").getString("code");
						
						if (errCode != null && errCode.equals("0")) {
							JSONObject jObject = json.getJSONObject("data");
							sign = jObject.getString("sign");
							try {
								// If UTF-8 encoding throws, sign keeps the raw value read just
								// above.
								sign = URLEncoder.encode(sign,"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
			        		
							orderNo = jObject.getString("orderNo");
							notifyUrl  = jObject.getString("notifyUrl");
							String returnedOrderInfo = jObject.getString("orderInfo");
							Log.e("pay", "返回签名(encode):"+sign);
							Log.e("pay", "返回订单号:"+orderNo);
							Log.e("pay", "接口返回的orderInfo:"+returnedOrderInfo);
							listener.onPaymentOrdersNoLoadFinished(error, orderNo, sign,notifyUrl);
						} else {
							listener.onPaymentOrdersNoLoadFinished(error, "", "", "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onPaymentOrdersNoLoadFinished(error, "", "","");
					}
				}
			}

		});
	}

}
