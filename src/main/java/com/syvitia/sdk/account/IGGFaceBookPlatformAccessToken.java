package com.syvitia.sdk.account;

public class IGGFaceBookPlatformAccessToken {
	private String userId;
	private String token;

	public IGGFaceBookPlatformAccessToken(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public String getUserID() {
		return userId;
	}

	public String getTokenString() {
		return token;
	}
}
