/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyConnect), no Tapjoy server: connecting
 * needs a context and succeeds synchronously; the offer wall (view type 0) and the full-screen ad
 * (view type 1) are marked shown and reported to the notifiers. */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Keeps only local flags and calls its notifiers at once on the caller's thread; unlike the Tapjoy
 * SDK, it never contacts Tapjoy's servers and opens no offer wall or ad screen.
 */
public final class TapjoyConnect {
	private static final int VIEW_OFFER_WALL = 0;
	private static final int VIEW_FULL_SCREEN_AD = 1;
	private static TapjoyConnect sInstance;

	private final String mUserId;
	private TapjoyEarnedPointsNotifier mEarnedPointsNotifier;
	private TapjoyViewNotifier mViewNotifier;
	private TapjoyVideoNotifier mVideoNotifier;
	private boolean mDisplayAdAutoRefresh;
	private boolean mPaused;
	private boolean mFullScreenAdLoaded;
	private boolean mOfferWallShown;
	private boolean mFullScreenAdShown;

	private TapjoyConnect(String userId) {
		mUserId = userId;
	}

	/**
	 * Succeeds whenever a context is given; appId and secretKey are only logged here, never
	 * checked.
	 */
	public static boolean requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, ?> flags, TapjoyConnectNotifier notifier) {
		if (context == null) {
			if (notifier != null) {
				notifier.connectFail();
			}
			return false;
		}
		Object userId = flags == null ? null : flags.get("user_id");
		sInstance = new TapjoyConnect(userId == null ? null : userId.toString());
		Log.i("TapjoyConnect", "connected app " + appId + " for user " + userId);
		if (notifier != null) {
			notifier.connectSuccess();
		}
		return true;
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		mEarnedPointsNotifier = notifier;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		mViewNotifier = notifier;
	}

	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
		mVideoNotifier = notifier;
	}

	public void enableDisplayAdAutoRefresh(boolean enable) {
		mDisplayAdAutoRefresh = enable;
	}

	public void appPause() {
		mPaused = true;
	}

	public void appResume() {
		mPaused = false;
	}

	public void showOffers(TapjoyOffersNotifier notifier) {
		mOfferWallShown = true;
		viewOpened(VIEW_OFFER_WALL);
		if (notifier != null) {
			notifier.getOffersResponse();
		}
	}

	/**
	 * Always reports a loaded ad, with no network request behind it.
	 */
	public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
		mFullScreenAdLoaded = true;
		if (notifier != null) {
			notifier.getFullScreenAdResponse();
		}
	}

	public void showFullScreenAd() {
		if (mFullScreenAdLoaded) {
			mFullScreenAdLoaded = false;
			mFullScreenAdShown = true;
			viewOpened(VIEW_FULL_SCREEN_AD);
		}
	}

	public void sendShutDownEvent() {
		if (mOfferWallShown) {
			mOfferWallShown = false;
			viewClosed(VIEW_OFFER_WALL);
		}
		if (mFullScreenAdShown) {
			mFullScreenAdShown = false;
			viewClosed(VIEW_FULL_SCREEN_AD);
		}
	}

	public String getUserId() {
		return mUserId;
	}

	public boolean isOfferWallShown() {
		return mOfferWallShown;
	}

	public boolean isFullScreenAdShown() {
		return mFullScreenAdShown;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public boolean isDisplayAdAutoRefreshEnabled() {
		return mDisplayAdAutoRefresh;
	}

	public TapjoyEarnedPointsNotifier getEarnedPointsNotifier() {
		return mEarnedPointsNotifier;
	}

	public TapjoyVideoNotifier getVideoNotifier() {
		return mVideoNotifier;
	}

	private void viewOpened(int viewType) {
		if (mViewNotifier != null) {
			mViewNotifier.viewWillOpen(viewType);
			mViewNotifier.viewDidOpen(viewType);
		}
	}

	private void viewClosed(int viewType) {
		if (mViewNotifier != null) {
			mViewNotifier.viewWillClose(viewType);
			mViewNotifier.viewDidClose(viewType);
		}
	}
}
