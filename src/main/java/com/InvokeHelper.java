package com;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.castleclash_th.CastleClash;
import com.syvitia.util.DeviceUtil;

import java.util.Locale;

/**
 * Bridge between the game library and Java: device information the game reads, and the natives
 * through which Java calls back into the game. The class and native names are fixed by the JNI
 * symbols of libgame (loaded by CastleClash).
 */
public class InvokeHelper {

	/** The running game activity, set in CastleClash.onCreate. */
	public static Activity GameInstance;

	public static native void DoInit();

	public static native void GMailToken(String token);

	public static native void AccountOpError(String msg);

	public static native void onVerifyPurchaseBack(boolean isSent, String sku);

	public static native int AccountFuc(String soPath, String funcName, int rand);

	public static void AFSendTracking() {
		AppsFlyerLib.sendTracking(GameInstance.getApplicationContext());
	}

	/** Asks for the advertising id and stores it where the GCM registration reads it. */
	public static void getAdvertisingID() {
		DeviceUtil.getAdvertisingId(GameInstance.getApplicationContext(), new DeviceUtil.getAdvertisingIdListener() {
			public void onRequestFinished(String advertisingId) {
				CastleClash.advertisingId = advertisingId;
			}
		});
	}

	/** The OS release as major*1000000 + minor*100000 + patch*100, e.g. "2.3.6" gives 2300600. */
	public static int getMobileVersionInt() {
		String[] parts = String.valueOf(Build.VERSION.RELEASE).split("\\.");
		int[] weights = {1000000, 100000, 100};
		int version = 0;
		for (int i = 0; i < parts.length && i < weights.length; i++) {
			String digits = parts[i].replaceAll("\\D.*", "");
			if (digits.length() > 0) {
				version += Integer.parseInt(digits) * weights[i];
			}
		}
		return version;
	}

	public static String getMobileImei() {
		try {
			return text(telephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMobileSerialId() {
		try {
			String serial = Build.SERIAL;
			if (serial == null || serial.length() == 0 || Build.UNKNOWN.equals(serial)) {
				serial = telephony().getSimSerialNumber();
			}
			return text(serial);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) GameInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return text(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static String MobileInfo() {
		return text(Build.MODEL);
	}

	public static String getMobileFactury() {
		return text(Build.MANUFACTURER);
	}

	public static String getOperatorCode() {
		try {
			return text(telephony().getSimOperator());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOperatorName() {
		try {
			return text(telephony().getSimOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMobileNUM() {
		try {
			return text(telephony().getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetAndroidId() {
		try {
			return text(Settings.Secure.getString(GameInstance.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) GameInstance.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
