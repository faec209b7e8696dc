/* Stand-in for Google's in-app billing v3 helper (TrivialDrive util, 2016), customized into
 * com.google.payment, with no store behind it. A purchase is answered the way the store answers
 * (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE through handleActivityResult): unpaid
 * (ERROR) unless a test calls setAnswersPaid(true). Owned purchases are kept in SharedPreferences
 * "com.google.payment.standin" until consumed, so a new helper finds them. Callbacks are posted
 * to the calling thread's looper (the main looper when it has none). */
package com.google.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String TAG = "IabHelper";

	private static boolean sAnswersPaid;
	private static int sPurchaseCount;

	private final Context mContext;
	private final String mPublicKey;
	private final SharedPreferences mOwned;
	private String mStorePackage = "com.android.vending";
	private boolean mDebugLog;
	private boolean mSetupDone;
	private boolean mDisposed;
	private boolean mDisposeAfterFinished;
	private boolean mAsyncInProgress;
	private String mAsyncOperation = "";
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/** Test hook: makes every helper answer purchases as paid (true) or unpaid (false, the default). */
	public static void setAnswersPaid(boolean paid) {
		sAnswersPaid = paid;
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mPublicKey = base64PublicKey;
		mOwned = mContext.getSharedPreferences("com.google.payment.standin", Context.MODE_PRIVATE);
	}

	public void setPaymentType(IGGSDKConstant.PaymentType type) {
		mStorePackage = type == IGGSDKConstant.PaymentType.BAZAAR ? "com.farsitel.bazaar" : "com.android.vending";
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		logDebug("Starting in-app billing setup with " + mStorePackage);
		final IabResult result = TextUtils.isEmpty(mPublicKey)
				? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")
				: new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		mSetupDone = result.isSuccess();
		post(new Runnable() {
			public void run() {
				if (!mDisposed && listener != null) {
					listener.onIabSetupFinished(result);
				}
			}
		});
	}

	public boolean isAsyncInProgress() {
		return mAsyncInProgress;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		final Inventory inv = new Inventory();
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		try {
			for (Object stored : mOwned.getAll().values()) {
				JSONObject o = new JSONObject((String) stored);
				inv.addPurchase(new Purchase(o.getString("itemType"), o.getString("json"), o.getString("signature")));
			}
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		final IabResult queryResult = result;
		post(new Runnable() {
			public void run() {
				flagEndAsync();
				if (!mDisposed && listener != null) {
					listener.onQueryInventoryFinished(queryResult, inv);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final Intent data = new Intent();
		if (sAnswersPaid) {
			long time = System.currentTimeMillis();
			String seed = sku + "|" + time + "|" + (++sPurchaseCount) + "|" + mPublicKey;
			String token = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
			JSONObject o = new JSONObject();
			try {
				o.put("orderId", "GPA." + token.substring(0, 4) + "-" + token.substring(4, 8) + "-" + token.substring(8, 12));
				o.put("packageName", act.getPackageName());
				o.put("productId", sku);
				o.put("purchaseTime", time);
				o.put("purchaseState", 0);
				o.put("developerPayload", extraData);
				o.put("purchaseToken", token);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, o.toString());
			data.putExtra(RESPONSE_INAPP_SIGNATURE, sign(o.toString()));
		} else {
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
		}
		post(new Runnable() {
			public void run() {
				handleActivityResult(requestCode, Activity.RESULT_OK, data);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();
		Purchase purchase = null;
		IabResult result;
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) == null || data.getStringExtra(RESPONSE_INAPP_SIGNATURE) == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
		} else {
			String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
				if (!sign(json).equals(signature)) {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
					purchase = null;
				} else {
					JSONObject stored = new JSONObject().put("itemType", ITEM_TYPE_INAPP).put("json", json).put("signature", signature);
					mOwned.edit().putString(purchase.getToken(), stored.toString()).commit();
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
			} catch (JSONException e) {
				purchase = null;
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		logDebug("Purchase result: " + result);
		if (!mDisposed) {
			listener.onIabPurchaseFinished(result, purchase);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("consume");
		flagStartAsync("consume");
		boolean owned = mOwned.contains(purchase.getToken());
		mOwned.edit().remove(purchase.getToken()).commit();
		final IabResult result = owned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
		post(new Runnable() {
			public void run() {
				flagEndAsync();
				if (!mDisposed && listener != null) {
					listener.onConsumeFinished(purchase, result);
				}
			}
		});
	}

	public void disposeWhenFinished() {
		if (mAsyncInProgress) {
			mDisposeAfterFinished = true;
		} else {
			dispose();
		}
	}

	private void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mDisposed = true;
		mPurchaseListener = null;
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	private void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
		if (mDisposeAfterFinished) {
			dispose();
		}
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/** The store's signature over the purchase data, computed from the data and the public key. */
	private String sign(String json) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((json + mPublicKey).getBytes());
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}


	private void post(Runnable r) {
		Looper looper = Looper.myLooper();
		new Handler(looper != null ? looper : Looper.getMainLooper()).post(r);
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
