/*
 * Drives the entry points the game calls on the CastleClash activity (GCM registration and push
 * handling, Google token fetching, in-app purchase) and checks their effects on the shared
 * IGGStandInServer, on Robolectric's shadows and on printed output. setUp resets the server,
 * starts capturing printed text, installs Play Services and clears IGGSDK's static application
 * before building the activity, so each test sees onCreate run as in a new process. tearDown
 * undoes the static billing and game-info settings that tests change. Most results arrive
 * asynchronously, so they are awaited with TestSupport.waitFor polling rather than asserted at
 * once. runGcmService and gcm feed intents to a real GCMIntentService as the system would.
 */
package com.syvitia.castleclash_th;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.GameDelegate;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.payment.IabBroadcastReceiver;
import com.google.payment.IabHelper;
import com.syvitia.TestSupport;
import com.syvitia.host.IGGStandInServer;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.payment.IGGGameItem;
import com.syvitia.sdk.payment.IGGPayment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The game's calls into CastleClash: push registration, account token, purchase. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	/**
	 * Player id passed to every game call; the tests expect it back as the device's iggid on the
	 * server and as the owner of the delivered order.
	 */
	private static final String IGG_ID = "2100001234";
	/**
	 * Shared across tests and across the SDK's own calls, so anything a previous test left behind
	 * stays until clear() runs.
	 */
	private IGGStandInServer server;
	private CastleClash game;
	/**
	 * Kept so the last test can destroy the activity and check that its billing receiver is
	 * unregistered.
	 */
	private ActivityController<CastleClash> controller;

	@Before
	public void setUp() throws Exception {
		// shared() hands out the same object every test, so it must be cleared before the activity
		// is built, or onCreate's calls would land among an earlier test's records.
		server = IGGStandInServer.shared();
		server.clear();
		// Capturing must start before setup so that waitPrinted can find lines the game prints
		// from its first call onward.
		TestSupport.capturePrinted();
		// The registration test compares d_adid with AdvertisingIdClient's id, which needs Play
		// Services present.
		TestSupport.installPlayServices();
		// A fresh process: the SDK has no application until onCreate gives it one.
		Field application = IGGSDK.class.getDeclaredField("application");
		// getDeclaredField reaches a non-public field, so access has to be opened before it can be
		// written.
		application.setAccessible(true);
		// The SDK is a singleton that outlives each test; without this reset a previous activity's
		// application would still be held when the new onCreate runs.
		application.set(IGGSDK.sharedInstance(), null);
		// setup() takes the activity through create, start and resume, so every call below runs on
		// a fully started game.
		controller = Robolectric.buildActivity(CastleClash.class).setup();
		game = controller.get();
	}

	@After
	public void tearDown() {
		// Both settings are static, so a test that turned paid answers on would otherwise make the
		// next test's unpaid purchase succeed.
		IabHelper.setAnswersPaid(false);
		GameDelegate.setGameInfo(null, null);
	}

	/** Runs the GCM service the GCM receiver started, as Android would. */
	private void runGcmService() throws Exception {
		// A one-element array lets the polling lambda store the intent it found, since a lambda
		// can only capture effectively final locals.
		Intent[] started = new Intent[1];
		// getNextStartedService removes the intent it returns, so each call consumes one service
		// start made by the GCM receiver.
		TestSupport.waitFor("the GCM service start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		gcm(started[0]);
	}

	/** An id GCM already gave, as on a later start of the game. */
	private String knownToGcm() {
		// Registers and idles the main looper so the id is stored, then drops the started service
		// so a later runGcmService picks up the start made by RegisterGCM rather than this one.
		GCMRegistrar.register(game, "");
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		return GCMRegistrar.getRegistrationId(game);
	}

	private static void gcm(Intent intent) {
		// create() followed by startCommand(0, 1) runs onStartCommand synchronously with the given
		// intent, as if the system had delivered it.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private void waitPrinted(String text) throws Exception {
		// Polls the captured output until the text appears anywhere in it, so lines printed in any
		// order are accepted.
		TestSupport.waitFor(text, () -> TestSupport.printed().contains(text));
	}

	@Test
	public void registerGcmRegistersTheDeviceShowsPushesAndUnregisters() throws Exception {
		// With no id stored yet, registration goes through GCM first, so the service has to run
		// before the device can reach the server.
		game.RegisterGCM(IGG_ID);
		runGcmService();
		TestSupport.waitFor("the device on the server", () -> game.IsRegisterGCM());
		// The server keeps devices keyed by the GCM registration id, so the record is looked up
		// with the id GCMRegistrar stored.
		Map<String, String> device = server.devices.get(GCMRegistrar.getRegistrationId(game));
		// The device record must hold exactly 19 parameters; adding or dropping one in the
		// registration call fails here.
		assertEquals(19, device.size());
		assertEquals(IGG_ID, device.get("iggid"));
		assertEquals("3", device.get("d_type"));
		assertEquals("1051019902", device.get("g_id"));
		assertEquals(CastleClash.mobileModel, device.get("d_model"));
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(), device.get("d_adid"));
		waitPrinted("From GCM: device successfully registered!");

		// A push with msg and qid is expected to post notification 0 whose content intent reopens
		// CastleClash with qid and a status extra of "5".
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Troops ready").putExtra("qid", "q7"));
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor("the notification", () -> shadowOf(nm).getNotification(0) != null);
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals("CastleClash", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Troops ready", shown.extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent exposes the intent wrapped in the PendingIntent, so its component and
		// extras can be checked without firing it.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(CastleClash.class.getName(), open.getComponent().getClassName());
		assertEquals("q7", open.getStringExtra("qid"));
		assertEquals("5", open.getExtras().getString("status"));

		// Unregistering is expected to remove the device from the server and to make IsRegisterGCM
		// false.
		game.UnRegisterGCM();
		TestSupport.waitFor("the device removed", () -> server.devices.isEmpty());
		assertFalse(game.IsRegisterGCM());

		// The deleted-messages notice and the two registration errors are all sent before any
		// check; each must print its own line, and the recoverable error is reported apart from
		// the other one.
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		waitPrinted("From GCM: server deleted 3 pending messages!");
		waitPrinted("From GCM: error (ACCOUNT_MISSING).");
		waitPrinted("From GCM: recoverable error (SERVICE_NOT_AVAILABLE).");
	}

	@Test
	public void aKnownIdIsDroppedWhenTheServerRefusesAndUnregisteringTellsTheServer() throws Exception {
		// Obtaining an id before RegisterGCM reproduces a later start of the game, when GCM
		// already has an id for the device.
		String regId = knownToGcm();
		// With an iggid of "0" the test expects exactly one register_device call, no stored device
		// and the stored GCM id cleared.
		game.RegisterGCM("0");
		runGcmService();
		TestSupport.waitFor("the GCM id dropped", () -> GCMRegistrar.getRegistrationId(game).isEmpty());
		assertEquals(1, server.calls("/api/register_device.php").size());
		assertTrue(server.devices.isEmpty());

		// The device later has to be found under regId from the first call, so this relies on GCM
		// giving the same id again.
		knownToGcm();
		// There is no runGcmService here: with an id already stored, registration is expected to
		// reach the server without the GCM service running.
		game.RegisterGCM(IGG_ID);
		TestSupport.waitFor("the device on the server", () -> game.IsRegisterGCM());
		assertEquals(IGG_ID, server.devices.get(regId).get("iggid"));
		// Unregistering through GCMRegistrar directly, rather than UnRegisterGCM, still has to
		// reach the server once the service runs.
		GCMRegistrar.unregister(game);
		runGcmService();
		TestSupport.waitFor("the device removed", () -> server.devices.isEmpty());
		assertFalse(game.IsRegisterGCM());
	}

	@Test
	public void fetchTokenHandsTheTokenOrTheErrorToTheGameAfterTheUserAgrees() throws Exception {
		Account account = new Account("player@gmail.com", "com.google");
		// getAccountNames is expected to list exactly the accounts of the AccountManager, here the
		// single added one.
		AccountManager.get(game).addAccountExplicitly(account, null, null);
		assertArrayEquals(new String[] { "player@gmail.com" }, game.getAccountNames());

		// The token request first needs the user's consent, so fetchToken is expected to start an
		// activity for result with request code 1000.
		game.fetchToken("player@gmail.com");
		ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
		TestSupport.waitFor("the consent screen", () -> (consent[0] = shadowOf(game).getNextStartedActivityForResult()) != null);
		assertEquals(1000, consent[0].requestCode);
		// Feeding RESULT_OK back for the consent intent lets the retried fetch finish and print
		// the token, checked only by its leading prefix.
		shadowOf(game).receiveResult(consent[0].intent, Activity.RESULT_OK, null);
		waitPrinted("game: GMailToken ya29.");

		// An account the AccountManager does not know is expected to produce an error message to
		// the game, not a consent screen.
		game.fetchToken("nobody@gmail.com");
		waitPrinted("game: AccountOpError BadUsername");
	}

	@Test
	public void anUnpaidOrCancelledPurchaseFailsWithAToast() throws Exception {
		// Game info must be set before submitAdxInfo; tearDown clears it again.
		GameDelegate.setGameInfo("77", "s3");
		game.submitAdxInfo(IGG_ID);
		// Billing only becomes available after submitAdxInfo, so buying any earlier would not
		// reach the billing helper.
		TestSupport.waitFor("billing ready", () -> game.paymentManager.isAvailable());
		// Paid answers are off in this test, so the billing helper refuses and only the failure
		// toast is expected.
		game.buyItem("gem_pack_1", IGG_ID);
		TestSupport.waitFor("the failure toast", () -> "Failed to make a purchase".equals(ShadowToast.getTextOfLatestToast()));

		game.buyItem("gem_pack_1", IGG_ID);
		// Simulates the purchase screen returning RESULT_CANCELED under the payment request code,
		// which must map to the cancel toast and deliver no order.
		game.onActivityResult(IGGPayment.PURCHASE_QUEST_CODE, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor("the cancel toast", () -> "User cancels the purchase".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.pay.deliveredOrders.isEmpty());
	}

	@Test
	public void aLimitedUserIsRefusedAndAPaidPurchaseIsVerifiedConsumedAndReachesTheGame() throws Exception {
		// From here the billing helper reports purchases as paid, so the flow continues to
		// verification and delivery.
		IabHelper.setAnswersPaid(true);
		GameDelegate.setGameInfo("77", "s3");
		// Marks this id as limited on the server's payment side before its items are fetched.
		server.pay.limitedUsers.add("2100009999");
		game.submitAdxInfo("2100009999");
		TestSupport.waitFor("the limited user's items", () -> game.productItems != null);
		// Kept by reference so the later wait can tell when submitAdxInfo has replaced the list.
		List<IGGGameItem> limitedUsersItems = game.productItems;
		game.buyItem("gem_pack_1", "2100009999");
		// Checked without waiting: the refusal toast for a limited user must be shown by the time
		// buyItem returns.
		assertEquals("Not allowed to buy", ShadowToast.getTextOfLatestToast());

		game.submitAdxInfo(IGG_ID);
		// The != compares references, so the wait ends once a new list object is assigned, even if
		// its contents matched the old one.
		TestSupport.waitFor("billing ready and the items", () -> game.paymentManager.isAvailable() && game.productItems != limitedUsersItems);
		assertEquals(2, game.productItems.size());
		// One product-card request per submitAdxInfo call, the limited user's and this one.
		assertEquals(2, server.calls("/api/get_game_card.php").size());
		game.buyItem("gem_pack_1", IGG_ID);
		waitPrinted("game: onVerifyPurchaseBack sent gem_pack_1");
		// The order map is expected to hold exactly one delivered order, owned by IGG_ID.
		assertEquals("[" + IGG_ID + "]", server.pay.deliveredOrders.values().toString());
		TestSupport.waitFor("the success toast", () -> "Payment succeeded".equals(ShadowToast.getTextOfLatestToast()));
		// Consumption is observed as the billing preferences file becoming empty once the owned
		// purchase is removed.
		TestSupport.waitFor("the purchase consumed", () -> game.getSharedPreferences("com.google.payment.standin", Context.MODE_PRIVATE).getAll().isEmpty());

		Intent updated = new Intent(IabBroadcastReceiver.ACTION);
		// While the activity lives, exactly one receiver listens for the billing update action.
		assertEquals(1, shadowOf(game.getApplication()).getReceiversForIntent(updated).size());
		controller.destroy();
		// Destroying the activity must unregister that receiver; a leftover registration would
		// keep the count at one.
		assertEquals(0, shadowOf(game.getApplication()).getReceiversForIntent(updated).size());
	}
}
