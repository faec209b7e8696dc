/*
 * Stand-in for the IGG collect hosts (collect.*.sdkvendor.example, collect.*familyportal.example):
 * bugcollect.php stores incident reports in memory; error_code "1" means saved.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectEndpoints {

	/** Saved incidents: the form fields received, plus "host". */
	public final List<Map<String, String>> incidents = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	CollectEndpoints(IGGStandInServer server) {
		server.route("/bugcollect.php", this::collect);
		server.onClear(incidents::clear);
	}

	private Reply collect(Call call) throws Exception {
		for (String name : new String[] { "b_title", "b_note", "b_type", "b_device_mode" }) {
			if (call.param(name).isEmpty()) {
				return IGGStandInServer.json(new JSONObject().put("error_code", "-1").put("error_msg", name + " is required"));
			}
		}
		if (!call.param("g_id").matches("\\d+")) {
			return IGGStandInServer.json(new JSONObject().put("error_code", "-2").put("error_msg", "unknown g_id"));
		}
		Map<String, String> incident = new HashMap<String, String>(call.params);
		incident.put("host", call.host);
		incidents.add(incident);
		return IGGStandInServer.json(new JSONObject().put("error_code", "1").put("id", incidents.size()));
	}
}
