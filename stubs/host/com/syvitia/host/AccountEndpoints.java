/*
 * Stand-in for the IGG account servers: the CGI host's logins, binds, device binds, bound checks
 * and account transfer, and the login host (login.m.*: /auth, /bind, /vk/connect). Accounts,
 * access keys, binds, devices and transfer tokens are kept in memory.
 */
package com.syvitia.host;

import com.syvitia.host.IGGStandInServer.Call;
import com.syvitia.host.IGGStandInServer.Reply;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AccountEndpoints {

	/** The key the client signs m_data with: IGGSDK's secret keys are never set, so it hashes "null". */
	static final String SECRET = "null";
	static final int UNKNOWN_KEY = 100011, BAD_SIGNATURE = 100007, UNKNOWN_TOKEN = 100022;

	public static final class Account {
		public final String iggId;
		public String uuid = "", name, password;
		/** Binds by type (igg, guest, googleplay, facebook, wechat, amazon, vk) to the bound id. */
		public final Map<String, String> binds = new ConcurrentHashMap<String, String>();

		Account(String iggId) {
			this.iggId = iggId;
		}
	}

	static final class Key {
		Account account;
		final String type, uid;
		final long expires;

		Key(Account account, String type, String uid, long expires) {
			this.account = account;
			this.type = type;
			this.uid = uid;
			this.expires = expires;
		}
	}

	public static final class Transfer {
		public final Account account;
		public final String data;
		public long expires;

		Transfer(Account account, String data, long expires) {
			this.account = account;
			this.data = data;
			this.expires = expires;
		}
	}

	/** The endpoints of this JVM's server. */
	public static AccountEndpoints shared;

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** Device entries ("uuid=…", "aid=…", "gaid=…") to the guest account they log in to. */
	public final Map<String, Account> devices = new ConcurrentHashMap<String, Account>();
	/** Third-party identities ("facebook:<id>", …) and IGG account names to their account. */
	public final Map<String, Account> identities = new ConcurrentHashMap<String, Account>();
	public final Map<String, Transfer> transfers = new ConcurrentHashMap<String, Transfer>();
	final Map<String, Key> keys = new ConcurrentHashMap<String, Key>();
	private final AtomicLong nextId = new AtomicLong();

	AccountEndpoints(IGGStandInServer server) {
		shared = this;
		server.route("/public/guest_user_login_igg", this::guestLogin);
		server.route("/public/get_iggid_by_key", this::keyLogin);
		server.route("/public/3rd_guest_login_igg_by_key", this::facebookLogin);
		server.route("/public/google_plus_login_igg", this::googleLogin);
		server.route("/auth", this::auth);
		server.route("/public/igg_register", this::register);
		server.route("/public/igg_login", this::iggLogin);
		server.route("/public/GuestBindParentAccountByKey", this::bindExisting);
		server.route("/public/CreateIGGAccountByKey", this::bindNew);
		server.route("/public/GuestBind3rdByKey", this::bindThird);
		server.route("/bind", this::bindLoginHost);
		server.route("/vk/connect", this::vkConnect);
		server.route("/iggaccount/CheckHasBind", this::checkHasBind);
		server.route("/public/GetMIDBy3rdId", this::deviceOwner);
		server.route("/public/BindToIggByKey", this::bindDevice);
		server.route("/public/getTransferKey", this::transferKey);
		server.route("/public/getTransferData", this::transferData);
		server.route("/public/Transfer", this::transfer);
		server.onClear(() -> {
			accounts.clear();
			devices.clear();
			identities.clear();
			transfers.clear();
			keys.clear();
			nextId.set(20000001);
		});
		nextId.set(20000001);
	}

	/** The envelope; login-host bodies are plain JSON, CGI-host bodies carry the MD5 tail. */
	static Reply answer(Call call, int errCode, String errStr, Object result) throws Exception {
		JSONObject body = IGGStandInServer.envelope(errCode, errStr, result);
		return call.host.startsWith("login.") ? IGGStandInServer.json(body) : IGGStandInServer.signedJson(body);
	}

	static Reply ok(Call call, JSONObject result) throws Exception {
		return answer(call, 0, "", result);
	}

	/** The "list" result form: the payload under "0". */
	static Reply list(Call call, JSONObject payload) throws Exception {
		return ok(call, new JSONObject().put("0", payload));
	}

	Account create() {
		Account account = new Account(String.valueOf(nextId.getAndIncrement()));
		accounts.put(account.iggId, account);
		return account;
	}

	/** Issues an access key and answers iggid, access_key and platformUid. */
	JSONObject session(Account account, String type, String uid, String keepTime) throws Exception {
		String key = IGGStandInServer.md5(account.iggId + "|" + UUID.randomUUID());
		long keep = keepTime.matches("\\d+") ? Long.parseLong(keepTime) : 2592000;
		keys.put(key, new Key(account, type, uid, System.currentTimeMillis() + keep * 1000));
		return new JSONObject().put("iggid", account.iggId).put("access_key", key).put("platformUid", uid);
	}

	/** The account of a live access key, or null. */
	Account owner(String key) {
		Key found = keys.get(key);
		return found == null || found.expires < System.currentTimeMillis() ? null : found.account;
	}

	static String type(String sType) {
		return sType.toLowerCase(Locale.US).replace("googleplus", "googleplay");
	}

	/** The platform user a token or auth code stands for. */
	static String user(String token) {
		return IGGStandInServer.md5(token).substring(0, 16);
	}

	/** The Facebook user whom the Facebook stand-in's /me gives for a token. */
	static String facebookUser(String token) {
		String hash = UUID.nameUUIDFromBytes(("me|" + token).getBytes()).toString().replace("-", "");
		return String.valueOf(Long.parseLong(hash.substring(0, 13), 16));
	}

	/** The account of a third-party identity, a new one bound to it on first sight. */
	Account identity(String type, String uid) {
		return identities.computeIfAbsent(type + ":" + uid, k -> {
			Account account = create();
			account.binds.put(type, uid);
			return account;
		});
	}

	/** Binds an identity to the account: null when done, "taken" (another account's), "other" (another of the type). */
	String bind(Account account, String type, String uid) {
		Account owner = identities.putIfAbsent(type + ":" + uid, account);
		if (owner != null && owner != account) {
			return "taken";
		}
		String bound = account.binds.putIfAbsent(type, uid);
		if (bound != null && !bound.equals(uid)) {
			identities.remove(type + ":" + uid, account);
			return "other";
		}
		return null;
	}

	static String flag(boolean value) {
		return value ? "1" : "0";
	}

	public Reply guestLogin(Call call) throws Exception {
		String guest = call.param("m_guest");
		if (guest.isEmpty() || !call.param("m_data").equals(IGGStandInServer.md5(guest + SECRET + call.param("m_key")))) {
			return answer(call, BAD_SIGNATURE, "Error parameter:m_data", null);
		}
		Account account = null;
		boolean hasUuid = false;
		String[] entries = guest.split(",");
		for (int i = 0; i < entries.length; i++) {
			entries[i] = entries[i].contains("=") ? entries[i] : "uuid=" + entries[i];
			hasUuid |= entries[i].startsWith("uuid=");
			account = account == null ? devices.get(entries[i]) : account;
		}
		if (account == null) {
			account = create();
			account.uuid = UUID.nameUUIDFromBytes(guest.getBytes("UTF-8")).toString();
			for (String entry : entries) {
				devices.put(entry, account);
			}
			devices.put("uuid=" + account.uuid, account);
		}
		String checked = call.param("check_bind_type");
		JSONObject out = session(account, "guest", account.uuid, call.param("keep_time")).put("login", "1")
				.put("hasbind", flag(checked.isEmpty() ? !account.binds.isEmpty() : account.binds.containsKey(checked)));
		if (call.param("getbindtype").equals("1")) {
			out.put("bindtype", String.join(",", account.binds.keySet()));
		}
		return list(call, hasUuid ? out : out.put("uuid", account.uuid));
	}

	/** An unknown or expired key answers an empty iggid. */
	Reply keyLogin(Call call) throws Exception {
		Key key = keys.get(call.param("signed_key"));
		if (owner(call.param("signed_key")) == null) {
			return ok(call, new JSONObject().put("iggid", "").put("login_type", "").put("platformUid", "").put("keep_time", "0"));
		}
		long left = (key.expires - System.currentTimeMillis()) / 1000;
		return ok(call, new JSONObject().put("iggid", key.account.iggId).put("login_type", key.type)
				.put("platformUid", key.uid).put("keep_time", String.valueOf(left)));
	}

	Reply facebookLogin(Call call) throws Exception {
		if (call.param("platform_id").isEmpty() || call.param("platform_key").isEmpty()) {
			return answer(call, 100001, "Error parameter:platform_id", null);
		}
		String id = facebookUser(call.param("platform_key"));
		return ok(call, session(identity("facebook", id), "facebook", id, call.param("keep_time")));
	}

	Reply googleLogin(Call call) throws Exception {
		String token = call.param("m_google_plus_token"), guest = call.param("m_guest");
		if (token.isEmpty() || !call.param("m_data").equals(IGGStandInServer.md5(guest + SECRET + call.param("m_key") + call.param("m_game_id")))) {
			return answer(call, BAD_SIGNATURE, "Error parameter:m_data", null);
		}
		Account account = identity("googleplay", user(token));
		return list(call, session(account, "googleplay", user(token), call.param("keep_time")).put("login", "1").put("hasbind", "1"));
	}

	/** WeChat and Amazon logins by auth code. */
	Reply auth(Call call) throws Exception {
		String code = call.param("platform_key"), type = type(call.param("s_type"));
		if (code.isEmpty()) {
			return answer(call, 402, "invalid auth code", null);
		}
		String uid = user(code);
		JSONObject out = session(identity(type, uid), type, uid, call.param("keep_time"));
		return ok(call, out.put("hasbind", "1").put("login", "1").put("wechat_info", new JSONObject().put("openid", uid).toString()));
	}

	Reply register(Call call) throws Exception {
		String name = call.param("m_name"), pass = call.param("m_pass");
		int code = name.isEmpty() ? 100002 : pass.isEmpty() ? 100003 : !pass.equals(call.param("m_pass2")) ? 100005
				: identities.containsKey("igg:" + name) ? 100008 : !call.param("email").contains("@") ? 100011 : 0;
		if (code != 0) {
			return answer(call, code, "register refused", null);
		}
		Account account = create();
		account.name = name;
		account.password = pass;
		identities.put("igg:" + name, account);
		return ok(call, session(account, "igg", name, call.param("m_keeptime")).put("login", 1));
	}

	/** 100005: no such name; 100006: wrong password. */
	Reply iggLogin(Call call) throws Exception {
		String name = call.param("m_name");
		Account account = identities.get("igg:" + name);
		if (account == null || !call.param("m_pass").equals(account.password)) {
			return answer(call, account == null ? 100005 : 100006, "wrong name or password", null);
		}
		return ok(call, session(account, "igg", name, call.param("m_keeptime")).put("login", 1));
	}

	/** 100042: wrong name or password; 100045: the guest is bound already; 100043: the account has a guest. */
	Reply bindExisting(Call call) throws Exception {
		Account guest = owner(call.param("access_key")), parent = identities.get("igg:" + call.param("m_name"));
		int code = guest == null ? UNKNOWN_KEY : parent == null || !call.param("m_pass").equals(parent.password) ? 100042
				: guest.binds.containsKey("igg") ? 100045 : parent.binds.putIfAbsent("guest", guest.iggId) != null ? 100043 : 0;
		if (code != 0) {
			return answer(call, code, "bind refused", null);
		}
		guest.binds.put("igg", parent.name);
		return list(call, new JSONObject().put("return", "1"));
	}

	/** Gives the guest's account an IGG name and password; 100008: name taken. */
	Reply bindNew(Call call) throws Exception {
		Account guest = owner(call.param("access_key"));
		String name = call.param("m_name");
		int code = guest == null ? UNKNOWN_KEY : name.isEmpty() ? 100002 : call.param("m_pass").isEmpty() ? 100003
				: guest.binds.containsKey("igg") ? 100045 : identities.putIfAbsent("igg:" + name, guest) != null ? 100008 : 0;
		if (code != 0) {
			return answer(call, code, "bind refused", null);
		}
		guest.name = name;
		guest.password = call.param("m_pass");
		guest.binds.put("igg", name);
		return list(call, new JSONObject().put("return", "1"));
	}

	/** Google Play and Facebook binds by token; 10023: bound to another account; 10024: another of the type bound. */
	Reply bindThird(Call call) throws Exception {
		Account account = owner(call.param("access_key"));
		String token = call.param("3rd_access_key");
		if (account == null || token.isEmpty()) {
			return answer(call, account == null ? UNKNOWN_KEY : 100002, "bind refused", null);
		}
		String type = type(call.param("s_type"));
		String refused = bind(account, type, type.equals("facebook") ? facebookUser(token) : user(token));
		if (refused != null) {
			return answer(call, refused.equals("taken") ? 10023 : 10024, "bound already", null);
		}
		return list(call, new JSONObject().put("return", "1"));
	}

	/** WeChat and Amazon binds by auth code; 402: no code; 200242: bound to another account. */
	Reply bindLoginHost(Call call) throws Exception {
		Account account = owner(call.param("access_key"));
		String code = call.param("3rd_access_key");
		if (account == null || code.isEmpty()) {
			return answer(call, account == null ? UNKNOWN_KEY : 402, "bind refused", null);
		}
		String refused = bind(account, type(call.param("s_type")), user(code));
		return refused == null ? ok(call, new JSONObject().put("return", "1")) : answer(call, 200242, "bound to another IGG id", null);
	}

	/** Connects a VK account to the key's account and answers a VK session of it. */
	Reply vkConnect(Call call) throws Exception {
		Account account = owner(call.param("access_key"));
		String id = call.param("platform_id");
		if (account == null || id.isEmpty() || call.param("platform_key").isEmpty()) {
			return answer(call, account == null ? UNKNOWN_KEY : 100001, "connect refused", null);
		}
		if (bind(account, "vk", id) != null) {
			return answer(call, 200242, "bound to another IGG id", null);
		}
		return list(call, session(account, "vk", id, "").put("hasbind", "1"));
	}

	Reply checkHasBind(Call call) throws Exception {
		Account account = accounts.get(call.param("m_id"));
		return list(call, new JSONObject().put("return", flag(account != null && !account.binds.isEmpty())));
	}

	/** The IGG id a device's advertising id is bound to, "0" when none. */
	Reply deviceOwner(Call call) throws Exception {
		if (call.param("b_key").isEmpty()) {
			return answer(call, 100002, "Error parameter:b_key", null);
		}
		Account account = devices.get("gaid=" + call.param("b_key"));
		return list(call, new JSONObject().put("return", account == null ? "0" : account.iggId));
	}

	/** 100015: the advertising id is bound already. */
	Reply bindDevice(Call call) throws Exception {
		String key = call.param("signed_key"), device = call.param("b_key");
		Account account = owner(key);
		if (account == null || device.isEmpty()) {
			return answer(call, account == null ? UNKNOWN_KEY : 100002, "bind refused", null);
		}
		if (!call.param("m_data").equals(IGGStandInServer.md5(key + device + SECRET + call.param("m_key") + "guest"))) {
			return answer(call, BAD_SIGNATURE, "Error parameter:m_data", null);
		}
		if (devices.putIfAbsent("gaid=" + device, account) != null) {
			return answer(call, 100015, "Users already bind to igg", null);
		}
		return list(call, new JSONObject().put("return", "1"));
	}

	/** A 12-character token for the key's account, valid for 600 s. */
	public Reply transferKey(Call call) throws Exception {
		Account account = owner(call.param("access_key"));
		if (account == null) {
			return answer(call, UNKNOWN_KEY, "get_iggid_by_key:iggid is empty", null);
		}
		String token = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.US);
		transfers.put(token, new Transfer(account, call.param("m_transfer_data"), System.currentTimeMillis() + 600000));
		return list(call, new JSONObject().put("return", token).put("period_of_validity", 600));
	}

	Transfer live(String token) {
		Transfer transfer = transfers.get(token);
		return transfer == null || transfer.expires < System.currentTimeMillis() ? null : transfer;
	}

	Reply transferData(Call call) throws Exception {
		Transfer transfer = live(call.param("m_key"));
		if (transfer == null) {
			return answer(call, UNKNOWN_TOKEN, "transfer token unknown or expired", null);
		}
		return ok(call, new JSONObject().put("m_transfer_data", transfer.data));
	}

	/** Moves the token's account to the key's device and session; its old device loses it. */
	Reply transfer(Call call) throws Exception {
		Transfer transfer = live(call.param("m_key"));
		Key key = keys.get(call.param("access_key"));
		if (transfer == null || owner(call.param("access_key")) == null) {
			return answer(call, transfer == null ? UNKNOWN_TOKEN : UNKNOWN_KEY, "transfer refused", null);
		}
		Account from = key.account, moved = transfer.account;
		if (from != moved) {
			keys.values().removeIf(other -> other.account == moved);
			devices.values().removeIf(account -> account == moved);
			devices.replaceAll((device, account) -> account == from ? moved : account);
		}
		key.account = moved;
		transfers.remove(call.param("m_key"));
		return ok(call, new JSONObject().put("return", "1"));
	}
}
