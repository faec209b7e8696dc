/*
 * Captures the IGGId and access key once, at construction, from a default compat proxy. The
 * getters return those stored values, which the agent sends with each request.
 */
package com.syvitia.sdk.account.transfer;

public class IGGAccountTransferParticipator {
	private String IGGId;
	private String accessKey;
	
	private  IGGAccountTransferCompatProxy compatProxy = new IGGAccountTransferAgentCompaDefaultProxy();
	
	public IGGAccountTransferParticipator () {
		IGGId = compatProxy.getIGGId();
		accessKey = compatProxy.getAccessKey();
	}
	
	public String getIGGId() {
		return this.IGGId;
	}
	
	public String getAccessKey() {
		return this.accessKey;
	}
}
