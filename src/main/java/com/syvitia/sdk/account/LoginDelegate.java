package com.syvitia.sdk.account;

/**
 * Lets the game hand IGGAccountLogin.login a Facebook token to log in with (null for none).
 */
public interface LoginDelegate {
	IGGFaceBookPlatformAccessToken thirdPlatformAccessToken();
}
