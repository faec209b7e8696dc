/*
 * Serializable holder for a push message's text, mqid and display values, each null until its
 * setter is called.
 */
package com.syvitia.sdk.bean;

import java.io.Serializable;

public class PushCommonMessageInfo implements Serializable {

	/**
	 * The fixed id keeps serialized instances readable as long as it stays unchanged.
	 */
	private static final long serialVersionUID = -5836283489677344417L;
	private String message; 
	private String mqid;
	private String display;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMqid() {
		return mqid;
	}
	public void setMqid(String mqid) {
		this.mqid = mqid;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	
}
