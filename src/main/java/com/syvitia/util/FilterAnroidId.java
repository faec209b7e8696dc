package com.syvitia.util;

import java.util.Arrays;
import java.util.List;

public class FilterAnroidId
{
	// Ids shared by many devices: the Android 2.2 bug id, emulator and blank values.
	private static final List<String> invalidIds = Arrays.asList(
			"9774d56d682e549c", "0000000000000000", "0123456789abcdef", "unknown", "null");

	/**
	 * True for null, "" and the listed ids (exact match).
	 */
	public static boolean isInvalidAnroidId(String androidId) {
		return androidId == null || androidId.equals("") || invalidIds.contains(androidId);
	}

	/**
	 * Takes an "aid=<id>" entry (or a bare id) and returns "" when the id is invalid, the input
	 * unchanged otherwise.
	 */
	public static String filterIsInvalidAnroidId(String entry) {
		if (entry == null) {
			return "";
		}
		String id = entry.substring(entry.indexOf('=') + 1);
		return isInvalidAnroidId(id) ? "" : entry;
	}
}
