package com.syvitia.sdk.push;

/**
 * A push channel (GCM, ADM, GeTui).
 */
public interface IIGGPushNotification {
	/** Registers the device for the given IGG id; returns this channel. */
	IIGGPushNotification initialize(String IGGID);

	void uninitialize();

	boolean isSupported();

	void onDestroy();
}
