/*
 * Runs the payment SDK against a billing helper that can be switched between paid and unpaid
 * answers, and against the shared test server, whose hosts can be failed one by one. Each test
 * builds an IGGPayment for user 1001, and its constructor starts preparation. The listener turns
 * every callback into a short string in events, and next() takes these off in order, so assertions
 * read the callback sequence. The payload sent to the callback path carries the game info set in
 * setUp, and a purchase counts as consumed once the billing preferences file is empty.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.GameDelegate;
import com.google.payment.IabBroadcastReceiver;
import com.google.payment.IabHelper;
import com.google.payment.Purchase;
import com.syvitia.TestSupport;
import com.syvitia.host.IGGStandInServer;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.sdk.service.MycardOrderInfoService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S11 to S14: purchases, item lists, orders and receipts against the billing stand-in and the payment hosts. */
@RunWith(RobolectricTestRunner.class)
public class IGGPaymentTest {

	/**
	 * Synchronized because callbacks can be added from another thread while next() polls and
	 * removes on the test thread.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Each string starts with the callback's kind, so "prepared true", "finished 101 true" or
	 * "failed IAB_CANCELED" can be compared directly.
	 */
	private final IGGPayment.IGGPurchaseListener listener = new IGGPayment.IGGPurchaseListener() {
		public void onIGGPurchasePreparingFinished(boolean success, String error) {
			events.add("prepared " + success);
		}

		public void onIGGPurchaseStartingFinished(boolean success) {
			events.add("starting " + success);
		}

		public void onIGGPurchaseFinished(Purchase purchase, Boolean verified) {
			events.add("finished " + purchase.getSku() + " " + verified);
		}

		public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
			events.add("failed " + type);
		}
	};
	private IGGStandInServer server;
	private Activity activity;
	private String gameId;

	@Before
	public void setUp() throws Exception {
		server = IGGStandInServer.shared();
		server.clear();
		gameId = TestSupport.sdkAsCastleClashSetsItUp().getGameId();
		// Purchases come back unpaid unless a test switches this on; tearDown switches it off
		// again because the setting is static.
		IabHelper.setAnswersPaid(false);
		// These reach the purchase payload as cha_id 77 and server_id s3.
		GameDelegate.setGameInfo("77", "s3");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		IabHelper.setAnswersPaid(false);
		GameDelegate.setGameInfo(null, null);
	}

	/**
	 * Blocks until at least one event exists, then takes the oldest, so successive calls walk the
	 * callbacks in arrival order.
	 */
	private String next() throws InterruptedException {
		TestSupport.waitFor("a result", () -> !events.isEmpty());
		return events.remove(0);
	}

	/**
	 * Constructing the payment starts its setup; it is usable once the listener reports "prepared
	 * true".
	 */
	private IGGPayment prepared() throws Exception {
		IGGPayment payment = new IGGPayment(activity, gameId, "1001", listener);
		assertEquals("prepared true", next());
		return payment;
	}

	/**
	 * The signed_data parameter is JSON whose developerPayload field is itself a JSON string, so
	 * it is parsed twice.
	 */
	private static JSONObject payload(IGGStandInServer.Call call) throws Exception {
		return new JSONObject(new JSONObject(call.param("signed_data")).getString("developerPayload"));
	}

	/**
	 * The tests read an empty billing preferences file as no purchase left unconsumed.
	 */
	private static boolean nothingOwned() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.payment.standin", 0).getAll().isEmpty();
	}

	/**
	 * Renders items as "id price currency" in list order, for example "[101 0.99 USD, 102 4.99
	 * USD]".
	 */
	private static String describe(List<IGGGameItem> items) {
		List<String> out = new ArrayList<String>();
		for (IGGGameItem item : items) {
			out.add(item.getId() + " " + item.getPrice() + " " + item.getCurrency());
		}
		return out.toString();
	}

	@Test
	public void aPaidPurchaseIsVerifiedOnTheSecondHostWhenTheFirstFailsThenReportedAndConsumed() throws Exception {
		IabHelper.setAnswersPaid(true);
		// With the first payment host failed, verification has to go on to the second; the
		// broadcast uses the billing receiver's action.
		server.failHost("pay.paycenter.example");
		prepared().pay("101");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));

		assertEquals("finished 101 true", next());
		List<IGGStandInServer.Call> calls = server.calls("/android/callback.php");
		assertEquals("pay.paycenter.example", calls.get(0).host);
		assertEquals("pay-app.gamehub.example", calls.get(1).host);
		// The payload names user, server and character from setUp, with pm_type 1 for this default
		// channel.
		assertEquals("{\"u_id\":\"1001\",\"server_id\":\"s3\",\"cha_id\":\"77\",\"pm_type\":\"1\"}", payload(calls.get(1)).toString());
		// One delivered order for user 1001, even though the callback was tried on two hosts.
		assertEquals("[1001]", server.pay.deliveredOrders.values().toString());
		TestSupport.waitFor("the timing report", () -> server.pay.reports.containsKey("pay-app.gamehub.example"));
		TestSupport.waitFor("the purchase consumed", IGGPaymentTest::nothingOwned);
	}

	@Test
	public void aPurchaseTheGatewayCouldNotVerifyIsRecoveredAtTheNextSetup() throws Exception {
		IabHelper.setAnswersPaid(true);
		// Both hosts fail, so after one try on each the purchase is reported as a gateway failure
		// and stays owned.
		server.failHost("pay.paycenter.example");
		server.failHost("pay-app.gamehub.example");
		prepared().pay("102");
		assertEquals("failed IGG_GATEWAY", next());
		assertEquals(2, server.calls("/android/callback.php").size());

		// After clear() the hosts answer again; a new setup reports prepared, then verifies the
		// still-owned 102 and consumes it.
		server.clear();
		new IGGPayment(activity, gameId, "1001", listener);
		assertEquals("prepared true", next());
		assertEquals("finished 102 true", next());
		TestSupport.waitFor("the recovered purchase consumed", IGGPaymentTest::nothingOwned);
	}

	@Test
	public void unpaidAndCancelledPurchasesFailAndABazaarFraudRepaySendsItsOrderType() throws Exception {
		IGGPayment payment = new IGGPayment(activity, IGGSDKConstant.PaymentType.BAZAAR, gameId, "1001", listener);
		assertEquals("prepared true", next());
		payment.pay("101");
		assertEquals("failed IAB_PURCHASE", next());
		payment.pay("101");
		// The second attempt ends as if the billing screen returned cancelled for the purchase
		// request code.
		payment.getIABHelper().handleActivityResult(IGGPayment.PURCHASE_QUEST_CODE, Activity.RESULT_CANCELED, null);
		assertEquals("failed IAB_CANCELED", next());

		IabHelper.setAnswersPaid(true);
		// A repay with an rmid goes through the BAZAAR type's callback path, with pm_type 5 and
		// the rmid in its payload.
		payment.fraudPay("102", "rm9");
		assertEquals("finished 102 true", next());
		JSONObject payload = payload(server.calls("/cafebazaar/callback.php").get(0));
		assertEquals("5 rm9", payload.getString("pm_type") + " " + payload.getString("rmid"));

		// With an extra string entry written into the billing preferences, the next setup reports
		// prepared false and a later pay still fails.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.google.payment.standin", 0).edit().putString("t", "unreadable").commit();
		IabHelper.setAnswersPaid(false);
		IGGPayment unrecovered = new IGGPayment(activity, gameId, "1001", listener);
		assertEquals("prepared false", next());
		unrecovered.pay("101");
		assertEquals("failed IAB_PURCHASE", next());
	}

	@Test
	public void itemListsComeInTheirChannelsFormatWithTheUserLimit() throws Exception {
		// Marks user 1001 as limited, which isUserUnderLimit reports after the items load.
		server.pay.limitedUsers.add("1001");
		IGGPayment payment = prepared();
		// Records the error type and either the rendered list or null, so a failure shows as, for
		// example, "BUSINESS null".
		IGGPayment.PaymentItemsListener items = (e, list) -> events.add(e.getType() + " " + (list == null ? null : describe(list)));
		payment.loadItems(items);
		assertEquals("NONE [101 0.99 USD, 102 4.99 USD]", next());
		assertTrue(payment.isUserUnderLimit());
		// The same items from the BlueMobile channel come priced in THB.
		new IGGPaymentService().loadItemsList("1001", "BlueMobile", (e, list) -> events.add(e.getType() + " " + describe(list)));
		assertEquals("NONE [101 0.99 THB, 102 4.99 THB]", next());

		// The mycard channel here, an empty user id and a failed items host each end without a
		// list: business errors for the first two and a remote error for the last.
		payment.loadItems("mycard", items);
		assertEquals("BUSINESS null", next());
		payment.setIggId("");
		payment.loadItems(items);
		assertEquals("BUSINESS null", next());
		server.failHost("pay-fb.gamehub.example");
		payment.loadItems(items);
		assertEquals("REMOTE null", next());
	}

	@Test
	public void ordersCarryTheNumbersTheServerIssued() throws Exception {
		MycardOrderInfoService mycard = new MycardOrderInfoService();
		mycard.loadItems("1001", "mycard", (e, list) -> events.add(describe(list)));
		assertEquals("[101 0.99 TWD, 102 4.99 TWD]", next());
		// Order numbers end in a counter the server advances for each order in this test: -1 here,
		// then -2, -3 and -4 for the later channels.
		mycard.getOrderNumber("1001", 101, 150, sn -> events.add(sn));
		assertEquals("MC1051019902-1", next());
		// The server keeps the requested amount with the order.
		assertEquals("150", server.pay.orders.get("MC1051019902-1").get("amount"));
		// A zero amount gets an empty order number rather than a failed callback.
		mycard.getOrderNumber("1001", 101, 0, sn -> events.add("'" + sn + "'"));
		assertEquals("''", next());

		IGGPaymentService service = new IGGPaymentService();
		service.loadItemsList("1001", "BlueMobile", (e, list) -> events.add(describe(list)));
		// Loads the BlueMobile items first; the event itself is discarded.
		next();
		service.getBlueOrdersSerialNumber("1001", 102, "4.99", "THB", "77", "s3", (e, sn) -> events.add(e.getType() + " " + sn));
		assertEquals("NONE BM1051019902-2", next());
		// Quantity 2 at 0.99 comes back as a total of 1.98; quantity 0 is refused with code 2.
		service.getWeChatOrder("1001", "101", "100 gems", "0.99", "2", (e, ok, data) -> events.add(ok + " " + data));
		assertEquals("true {\"orderNo\":\"WX1051019902-3\",\"total\":\"1.98\"}", next());
		service.getWeChatOrder("1001", "101", "100 gems", "0.99", "0", (e, ok, data) -> events.add(ok + " " + data));
		assertEquals("false {\"code\":\"2\",\"message\":\"invalid price or quantity\"}", next());
		// The sign comes back URL-encoded, so a trailing '=' shows as %3D.
		service.getAlipayOrder("1001", "101", "100 gems", "0.99", "1", "subject=100 gems",
				(e, orderNo, sign, notifyUrl) -> events.add(orderNo + " " + sign.endsWith("%3D") + " " + notifyUrl));
		assertEquals("AP1051019902-4 true http://pay.paycenter.example/alipay_mobile/notify.php", next());
	}

	@Test
	public void amazonAndTStoreReceiptsAreAcceptedOnceRetryingOnTheSecondHost() throws Exception {
		// Only the first host is failed, so each submission goes on to the second.
		server.failHost("pay.paycenter.example");
		IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener amazon = (ok, accepted, receipt) -> events.add(ok + " " + accepted + " " + receipt);
		IGGPaymentGateway.SubmittalPurchaseFinishedListener tstore = (ok, accepted, receipt) -> events.add(ok + " " + accepted + " " + receipt);
		// The first pass accepts each receipt; the second pass sends the same receipts again and
		// they are not accepted, which the amazon listener also reports as not ok.
		for (String expected : new String[] { "true", "false" }) {
			new IGGPaymentGateway().submit("rcpt-1", "amzn-u1", gameId, "1001", "101", "s3", amazon);
			assertEquals(expected + " " + expected + " rcpt-1", next());
			new IGGPaymentGateway().submit(gameId, "tx-1", "signed-receipt", "1001", "1.0", "dev-1", "s3", tstore);
			assertEquals("true " + expected + " signed-receipt", next());
		}
		// Call 0 is the failed try on the first host, and call 1 its retry.
		assertEquals("pay-app.gamehub.example", server.calls("/tstore/callback.php").get(1).host);
		// Only the two first-pass acceptances delivered an order.
		assertEquals("[1001, 1001]", server.pay.deliveredOrders.values().toString());
	}
}
