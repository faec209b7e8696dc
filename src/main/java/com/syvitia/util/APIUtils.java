package com.syvitia.util;

import android.os.Build;

public class APIUtils {
	
	/**
	 * Whether the device runs Android 3.0 or later.
	 * @return whether 3.0 or later.
	 */
	public static boolean hasHoneycomb() {
		// HONEYCOMB is API level 11, so this is true from SDK_INT 11 upward.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	   
	/**
	 * Read SDK value of devices.
	 * @return SDK value
	 */
	public static int getSystemAPI(){
     return Build.VERSION.SDK_INT;
	}
}
