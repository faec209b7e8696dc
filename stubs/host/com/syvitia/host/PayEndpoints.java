/*
 * Stand-in for the IGG payment hosts (pay.paycenter.example, pay-app.gamehub.example,
 * pay-fb.gamehub.example): the gateway that verifies store purchases and receipts for a game,
 * the item lists, and the orders issued for MyCard, BlueMobile, WeChat Pay and Alipay, all kept
 * in memory.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayEndpoints {

	/** Delivered orders: order id (or receipt / transaction id) to the IGG id it was delivered to. */
	public final Map<String, String> deliveredOrders = new ConcurrentHashMap<String, String>();
	/** Timing reports received (seconds_cost) by host. */
	public final Map<String, String> reports = new ConcurrentHashMap<String, String>();
	/** IGG ids over their purchase limit (the item list tells them with user_limit). */
	public final Set<String> limitedUsers = ConcurrentHashMap.newKeySet();
	/** Orders issued (serial numbers and order numbers) with the request that asked for them. */
	public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
	private final AtomicInteger sequence = new AtomicInteger();

	PayEndpoints(IGGStandInServer server) {
		server.route("/android/callback.php", this::storeCallback);
		server.route("/cafebazaar/callback.php", this::storeCallback);
		server.route("/amazon_mobile/callback.php", call -> verdict(call, call.param("receipt_id"), call.param("u_id"),
				!call.param("amazon_user_id").isEmpty() && call.param("u_id").matches("\\d+")));
		server.route("/tstore/callback.php", call -> verdict(call, call.param("txid"), call.param("u_id"),
				!call.param("signdata").isEmpty() && call.param("u_id").matches("\\d+")));
		server.route("/api/report.php", this::report);
		server.route("/api/get_game_card.php", this::items);
		server.route("/mycard/get_transaction.php", call -> serial(call, "MC", true));
		server.route("/bluemobile/get_transaction.php", call -> serial(call, "BM", !call.param("currency").isEmpty()));
		server.route("/wechat/create_order.php", call -> createOrder(call, "WX"));
		server.route("/alipay_mobile/create_order.php", call -> createOrder(call, "AP"));
		server.onClear(deliveredOrders::clear);
		server.onClear(reports::clear);
		server.onClear(limitedUsers::clear);
		server.onClear(orders::clear);
		server.onClear(() -> sequence.set(0));
	}

	/**
	 * Verifies a Google Play or Bazaar purchase: code "0" delivers a new order, "1" answers an
	 * order already delivered, "2" a purchase whose payload names another user; anything unreadable
	 * is refused.
	 */
	private Reply storeCallback(Call call) throws Exception {
		JSONObject purchase;
		try {
			purchase = new JSONObject(call.param("signed_data"));
		} catch (Exception e) {
			return IGGStandInServer.json(new JSONObject().put("code", "-1").put("msg", "bad signed_data"));
		}
		String payload = purchase.optString("developerPayload");
		String payer = payload.isEmpty() ? call.param("u_id") : new JSONObject(payload).optString("u_id");
		if (!payer.equals(call.param("u_id"))) {
			return IGGStandInServer.json(new JSONObject().put("code", "2").put("order_id", purchase.optString("orderId")));
		}
		return verdict(call, purchase.optString("orderId"), payer, !call.param("signature").isEmpty()
				&& call.param("u_id").matches("\\d+") && purchase.optInt("purchaseState", -1) == 0);
	}

	/** Code "0" delivers a new order and asks the client for its timing report, "1" an order already delivered. */
	private Reply verdict(Call call, String orderId, String payer, boolean valid) throws Exception {
		if (!valid || orderId.isEmpty() || call.param("gameid").isEmpty()) {
			return IGGStandInServer.json(new JSONObject().put("code", "-1").put("msg", "invalid purchase"));
		}
		String code = deliveredOrders.putIfAbsent(orderId, payer) != null ? "1" : "0";
		Reply reply = IGGStandInServer.json(new JSONObject().put("code", code).put("order_id", orderId));
		return "0".equals(code) ? reply.header("X-IGG-DIRECTIVES", "{\"report_profile\":true}") : reply;
	}

	private Reply report(Call call) throws Exception {
		JSONObject body = new JSONObject(new String(call.body, "UTF-8"));
		String cost = body.getJSONObject("transaction_completion").getString("seconds_cost");
		reports.put(call.host, cost);
		return IGGStandInServer.json(new JSONObject().put("error", new JSONObject().put("code", 0)).put("data", new JSONObject().put("id", call.param("id"))));
	}

	/**
	 * The game's items for a channel (prices in the channel's currency): for
	 * "android" with limitcheck the wrapper with user_limit, otherwise a bare array.
	 */
	private Reply items(Call call) throws Exception {
		if (!call.param("m_id").matches("\\d+") || call.param("g_id").isEmpty()) {
			return IGGStandInServer.json(new JSONObject().put("error", new JSONObject().put("code", 1).put("message", "invalid m_id or g_id")));
		}
		String channel = call.param("p_name");
		String currency = channel.equals("mycard") ? "TWD" : channel.equals("BlueMobile") ? "THB" : "USD";
		JSONArray items = new JSONArray();
		for (int i = 1; i <= 2; i++) {
			items.put(new JSONObject().put("id", String.valueOf(100 + i)).put("title", i * 100 + " gems")
					.put("price", i == 1 ? "0.99" : "4.99").put("currency", currency));
		}
		if (!call.param("limitcheck").equals("1")) {
			return new Reply(200, items.toString());
		}
		JSONObject data = new JSONObject().put("user_limit", limitedUsers.contains(call.param("m_id"))).put("card_data", items);
		return IGGStandInServer.json(new JSONObject().put("error", new JSONObject().put("code", 0)).put("data", data));
	}

	/** A MyCard or BlueMobile transaction serial number: {"code":"0","sn":...}, or code "1". */
	private Reply serial(Call call, String prefix, boolean valid) throws Exception {
		if (!valid || call.param("u_id").isEmpty() || call.param("g_id").isEmpty()
				|| !call.param("item_id").matches("[1-9]\\d*") || !call.param("amount").matches("0*[1-9][\\d.]*")) {
			return IGGStandInServer.json(new JSONObject().put("code", "1").put("msg", "invalid order"));
		}
		String sn = prefix + call.param("g_id") + "-" + sequence.incrementAndGet();
		orders.put(sn, new HashMap<String, String>(call.params));
		return IGGStandInServer.json(new JSONObject().put("code", "0").put("sn", sn));
	}

	/** A WeChat Pay or Alipay order: {"error":{"code":"0"},"data":{...}}, or an error code. */
	private Reply createOrder(Call call, String prefix) throws Exception {
		for (String name : new String[] { "gid", "iggid", "itemId", "itemName" }) {
			if (call.param(name).isEmpty()) {
				return IGGStandInServer.json(new JSONObject().put("error", new JSONObject().put("code", "1").put("message", name + " is required")));
			}
		}
		if (!call.param("unitPrice").matches("\\d+(\\.\\d+)?") || !call.param("quantity").matches("[1-9]\\d*")) {
			return IGGStandInServer.json(new JSONObject().put("error", new JSONObject().put("code", "2").put("message", "invalid price or quantity")));
		}
		String orderNo = prefix + call.param("gid") + "-" + sequence.incrementAndGet();
		orders.put(orderNo, new HashMap<String, String>(call.params));
		String total = String.format("%.2f", Double.parseDouble(call.param("unitPrice")) * Integer.parseInt(call.param("quantity")));
		JSONObject data = new JSONObject().put("orderNo", orderNo).put("total", total);
		if (prefix.equals("AP")) {
			String sign = Base64.getEncoder().encodeToString(IGGStandInServer.md5(orderNo + call.param("orderInfo")).getBytes("UTF-8"));
			data.put("sign", sign).put("orderInfo", call.param("orderInfo")).put("notifyUrl", "http://pay.paycenter.example/alipay_mobile/notify.php");
		}
		return IGGStandInServer.json(new JSONObject().put("error", new JSONObject().put("code", "0")).put("data", data));
	}
}
