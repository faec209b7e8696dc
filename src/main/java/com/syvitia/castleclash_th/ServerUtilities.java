package com.syvitia.castleclash_th;

import android.NetTool;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Registers and unregisters this device with the game's push server.
 */
public final class ServerUtilities {

	private static final String SERVER_URL = "http://push.example/api/";

	/** The IGG id the device is registered for; unregister sends it. */
	public static int Register_IGG_ID;
	/** The game id from assets/config.xml, set by register. */
	public static String Reigter_Game_ID;

	/** Registers the device on the push server; runs synchronously, true on success. */
	public static boolean register(Context context, int iggId, int deviceType, String regId, String tz,
			String country, String imei, String serialId, String wifiAddress, String mobileModel,
			String mobileFactory, String osVersion, String operatorCode, String operatorName,
			String mobileNum, String advertisingId, String androidId, String language) {
		Register_IGG_ID = iggId;
		Reigter_Game_ID = NetTool.getConfigXml(context, "GameID");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("d_type", String.valueOf(deviceType));
		params.put("iggid", String.valueOf(iggId));
		params.put("g_id", Reigter_Game_ID);
		params.put("d_regid", regId);
		params.put("tz_timezone", tz);
		params.put("d_country", country);
		params.put("d_language", language);
		params.put("nickname", String.valueOf(iggId));
		params.put("d_imei", imei);
		params.put("d_wifi_address", wifiAddress);
		params.put("d_adid", advertisingId);
		params.put("d_android_id", androidId);
		params.put("d_serial_id", serialId);
		params.put("d_model", mobileModel);
		params.put("d_manufacturer", mobileFactory);
		params.put("d_os_version", osVersion);
		params.put("d_operator_code", operatorCode);
		params.put("d_operator_name", operatorName);
		params.put("d_mobile_num", mobileNum);
		if (post("register_device.php", params)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "server registered");
			return true;
		}
		CommonUtilities.displayMessage(context, "server registration failed");
		return false;
	}

	/**
	 * Unregisters the device from the push server on a new thread. Without a game id (register has
	 * not run in this process) the one from assets/config.xml is used.
	 */
	public static void unregister(final Context context, String gameId, String regId) {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("g_id", gameId != null ? gameId : NetTool.getConfigXml(context, "GameID"));
		params.put("d_regid", regId);
		params.put("iggid", String.valueOf(Register_IGG_ID));
		new Thread() {
			public void run() {
				if (post("unregister_device.php", params)) {
					GCMRegistrar.setRegisteredOnServer(context, false);
					CommonUtilities.displayMessage(context, "server unregistered");
				} else {
					CommonUtilities.displayMessage(context, "server unregistration failed");
				}
			}
		}.start();
	}

	/** POSTs the form; true when the server answers 200 with errCode "0". */
	private static boolean post(String api, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				String value = param.getValue() == null ? "" : param.getValue();
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + api).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
				String response = in.hasNext() ? in.next() : "";
				in.close();
				// The body may end with a 32-character MD5 after the JSON, which JSONObject ignores.
				return "0".equals(new JSONObject(response).optString("errCode"));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
