package com.syvitia.sdk.error;

/**
 * Outcome of an SDK operation. A NONE error means success; any other type carries the cause in
 * getOriginal() (its message is the code callers read), an optional description, and optional
 * data in userData (for CGI business errors, the server envelope as a JSONObject).
 */
public class IGGError {
	public enum Type { NONE, REMOTE, BUSINESS, SYSTEM }

	public Object userData;
	public String addtionalDescription;
	private Type type;
	private Exception original;

	public IGGError(Type type, Exception original) {
		this.type = type;
		this.original = original;
	}

	public boolean isNone() {
		return type == Type.NONE;
	}

	public boolean isOccurred() {
		return !isNone();
	}

	public Type getType() {
		return type;
	}

	public Exception getOriginal() {
		return original;
	}

	private static IGGError make(Type type, Exception e, String description, Object data) {
		IGGError error = new IGGError(type, e);
		error.addtionalDescription = description;
		error.userData = data;
		return error;
	}

	public static IGGError NoneError() {
		return new IGGError(Type.NONE, null);
	}

	public static IGGError businessError(Exception e) {
		return make(Type.BUSINESS, e, null, null);
	}

	public static IGGError businessError(Exception e, String description) {
		return make(Type.BUSINESS, e, description, null);
	}

	/** data is kept in userData (a raw response or a code). */
	public static IGGError businessError(Exception e, String description, String data) {
		return make(Type.BUSINESS, e, description, data);
	}

	public static IGGError remoteError(Exception e) {
		return make(Type.REMOTE, e, null, null);
	}

	public static IGGError remoteError(Exception e, String description, String data) {
		return make(Type.REMOTE, e, description, data);
	}

	public static IGGError systemError(Exception e) {
		return make(Type.SYSTEM, e, null, null);
	}

	public static IGGError systemError(Exception e, String description, String data) {
		return make(Type.SYSTEM, e, description, data);
	}
}
