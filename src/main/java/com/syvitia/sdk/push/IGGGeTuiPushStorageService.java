/*
 * Wraps the getui_push_message local storage that holds the IGG id, registration ID and game id,
 * which push setup and the intent service share.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGGeTuiPushStorageService {
	private LocalStorage storage;
	public static final String storagePushName = "getui_push_message";
	
	public IGGGeTuiPushStorageService(Context context) {
		storage = new LocalStorage(context, storagePushName);
	}
	
	
	public String currentIGGId(){
		return storage.readString("iggId");
	}
	
	/**
	 * The setters store null as an empty string, except setGameId, which writes the value as
	 * given.
	 */
	public synchronized void setIGGId(String IGGID){
		if(IGGID == null)
			IGGID = "";
		storage.writeString("iggId",IGGID);
	}
	
	public String currentRegId(){
		return storage.readString("regId");
	}
	
	public synchronized void setRegId(String regId){
		if(regId == null)
			regId = "";
		storage.writeString("regId",regId);
	}
	
	public String currentGameId(){
		return storage.readString("gameId");
	}
	

	public synchronized void setGameId(String gameId){
		storage.writeString("gameId",gameId);
	}
	

}
