package com.syvitia.util;

public class UtilTool {
	/**
	 * The host, with its port when the url names one, e.g. "http://pay.example:8080/a?b" gives
	 * "pay.example:8080".
	 */
	public static String getDns(String url) {
		String rest = url;
		int scheme = rest.indexOf("://");
		if (scheme >= 0) {
			rest = rest.substring(scheme + 3);
		}
		int end = rest.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = rest.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return rest.substring(0, end);
	}
}
