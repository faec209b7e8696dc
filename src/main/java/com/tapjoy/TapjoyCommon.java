/*
 * Wraps the Tapjoy SDK behind static calls for the game. initTapjoy reads an app ID, a video key
 * and a user ID from the given map and asks TapjoyConnect to connect. The connect notifier then
 * sets the shared alive flag, which onPause, onResume and openOffer check before they touch
 * TapjoyConnect.getTapjoyConnectInstance(). On success, point, view and video notifiers are
 * registered; only the video one does anything, and it just logs. openOffer shows the offer wall
 * or a full-screen ad, and reports failures as a Toast on the UI thread.
 */
package com.tapjoy;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.castleclash_th.CastleClash;

import java.util.HashMap;
import java.util.Hashtable;

public class TapjoyCommon {

	private static String APP_ID = null;
	private static TapjoyConnectNotifier notifier =null;
	private static Hashtable<String, String> flags = null;
	public static final int TAPJOY_SHOW_OFFERWALL = 1;
	public static final int TAPJOY_SHOW_VIDEO = 2;
	public static final String TAG = "EASY APP";
	/**
	 * Read once when the class initializes, so a later reassignment of EasyAppPublisher.notifyStr
	 * is not seen here.
	 */
	private static String notifyStr = EasyAppPublisher.notifyStr;
	/**
	 * Starts false and becomes true only in onConnectSuccess; a failed connect, a thrown request
	 * or onDestory clears it.
	 */
	private static boolean alive = false;

	/**
	 * The map must hold IGGID: flags is a Hashtable, which rejects null values, so a missing ID
	 * throws at the put before any connect attempt.
	 */
	public static void initTapjoy(HashMap<String, String> map) {
		APP_ID = map.get("Tapjoy_APP_ID");

		flags = new Hashtable<String, String>();
		flags.put("enable_logging", "true");
		flags.put("user_id", map.get("IGGID"));

		/* 如果您已经有自己的用户ID系统, 建议您在这里传入这个值 */
		notifier = new TapjoyConnectNotifier() {

			public void connectSuccess() {
				onConnectSuccess();
			}

			public void connectFail() {
				onConnectFail();

			}
		};

		// Catching OutOfMemoryError as well keeps a failed connect request from crashing the
		// caller; alive just stays false.
		try {
			TapjoyConnect.requestTapjoyConnect(CastleClash.getContext(), APP_ID,
					map.get("Tapjoy_VIDEO_SECRET_KEY"), flags, notifier);
		} catch (Exception e) {
			alive = false;
		} catch (OutOfMemoryError e) {
			alive = false;
		}

	}

	/**
	 * Called from the connect notifier, after which the SDK instance is usable; setting alive
	 * first lets pause, resume and openOffer reach the SDK.
	 */
	public static void onConnectSuccess() {
		alive = true;

		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(
				new TapjoyEarnedPointsNotifier() {

					public void earnedTapPoints(int amount) {

					}
				});

		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(
				new TapjoyViewNotifier() {

					public void viewWillOpen(int viewType) {
					}

					public void viewDidOpen(int viewType) {
					}

					public void viewWillClose(int viewType) {
					}

					public void viewDidClose(int viewType) {
					}
				});

		// 设置视频offer通知器.
		TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(
				new TapjoyVideoNotifier() {

					public void videoStart() {
						Log.i(TAG, "video has started");
					}

					public void videoError(int statusCode) {
						Log.i(TAG, "there was an error with the video: "
								+ statusCode);
					}

					public void videoComplete() {
						Log.i(TAG, "video has completed");
					}
				});

	}

	public static void onConnectFail() {
		alive = false;
	}

	/**
	 * These are instance methods, but they read the static flag, so any instance reflects the
	 * single shared connection.
	 */
	public void onPause() {
		if (alive) {

			// Kept in its own try so that a failure to stop auto refresh does not skip the
			// appPause call below.
			try {
				TapjoyConnect.getTapjoyConnectInstance()
						.enableDisplayAdAutoRefresh(false);
			} catch (Exception e) {

			}

			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
	}

	public void onResume() {
		if (alive) {

			try {
				TapjoyConnect.getTapjoyConnectInstance()
						.enableDisplayAdAutoRefresh(true);
			} catch (Exception e) {

			}

			TapjoyConnect.getTapjoyConnectInstance().appResume();
		}
	}

	/**
	 * Clearing alive makes later pause, resume, offer-wall and video calls skip the SDK.
	 */
	public void onDestory() {
		alive = false;
	}

	/**
	 * what picks the action: TAPJOY_SHOW_OFFERWALL (1) or TAPJOY_SHOW_VIDEO (2); any other value
	 * does nothing.
	 */
	public static void openOffer(final Activity activity, int what) {
		switch (what) {
		case TAPJOY_SHOW_OFFERWALL: {
			TapjoyOffersNotifier offersNotifier = new TapjoyOffersNotifier() {

				public void getOffersResponse() {
				}

				public void getOffersResponseFailed(final String error) {

					activity.runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(activity, error, Toast.LENGTH_LONG)
									.show();
						}
					});

				}
			};

			// When not connected, the notifier's failure path is reused directly, so the user sees
			// notifyStr as a long Toast.
			if (!alive) {
				offersNotifier.getOffersResponseFailed(notifyStr);
				return;
			}

			try {
				TapjoyConnect.getTapjoyConnectInstance().showOffers(
						offersNotifier);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case TAPJOY_SHOW_VIDEO:

			// As for the offer wall, nothing is asked of the SDK before a successful connect.
			if (!alive) {
				break;
			}

			// Two steps: the ad is requested first and shown only once the SDK reports it is
			// ready; a failure shows its numeric code in a Toast.
			TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(
					new TapjoyFullScreenAdNotifier() {

						public void getFullScreenAdResponse() {
							TapjoyConnect.getTapjoyConnectInstance()
									.showFullScreenAd();
						}

						public void getFullScreenAdResponseFailed(
								final int error) {

							activity.runOnUiThread(new Runnable() {

								public void run() {
									Toast.makeText(activity,
											"getFullScreenAd error: " + error,
											Toast.LENGTH_LONG).show();
								}
							});
						}
					});

			break;
		default:
			break;
		}
	}
}
