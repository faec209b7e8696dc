/*
 * Holds one app configuration: the raw response body plus the id, source, update time and server
 * timestamp taken from response headers. Instances are Java-serialized and stored as Base64 so a
 * cached copy can be read back when a later load fails.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant.IGGAppSource;

import java.io.Serializable;

public class IGGAppConfig implements Serializable{

	/**
	 * Must stay fixed for cached copies to deserialize; if it changes, reading them fails and no
	 * cached config is returned.
	 */
	private static final long serialVersionUID = 4318838659250781722L;
	
	private String updateAt;
	/**
	 * Stays 0 when the response carries no X-IGG-Id header.
	 */
	private int id;
	/**
	 * Stays null when X-IGG-Source is absent or has an unrecognised value.
	 */
	private IGGAppSource source;
	private String rawString;
	private long serverTimestamp;


	public IGGAppConfig()
	{
		
	}
	
	
	/**
	 * return id
	 * @return
	 */
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	/**
	 * return update_at.
	 * @return
	 */
	public String getUpdateAt() {
		return updateAt;
	}


	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
	
	/**
	 * return the raw response content.
	 * @return
	 */
	public String getRawString() {
		return rawString;
	}




	public void setRawString(String rawString) {
		this.rawString = rawString;
	}

	public IGGAppSource getSource() {
		return source;
	}

	public void setSource(IGGAppSource source) {
		this.source = source;
	}

	/**
	 * Return a unix timestamp which is returned by server api
	 * @return
	 */
	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}
	
	

}
