/*
 * Checks a MAC address string against a fixed list of rejected addresses and blanks it when it
 * matches.
 */
package com.syvitia.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class FilterMacAddress
{
	private static List<String> invalidMacs;
	
	/**
	 * The comparison is exact and case-sensitive, so the same address written in other letter case
	 * does not match.
	 */
	public static boolean isInvalidMacAdress(String mac) {
		if(invalidMacs == null) {
			invalidMacs = new ArrayList<String>();
			invalidMacs.add("00:DA:36:16:DE:EB");
			invalidMacs.add("00:90:4C:C5:12:38");
			invalidMacs.add("00:90:4C:C5:00:34");
			invalidMacs.add("00:11:22:33:44:55");
			invalidMacs.add("00:00:00:00:00:00");
			invalidMacs.add("08:00:28:12:34:56");
			invalidMacs.add("88:f4:88:00:00:01");
			invalidMacs.add("DE:FA:CE:DE:FA:CE");
			invalidMacs.add("08:00:28:12:03:58");
			invalidMacs.add("00:08:22:ba:b3:fb");
			invalidMacs.add("38:16:d1:85:d0:a0");
			invalidMacs.add("38:AA:3C:08:EA:55");
			invalidMacs.add("10:A5:F1:83:C0:A0");
			// This entry is rejected only on Android 6.0 (API 23) and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				invalidMacs.add("02:00:00:00:00:00");
			}
		}
		
		return invalidMacs.contains(mac);
	}
	
	
	
	public static String filterIsInvalidMacAdress(String mac) {
		if(isInvalidMacAdress(mac)) {
			// A rejected address becomes an empty string, so callers get either the input or
			// empty.
			return ""; 
		}else {
			return mac;
		}
		
	}
}
