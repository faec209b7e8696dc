package com.syvitia.sdk.bean;

public class IGGCharacter {
	private String charId;

	public IGGCharacter(String charId) {
		this.charId = charId;
	}

	public String getCharId() {
		return charId;
	}
}
