package com.syvitia.sdk.bean;

public class IGGServerInfo {
	private String serverId;

	public IGGServerInfo(String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return serverId;
	}
}
