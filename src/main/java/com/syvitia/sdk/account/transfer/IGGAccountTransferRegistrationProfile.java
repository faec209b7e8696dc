/*
 * Holds the name, IGGId, version and a map of extra values for an account transfer. It serializes
 * them to the JSON that registerForTransfer sends, and registrationOf fills one back in through
 * the setters. The output is an object with keys name, iggid, version and extra, where extra is a
 * nested object built from the map. A null map becomes an empty object, and a JSONException makes
 * the method return null.
 */
package com.syvitia.sdk.account.transfer;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountTransferRegistrationProfile {
	public String toJSONString() {
		try {
			JSONObject extraJSON = new JSONObject();
			
		if (extra != null) {	
		Iterator iterator = extra.keySet().iterator();
	    String key;
	    
	    while(iterator.hasNext()){
	     key = (String)iterator.next();
	    
	    // Every key in the map must be a String, or the cast above throws ClassCastException,
	    // which the JSONException handler does not catch.
	    extraJSON.put(key, extra.get(key));
	    }	
		}
		JSONObject profileJSON = new JSONObject();
    	
	    profileJSON.put("name",name);
	    profileJSON.put("iggid",IGGId);
	    profileJSON.put("version",version);
	    profileJSON.put("extra",extraJSON);
	    Log.e("IGGAccountTransferRegistrationProfile", profileJSON.toString());

		return profileJSON.toString();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
    public String getIGGId() {
    	return this.IGGId;
    }
    public String getName() {
    	return this.name;
    }
    public int getVersion() {
    	return this.version;
    }
    public HashMap getExtra() {
    	return this.extra;
    }
    
    public void setIGGId(String IGGId) {
    	this.IGGId = IGGId;
    }
    public void setName(String name) {
    	this.name = name;
    }
    public void setVersion(int version) {
    	this.version = version;
    }
    public void setExtra(HashMap extra) {
    	this.extra = extra;
    }
    private String name;
	private String IGGId;
	
	
	private HashMap extra;
	
	private int version;
}
