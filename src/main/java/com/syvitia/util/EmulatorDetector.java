/*
 * Used as a builder: with(context), then addPackageName and setDebug in any order, then detect,
 * which also logs the Build values when debug is set.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app runs on an emulator, from the Build fields emulators carry and from
 * packages that only emulators install. detect() checks synchronously and answers once.
 */
public class EmulatorDetector {
	private static final String TAG = "EmulatorDetector";

	public interface OnEmulatorDetectorListener {
		void onResult(boolean isEmulator);
	}

	private Context context;
	/**
	 * Checked in insertion order; while it is empty, checkPackages answers false.
	 */
	private List<String> packageNames = new ArrayList<String>();
	private boolean debug;

	private EmulatorDetector(Context context) {
		this.context = context;
	}

	public static EmulatorDetector with(Context context) {
		return new EmulatorDetector(context);
	}

	public EmulatorDetector addPackageName(String packageName) {
		packageNames.add(packageName);
		return this;
	}

	public EmulatorDetector setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void detect(OnEmulatorDetectorListener listener) {
		// Short-circuits: when a Build field matches, no package is looked up.
		boolean result = checkBuild() || checkPackages();
		if (debug) {
			Log.d(TAG, "emulator: " + result + " (" + Build.FINGERPRINT + ", " + Build.MODEL + ", "
					+ Build.MANUFACTURER + ", " + Build.PRODUCT + ", " + Build.HARDWARE + ")");
		}
		// The listener runs on the caller's thread before detect returns.
		listener.onResult(result);
	}

	private boolean checkBuild() {
		// One match is enough; matching differs by field, so a MODEL of "Android SDK built for
		// x86" matches by contains, while PRODUCT must equal "sdk" exactly.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.PRODUCT.equals("sdk")
				|| Build.PRODUCT.equals("google_sdk")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu");
	}

	private boolean checkPackages() {
		// Without a context only the Build check can report an emulator.
		if (context == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		for (String name : packageNames) {
			try {
				// getPackageInfo throws NameNotFoundException for an absent package, so a normal
				// return means it is installed and ends the loop.
				pm.getPackageInfo(name, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
