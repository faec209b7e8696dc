/*
 * Stand-in for the IGG push server (push.example for the game, push.gamehub.example and the
 * other push hosts for the SDK): device registration, user and message-state endpoints, with
 * devices and message states kept in memory by the stand-in server. A refusal is an errCode
 * envelope with HTTP status 400, the only failure the SDK's device calls read; each clear()
 * puts back these routes, so that a test may replace one for a call.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps devices in the server's devices map, keyed by d_regid: register stores a copy of all
 * request parameters, set_device overwrites the device fields and can move the entry to new_regid,
 * set_user stamps mt_ids on each device matching iggid and g_id, and get_msg_type collects a
 * game's distinct mt_ids, answering success "0" with errCode 0 when there are none; set_msg_opened
 * appends each q_status under its qid.
 */
class PushEndpoints {

	private final IGGStandInServer server;

	PushEndpoints(IGGStandInServer server) {
		this.server = server;
		routes();
		server.onClear(this::routes);
	}

	private void routes() {
		server.route("/api/register_device.php", this::register);
		server.route("/api/unregister_device.php", this::unregister);
		server.route("/api/set_device.php", this::setDevice);
		server.route("/api/set_user.php", this::setUser);
		server.route("/api/get_msg_type.php", this::messageTypes);
		server.route("/api/set_msg_opened.php", this::messageOpened);
	}

	private static Reply answer(int errCode, String errStr, String success) throws Exception {
		JSONObject result = new JSONObject().put("return", new JSONObject().put("success", success));
		Reply reply = IGGStandInServer.signedJson(IGGStandInServer.envelope(errCode, errStr, result));
		return errCode == 0 ? reply : new Reply(400, reply.body);
	}

	private static Reply missing(String name) throws Exception {
		return answer(100001, "Error parameter:" + name, "0");
	}

	private Reply register(Call call) throws Exception {
		if (call.param("d_regid").isEmpty()) {
			return missing("d_regid");
		}
		if (call.param("g_id").isEmpty()) {
			return missing("g_id");
		}
		if (!call.param("iggid").matches("[1-9][0-9]*")) {
			return missing("iggid");
		}
		server.devices.put(call.param("d_regid"), new HashMap<String, String>(call.params));
		return answer(0, "", "1");
	}

	private Reply unregister(Call call) throws Exception {
		Map<String, String> device = server.devices.get(call.param("d_regid"));
		if (device == null || !device.get("g_id").equals(call.param("g_id"))) {
			return answer(100002, "Device not registered", "0");
		}
		server.devices.remove(call.param("d_regid"));
		return answer(0, "", "1");
	}

	private Reply setDevice(Call call) throws Exception {
		Map<String, String> device = server.devices.remove(call.param("d_regid"));
		if (device == null) {
			return answer(100002, "Device not registered", "0");
		}
		for (String name : new String[] { "tz_timezone", "d_country", "d_language", "d_status", "d_mute_start", "d_mute_end" }) {
			device.put(name, call.param(name));
		}
		String newRegId = call.param("new_regid").isEmpty() ? call.param("d_regid") : call.param("new_regid");
		device.put("d_regid", newRegId);
		server.devices.put(newRegId, device);
		return answer(0, "", "1");
	}

	private Reply setUser(Call call) throws Exception {
		if (call.param("iggid").isEmpty()) {
			return missing("iggid");
		}
		int updated = 0;
		for (Map<String, String> device : server.devices.values()) {
			if (device.get("iggid").equals(call.param("iggid")) && device.get("g_id").equals(call.param("g_id"))) {
				device.put("mt_ids", call.param("mt_ids"));
				device.put("last_login_time", call.param("last_login_time"));
				updated++;
			}
		}
		return updated == 0 ? answer(100003, "User has no device", "0") : answer(0, "", "1");
	}

	/** The message types a game sends: those its users subscribed to with set_user. */
	private Reply messageTypes(Call call) throws Exception {
		if (call.param("g_id").isEmpty()) {
			return missing("g_id");
		}
		JSONArray types = new JSONArray();
		for (Map<String, String> device : server.devices.values()) {
			String ids = device.get("mt_ids");
			if (device.get("g_id").equals(call.param("g_id")) && ids != null) {
				for (String id : ids.split(",")) {
					if (!id.isEmpty() && !types.toString().contains("\"" + id + "\"")) {
						types.put(id);
					}
				}
			}
		}
		JSONObject result = new JSONObject().put("return", new JSONObject().put("success", types.length() > 0 ? "1" : "0").put("types", types));
		return IGGStandInServer.signedJson(IGGStandInServer.envelope(0, "", result));
	}

	private Reply messageOpened(Call call) throws Exception {
		if (call.param("qid").isEmpty()) {
			return missing("qid");
		}
		server.messageStates.computeIfAbsent(call.param("qid"), qid -> new ArrayList<String>()).add(call.param("q_status"));
		return answer(0, "", "1");
	}
}
