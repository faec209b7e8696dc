/*
 * Stand-in for the IGG app config hosts (config.gamehub.example and its regional hosts,
 * config-cdn.gamehub.example, config.mobilechannel.example): serves the configs published for a
 * game at /appconf/<gameId>/<appId>[.json|.xml], with the X-IGG-* headers, from memory.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigEndpoints {

	private final IGGStandInServer server;
	/** Published configs by path: id, body, source, update time. */
	private final Map<String, String[]> published = new ConcurrentHashMap<String, String[]>();
	private final AtomicInteger ids = new AtomicInteger(100);

	ConfigEndpoints(IGGStandInServer server) {
		this.server = server;
		server.onClear(published::clear);
		server.onClear(() -> ids.set(100));
	}

	/** Publishes an app's config; source says where the server took it from: "remote", "local" or "rescue". */
	public void publish(String gameId, String appId, String body, String source) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String path = "/appconf/" + gameId + "/" + appId;
		published.put(path, new String[] { String.valueOf(ids.incrementAndGet()), body, source, format.format(new Date()) });
		for (String ext : new String[] { "", ".json", ".xml" }) {
			server.route(path + ext, this::config);
		}
	}

	private Reply config(Call call) {
		String[] config = published.get(call.path.replaceFirst("\\.(json|xml)$", ""));
		if (config == null) {
			return new Reply(404, "no such config");
		}
		return new Reply(200, config[1]).header("X-IGG-Node", call.host.substring(0, call.host.indexOf('.')))
				.header("X-IGG-Id", config[0]).header("X-IGG-Source", config[2]).header("X-IGG-Updated-At", config[3])
				.header("X-IGG-TS", String.valueOf(System.currentTimeMillis() / 1000));
	}
}
