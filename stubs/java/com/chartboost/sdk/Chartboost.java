/* Stand-in for the Chartboost Android SDK 3.x (com.chartboost.sdk.Chartboost), no ad server:
 * keeps the configured activity and session; no interstitial is ever shown by this app, so back
 * presses are only consumed while one is on screen. */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class Chartboost {
	private static Chartboost sShared;
	private Activity mActivity;
	private Activity mStarted;
	private String mAppId;
	private boolean mInterstitialShowing;

	private Chartboost() {
	}

	public static synchronized Chartboost sharedChartboost() {
		if (sShared == null) {
			sShared = new Chartboost();
		}
		return sShared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		mActivity = activity;
		mAppId = appId;
	}

	public void startSession() {
		if (mActivity == null) {
			throw new IllegalStateException("Chartboost.onCreate() must be called before startSession()");
		}
		Log.i("Chartboost", "session started for app " + mAppId);
	}

	public void onStart(Activity activity) {
		mStarted = activity;
	}

	public void onStop(Activity activity) {
		if (mStarted == activity) {
			mStarted = null;
		}
	}

	public void onDestroy(Activity activity) {
		if (mActivity == activity) {
			mActivity = null;
			mInterstitialShowing = false;
		}
	}

	/** Closes a shown interstitial; true when there was one to close. */
	public boolean onBackPressed() {
		if (mInterstitialShowing && mStarted != null) {
			mInterstitialShowing = false;
			return true;
		}
		return false;
	}
}
