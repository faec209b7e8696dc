/*
 * Tests the SDK's three push providers, its CRM dispatch and the device API against the shared
 * test server, which records devices by registration id and message states by queue id. Each
 * provider is a singleton that observes IGGSDK, so setUp and tearDown drop the singletons by
 * reflection, and changing the game id through IGGSDK triggers re-registration. Pushes are sent as
 * package-limited broadcasts. The receivers start services, runStartedService runs those on the
 * test thread, and the services rebroadcast the message, post a notification and mark its arrival.
 * Status receivers and listeners append to answers, and next() consumes them in order.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvitia.TestSupport;
import com.syvitia.castleclash_th.ADMPushService;
import com.syvitia.castleclash_th.CastleClash;
import com.syvitia.castleclash_th.GCMPushService;
import com.syvitia.host.IGGStandInServer;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.PushMessageBusinessType;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.LocalStorage;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The SDK's push: GCM, ADM and GeTui through the app's services, CRM dispatch, the device API. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private static final String IGG_ID = "2100001234";
	private static final String GAME_ID = "1051019902";
	private static final String NEW_GAME_ID = "1051019903";
	private static final String PKG = "com.syvitia.castleclash_th";
	/**
	 * GeTui pushes arrive as broadcasts of this action, addressed to the app package.
	 */
	private static final String GETUI_ACTION = "com.igexin.sdk.action.castleclash_th";

	private IGGStandInServer server;
	private Application app;
	/** What the listeners and status receivers got, in order. */
	private final List<Object> answers = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = IGGStandInServer.shared();
		server.clear();
		// Dropped before the SDK setup, so the new singletons are made with this test's
		// application.
		forgetPushSingletons();
		TestSupport.sdkAsCastleClashSetsItUp();
		app = RuntimeEnvironment.getApplication();
		// Provider registrations send this id as iggid, which assertDevice checks.
		IGGAccountSession.currentSession.setIGGId(IGG_ID);
	}

	@After
	public void tearDown() throws Exception {
		forgetPushSingletons();
		// Tests change the game id to trigger re-registration; restoring it keeps later tests on
		// the original.
		IGGSDK.sharedInstance().setGameId(GAME_ID);
		IGGAccountSession.currentSession.setIGGId("");
	}

	@Test
	public void gcmRegistersReRegistersTakesAMessageAndUnregisters() throws Exception {
		// Play services must be present for GCM to report itself supported and to register.
		TestSupport.installPlayServices();
		// With the game on top, arrivals are marked 5; the ADM test runs without this and sees 2.
		foreground();
		IGGGCMPushNotification gcm = IGGGCMPushNotification.sharedInstance();
		assertTrue(gcm.isSupported());
		// The status receiver records the message string the provider broadcasts under its extra
		// key.
		gcm.registerReceiver(statusReceiver(IGGGCMPushNotification.BROADCAST_EXTRA_KEY));
		gcm.initialize(IGG_ID);
		assertEquals("From GCM Server: successfully added device!", next("the GCM registration"));
		// GCM keeps its registration id in local storage, and the server recorded the device under
		// the same id.
		String regId = new LocalStorage(app, "GCMInfo_file").readString("registration_id");
		assertDevice(regId, "3", GAME_ID);

		// Setting the game id notifies the observing singleton, which registers again under the
		// new game id.
		IGGSDK.sharedInstance().setGameId(NEW_GAME_ID);
		assertEquals("From GCM Server: successfully added device!", next("the GCM re-registration"));
		assertDevice(regId, "3", NEW_GAME_ID);

		// Counts the started services first, so only those started by the two pushes below are
		// compared.
		int before = shadowOf(app).getAllStartedServices().size();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(PKG).putExtra("registration_id", "APA91game"));
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(PKG).putExtra("msg", "Troops ready").putExtra("m_qid", "q1"));
		List<String> started = new ArrayList<String>();
		for (Intent service : shadowOf(app).getAllStartedServices().subList(before, shadowOf(app).getAllStartedServices().size())) {
			started.add(service.getComponent().getShortClassName());
		}
		Collections.sort(started);
		// Sorted so the order of starts does not matter: the two broadcasts give two
		// GCMIntentService starts and one start of the app's GCMPushService.
		assertEquals("[.GCMIntentService, .GCMIntentService, .GCMPushService]", started.toString());
		// Running the app's service rebroadcasts the message to the message center action and
		// posts the notification.
		runStartedService(GCMPushService.class);
		assertEquals("Troops ready", rebroadcast().getStringExtra("msg"));
		assertNotified("Troops ready");
		TestSupport.waitFor("the arrival mark", () -> "[5]".equals(String.valueOf(server.messageStates.get("q1"))));
		// Reading the message appends state 4 after the arrival's 5.
		gcm.onMessageRead("q1");
		TestSupport.waitFor("the read mark", () -> "[5, 4]".equals(String.valueOf(server.messageStates.get("q1"))));

		gcm.uninitialize();
		TestSupport.waitFor("the device removed", () -> server.devices.isEmpty());
		// onDestroy unregisters the status receiver, so nothing answers its action afterwards.
		gcm.onDestroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(IGGGCMPushNotification.BROADCAST_EXTRA_KEY)));
	}

	@Test
	public void admRegistersThroughItsServiceTakesAMessageAndUnregisters() throws Exception {
		// This manufacturer makes ADM report itself supported.
		ShadowBuild.setManufacturer("Amazon");
		IGGADMPushNotification adm = IGGADMPushNotification.sharedInstance();
		assertTrue(adm.isSupported());
		adm.registerReceiver(statusReceiver(IGGADMPushNotification.AMAZON_BROADCAST_EXTRA_KEY));
		adm.initialize(IGG_ID);
		// ADM registers through the app's ADMPushService, so the device reaches the server only
		// after that service runs.
		runStartedService(ADMPushService.class);
		TestSupport.waitFor("the ADM registration", () -> server.devices.size() == 1);
		String regId = server.devices.keySet().iterator().next();
		assertDevice(regId, "6", GAME_ID);

		IGGSDK.sharedInstance().setGameId(NEW_GAME_ID);
		assertEquals("From Amazon ADM Server: successfully added device!", next("the ADM re-registration"));
		assertDevice(regId, "6", NEW_GAME_ID);

		// No foreground() here, so the arrival is marked 2 instead of 5.
		deliver(new Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory(PKG).putExtra("msg", "Shield up").putExtra("m_qid", "q2"));
		runStartedService(ADMPushService.class);
		assertEquals("Shield up", rebroadcast().getStringExtra("msg"));
		assertNotified("Shield up");
		TestSupport.waitFor("the background arrival mark", () -> "[2]".equals(String.valueOf(server.messageStates.get("q2"))));
		// The SDK's own receiver hands the message to the app's subclass of its abstract service.
		new IGGADMIntentService.MessageAlertReceiver().onReceive(app, new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("msg", "Walls up"));
		// The second message is posted under the same notification id 0, replacing the first.
		runStartedService(ADMPushService.class);
		assertNotified("Walls up");

		adm.uninitialize();
		// Unregistering also goes through the service, so the device is removed only after it
		// runs.
		runStartedService(ADMPushService.class);
		TestSupport.waitFor("the device removed", () -> server.devices.isEmpty());
	}

	@Test
	public void geTuiRegistersTheClientIdTakesAPayloadAndUnregisters() throws Exception {
		foreground();
		IGGGeTuiPushNotification geTui = IGGGeTuiPushNotification.sharedInstance();
		// GeTui registers without running a service of the app; its device is recorded with type
		// 7.
		geTui.initialize(IGG_ID);
		TestSupport.waitFor("the GeTui registration", () -> server.devices.size() == 1);
		String regId = server.devices.keySet().iterator().next();
		assertDevice(regId, "7", GAME_ID);

		IGGSDK.sharedInstance().setGameId(NEW_GAME_ID);
		// Changing the game id first unregisters the same client id, then registers it again with
		// the new g_id.
		assertEquals(regId, server.awaitCall("/api/unregister_device.php").param("d_regid"));
		TestSupport.waitFor("the GeTui re-registration", () -> NEW_GAME_ID.equals(server.devices.get(regId).get("g_id")));

		// Action 10001 carries the payload as the bytes of a JSON object holding msg and m_qid.
		deliver(new Intent(GETUI_ACTION).putExtra("action", 10001)
				.putExtra("payload", "{\"msg\":\"Gold mine full\",\"m_qid\":\"q3\"}".getBytes()));
		assertNotNull(rebroadcast().getByteArrayExtra("payload"));
		assertNotified("Gold mine full");
		TestSupport.waitFor("the arrival mark", () -> "[5]".equals(String.valueOf(server.messageStates.get("q3"))));

		geTui.uninitialize();
		TestSupport.waitFor("the device removed", () -> server.devices.isEmpty());
	}

	@Test
	public void aCrmPushReachesTheCrmListenerWithoutANotification() throws Exception {
		// CRM pushes go to listeners of the CRM business type, which receive message, queue id,
		// display flag and the m_crm value as dataRef.
		IGGNotificationMessageCenter.sharedInstance().addPushMessageLister(PushMessageBusinessType.CRM,
				(info, dataRef) -> answers.add(info.getMessage() + "|" + info.getMqid() + "|" + info.getDisplay() + "|" + dataRef));
		deliver(new Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory(PKG).putExtra("msg", "Spring sale")
				.putExtra("m_qid", "q4").putExtra("m_display", "1").putExtra("m_crm", "crm-77"));
		runStartedService(ADMPushService.class);
		assertEquals("Spring sale|q4|1|crm-77", next("the CRM listener"));
		// A message with m_crm reaches the listener and posts no notification.
		assertEquals(0, shadowOf(notificationManager()).size());
	}

	@Test
	public void theDeviceServiceKeepsDeviceUserAndMessageStateOnTheServer() throws Exception {
		IGGMobileDeviceService service = new IGGMobileDeviceService();
		// Each call reports through answers; next() waits for the callback before the server state
		// is checked.
		service.registerDevice("3", "reg-a", IGG_ID, "ad-1", answers::add);
		assertTrue(((IGGError) next("register")).isNone());
		assertEquals("ad-1", server.devices.get("reg-a").get("d_adid"));
		// Updating moves the device from reg-a to reg-b and sets its status to 1.
		service.updateRegisterDevice(new IGGMobileDeviceInfo("reg-a"), "reg-b", "1", answers::add);
		assertTrue(((IGGError) next("set_device")).isNone());
		assertEquals("[reg-b] 1", server.devices.keySet() + " " + server.devices.get("reg-b").get("d_status"));
		// The type list "1,3" is stored as mt_ids on the device, and the user call sends the user
		// id as nickname.
		service.updateUser("1,3", answers::add);
		assertTrue(((IGGError) next("set_user")).isNone());
		assertEquals(IGG_ID, server.awaitCall("/api/set_user.php").param("nickname"));
		assertEquals("1,3", server.devices.get("reg-b").get("mt_ids"));
		service.loadMessageTypes((error, types) -> answers.add(Arrays.toString(types)));
		assertEquals("[1, 3]", next("get_msg_type"));
		// Marking q5 with state 5 adds it to the server's list for that queue id.
		service.markMessage("q5", "5", (error, marked) -> answers.add(marked));
		assertEquals(true, next("set_msg_opened"));
		assertEquals("[5]", String.valueOf(server.messageStates.get("q5")));
		service.unregisterDevice("reg-b", answers::add);
		assertTrue(((IGGError) next("unregister")).isNone());
		assertTrue(server.devices.isEmpty());
	}

	@Test
	public void theDeviceCallsReportRefusalsAndMalformedBodies() throws Exception {
		IGGMobileDeviceService service = new IGGMobileDeviceService();
		// None of these devices exist on the server, so all three calls come back as remote
		// errors, in the order they were made.
		service.unregisterDevice("reg-x", answers::add);
		service.updateRegisterDevice(new IGGMobileDeviceInfo("reg-x"), "reg-y", "1", answers::add);
		service.updateUser("1", answers::add);
		for (String call : new String[] { "unregister", "set_device", "set_user" }) {
			assertEquals(call, IGGError.Type.REMOTE, ((IGGError) next(call)).getType());
		}
		// A null queue id is reported as not marked.
		service.markMessage(null, "5", (error, marked) -> answers.add(marked));
		assertEquals(false, next("the refused mark"));
		// With no types stored for the user, the load is a business error with no underlying
		// cause.
		service.loadMessageTypes((error, types) -> answers.add(error));
		IGGError error = (IGGError) next("no message types");
		assertEquals(IGGError.Type.BUSINESS, error.getType());
		assertNull(error.getOriginal());

		// An HTML body where JSON is expected keeps the JSONException as the error's original.
		server.route("/api/get_msg_type.php", call -> new IGGStandInServer.Reply(200, "<html><body>Bad Gateway</body></html>"));
		service.loadMessageTypes((e, types) -> answers.add(e));
		assertTrue(((IGGError) next("the malformed types")).getOriginal() instanceof JSONException);

		// A payload that is not JSON is still rebroadcast but posts no notification.
		deliver(new Intent(GETUI_ACTION).putExtra("action", 10001).putExtra("payload", "Gold mine full".getBytes()));
		assertNotNull(rebroadcast());
		assertEquals(0, shadowOf(notificationManager()).size());

		// With the push host down, loads report a remote error and marks report false.
		server.failHost("push.gamehub.example");
		service.loadMessageTypes((e, types) -> answers.add(e.getType()));
		assertEquals(IGGError.Type.REMOTE, next("the types with the host down"));
		service.markMessage("q6", "5", (e, marked) -> answers.add(marked));
		assertEquals(false, next("the mark with the host down"));
	}

	@Test
	public void unsupportedProvidersStayOffAndARefusedRegistrationIsReported() throws Exception {
		IGGGCMPushNotification gcm = IGGGCMPushNotification.sharedInstance();
		IGGADMPushNotification adm = IGGADMPushNotification.sharedInstance();
		// Without Play services and without the ADM manufacturer, both providers report
		// unsupported.
		assertFalse(gcm.isSupported());
		assertFalse(adm.isSupported());
		gcm.initialize(IGG_ID);
		// The unsupported GCM's registration thread ends before Play services is installed below.
		TestSupport.waitFor("the unsupported GCM registration", () -> ShadowLog.getLogsForTag("IGGPushNotification").stream()
				.anyMatch(log -> log.msg.equals("gcmRegisterDevice Error :SERVICE_NOT_AVAILABLE")));
		adm.initialize(IGG_ID);
		// An unsupported ADM starts no service on initialize or uninitialize.
		adm.uninitialize();
		assertNull(shadowOf(app).getNextStartedService());

		// Fresh singletons, so the supported GCM is made after Play services are installed.
		forgetPushSingletons();
		TestSupport.installPlayServices();
		// An empty game id makes the server refuse the registration: exactly one register call
		// with an empty g_id, and no registration id stored.
		IGGSDK.sharedInstance().setGameId("");
		gcm = IGGGCMPushNotification.sharedInstance();
		gcm.registerReceiver(statusReceiver(IGGGCMPushNotification.BROADCAST_EXTRA_KEY));
		gcm.initialize(IGG_ID);
		assertEquals("From GCM Server: failed added device!", next("the refused registration"));
		assertEquals(1, server.calls("/api/register_device.php").stream().filter(call -> call.param("g_id").isEmpty()).count());
		assertEquals("", new LocalStorage(app, "GCMInfo_file").readString("registration_id"));
	}

	@Test
	public void aGcmRegistrationThatFailedIsTriedAgainOnTheNextInitialize() throws Exception {
		TestSupport.installPlayServices();
		IGGGCMPushNotification gcm = IGGGCMPushNotification.sharedInstance();
		gcm.registerReceiver(statusReceiver(IGGGCMPushNotification.BROADCAST_EXTRA_KEY));
		// Removing the Play services package makes this registration fail with
		// SERVICE_NOT_AVAILABLE.
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		gcm.initialize(IGG_ID);
		TestSupport.waitFor("the failed GCM registration", () -> ShadowLog.getLogsForTag("IGGPushNotification").stream()
				.anyMatch(log -> log.msg.equals("gcmRegisterDevice Error :SERVICE_NOT_AVAILABLE")));
		TestSupport.installPlayServices();
		// A second initialize after reinstalling tries again and succeeds.
		gcm.initialize(IGG_ID);
		assertEquals("From GCM Server: successfully added device!", next("the GCM registration tried again"));
	}

	/** The push singletons keep the application they were made with and observe IGGSDK: each test makes its own. */
	private static void forgetPushSingletons() throws Exception {
		// The observer list is read before any instance is cleared, because each instance must be
		// removed from it while its static field still reaches it.
		Field field = IGGSDK.class.getDeclaredField("iggSdkObserversList");
		field.setAccessible(true);
		List<?> observers = (List<?>) field.get(IGGSDK.sharedInstance());
		for (Class<?> type : new Class<?>[] { IGGGCMPushNotification.class, IGGADMPushNotification.class,
				IGGGeTuiPushNotification.class, IGGNotificationMessageCenter.class }) {
			field = type.getDeclaredField("instance");
			field.setAccessible(true);
			observers.remove(field.get(null));
			// Nulling the static instance makes the next sharedInstance() build a new one.
			field.set(null, null);
		}
	}

	/**
	 * The label names what was awaited when the wait gives up.
	 */
	private Object next(String what) throws InterruptedException {
		TestSupport.waitFor(what, () -> !answers.isEmpty());
		return answers.remove(0);
	}

	private BroadcastReceiver statusReceiver(final String extraKey) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getStringExtra(extraKey));
			}
		};
	}

	/** Sends a push to the app as its provider does. */
	private void deliver(Intent push) {
		// Limiting the broadcast to the package keeps it to the app's receivers; idling the main
		// looper runs them before returning.
		app.sendBroadcast(push.setPackage(PKG));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service a receiver started, as Android would (on this thread). */
	private void runStartedService(Class<? extends IntentService> type) throws Exception {
		// Idling first lets queued receivers start their services.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Skips services of other classes started earlier; the assertion fails once none is left.
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull(type.getSimpleName() + " started", started);
		} while (!type.getName().equals(started.getComponent().getClassName()));
		// Builds and creates the service, then calls the protected onHandleIntent by reflection,
		// so the work runs on the test thread instead of a worker.
		IntentService service = Robolectric.buildService(type, started).create().get();
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, started);
	}

	private void assertDevice(String regId, String type, String gameId) {
		Map<String, String> device = server.devices.get(regId);
		assertEquals(type, device.get("d_type"));
		assertEquals(IGG_ID, device.get("iggid"));
		assertEquals(gameId, device.get("g_id"));
	}

	/**
	 * Returns the first broadcast sent to the message center's action, or null when the message
	 * was not rebroadcast.
	 */
	private Intent rebroadcast() {
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (IGGNotificationMessageCenter.ACTION_CODE_RECEIVER.equals(sent.getAction())) {
				return sent;
			}
		}
		return null;
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void assertNotified(String text) {
		// Always reads notification id 0, so a newer notification there replaces the older one.
		Notification notification = shadowOf(notificationManager()).getNotification(0);
		assertEquals("CastleClash", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Tapping the notification opens the game activity.
		assertEquals(CastleClash.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private void foreground() {
		// Reports the game activity as the top of the only running task, which the foreground
		// tests rely on.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, CastleClash.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
