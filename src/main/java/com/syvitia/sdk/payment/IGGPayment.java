package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.payment.IabBroadcastReceiver;
import com.google.payment.IabHelper;
import com.google.payment.IabResult;
import com.google.payment.Inventory;
import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance runs setup, inventory recovery, purchase, gateway verification and consumption in
 * turn. isLocked keeps a single order in flight across these async callbacks.
 */
public class IGGPayment implements IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnConsumeFinishedListener, IabHelper.OnIabPurchaseFinishedListener,IabHelper.OnIabSetupFinishedListener, IGGPaymentGateway.SubmittalFinishedListener,
		IabBroadcastReceiver.IabBroadcastListener{
	
	static final String TAG = "IGGPayment";

	//显示弹出提示框
	public static final int SHOW_DILIVER_GOOGS_WAITING  = 53710;

	// Request code
	public static final int PURCHASE_QUEST_CODE = 53714;

	final static int PURCHASE_START_CONSUME =  53715;
	final static int PURCHASE_DONE_UPDATE_UI = 53716;
	final static int SHOW_MSG_TOAST =  53717;
	//显示弹出提示框
	final static int SHOW_WAITING_BOX = 53718;

	//开始向服务端提交验证
	final static int START_POST_THREAD = 53719;

	//普通订单类型
	public static final String  NORMAL_ORDER_TYPE = "1";

	//补单订单类型
	public static final String  FRAUD_REPAY_ORDER_TYPE = "5";

	// The helper object
	private IabHelper helper = null;

	/**
	 * Becomes true only after billing setup succeeds. startPay does nothing until then.
	 */
	private boolean isAvailable=false;

	private String gameId;
	private String iggId;
	/**
	 * Set only when the loaded item list reports user_limit. Nothing in this class sets it back to
	 * false.
	 */
	private boolean userUnderLimit;

	// Purchase listener
	private IGGPurchaseListener purchaseListener;

	public enum IGGPurchaseFailureType {

		/** Google Play in-app billing service failure */
		IAB_SETUP,

		/** Google Play billing flow failure */
		IAB_PURCHASE,

		/** The purchase was completed but IGG gateway verification failed */
		IGG_GATEWAY,

		/** The purchase was canceled*/
		IAB_CANCELED
	}

	// A quiet check of unconsumed orders
	private List<Purchase> ownedPurchase = null;

	// Handler on the main looper for UI messages
	private IABHandler handler = null;

	// 获取activity对象
	private Activity activity = null;

	// Prevent duplicate clicks of multiple payments stop
	private boolean isLocked = false;

	ArrayList<IGGGameItem> items;
	
	/**
	 * Holds the item ids as strings, in the same order as items. Both lists are replaced on every
	 * successful load.
	 */
	ArrayList<String> list;
	
	IGGSDKConstant.PaymentType paymentType;

	/**
	 * Customer to purchase life cycle listeners.
	 */
	public interface IGGPurchaseListener {

		/**
		 * It is called after the initialization of {@link com.syvitia.sdk.payment.IGGPayment} is done, whether it's successful or not.
		 *
		 * @param success indicates whether initialization is completed successfully
		 * @param errorStr error description, the value is {@code null} when initialization is successful
		 */
		void onIGGPurchasePreparingFinished(boolean success, String errorStr);

		/**
		 * It is called before place an order, whether it's successful or not.
		 *
		 * @param success indicates whether order initiated successfully
		 */
		void onIGGPurchaseStartingFinished(boolean success);

		/**
		 * It is called after the purchase is finished and the IGG gateway verification is done.
		 *
		 * @param purchase the order object {@link Purchase} sent from Google Play.
		 * @param verifyResult the gateway verification result, {@code true} if purchase is successful,
		 *                     otherwise {@code false}, in this case consider purchase as invalid
		 */
		void onIGGPurchaseFinished(Purchase purchase, Boolean verifyResult);

		/**
		 * It is called when purchase failed.
		 *
		 * @param type the failure type, {@link IGGPurchaseFailureType}
		 * @param purchase the order object {@link Purchase} sent from Google, it may be {@code null} when the purchase flow could not be launched
		 */
		void onIGGPurchaseFailed(IGGPurchaseFailureType type, Purchase purchase);
	}

	/**
	 * Constructs an {@link com.syvitia.sdk.payment.IGGPayment} object.
	 *
	 * @param gameId Unique ID assigned to game by IGG. For games used in multiple districts/languages,
	 *               the same ID is assigned for all.
	 * @param iggId Unique ID assigned to user by IGG.
	 * @param listener user implementation of {@link IGGPurchaseListener},
	 *                 which provides order lifecycle callback.
	 */
	public IGGPayment(Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId, String iggId, IGGPurchaseListener listener) {
		// Billing setup starts at once. The listener's onIGGPurchasePreparingFinished fires after
		// setup and the first inventory query.
		init(paymentType, activity, gameId, iggId, listener);
	}

	/**
	 * Constructs an {@link com.syvitia.sdk.payment.IGGPayment} object
	 * @param gameId Unique ID assigned to game by IGG. For games used in multiple districts/languages,
	 *               the same ID is assigned for all.
	 * @param iggId Unique ID assigned to user by IGG.
	 * @param listener user implementation of {@link IGGPurchaseListener},
	 *                 which provides order lifecycle callback.
	 */
	public IGGPayment(Activity activity, String gameId, String iggId, IGGPurchaseListener listener) {
		init(IGGSDKConstant.PaymentType.GOOGLE_PLAY, activity, gameId, iggId, listener);
	}

	// Initializes the payment.
	private void init(IGGSDKConstant.PaymentType paymentType, Activity activity, String gameId, String iggId, IGGPurchaseListener listener) {
		this.gameId = gameId;
		this.iggId = iggId;
		this.paymentType = paymentType;

		Log.d(TAG, "in initPayHelper");
		this.activity = activity;
		// Bound to the main looper, so messages posted from billing callbacks are handled on the
		// UI thread.
		this.handler = new IABHandler(Looper.getMainLooper());
		// Empty rather than null, so startPay can iterate before the first inventory query
		// returns.
		this.ownedPurchase = new ArrayList<>();
		this.purchaseListener = listener;

		String paymentKey = IGGSDK.sharedInstance().getPaymentKey();

		helper = new IabHelper(this.activity, paymentKey);
		// Any type other than BAZAAR, including null, makes the helper use GOOGLE_PLAY. The
		// paymentType field keeps the value as given and is what the gateway receives.
		if (paymentType == IGGSDKConstant.PaymentType.BAZAAR){
			helper.setPaymentType(IGGSDKConstant.PaymentType.BAZAAR);
		}else {
			helper.setPaymentType(IGGSDKConstant.PaymentType.GOOGLE_PLAY);
		}

		// enable debug logging (for a production application, you should set this to false).
		helper.enableDebugLogging(true);

		Log.d(TAG, "Try to Starting IAP setup.");
		// Asynchronous; the result arrives in onIabSetupFinished.
		helper.startSetup(this);
		Log.d(TAG, "out initPayHelper");
	}

	@Override
	public void finalize() {
		// The receiver exists only if setup succeeded.
		if (this.mBroadcastReceiver != null){
			IGGSDK.sharedInstance().getApplication().unregisterReceiver(this.mBroadcastReceiver);
			this.mBroadcastReceiver = null;
		}

		Log.d(TAG, "Destroying helper.");
		if (helper != null) {
			helper.disposeWhenFinished();
			// Callbacks check helper for null and return early once it is cleared.
			helper = null;
		}
	}
	
	/**
	 * Return Payment is initialized successfully
	 * @return {@code true} once billing setup has succeeded
	 */
	public boolean isAvailable(){
		return isAvailable;
	}

	/**
	 * Get the {@link IabHelper}.
	 */
	public IabHelper getIABHelper(){
		return helper;
	}

	/**
	 * Gets a list of payment items.
	 *
	 * @param listener for {@link PaymentItemsListener} to receive the result of the operation.
	 */
	public void loadItems(final PaymentItemsListener listener) {
		loadItems("android", listener);
	}

	/**
	 * Gets a list of payment items.
	 *
	 * @param channelName A distribution channel name, "android" by default.
	 * @param listener for {@link PaymentItemsListener} to receive the result of the operation.
	 */
	public void loadItems(String channelName, final PaymentItemsListener listener) {
		IGGPaymentService paymentService = new IGGPaymentService();
		paymentService.loadItems(this.iggId, channelName, new IGGPaymentService.PaymentItemsListener() {
			@Override
			public void onPaymentItemsLoadFinished(IGGError e, String responseString) {
				// A transport success can still carry a non-zero body error code. That case is
				// reported as a business error with null items.
				if (!e.isOccurred()) {
					items = new ArrayList<>();
					list = new ArrayList<>();
					JSONObject j = null;
					int erroneCode;
					try {
						Log.e(TAG, "responseString=>"+responseString);
						j = new JSONObject(responseString);
						erroneCode = j.getJSONObject("error").getInt("code");
						if(erroneCode != 0) {
							listener.onPaymentItemsLoadFinished(IGGError.businessError(new Exception()), null);
							return;
						}
						JSONObject jsonObject = j.getJSONObject("data");
						// getBoolean throws if user_limit is absent, so the whole load fails with
						// a business error.
						Boolean ifLimit = jsonObject.getBoolean("user_limit");
						if(ifLimit){
							userUnderLimit = true;
						}

						String data = jsonObject.getString("card_data");
						JSONArray jsonArray = new JSONArray(data);

						for (int i = 0; i < jsonArray.length(); i++) {
							items.add(IGGGameItem.createFromJSON(jsonArray.getJSONObject(i)));
						}
					} catch (JSONException eJSON) {
						eJSON.printStackTrace();
						listener.onPaymentItemsLoadFinished(IGGError.businessError(eJSON), null);
						return;
					}
					// Ids are collected only after every item parsed, so a JSON error leaves list
					// empty.
					for (int i = 0; i < items.size(); i++) {
						IGGGameItem item = items.get(i);
						Log.e(TAG, "=============item.getId()============" + item.getId());
						list.add(String.valueOf(item.getId()));
					}
					listener.onPaymentItemsLoadFinished(e,items);
				} else {
					listener.onPaymentItemsLoadFinished(e,null);
				}
			}
		});
	}

	/**
	 * The user can check whether be underLimit.The check should be used with other payment functions.
	 *
	 * @return <code>true</code> if the loaded item list reported a user limit, otherwise <code>false</code>
	 */
	public boolean isUserUnderLimit() {
		return userUnderLimit;
	}

	private IGGSDKConstant.orderType payType;

	/**
	 * The user can choose the payment type:Normal order type or Fraud repay order type. The payment type should match with other
	 * payment interface to realize the corresponding function.
	 *
	 * @param itemId - product identifier, provided by IGG payment list.
	 * @param rmId - the rm id attached to the repay order.
	 */
	public void fraudPay(String itemId,String rmId){
		payType = IGGSDKConstant.orderType.FRAUD_REPAY;
		// Stored before startPay so the payload built there picks it up.
		this.rmId = rmId;
		startPay(itemId);
	}

	private String rmId;

	/**
	 * Initiate a purchase operation.
	 *
	 * @param itemId - product identifier.
	 */
	public void pay(String itemId) {
		payType = IGGSDKConstant.orderType.NORMAL;
		this.rmId = "";
		startPay(itemId);
	}

	/**
	 * Returns silently when locked or not yet available; the listener hears nothing in those
	 * cases.
	 */
	private void startPay(String prudctID) {
		Log.d(TAG, "isLocked"+isLocked);
		if(isLocked) {      // Prevent duplicate clicks of multiple payments stop,Return if it has been locked
			return;
		}

		Log.d(TAG, "in pay prudctID = " + prudctID);

		// can not pay if helper invalid.
		if(!isAvailable) {
			Log.e(TAG, "Please google play Payment initialized successfully, then initiate purchase");
			return;
		}

		// Taken before any work. It is released by failure paths, launch errors, or completion of
		// consumption.
		isLocked = true;

		// Check where the untreated previous orders
		// 检查退出游戏时是否有未消耗的商品，如果有 检查它是不是需要购买的商品
		boolean bFound = false;
		Purchase temp = null;
		// An owned, unconsumed purchase of the same sku is resubmitted to the gateway instead of
		// bought again. Google Play will not sell an item that is still owned.
		Iterator<Purchase> iter = ownedPurchase.iterator();
		while (iter.hasNext()) {
			temp = iter.next();

			Log.e(TAG, "The last  unconsumed product ID:" + temp.getSku());

			if (temp.getSku().equals(prudctID)) {
				bFound = true;
				break;
			}
		}

		// Check whether there is a pending order
		// 检查是否有未处理的订单
		if (bFound) {
			Log.d(TAG, "you have by the item just post to igg" + prudctID);

			//下面的代码用作交付功能打开提示框，然后参数设置为true
			showWatingBox(true);
			verifyConsumeFinished(temp);

		} else {
			Log.d(TAG, "try to buy flow " + prudctID);

			if (helper != null) {
				// Only this path reports onIGGPurchaseStartingFinished. The lock is released so
				// the caller can retry.
				if (helper.isAsyncInProgress()) { //If the previous order be processed to be reminded to continue to wait for it to complete
					isLocked = false;
					Log.e(TAG, "There is  reasons: Last orders are consuming,please wait retry");
					purchaseListener.onIGGPurchaseStartingFinished(false);
					return;
				}

				try {
					//这个参数有几个固定的字段
					IGGPaymentPayload payload = new IGGPaymentPayload();

					// Character and server ids are optional and are left out of the payload when
					// absent. An exception here lands in the catch below as IAB_PURCHASE.
					IGGCharacter character = IGGSDK.sharedInstance().getGameDelegate().getCharacter();
					if(character != null && character.getCharId() != null) {
						payload.setCharacterId(character.getCharId());
					}

					IGGServerInfo serverInfo = IGGSDK.sharedInstance().getGameDelegate().getServerInfo();
					if(serverInfo != null && serverInfo.getServerId() != null) {
						payload.setServerId(serverInfo.getServerId());
					}

					payload.setIggId(this.iggId);

					if(payType == IGGSDKConstant.orderType.FRAUD_REPAY){
						payload.setOrderType(FRAUD_REPAY_ORDER_TYPE);
						payload.setRmId(this.rmId);
					}else {
						payload.setOrderType(NORMAL_ORDER_TYPE);
					}

					//打开支付窗口
					helper.launchPurchaseFlow(activity, prudctID, PURCHASE_QUEST_CODE, this,payload.serialize());

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
					// The purchase is null because the flow never started.
					purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, null);
					isLocked = false;
				}
			} else {
				Log.e(TAG, "There is reasons: Payment initialization failed");
			}
		}
		Log.d(TAG, "out pay");
	}

	// A listener is notified to receive broadcast when the database is updated.
	IabBroadcastReceiver mBroadcastReceiver;

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		// 收到一个通知，说产品的库存，已经改变
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		// An order in flight is finished by its own callbacks; querying now would submit it again.
		if (isLocked) {
			return;
		}
		try {
			// The result goes through onQueryInventoryFinished, which may start verifying an owned
			// purchase.
			helper.queryInventoryAsync(this);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(TAG,"**** TrivialDrive Error: Error querying inventory. Another async operation in progress.");
		}
	}

	// Initialize the billing helper results callback function
	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(TAG, "in onIabSetupFinished");
		// Locked until the inventory query has been handled
		isLocked = true;

		if (!result.isSuccess()) {
			Log.e(TAG, "Problem setting up in-app billing: " + result);

			showMsg("Problem setting up in-app billing: " + result);

			isLocked = false;
			Log.e(TAG, "Payment initialization failed,Please check install a new version of Google Play and make sure your system version largers than 2.2 please and " +
					" whether the network is limited and whether this configuration google play account");
			purchaseListener.onIGGPurchasePreparingFinished(false,"Run function onIabSetupFinished() fails." +
					"Problem setting up in-app billing: " + result);
			return;
		}

		if (helper == null){
			return;
		} else {

			this.mBroadcastReceiver = new IabBroadcastReceiver(this);
			IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION);
			// Registered on the application context; finalize unregisters it from the same
			// context.
			IGGSDK.sharedInstance().getApplication().registerReceiver(this.mBroadcastReceiver, broadcastFilter);
		}

		// Have a true, Google Play Payment is installed and ready to go
		Log.d(TAG, "Setup successful. Querying inventory.");
		// Set before the query, so payment counts as available even if the inventory query then
		// fails.
		isAvailable = true;

		try {
			helper.queryInventoryAsync(this);
		} catch (Exception e) {
			// Without a query result nothing would release the lock, so it is freed here.
			isLocked = false;
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "Error querying inventory. Another async operation in progress.");
		}
		Log.d(TAG, "out onIabSetupFinished");
	}

	// 挂在内部的订单情况处理
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d(TAG, "in QueryInventoryFinishedListener");

		if(helper == null)
		 {
			return;
		}

		// Check for the success of query failed, such as network reasons
		if (result.isFailure()) {
			Log.e(TAG, "Failed to query inventory: " + result);

			showMsg("Failed to query inventory: " + result);

			Log.e(TAG, "Last items consumed failure,Please Check whether the network is limited");

			// No purchase is being recovered, so the lock taken for the query is released.
			isLocked = false;
			purchaseListener.onIGGPurchasePreparingFinished(false,"Run function onQueryInventoryFinished() fails." +
					"Problem setting up in-app billing: " + result.toString());

			return;
		}

		// Replaces the local list with Play's set of unconsumed purchases.
		this.ownedPurchase = inventory.getAllPurchases();

		if (this.ownedPurchase.size() > 0) {
			// Only the first is submitted here. onConsumeFinished chains to the next one.
			Purchase purchase = this.ownedPurchase.get(0);

			verifyConsumeFinished(purchase);
		}else {
			isLocked = false;
		}

		// Reports success even while a recovered purchase is still being verified. The lock stays
		// held until it is consumed.
		purchaseListener.onIGGPurchasePreparingFinished(true,null);

		Log.d(TAG, "out QueryInventoryFinishedListener");
	}

	// Overload that does nothing.
	public void onQueryInventoryFinished(IabResult result,
										 Inventory inventory, final PaymentItemsListener paymentItemsListener) {
	}

	/**
	 * Submits the purchase to the IGG payment gateway for verification.
	 */
	public void verifyConsumeFinished(Purchase purchase) {
		if( null != purchase)
		 {
			try {
				// The result arrives in onIGGPurchaseSubmittalFinished. On a submit exception the
				// lock is freed and the purchase stays in ownedPurchase.
				isLocked = true;
				IGGPaymentGateway gateway = new IGGPaymentGateway();
				gateway.submit(paymentType,purchase,this.gameId,this.iggId,this);
			} catch (Exception e) {
				isLocked = false;
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Initiate purchase operation asynchronous callback
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		// if we were disposed of in the meantime, quit.
		if (helper == null) return;

		if (result.isFailure()) {
			Log.e(TAG, "Error purchasing: " + result);

			isLocked = false;

			// Cancel
			if (result.getResponse() == -1005){
				purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_CANCELED, purchase);
			} else {
				purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, purchase);
			}

			return;
		}

		Log.d(TAG, "Purchase successful try to post to igg");

		//add the new purchase to the owned items list
		ownedPurchase.add(purchase);

		showWatingBox(true);

		verifyConsumeFinished(purchase);
		Log.d(TAG, "out OnIabPurchaseFinishedListener");
	}

	// 消耗购买商品信息回调
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		if(helper == null) return;

		if (!result.isSuccess()) {
			isLocked = false;
			Log.d(TAG, "onConsumeFinished consume failed");
			Log.d(TAG, "out OnConsumeFinishedListener");
			return;
		}
		// 去除ownedPurchase list中的 purchase，再一次整理后台
		ownedPurchase.remove(purchase);

		isLocked = false;

		int endUnconsumeCount = ownedPurchase.size();
		// Drains remaining unconsumed purchases one at a time, each re-taking the lock.
		if (endUnconsumeCount > 0) {
			verifyConsumeFinished(ownedPurchase.get(0));
		}

		Log.d(TAG, "Purchase successful.");

		Log.d(TAG, "out OnConsumeFinishedListener");
	}

	// Tips
	public void showMsg(String msg) {
		Message message = new Message();
		message.what = SHOW_MSG_TOAST;
		message.obj = msg;
		handler.sendMessage(message);
	}

	public void showMsgById(int msgId){
		Message message = new Message();
		message.what = SHOW_MSG_TOAST;


		// Falls back to an empty string when there is no activity to load the resource from.
		message.obj = "";
		//资源档加载判断 如果空则不做载入
		if(activity != null)
		{
			message.obj = activity.getString(msgId);
		}
		handler.sendMessage(message);
	}

	public void showWatingBox(boolean bShow)
	{
		Message message = new Message();
		message.what = SHOW_WAITING_BOX;
		if (bShow)
			message.arg1 = 1;
		else
			message.arg1 = 0;

		handler.sendMessage(message);
	}

	private class IABHandler extends Handler {

		public IABHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.d("IABHandler", "in handleMessage");

			// Toast and waiting box messages are only logged here; nothing is shown.
			switch(msg.what)  {

				case SHOW_MSG_TOAST:{
					Log.d("IABHandler", "PURCHASE_DONE_UPDATE_UI");

					break;
				}

				case  SHOW_WAITING_BOX : {
					Log.d("IABHandler", "SHOW_WAITING_BOX");
					switch(msg.arg1)
					{
						case 1:
						{
							Log.i("IABHandler", "show");
							break;
						}
						case 0:
						{
							Log.i("IABHandler", "hide");
							break;
						}
					}
				}

			}
			Log.d("IABHandler", "out handleMessage");
		}
	}

	// Callback from the IGG payment gateway once a submittal has finished
	@Override
	public void onIGGPurchaseSubmittalFinished(boolean succeeded, boolean isVerifyOk, Purchase purchase) {
		showWatingBox(false);
		// succeeded means the gateway call completed, and isVerifyOk is its verdict. The purchase
		// is consumed either way, so a rejected purchase is not resubmitted.
		if (succeeded) {
			Log.d(TAG, "IABHandler.sendMessage PURCHASE_START_CONSUME");

			if(isVerifyOk){
				purchaseListener.onIGGPurchaseFinished(purchase, true);
			} else {
				purchaseListener.onIGGPurchaseFinished(purchase, false);
			}

			try {
				Log.d(TAG, "isLocked===onIGGPurchaseSubmittalFinished= accepted=="+isLocked);
				helper.consumeAsync(purchase, this);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Error consuming gas. Another async operation in progress.");
				isLocked = false;
			}
		} else {
			// The purchase is left unconsumed in ownedPurchase. The next startPay for that sku, or
			// the next inventory query, submits it again.
			isLocked = false;
			Log.d(TAG, "isLocked===onIGGPurchaseSubmittalFinished==="+isLocked);
			purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, purchase);
		}
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getIggId() {
		return iggId;
	}

	public void setIggId(String iggId) {
		this.iggId = iggId;
	}

	/**
	 * Listener for obtaining Payment items.
	 *
	 * @see IGGPayment#loadItems(PaymentItemsListener)
	 */
	public interface PaymentItemsListener {

		/**
		 * It is called when loading the payment items has finished.
		 *
		 * @param e error object, check {@code isOccurred()} to see whether the operation failed
		 * @param items payment items, return {@code null} if failed
		 */
		public void onPaymentItemsLoadFinished(IGGError e, List<IGGGameItem> items);
	}
}
