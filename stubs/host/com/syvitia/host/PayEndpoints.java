/*
 * Stand-in for the IGG payment hosts (pay.paycenter.example, pay-app.gamehub.example): the
 * gateway that verifies store purchases for a game, keeping the orders it has delivered in memory.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PayEndpoints {

	/** Delivered orders: order id to the IGG id it was delivered to. */
	public final Map<String, String> deliveredOrders = new ConcurrentHashMap<String, String>();
	/** Timing reports received (seconds_cost). */
	public final Map<String, String> reports = new ConcurrentHashMap<String, String>();

	PayEndpoints(IGGStandInServer server) {
		server.route("/android/callback.php", this::storeCallback);
		server.route("/cafebazaar/callback.php", this::storeCallback);
		server.route("/api/report.php", this::report);
		server.onClear(deliveredOrders::clear);
		server.onClear(reports::clear);
	}

	/**
	 * Verifies a Google Play or Bazaar purchase: code "0" delivers a new order, "1" answers an
	 * order already delivered, "2" a purchase whose payload names another user; anything unreadable
	 * is refused. An accepted purchase asks the client for its timing report.
	 */
	private Reply storeCallback(Call call) throws Exception {
		JSONObject purchase;
		try {
			purchase = new JSONObject(call.param("signed_data"));
		} catch (Exception e) {
			return IGGStandInServer.json(new JSONObject().put("code", "-1").put("msg", "bad signed_data"));
		}
		String orderId = purchase.optString("orderId");
		if (call.param("gameid").isEmpty() || orderId.isEmpty() || call.param("signature").isEmpty()
				|| !call.param("u_id").matches("\\d+") || purchase.optInt("purchaseState", -1) != 0) {
			return IGGStandInServer.json(new JSONObject().put("code", "-1").put("msg", "invalid purchase"));
		}
		String payload = purchase.optString("developerPayload");
		String payer = payload.isEmpty() ? call.param("u_id") : new JSONObject(payload).optString("u_id");
		String code;
		if (!payer.equals(call.param("u_id"))) {
			code = "2";
		} else if (deliveredOrders.putIfAbsent(orderId, payer) != null) {
			code = "1";
		} else {
			code = "0";
		}
		Reply reply = IGGStandInServer.json(new JSONObject().put("code", code).put("order_id", orderId));
		return "0".equals(code) ? reply.header("X-IGG-DIRECTIVES", "{\"report_profile\":true}") : reply;
	}

	private Reply report(Call call) throws Exception {
		JSONObject body = new JSONObject(new String(call.body, "UTF-8"));
		String cost = body.getJSONObject("transaction_completion").getString("seconds_cost");
		reports.put(call.host, cost);
		return IGGStandInServer.json(new JSONObject().put("error", new JSONObject().put("code", 0)).put("data", new JSONObject().put("id", call.param("id"))));
	}
}
