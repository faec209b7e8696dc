/*
 * Stand-in for the IGG translate hosts (translate[-tw|-sg|-eu].gamehub.example): translate.php
 * "translates" each text by tagging it with the target language ("[th] hello") and, when asked to
 * detect, names the source language from the text's script.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateEndpoints {

	TranslateEndpoints(IGGStandInServer server) {
		server.route("/api/translate.php", this::translate);
	}

	private static Reply error(String code, String message) throws Exception {
		return IGGStandInServer.json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
	}

	private static JSONObject translation(Call call, String text) throws Exception {
		String language = call.param("detect").equals("1") ? (text.matches("\\p{ASCII}*") ? "en" : text.matches("(?s).*\\p{IsThai}.*") ? "th" : "zh") : call.param("source");
		return new JSONObject().put("t", "[" + call.param("target") + "] " + text).put("l", language);
	}

	/** texts is a JSON array of strings (data: an array) or of one-key objects (data: an object by name). */
	private Reply translate(Call call) throws Exception {
		if (call.param("gameId").isEmpty() || call.param("target").isEmpty()) {
			return error("40001", "gameId and target are required");
		}
		if (call.param("source").isEmpty() && !call.param("detect").equals("1")) {
			return error("40002", "source is required unless detect=1");
		}
		JSONArray texts;
		try {
			texts = new JSONArray(call.param("texts"));
		} catch (Exception e) {
			return error("40003", "texts is not a JSON array");
		}
		JSONArray list = new JSONArray();
		JSONObject named = new JSONObject();
		for (int i = 0; i < texts.length(); i++) {
			JSONObject entry = texts.optJSONObject(i);
			if (entry == null) {
				list.put(translation(call, texts.getString(i)));
			} else {
				String name = entry.keys().next();
				named.put(name, translation(call, entry.getString(name)));
			}
		}
		return IGGStandInServer.json(new JSONObject().put("data", named.length() > 0 ? named : list));
	}
}
