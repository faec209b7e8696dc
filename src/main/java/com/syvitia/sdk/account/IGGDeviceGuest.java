package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;

/**
 * The guest identified by this device: its stored device UID ("k=v,k=v", "" when none yet).
 */
public class IGGDeviceGuest implements IGGGuest {
	@Override
	public String getIdentifier() {
		return new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication()).currentDeviceUID();
	}
}
