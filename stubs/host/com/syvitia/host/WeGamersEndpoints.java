/*
 * Stand-in for the IGG login host's WeGamers permission endpoint (login.m.gamehub.example
 * /permission/request): grants an IM auth code to a user whose access key it knows.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WeGamersEndpoints {

	/** The access key of each logged-in IGG id. */
	public final Map<String, String> accessKeys = new ConcurrentHashMap<String, String>();

	WeGamersEndpoints(IGGStandInServer server) {
		server.route("/permission/request", this::request);
		server.onClear(accessKeys::clear);
	}

	private static Reply refuse(String code, String message) throws Exception {
		return IGGStandInServer.json(new JSONObject().put("underlying", new JSONObject().put("code", code).put("message", message)));
	}

	/** The auth code is derived from the app, game and user it is granted to. */
	private Reply request(Call call) throws Exception {
		if (call.param("app_id").isEmpty() || call.param("game_id").isEmpty()) {
			return refuse("400", "app_id and game_id are required");
		}
		if (call.param("access_key").isEmpty() || !call.param("access_key").equals(accessKeys.get(call.param("igg_id")))) {
			return refuse("401", "invalid access key");
		}
		String code = IGGStandInServer.md5(call.param("app_id") + "|" + call.param("game_id") + "|" + call.param("igg_id"));
		return IGGStandInServer.json(new JSONObject().put("auth_code", code));
	}
}
