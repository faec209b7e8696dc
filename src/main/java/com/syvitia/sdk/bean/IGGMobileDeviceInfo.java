package com.syvitia.sdk.bean;

/**
 * A device registered with the push server, known by its register id.
 */
public class IGGMobileDeviceInfo {
	private String d_regid;

	public IGGMobileDeviceInfo(String d_regid) {
		this.d_regid = d_regid;
	}

	public String getD_regid() {
		return d_regid;
	}
}
