/*
 * Stand-in for the IGG servers (every http://…example host the code calls: push, CGI, login,
 * payment, config, storage, collect, translate). A plain HTTP/1.1 server on 127.0.0.1 at a free
 * port; the JVM's http.proxyHost/http.proxyPort point the product's URLs at it, so each
 * request arrives with its full URL and is routed by host and path. It answers each endpoint
 * in the format its caller parses, computed from the request, and keeps its state in memory
 * so that one call's effect shows in the next. It speaks HTTP over a plain socket (one request
 * per connection) because the callers read the X-IGG-* response headers by their exact case,
 * which com.sun.net.httpserver would rewrite.
 */
package com.syvitia.host;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IGGStandInServer {

	/** One request as the server saw it. */
	public static final class Call {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		Call(String method, String host, String path) {
			this.method = method;
			this.host = host;
			this.path = path;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** What an endpoint answers. */
	public static final class Reply {
		final int status;
		final String body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	public interface Endpoint {
		Reply handle(Call call) throws Exception;
	}

	private static IGGStandInServer shared;

	private final ServerSocket socket;
	private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
	private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	private final List<Runnable> resets = new ArrayList<Runnable>();
	private final Set<String> failing = ConcurrentHashMap.newKeySet();
	public final PayEndpoints pay;
	public final ConfigEndpoints config;
	public final StorageEndpoints storage;
	public final CollectEndpoints collect;

	/** Push server state: registered devices by registration id, and message states by qid. */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
	public final Map<String, List<String>> messageStates = new ConcurrentHashMap<String, List<String>>();

	/**
	 * The server of this JVM, started on first use; it points the JVM's HTTP proxy setting at
	 * itself.
	 */
	public static synchronized IGGStandInServer shared() throws IOException {
		if (shared == null) {
			shared = new IGGStandInServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(shared.port()));
		}
		return shared;
	}

	IGGStandInServer() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new PushEndpoints(this);
		new AccountEndpoints(this);
		pay = new PayEndpoints(this);
		config = new ConfigEndpoints(this);
		storage = new StorageEndpoints(this);
		collect = new CollectEndpoints(this);
		new TranslateEndpoints(this);
		new WeGamersEndpoints(this);
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket connection = socket.accept();
					Thread worker = new Thread(() -> serve(connection), "igg-stand-in");
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "igg-stand-in-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Routes a path (duplicate slashes folded) on any host of the product. */
	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	/** Every call received since the last {@link #clear()}. */
	public List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The calls to a path, in order. */
	public List<Call> calls(String path) {
		List<Call> found = new ArrayList<Call>();
		for (Call call : calls()) {
			if (call.path.equals(path)) {
				found.add(call);
			}
		}
		return found;
	}

	/** Waits up to ten seconds for a call to the path and returns the last one, or null. */
	public Call awaitCall(String path) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			List<Call> found = calls(path);
			if (!found.isEmpty()) {
				return found.get(found.size() - 1);
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Registers state that {@link #clear()} forgets. */
	void onClear(Runnable reset) {
		resets.add(reset);
	}

	/** Makes a host answer 503 (as an unreachable host would fail) until the next {@link #clear()}. */
	public void failHost(String host) {
		failing.add(host);
	}

	/** Brings failed hosts back. */
	public void recoverHosts() {
		failing.clear();
	}

	/** Forgets the calls and all state, so that a test starts from an empty server. */
	public void clear() {
		calls.clear();
		recoverHosts();
		devices.clear();
		messageStates.clear();
		for (Runnable reset : resets) {
			reset.run();
		}
	}

	private void serve(Socket connection) {
		try (Socket open = connection) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(open.getInputStream()));
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String line; !(line = readLine(in)).isEmpty();) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			in.readFully(body);
			Reply reply = handle(requestLine[0], URI.create(requestLine[1]), headers, body);
			byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " " + (reply.status == 200 ? "OK" : "Error") + "\r\n");
			for (Map.Entry<String, String> header : reply.headers.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
			head.append("Content-Type: text/html; charset=utf-8\r\nContent-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream os = open.getOutputStream();
			os.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private Reply handle(String method, URI uri, Map<String, String> headers, byte[] body) {
		String host = uri.getHost() == null ? headers.get("host") : uri.getHost();
		String path = uri.getRawPath() == null ? "/" : uri.getRawPath().replaceAll("/{2,}", "/");
		Call call = new Call(method, host, path);
		call.headers.putAll(headers);
		parseForm(uri.getRawQuery(), call.params);
		call.body = body;
		String type = headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), call.params);
		}
		calls.add(call);
		if (failing.contains(host)) {
			return new Reply(503, "host unavailable");
		}
		Endpoint endpoint = routes.get(path);
		try {
			return endpoint == null ? new Reply(404, "no such endpoint: " + path) : endpoint.handle(call);
		} catch (Exception e) {
			return new Reply(500, String.valueOf(e));
		}
	}

	static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON answer. */
	public static Reply json(JSONObject body) {
		return new Reply(200, body.toString());
	}

	/** A JSON answer followed by the 32-character MD5 hex of the JSON (CGI and push hosts). */
	public static Reply signedJson(JSONObject body) {
		String text = body.toString();
		return new Reply(200, text + md5(text));
	}

	/** The CGI/push envelope: errCode, errStr and result. */
	public static JSONObject envelope(int errCode, String errStr, Object result) throws Exception {
		return new JSONObject().put("errCode", errCode).put("errStr", errStr).put("result", result == null ? new JSONObject() : result);
	}
}
