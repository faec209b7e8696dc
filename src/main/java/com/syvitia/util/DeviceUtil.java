package com.syvitia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.syvitia.sdk.IGGSDK;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, app and locale facts. Values a device cannot give come back as "".
 */
public class DeviceUtil {
	private static final String TAG = "DeviceUtil";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public interface getAdvertisingIdListener {
		void onRequestFinished(String advertisingId);
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** 0 when the package cannot be read. */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Screen size in pixels as "width*height", e.g. "1184*720". */
	public static String getDeviceDisplay(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	/** "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (unknown kind), or "" when not connected. */
	public static String getNetworkState(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5G";
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return "MOBILE";
			default:
				return "3G";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/** Raw offset from UTC in hours, e.g. "7.0" or "-3.5". */
	public static String getTimeZoneOffset() {
		return String.valueOf(((float) TimeZone.getDefault().getRawOffset()) / 3600000);
	}

	private static Locale locale(Context context) {
		if (context != null && context.getResources().getConfiguration().locale != null) {
			return context.getResources().getConfiguration().locale;
		}
		return Locale.getDefault();
	}

	public static String getCountryCode(Context context) {
		return locale(context).getCountry();
	}

	public static String getLanguage(Context context) {
		return locale(context).getLanguage();
	}

	public static String getIMEI(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceSerial() {
		return Build.SERIAL == null ? "" : Build.SERIAL;
	}

	/** The Android id, or "" when it is missing or one of the shared bogus ids. */
	public static String getFilterIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return FilterAnroidId.isInvalidAnroidId(id) ? "" : id;
	}

	/** The Wi-Fi MAC, or "" when it is missing or a known invalid address. */
	public static String getFilterLocalMacAddress(Context context) {
		return FilterMacAddress.filterIsInvalidMacAdress(getLocalMacAddress(context));
	}

	/** Blocking; null when Play services are missing or need repair. */
	public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws IOException {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (GooglePlayServicesNotAvailableException e) {
			return null;
		} catch (GooglePlayServicesRepairableException e) {
			return null;
		}
	}

	/**
	 * Looks the advertising id up on a new thread and hands it (or "" on any failure) to the
	 * listener exactly once, on the main looper.
	 */
	public static void getAdvertisingId(final getAdvertisingIdListener listener) {
		getAdvertisingId(IGGSDK.sharedInstance().getApplication(), listener);
	}

	/** The same, read through the given context. */
	public static void getAdvertisingId(final Context context, final getAdvertisingIdListener listener) {
		new Thread(new Runnable() {
			public void run() {
				String id = "";
				try {
					AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
					if (info != null && info.getId() != null) {
						id = info.getId();
					}
				} catch (Throwable e) {
					Log.w(TAG, "advertising id unavailable: " + e);
				}
				final String result = id;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onRequestFinished(result);
					}
				});
			}
		}, TAG).start();
	}

	private static String convert(String time, TimeZone from, TimeZone to) {
		try {
			SimpleDateFormat in = new SimpleDateFormat(TIME_FORMAT, Locale.US);
			in.setTimeZone(from);
			SimpleDateFormat out = new SimpleDateFormat(TIME_FORMAT, Locale.US);
			out.setTimeZone(to);
			return out.format(in.parse(time));
		} catch (ParseException e) {
			Log.w(TAG, "bad time: " + time);
			return time;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" local time to the same format in UTC; unparsable input is returned as is. */
	public static String localTimeToUTC(String localTime) {
		return convert(localTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
	}

	public static String UTCTimeToLocal(String utcTime) {
		return convert(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
	}
}
