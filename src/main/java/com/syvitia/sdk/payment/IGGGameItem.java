package com.syvitia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchasable item as the item lists give it: {"id", "title", "price", "currency"}. The id is
 * required (it is the store SKU); the other keys default to "".
 */
public class IGGGameItem {
	private String id;
	private String title;
	private String price;
	private String currency;

	public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
		IGGGameItem item = new IGGGameItem();
		item.id = json.getString("id");
		item.title = json.optString("title");
		item.price = json.optString("price");
		item.currency = json.optString("currency");
		return item;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}
}
