package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;

import java.util.Collections;
import java.util.Map;

/**
 * A named SharedPreferences store. Built with a null context, it uses the IGGSDK application
 * once that is set; until then reads give the defaults and writes are dropped.
 */
public class LocalStorage {
	private Context context;
	private String name;

	public LocalStorage(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	private SharedPreferences prefs() {
		Context ctx = context != null ? context : IGGSDK.sharedInstance().getApplication();
		if (ctx == null) {
			Log.w("LocalStorage", "no context for " + name);
			return null;
		}
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** "" when the key is absent. */
	public String readString(String key) {
		SharedPreferences prefs = prefs();
		return prefs == null ? "" : prefs.getString(key, "");
	}

	public void writeString(String key, String value) {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putString(key, value == null ? "" : value).apply();
		}
	}

	/** false when the key is absent. */
	public boolean readBoolean(String key) {
		SharedPreferences prefs = prefs();
		return prefs != null && prefs.getBoolean(key, false);
	}

	public void writeBoolean(String key, boolean value) {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putBoolean(key, value).apply();
		}
	}

	/** -1 when the key is absent. */
	public int readInt(String key) {
		SharedPreferences prefs = prefs();
		return prefs == null ? -1 : prefs.getInt(key, -1);
	}

	public void writeInt(String key, int value) {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putInt(key, value).apply();
		}
	}

	public Map<String, ?> getAll() {
		SharedPreferences prefs = prefs();
		return prefs == null ? Collections.<String, Object>emptyMap() : prefs.getAll();
	}
}
