package com.syvitia.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class FilterMacAddress
{
	private static List<String> list;
	
	/**
	 * Match is exact and case-sensitive, so "00:da:36:16:de:eb" does not match the first entry. A
	 * null mac returns false.
	 */
	public static boolean isInvalidMacAdress(String mac) {
		int tmpSdkVersion = 0;
		try {
			tmpSdkVersion = Build.VERSION.SDK_INT;
		} catch (NumberFormatException nfe) {
		}
		
		if(list == null) {
			list = new ArrayList<String>();
			list.add("00:DA:36:16:DE:EB");
			list.add("00:90:4C:C5:12:38");
			list.add("00:90:4C:C5:00:34");
			list.add("00:11:22:33:44:55");
			list.add("00:00:00:00:00:00");
			list.add("08:00:28:12:34:56");
			list.add("88:f4:88:00:00:01");
			list.add("DE:FA:CE:DE:FA:CE");
			list.add("08:00:28:12:03:58");
			list.add("00:08:22:ba:b3:fb");
			list.add("38:16:d1:85:d0:a0");
			list.add("38:AA:3C:08:EA:55");
			list.add("10:A5:F1:83:C0:A0");
			// This is decided once, when the list is first built, and later calls reuse it.
			if (tmpSdkVersion >= 23) {
				list.add("02:00:00:00:00:00");
			}
		}
		
		return list.contains(mac);
	}
	
	
	
	/**
	 * Returns "" for listed addresses and the input unchanged otherwise, null included.
	 */
	public static String filterIsInvalidMacAdress(String mac) {
		if(isInvalidMacAdress(mac)) {
			return ""; 
		}else {
			return mac;
		}
		
	}
}
