package com.syvitia.sdk.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.sdk.error.IGGError;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP access for the SDK services. Every request runs on its own thread and its listener is
 * called on the main looper. A transport failure or a non-2xx status is a REMOTE error whose
 * original exception is set; the body, if any, is still handed on.
 */
public class IGGService {
	private static final String TAG = "IGGService";
	private static final int DEFAULT_TIMEOUT = 10000;
	private static final int LIST = 0, FLAT = 1, WHOLE = 2;

	public interface CGIRequestListener {
		void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw);
	}

	public interface GeneralRequestListener {
		void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString);
	}

	public interface HeadersRequestListener {
		void onHeadersRequestFinished(IGGError error, Header[] headers, String response);
	}

	private interface Reply {
		void done(IGGError error, Integer status, Header[] headers, String body);
	}

	public IGGService() {
	}

	public void getRequest(String url, Map<String, String> params, GeneralRequestListener listener) {
		send("GET", url, params, null, null, DEFAULT_TIMEOUT, general(listener));
	}

	public void getRequest(String url, Map<String, String> params, int timeout, HeadersRequestListener listener) {
		send("GET", url, params, null, null, timeout, headers(listener));
	}

	public void postRequest(String url, Map<String, String> params, GeneralRequestListener listener) {
		send("POST", url, params, null, null, DEFAULT_TIMEOUT, general(listener));
	}

	public void postRequest(String url, Map<String, String> params, int timeout, GeneralRequestListener listener) {
		send("POST", url, params, null, null, timeout, general(listener));
	}

	public void postRequest(String url, Map<String, String> params, int timeout, HeadersRequestListener listener) {
		send("POST", url, params, null, null, timeout, headers(listener));
	}

	public void postJSONRequest(String url, String json, GeneralRequestListener listener) {
		send("POST", url, null, json, null, DEFAULT_TIMEOUT, general(listener));
	}

	/** Sends the form fields and the file (part fileFieldName, file name uploadFileName) as multipart/form-data. */
	public void postFileRequest(String url, String localFilePath, String uploadFileName, String fileFieldName,
			Map<String, String> formFields, GeneralRequestListener listener) {
		send("POST", url, formFields, null, new String[] { localFilePath, uploadFileName, fileFieldName },
				DEFAULT_TIMEOUT, general(listener));
	}

	/** POST; errCode 0 gives the first entry of the "list" result (result."0"). */
	public void CGIRequest(String url, Map<String, String> params, CGIRequestListener listener) {
		cgi("POST", url, params, LIST, listener);
	}

	/** POST; errCode 0 gives the result object itself. */
	public void CGIRequestForFlatStruct(String url, Map<String, String> params, CGIRequestListener listener) {
		cgi("POST", url, params, FLAT, listener);
	}

	public void CGIGetRequestForFlatStruct(String url, Map<String, String> params, CGIRequestListener listener) {
		cgi("GET", url, params, FLAT, listener);
	}

	/** POST; the whole envelope is handed on, errCode is left to the caller. */
	public void CGIGeneralRequest(String url, Map<String, String> params, CGIRequestListener listener) {
		cgi("POST", url, params, WHOLE, listener);
	}

	public void CGIGeneralGetRequest(String url, Map<String, String> params, CGIRequestListener listener) {
		cgi("GET", url, params, WHOLE, listener);
	}

	/** GET; the body object is handed on as it is. */
	public void CGIGetRequest(String url, Map<String, String> params, CGIRequestListener listener) {
		cgi("GET", url, params, WHOLE, listener);
	}

	private static Reply general(final GeneralRequestListener listener) {
		return new Reply() {
			public void done(IGGError error, Integer status, Header[] headers, String body) {
				listener.onGeneralRequestFinished(error, status, body);
			}
		};
	}

	private static Reply headers(final HeadersRequestListener listener) {
		return new Reply() {
			public void done(IGGError error, Integer status, Header[] headers, String body) {
				listener.onHeadersRequestFinished(error, headers, body);
			}
		};
	}

	/**
	 * Reads the CGI envelope {errCode, errStr, result}. The body may end with a 32-character MD5
	 * tail, which org.json ignores after the object. A non-zero errCode is a BUSINESS error with the
	 * envelope in userData; an unreadable body is a SYSTEM error.
	 */
	private void cgi(String method, String url, Map<String, String> params, final int mode, final CGIRequestListener listener) {
		send(method, url, params, null, null, DEFAULT_TIMEOUT, new Reply() {
			public void done(IGGError error, Integer status, Header[] headers, String body) {
				String raw = body == null ? "" : body;
				JSONObject json = null;
				if (error.isNone()) {
					try {
						JSONObject envelope = new JSONObject(raw);
						if (mode == WHOLE) {
							json = envelope;
						} else if (envelope.getInt("errCode") != 0) {
							error = IGGError.businessError(new Exception(envelope.getString("errCode")), envelope.optString("errStr"));
							error.userData = envelope;
						} else {
							json = envelope.getJSONObject("result");
							if (mode == LIST) {
								json = json.getJSONObject("0");
							}
						}
					} catch (JSONException e) {
						json = null;
						error = IGGError.systemError(e);
					}
				}
				listener.onCGIRequestFinished(error, json, raw);
			}
		});
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	private static byte[] multipart(String boundary, Map<String, String> fields, String[] file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder head = new StringBuilder();
		if (fields != null) {
			for (Map.Entry<String, String> entry : fields.entrySet()) {
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(entry.getKey()).append("\"\r\n\r\n")
						.append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
			}
		}
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(file[2])
				.append("\"; filename=\"").append(file[1]).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		out.write(head.toString().getBytes("UTF-8"));
		copy(new FileInputStream(file[0]), out);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/**
	 * The one request routine: GET puts the params in the query (after any query already in the
	 * url); POST sends them url-encoded, or sends json, or a multipart body when file is given.
	 */
	private void send(final String method, final String url, final Map<String, String> params, final String json,
			final String[] file, final int timeout, final Reply reply) {
		new Thread(new Runnable() {
			public void run() {
				IGGError error = IGGError.NoneError();
				Integer status = null;
				Header[] headers = null;
				String body = null;
				HttpURLConnection conn = null;
				try {
					String target = url;
					byte[] payload = null;
					String type = "application/x-www-form-urlencoded; charset=UTF-8";
					if (method.equals("GET")) {
						String query = encode(params);
						if (query.length() > 0) {
							target += (url.indexOf('?') < 0 ? "?" : "&") + query;
						}
					} else if (json != null) {
						payload = json.getBytes("UTF-8");
						type = "application/json; charset=UTF-8";
					} else if (file != null) {
						String boundary = "----IGGBoundary" + System.currentTimeMillis();
						payload = multipart(boundary, params, file);
						type = "multipart/form-data; boundary=" + boundary;
					} else {
						payload = encode(params).getBytes("UTF-8");
					}
					conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setUseCaches(false);
					conn.setRequestMethod(method);
					if (payload != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", type);
						conn.setFixedLengthStreamingMode(payload.length);
						OutputStream os = conn.getOutputStream();
						os.write(payload);
						os.close();
					}
					status = conn.getResponseCode();
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					if (in != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						copy(in, out);
						body = new String(out.toByteArray(), "UTF-8");
					}
					List<Header> list = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
						if (field.getKey() != null) {
							for (String value : field.getValue()) {
								list.add(new BasicHeader(field.getKey(), value));
							}
						}
					}
					headers = list.toArray(new Header[list.size()]);
					if (status < 200 || status >= 300) {
						error = IGGError.remoteError(new IOException("HTTP " + status));
					}
				} catch (Exception e) {
					error = IGGError.remoteError(e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (error.isOccurred()) {
					Log.w(TAG, method + " " + url + " failed: " + error.getOriginal());
				}
				final IGGError result = error;
				final Integer code = status;
				final Header[] fields = headers;
				final String text = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						reply.done(result, code, fields, text);
					}
				});
			}
		}, TAG).start();
	}
}
