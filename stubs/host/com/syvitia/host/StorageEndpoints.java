/*
 * Stand-in for the IGG storage hosts (snd-, tw-, sg-, nl-storage.example): push.php takes a battle
 * record as a multipart upload (form field g_id, file part "video") and keeps it in memory.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class StorageEndpoints {

	/** Uploaded records: "<host>/<g_id>/<file name>" to the file's bytes. */
	public final Map<String, byte[]> records = new ConcurrentHashMap<String, byte[]>();

	StorageEndpoints(IGGStandInServer server) {
		server.route("/push.php", this::push);
		server.onClear(records::clear);
	}

	private Reply push(Call call) throws Exception {
		String type = call.headers.getOrDefault("content-type", "");
		Map<String, String> fields = new HashMap<String, String>();
		String fileName = null;
		String content = null;
		// Each part: headers, a blank line, the content, CRLF; ISO-8859-1 keeps the bytes as they are.
		String body = new String(call.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + type.replaceFirst(".*boundary=", ""))) {
			int blank = part.indexOf("\r\n\r\n");
			if (blank < 0 || !type.startsWith("multipart/form-data")) {
				continue;
			}
			String head = part.substring(0, blank);
			String value = part.substring(blank + 4, part.length() - 2);
			String name = head.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				fileName = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
				content = name.equals("video") ? value : null;
			} else {
				fields.put(name, value);
			}
		}
		String gameId = fields.getOrDefault("g_id", "");
		if (!gameId.matches("\\d+")) {
			return IGGStandInServer.json(new JSONObject().put("errcode", "1").put("errmsg", "invalid g_id"));
		}
		if (content == null || !fileName.endsWith(".gz")) {
			return IGGStandInServer.json(new JSONObject().put("errcode", "2").put("errmsg", "no .gz record in part video"));
		}
		String key = call.host + "/" + gameId + "/" + fileName;
		records.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
		return IGGStandInServer.json(new JSONObject().put("errcode", "0").put("url", "http://" + key));
	}
}
