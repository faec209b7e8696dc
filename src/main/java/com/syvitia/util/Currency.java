/*
 * Maps a two-letter country code to a currency code using a fixed table built on first use; an
 * unlisted or null country returns null.
 */
package com.syvitia.util;

import java.util.HashMap;

public class Currency {

	private static HashMap<String, String> map;

	public static String getCurrency(String country) {
		if (map == null) {
			map = new HashMap<String, String>();
			map.put("AS", "USD");
			map.put("CN", "RMB");
			map.put("ES", "EUR");
			map.put("TW", "TWD");
			map.put("BR", "BRL");
			map.put("MX", "MXN");
			map.put("TH", "THB");
			map.put("RU", "RUB");
			map.put("JP", "JPY");
			map.put("KR", "KRW");
			map.put("ID", "IDR");
			map.put("VN", "VND");
			map.put("AE", "AED");
			map.put("QA", "QAR");
			map.put("EG", "EGP");
		}
		return map.get(country);
	}

}
