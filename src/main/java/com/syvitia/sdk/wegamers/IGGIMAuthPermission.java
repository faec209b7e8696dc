/*
 * Requests an IM auth code for a player from the WeChat API permission endpoint and reports the
 * outcome through a one-method listener. getIMAuthCode sends the app, game, player id and access
 * key as GET parameters, and the service callback turns the reply into a listener call.
 */
package com.syvitia.sdk.wegamers;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGIMAuthPermission {
	private static final String TAG = "IGGIMAuthPermission";

	/**
	 * authCode is non-null only on success; msg carries the server message for a business error
	 * and is empty otherwise.
	 */
	public static interface IGGIMAuthCodeListener {
		public abstract void onGetAuthCodeFinished(IGGError error, String authCode, String msg);
	}

	public void getIMAuthCode(String gameId, String IGGId, String accesskey, String app_id, final IGGIMAuthCodeListener listener)
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("app_id", app_id);
		parameters.put("game_id", gameId);
		parameters.put("igg_id", IGGId);
		parameters.put("access_key", accesskey);
		
		IGGService service = new IGGService();
		service.CGIGetRequest(IGGURLHelper.getWeChatAPI("/permission/request"), parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				// On a transport or service failure the raw body is logged and the service's own
				// error is forwarded with no code.
				if (error.isOccurred()) {
					Log.w(TAG, "getIMAuthCode request failed: " + responseRaw);
					listener.onGetAuthCodeFinished(error, null, "");
				} else {
					Log.w(TAG, "getIMAuthCode request: " + responseRaw);

					try {
						// A present, non-null auth_code means success, and the non-failing error
						// object is passed through unchanged.
						if (!responseJSON.isNull("auth_code")) {
							listener.onGetAuthCodeFinished(error,
									responseJSON.getString("auth_code"), "");
						} else {
							// Without auth_code, the server's underlying code becomes the message
							// of a wrapped exception. A missing underlying, code or message field
							// throws JSONException instead.
							JSONObject underlying = responseJSON.getJSONObject("underlying");

							String errCode = underlying.getString("code");
							String message = underlying.getString("message");
							listener.onGetAuthCodeFinished(IGGError.businessError(new Exception(errCode), message),
									null, message);
						}
					} catch (JSONException e) {
						Log.w(TAG, "getIMAuthCode JSONException: " + e.getMessage());
						// A malformed reply is reported as a business error with the fixed code
						// 403 and an empty message.
						listener.onGetAuthCodeFinished(IGGError.businessError(new Exception("403"), ""), null, "");

						e.printStackTrace();
					}
				}
			}
		});
	}
	
}
