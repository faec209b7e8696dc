/*
 * Wraps IGGPaymentService so callers get parsed item lists and order serials. loadItems creates
 * the inner service, which stores the channel, so it must run before getOrderNumber, which reuses
 * that same instance.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.IGGGameItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MycardOrderInfoService {
	public interface PaymentItemsListener{
		public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> gameItems);
	}
	
	private IGGPaymentService paymentService;
	
	/**
	 * Parses like IGGPaymentService.loadItemsList, turning the raw array into one item per element
	 * or a business error on bad JSON.
	 */
	public void loadItems(String iggId, String channelName, final PaymentItemsListener listener){
		paymentService = new IGGPaymentService();
		paymentService.loadItems(iggId, channelName, new IGGPaymentService.PaymentItemsListener(){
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
	
	public interface PaymentItemsOrdersSerialListener{
		public void onPaymentItemsOrdersSerialFinished(String ordersNumber);
	}
	
	/**
	 * Passes empty cha_id and server_id, so the query ends with cha_id=&server_id=.
	 */
	public void getOrderNumber(String iggId, int itemId,int amount,final PaymentItemsOrdersSerialListener listener){
		getOrderNumber(iggId,itemId,amount,"","",listener);
	}
	
	public void getOrderNumber(String iggId, int itemId,int amount,String cha_id,String server_id,final PaymentItemsOrdersSerialListener listener){
		paymentService.getOrdersSerialNumber(iggId, itemId, amount,cha_id,server_id, new IGGPaymentService.PaymentItemsOrdersSerialListener(){

			@Override
			public void onPaymentItemsOrdersSerialFinished(IGGError error, String ordersNumber) {
				// A missing serial, whether from a failed request, a non-zero code or bad JSON,
				// reaches the listener as an empty string; the error object is dropped.
				if(ordersNumber == null){
					ordersNumber = "";
				}
				listener.onPaymentItemsOrdersSerialFinished(ordersNumber);
			}
		});
	}
	
}
