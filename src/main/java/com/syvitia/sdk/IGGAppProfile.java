package com.syvitia.sdk;

import com.syvitia.util.LocalStorage;

/**
 * App profile kept in the "igg_app_profile" store: the time of the first start-up and of the first
 * login (under the IGGSDK.Notification keys), the start count and the last login time, all times
 * in epoch milliseconds.
 */
public class IGGAppProfile {
	private static final String STORAGE_NAME = "igg_app_profile";
	private static IGGAppProfile instance;

	public static synchronized IGGAppProfile sharedInstance() {
		if (instance == null) {
			instance = new IGGAppProfile();
		}
		return instance;
	}

	private LocalStorage storage() {
		return new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE_NAME);
	}

	/** Counts this start; the first one also records the first start-up time. */
	public void initialize() {
		LocalStorage storage = storage();
		int startCount = storage.readInt("startCount");
		if (startCount < 0) {
			storage.writeString(IGGSDK.Notification.FIRST_START_UP, String.valueOf(System.currentTimeMillis()));
			startCount = 0;
		}
		storage.writeInt("startCount", startCount + 1);
	}

	public void updateLastLoginTime() {
		LocalStorage storage = storage();
		String now = String.valueOf(System.currentTimeMillis());
		if (storage.readString(IGGSDK.Notification.FIRST_LOGIN).equals("")) {
			storage.writeString(IGGSDK.Notification.FIRST_LOGIN, now);
		}
		storage.writeString("lastLoginTime", now);
	}
}
