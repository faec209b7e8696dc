package com.syvitia.castleclash_th;

/**
 * Carries the license public key for the APK expansion downloader; XAPKManager.init sets it from
 * the BaseKey of assets/config.xml.
 */
public class XAPKDownloaderService {

	public static String BASE64_PUBLIC_KEY;
}
