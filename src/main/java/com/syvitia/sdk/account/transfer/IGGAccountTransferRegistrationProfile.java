package com.syvitia.sdk.account.transfer;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountTransferRegistrationProfile {
	/**
	 * Builds {"name","iggid","version","extra"}, the same keys registrationOf reads back. A null
	 * extra becomes an empty object. Returns null if serialization fails.
	 */
	public String toJSONString() {
		try {
			JSONObject map = new JSONObject();
			
		if (extra != null) {	
		Set set = extra.keySet();
		Iterator iterator = set.iterator();
	    String key;
	    
	    while(iterator.hasNext()){
	     key = (String)iterator.next();
	    
	    map.put(key, extra.get(key));
	    }	
		}
		JSONObject map_name = new JSONObject();
    	
	    map_name.put("name",name);
	    map_name.put("iggid",IGGId);
	    map_name.put("version",version);
	    map_name.put("extra",map);
	    Log.e("IGGAccountTransferRegistrationProfile", map_name.toString());

		return map_name.toString();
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
    public void setName(String accountProfile) {
    	this.name = accountProfile;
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
