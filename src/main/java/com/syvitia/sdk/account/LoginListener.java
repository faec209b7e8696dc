package com.syvitia.sdk.account;

/**
 * Result of IGGAccountLogin logins. The session is null when the login failed.
 */
public interface LoginListener {
	void onLoginFinished(IGGAccountSession session);

	void onLocalSessionExpired(boolean expired, IGGAccountSession session);
}
