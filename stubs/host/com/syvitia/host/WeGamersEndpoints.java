/*
 * Stand-in for the IGG login host's WeGamers permission endpoint (login.m.gamehub.example
 * /permission/request): grants an IM auth code to a user whose live access key the account
 * stand-in issued.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import org.json.JSONObject;

public class WeGamersEndpoints {

	WeGamersEndpoints(IGGStandInServer server) {
		server.route("/permission/request", this::request);
	}

	private static Reply refuse(String code, String message) throws Exception {
		return IGGStandInServer.json(new JSONObject().put("underlying", new JSONObject().put("code", code).put("message", message)));
	}

	/** The auth code is derived from the app, game and user it is granted to. */
	private Reply request(Call call) throws Exception {
		if (call.param("app_id").isEmpty() || call.param("game_id").isEmpty()) {
			return refuse("400", "app_id and game_id are required");
		}
		AccountEndpoints.Account owner = AccountEndpoints.shared.owner(call.param("access_key"));
		if (owner == null || !owner.iggId.equals(call.param("igg_id"))) {
			return refuse("401", "invalid access key");
		}
		String code = IGGStandInServer.md5(call.param("app_id") + "|" + call.param("game_id") + "|" + call.param("igg_id"));
		return IGGStandInServer.json(new JSONObject().put("auth_code", code));
	}
}
