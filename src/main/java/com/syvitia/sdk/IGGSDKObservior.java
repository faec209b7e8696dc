package com.syvitia.sdk;

/**
 * Told by IGGSDK when one of its values changes (key "gameId").
 */
public interface IGGSDKObservior {
	void SDKValueChanged(String key, String value);
}
