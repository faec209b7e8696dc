package com.syvitia.sdk.incident;

import java.util.HashMap;

/**
 * An incident (bug) report: title, description and type are required by the collector; the
 * encoded data and extra form fields are optional.
 */
public class IGGIncident {
	private String title;
	private String description;
	private String type;
	private String encodedData;
	private HashMap<String, String> extraFields;

	public IGGIncident(String title, String description, String type) {
		this.title = title;
		this.description = description;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getEncodedData() {
		return encodedData;
	}

	public void setEncodedData(String encodedData) {
		this.encodedData = encodedData;
	}

	/** null when no extra field was added. */
	public HashMap<String, String> getExtraFields() {
		return extraFields;
	}

	public void addExtraField(String key, String value) {
		if (extraFields == null) {
			extraFields = new HashMap<String, String>();
		}
		extraFields.put(key, value);
	}
}
