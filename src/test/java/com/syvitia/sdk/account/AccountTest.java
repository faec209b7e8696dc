/*
 * Tests the SDK's account flows (auto-login, guest and third-party logins, account registration,
 * binding, bind checks and account transfer) against AccountEndpoints, the account side of the
 * shared IGGStandInServer, which holds accounts, device ids, binds and transfer records that the
 * tests inspect and alter directly. Listeners push their arguments into a Got, and Got.await polls
 * until the first call arrives and returns it, so each check reads only that first callback. setUp
 * clears the server, fixes ANDROID_ID so a guest's device id is predictable, prepares the SDK and
 * drops any saved session. Helper methods wrap common flows, including running a call with the
 * account hosts failing.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.TestSupport;
import com.syvitia.host.AccountEndpoints;
import com.syvitia.host.IGGStandInServer;
import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.IGGSDKConstant.ThirdAccountType;
import com.syvitia.sdk.account.transfer.IGGAccountTransferAgent;
import com.syvitia.sdk.account.transfer.IGGAccountTransferParticipator;
import com.syvitia.sdk.account.transfer.IGGAccountTransferRegistration;
import com.syvitia.sdk.account.transfer.IGGAccountTransferRegistrationExpirationCountdownTimerListener;
import com.syvitia.sdk.account.transfer.IGGAccountTransferRegistrationProfile;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The calls a listener got, each as its arguments. */
	static final class Got {
		/**
		 * Each entry is one listener call's arguments in order, so index 0 is the first argument.
		 */
		final List<Object[]> calls = new ArrayList<Object[]>();

		void add(Object... values) {
			calls.add(values);
		}

		/**
		 * Returns the first call only; later calls stay in the list, which is how tests check that
		 * a listener fired exactly once.
		 */
		Object[] await() throws InterruptedException {
			TestSupport.waitFor("the listener", () -> !calls.isEmpty());
			return calls.get(0);
		}
	}

	private IGGStandInServer server;
	private AccountEndpoints accounts;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = IGGStandInServer.shared();
		server.clear();
		accounts = AccountEndpoints.shared;
		app = RuntimeEnvironment.getApplication();
		// The guest device id becomes "aid=6a1c0e2f9b3d4e57", which the guest login test looks up
		// on the server.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "6a1c0e2f9b3d4e57");
		TestSupport.sdkAsCastleClashSetsItUp();
		// The session is saved globally, so without this a test would start with the previous
		// test's login.
		IGGAccountSession.invalidateCurrentSession();
	}

	private static LoginListener login(Got got) {
		return new LoginListener() {
			// A finished login records just the session (null on failure), so index 0 is always
			// the session or null.
			public void onLoginFinished(IGGAccountSession session) {
				got.add(session);
			}

			public void onLocalSessionExpired(boolean expired, IGGAccountSession session) {
				// An expiry report adds the flag, so callers tell the two cases apart by whether
				// index 1 exists.
				got.add(session, expired);
			}
		};
	}

	/** Logs in as the guest of this device, or of the given device. */
	private IGGAccountSession guest(String device) throws InterruptedException {
		if (device != null) {
			// Overwriting the stored device UID makes the next guest login act as another device;
			// null keeps the current one.
			new IGGDeviceStorage(app).setDeviceUID(device);
		}
		Got got = new Got();
		new IGGAccountLogin().loginAsGuest(new IGGDeviceGuest(), login(got));
		return (IGGAccountSession) got.await()[0];
	}

	private static Object[] autoLogin(LoginDelegate delegate) throws InterruptedException {
		Got got = new Got();
		new IGGAccountLogin().login(login(got), delegate);
		return got.await();
	}

	/** Runs a call with the network down (the proxy pointing at a closed port). */
	private Object[] offline(Consumer<Got> call) throws Exception {
		// Both account hosts fail together, so neither the key login nor the login server can be
		// reached.
		server.failHost("cgi.gamehub.example");
		server.failHost("login.m.gamehub.example");
		try {
			Got got = new Got();
			call.accept(got);
			return got.await();
		} finally {
			// Recovered in finally so a failed assertion does not leave the hosts down for later
			// tests.
			server.recoverHosts();
		}
	}

	@Test
	public void autoLoginVerifiesTheStoredSessionWithTheKeyLogin() throws Exception {
		IGGAccountSession guest = guest(null);
		// Clearing the verify time forces auto-login to check the saved access key with the
		// server.
		guest.setTimeToVerify("");

		IGGAccountSession session = (IGGAccountSession) autoLogin(null)[0];
		assertEquals(guest.getIGGId(), session.getIGGId());
		assertEquals(guest.getAccesskey(), server.awaitCall("/public/get_iggid_by_key").param("signed_key"));
		// After a successful check the saved session gets a new verify time.
		assertFalse(IGGAccountSession.restoreAsCurrent().getTimeToVerify().isEmpty());
	}

	@Test
	public void autoLoginReportsASessionExpiredLocallyOrUnknownToTheServer() throws Exception {
		// A verify time already in the past is expected to be reported as expired locally, with no
		// server call.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "20000001", "0f0f", false, "2000-01-01 00:00:00", "", "");
		assertEquals(true, autoLogin(null)[1]);
		assertTrue(server.calls("/public/get_iggid_by_key").isEmpty());

		// With no verify time the unknown key is sent to the server, which refuses it; auto-login
		// reports expiry and the saved session becomes invalid.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "20000001", "0f0f", false, "", "", "");
		assertEquals(true, autoLogin(null)[1]);
		assertEquals("0f0f", server.awaitCall("/public/get_iggid_by_key").param("signed_key"));
		assertFalse(IGGAccountSession.restoreAsCurrent().isValid());
	}

	@Test
	public void autoLoginWithoutSessionIsAGuestAndWithAnotherUsersFacebookTokenAFacebookLogin() throws Exception {
		IGGAccountSession guest = (IGGAccountSession) autoLogin(null)[0];
		assertEquals(IGGLoginType.GUEST, guest.getLoginType());

		IGGAccountSession.quickCreate(IGGLoginType.FACEBOOK, "1", "k", true, "", "tokA", "fbA");
		// The saved Facebook session belongs to fbA, but the delegate returns fbB's token, so a
		// new Facebook login for fbB is expected instead of reusing the saved one.
		IGGAccountSession facebook = (IGGAccountSession) autoLogin(() -> new IGGFaceBookPlatformAccessToken("fbB", "tokB"))[0];
		assertEquals(IGGLoginType.FACEBOOK, facebook.getLoginType());
		assertEquals("fbB", facebook.getThirdPlatformId());
		assertEquals("tokB", server.awaitCall("/public/3rd_guest_login_igg_by_key").param("platform_key"));
		// The Facebook login must land on a different account from the guest created above.
		assertNotEquals(guest.getIGGId(), facebook.getIGGId());
	}

	@Test
	public void guestLoginStoresTheServersSessionAndTakesItsUuidOver() throws Exception {
		IGGAccountSession session = guest(null);
		AccountEndpoints.Account account = accounts.accounts.get(session.getIGGId());
		assertEquals(IGGLoginType.GUEST, session.getLoginType());
		assertTrue(session.getIGGId().matches("\\d+"));
		// assertSame checks that the server's device map points at the very account object the
		// login created.
		assertSame(account, accounts.devices.get("aid=6a1c0e2f9b3d4e57"));
		assertEquals(session.getAccesskey(), IGGAccountSession.restoreAsCurrent().getAccesskey());
		// The guest login replaces the device register id with the account's uuid, both in memory
		// and in storage.
		assertEquals("uuid=" + account.uuid, IGGSDK.sharedInstance().getDeviceRegisterId());
		assertEquals("uuid=" + account.uuid, new IGGDeviceStorage(app).currentDeviceUID());

		IGGAccountSession again = guest(null);
		assertEquals(session.getIGGId(), again.getIGGId());
		// Logging in again from the same device gives the same account but a fresh access key.
		assertNotEquals(session.getAccesskey(), again.getAccesskey());
	}

	@Test
	public void guestLoginFailuresGiveNoSessionOnce() throws Exception {
		// With the hosts down the listener is expected to get a single null session.
		assertArrayEquals(new Object[] { null }, offline(got -> new IGGAccountLogin().loginAsGuest(new IGGDeviceGuest(), login(got))));

		// A reply whose login record holds only an iggid must also give a null session, and only
		// once.
		server.route("/public/guest_user_login_igg", call -> IGGStandInServer.signedJson(
				IGGStandInServer.envelope(0, "", new JSONObject().put("0", new JSONObject().put("iggid", "1")))));
		try {
			Got got = new Got();
			new IGGAccountLogin().loginAsGuest(new IGGDeviceGuest(), login(got));
			assertArrayEquals(new Object[] { null }, got.await());
			assertEquals(1, got.calls.size());
		} finally {
			// Restores the server's normal guest login handler so later tests log in as usual.
			server.route("/public/guest_user_login_igg", accounts::guestLogin);
		}
	}

	@Test
	public void thirdPartyLoginsGiveSessionsOfTheirType() throws Exception {
		IGGAccountLogin logins = new IGGAccountLogin();
		Got facebook = new Got(), wechat = new Got(), amazon = new Got(), vk = new Got();
		logins.loginWithFacebook("fb1", "tok1", login(facebook));
		assertEquals(IGGLoginType.FACEBOOK, ((IGGAccountSession) facebook.await()[0]).getLoginType());
		logins.loginWithAmazon("amzn-code", login(amazon));
		assertEquals(IGGLoginType.AMAZON, ((IGGAccountSession) amazon.await()[0]).getLoginType());
		logins.loginWithWeChat("wx-code", login(wechat));
		IGGAccountSession weChat = (IGGAccountSession) wechat.await()[0];
		assertEquals(IGGLoginType.WECHAT, weChat.getLoginType());
		// For WeChat the third-party id must equal the openid inside the wechat_info JSON kept in
		// the session extras.
		assertEquals(new JSONObject(weChat.getExtra().get("wechat_info")).getString("openid"), weChat.getThirdPlatformId());
		logins.loginVKAccount("vk-token", "vk7", login(vk));
		IGGAccountSession vkSession = (IGGAccountSession) vk.await()[0];
		assertEquals(IGGLoginType.VK, vkSession.getLoginType());
		// The test expects the VK login to land on the same account as the WeChat login.
		assertEquals(weChat.getIGGId(), vkSession.getIGGId());

		shadowOf(AccountManager.get(app)).addAccount(new Account("ada@example.com", "com.google"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Got google = new Got();
		logins.loginWithGooglePlay("ada@example.com", activity, (session, canceled) -> google.add(session));
		// The first Google Play login is expected to start a recovery activity for result, request
		// code 1001, without calling the listener.
		TestSupport.waitFor("the recovery", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		logins.loginWithGooglePlay("ada@example.com", activity, (session, canceled) -> google.add(session));
		IGGAccountSession play = (IGGAccountSession) google.await()[0];
		assertEquals(IGGLoginType.GOOGLE_PLAY, play.getLoginType());
		assertEquals("ada@example.com", play.getExtra().get("email"));
		assertTrue(server.awaitCall("/public/google_plus_login_igg").param("m_google_plus_token").startsWith("ya29."));
		// Only the second attempt reaches the listener, so exactly one call is recorded.
		assertEquals(1, google.calls.size());
	}

	@Test
	public void iggAccountRegistersAndLogsInOnlyWithItsPassword() throws Exception {
		IGGAccountLogin logins = new IGGAccountLogin();
		Got registered = new Got(), taken = new Got(), right = new Got(), wrong = new Got();
		logins.registerIGGAccount("ada", "s3cret", "ada@example.com", (id, code, desc) -> registered.add(id, code));
		String iggId = (String) registered.await()[0];
		// A plain registration returns the new iggid with code "0" and leaves no current session.
		assertEquals("0", registered.await()[1]);
		assertNull(IGGAccountSession.currentSession);
		// Registering the same name again returns id "0" with code B103.
		logins.registerIGGAccount("ada", "other", "ada@example.com", true, (id, code, desc) -> taken.add(id, code));
		assertArrayEquals(new Object[] { "0", "B103" }, taken.await());

		logins.loginWithIGGAccount("ada", "s3cret", (session, code, desc) -> right.add(session, code));
		IGGAccountSession session = (IGGAccountSession) right.await()[0];
		assertEquals(IGGLoginType.IGG, session.getLoginType());
		assertEquals(iggId, session.getIGGId());
		logins.loginWithIGGAccount("ada", "guess", (s, code, desc) -> wrong.add(s, code));
		// A wrong password gives a null session with code B101, and an unreachable server gives
		// B000.
		assertArrayEquals(new Object[] { null, "B101" }, wrong.await());
		assertArrayEquals(new Object[] { null, "B000" }, offline(got -> logins.loginWithIGGAccount("ada", "s3cret", (s, code, desc) -> got.add(s, code))));

		Got auto = new Got();
		// With the extra true argument, a successful registration is expected to leave
		// currentSession on the new account.
		logins.registerIGGAccount("bob", "pw", "bob@example.com", true, (id, code, desc) -> auto.add(id));
		assertEquals(auto.await()[0], IGGAccountSession.currentSession.getIGGId());
	}

	private Object[] bindExisting(String name, String password) throws InterruptedException {
		Got got = new Got();
		new IGGAccountBind().bindToExistingAccount(name, password, (ok, code, desc) -> got.add(ok, code));
		return got.await();
	}

	@Test
	public void guestsBindToNewAndExistingIggAccounts() throws Exception {
		Got created = new Got(), again = new Got(), login = new Got(), registered = new Got();
		IGGAccountSession first = guest(null);
		new IGGAccountBind().bindToNewAccount("ada", "s3cret", "ada@example.com", (ok, code, desc) -> created.add(ok, code));
		assertArrayEquals(new Object[] { true, null }, created.await());
		new IGGAccountLogin().loginWithIGGAccount("ada", "s3cret", (session, code, desc) -> login.add(session));
		// Binding the guest to a new account keeps the guest's iggid, so logging in with those
		// credentials returns it.
		assertEquals(first.getIGGId(), ((IGGAccountSession) login.await()[0]).getIGGId());

		guest("aid=00000000000000b2");
		new IGGAccountBind().bindToNewAccount("ada", "pw", "x@example.com", (ok, code, desc) -> again.add(ok, code));
		// A guest on another device cannot bind a new account under a name already in use.
		assertArrayEquals(new Object[] { false, "100008" }, again.await());
		new IGGAccountLogin().registerIGGAccount("bob", "pw", "bob@example.com", (id, code, desc) -> registered.add(id));
		registered.await();
		// Against an existing account a wrong password gives B101; the right one binds, and the
		// same bind repeated by the same guest gives B202.
		assertArrayEquals(new Object[] { false, "B101" }, bindExisting("bob", "guess"));
		assertArrayEquals(new Object[] { true, null }, bindExisting("bob", "pw"));
		assertArrayEquals(new Object[] { false, "B202" }, bindExisting("bob", "pw"));
		guest("aid=00000000000000c3");
		// A guest on a third device binding that already bound account gets B201.
		assertArrayEquals(new Object[] { false, "B201" }, bindExisting("bob", "pw"));
	}

	@Test
	public void thirdPartyBindsMarkTheSessionAndRefuseAnAccountBoundElsewhere() throws Exception {
		IGGAccountBind binds = new IGGAccountBind();
		shadowOf(AccountManager.get(app)).addAccount(new Account("ada@example.com", "com.google"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IGGAccountSession first = guest(null);
		Got recover = new Got(), google = new Got(), facebook = new Got(), wechat = new Got(), amazon = new Got(), vk = new Got();
		binds.bindToGooglePlay("ada@example.com", activity, (ok, bound, needRecover) -> recover.add(ok, bound, needRecover));
		// The first Google Play bind reports that recovery is needed and starts activity 1002; the
		// second succeeds and the saved session is marked as bound.
		assertArrayEquals(new Object[] { false, false, true }, recover.await());
		assertEquals(1002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		binds.bindToGooglePlay("ada@example.com", activity, (ok, bound, needRecover) -> google.add(ok, bound, needRecover));
		assertArrayEquals(new Object[] { true, false, false }, google.await());
		assertTrue(IGGAccountSession.restoreAsCurrent().isHasBind());
		// The Facebook listener is recorded as (ok, boundElsewhere), the others as (ok, code).
		binds.facebookBind("fb-token", (ok, bound, needRecover) -> facebook.add(ok, bound));
		binds.bindToWeChat("wx-code", (ok, code, desc) -> wechat.add(ok, code));
		binds.bindToAmazonCount("amzn-code", (ok, code, desc) -> amazon.add(ok, code));
		binds.bindVKAccount("vk-token", "vk7", (ok, code, desc) -> vk.add(ok, code));
		assertArrayEquals(new Object[] { true, false }, facebook.await());
		assertArrayEquals(new Object[] { true, "0" }, wechat.await());
		assertArrayEquals(new Object[] { true, "0" }, amazon.await());
		assertArrayEquals(new Object[] { true, "0" }, vk.await());
		assertEquals("[amazon, facebook, googleplay, vk, wechat]",
				new java.util.TreeSet<String>(accounts.accounts.get(first.getIGGId()).binds.keySet()).toString());

		guest("aid=00000000000000b2");
		Got facebook2 = new Got(), wechat2 = new Got(), vk2 = new Got();
		binds.facebookBind("fb-token", (ok, bound, needRecover) -> facebook2.add(ok, bound));
		binds.bindToWeChat("wx-code", (ok, code, desc) -> wechat2.add(ok, code));
		binds.bindVKAccount("vk-token", "vk7", (ok, code, desc) -> vk2.add(ok, code));
		// From another device the same third-party identities are refused: Facebook reports
		// boundElsewhere, WeChat gives "2" and VK "200242", and the session stays unbound.
		assertArrayEquals(new Object[] { false, true }, facebook2.await());
		assertArrayEquals(new Object[] { false, "2" }, wechat2.await());
		assertArrayEquals(new Object[] { false, "200242" }, vk2.await());
		assertFalse(IGGAccountSession.restoreAsCurrent().isHasBind());
		// With the hosts down a WeChat bind reports "404".
		assertArrayEquals(new Object[] { false, "404" }, offline(got -> binds.bindToWeChat("wx-2", (ok, code, desc) -> got.add(ok, code))));
	}

	@Test
	public void aGuestsAdvertisingIdIsBoundToItsAccountOnAutoLogin() throws Exception {
		IGGAccountSession first = guest(null);
		TestSupport.installPlayServices();
		// Play Services are installed only after the guest login, so the advertising id first
		// shows up during the auto-login below.
		String gaid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();

		autoLogin(null);
		// Auto-login is expected to append the advertising id to the stored device UID and map it
		// on the server to the guest's account.
		TestSupport.waitFor("the device bind", () -> new IGGDeviceStorage(app).currentDeviceUID().endsWith(",gaid=" + gaid));
		assertSame(accounts.accounts.get(first.getIGGId()), accounts.devices.get("gaid=" + gaid));

		guest("aid=00000000000000b2");
		Got check = new Got(), bind = new Got();
		new IGGAccountBind().checkDeviceIDBind(gaid, (ok, code, value) -> check.add(ok, code, value));
		// Checking that advertising id from another guest reports it as bound to the first guest's
		// iggid.
		assertArrayEquals(new Object[] { false, "1", first.getIGGId() }, check.await());
		new IGGAccountBind().bindAssessKeytoDevice("", gaid, (ok, code, value) -> bind.add(ok, code));
		assertArrayEquals(new Object[] { true, "100015" }, bind.await());
	}

	private static Object[] bound(ThirdAccountType type) throws InterruptedException {
		Got got = new Got();
		// Each call is recorded as (no error, bind type, bound).
		IGGAccountSession.checkGuestIsBound(type, (error, bindType, hasBind) -> got.add(error.isNone(), bindType, hasBind));
		return got.await();
	}

	private static Object bindState(String iggId) throws InterruptedException {
		Got got = new Got();
		new IGGLoginService().getBindState(iggId, (error, bind) -> got.add(bind));
		return got.await()[0];
	}

	@Test
	public void boundChecksAnswerFromTheServersBindsAndTheBoundFacebookUserLogsInToTheAccount() throws Exception {
		IGGAccountSession first = guest(null);
		assertArrayEquals(new Object[] { true, "facebook", false }, bound(ThirdAccountType.FACEBOOK));
		// A new guest has no bind, both in the bound check and in the login service's bind state.
		assertEquals(false, bindState(first.getIGGId()));

		Got opened = new Got(), me = new Got(), facebook = new Got(), login = new Got();
		Session.openActiveSession(Robolectric.buildActivity(Activity.class).setup().get(), true, (session, state, e) -> opened.add(session));
		// The token of the opened Facebook session is used both for the bind and for the login
		// below.
		String token = ((Session) opened.await()[0]).getAccessToken();
		// Fetches the Facebook user id that the later Facebook login has to use.
		Request.newMeRequest(Session.getActiveSession(), (user, response) -> me.add(user.getId())).executeAsync();
		new IGGAccountBind().facebookBind(token, (ok, taken, needRecover) -> facebook.add(ok));
		assertEquals(true, facebook.await()[0]);
		assertArrayEquals(new Object[] { true, "facebook", true }, bound(ThirdAccountType.FACEBOOK));
		assertArrayEquals(new Object[] { true, "googleplay", false }, bound(ThirdAccountType.GOOGLE_PLAY));
		// ALL_TYPE reports the Facebook bind, while a Google Play check reports none.
		assertArrayEquals(new Object[] { true, "facebook", true }, bound(ThirdAccountType.ALL_TYPE));
		assertEquals("1", server.awaitCall("/public/guest_user_login_igg").param("getbindtype"));
		assertEquals(true, bindState(first.getIGGId()));
		new IGGAccountLogin().loginWithFacebook((String) me.await()[0], token, login(login));
		// Logging in with the bound Facebook user must return the guest's account.
		assertEquals(first.getIGGId(), ((IGGAccountSession) login.await()[0]).getIGGId());
	}

	private static Object[] transfer(IGGAccountTransferAgent agent, IGGAccountTransferRegistration registration) throws Exception {
		Got got = new Got();
		// The original exception's message is recorded, or null, so business failures can be told
		// apart by their server code.
		agent.transfer(registration, new IGGAccountTransferParticipator(), error -> got.add(error.getType(), error.getOriginal() == null ? null : error.getOriginal().getMessage()));
		return got.await();
	}

	@Test
	public void anAccountIsRegisteredForTransferLookedUpAndMovedToAnotherDevice() throws Exception {
		IGGAccountSession first = guest(null);
		IGGAccountTransferRegistrationProfile profile = new IGGAccountTransferRegistrationProfile();
		profile.setName("Knight");
		profile.setIGGId(first.getIGGId());
		profile.setVersion(3);
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("level", "12");
		profile.setExtra(extra);
		IGGAccountTransferAgent agent = new IGGAccountTransferAgent(IGGSDK.sharedInstance().getGameId());
		Got registered = new Got(), ticks = new Got(), found = new Got();
		agent.registerForTransfer(new IGGAccountTransferParticipator(), profile, (registration, error) -> registered.add(registration, error.isNone()));
		IGGAccountTransferRegistration registration = (IGGAccountTransferRegistration) registered.await()[0];
		String token = registration.getTransferToken();
		// The readable token groups its first twelve characters in fours, e.g. "ABCDEFGHIJKL"
		// becomes "ABCD EFGH IJKL".
		assertEquals(token.substring(0, 4) + " " + token.substring(4, 8) + " " + token.substring(8, 12), registration.readableTransferToken());
		registration.getCountdownTimer().start(new IGGAccountTransferRegistrationExpirationCountdownTimerListener() {
			public void expired() {
				ticks.add(-1);
			}

			public void tick(int secondsRemaining) {
				ticks.add(secondsRemaining);
			}
		});
		// The first tick must report more than 590 seconds left, so the registration starts with
		// close to ten minutes to run.
		assertTrue((Integer) ticks.await()[0] > 590);
		// Stopping the agent stops the countdown, so no further ticks are added after this point.
		agent.stop();

		IGGAccountSession second = guest("aid=00000000000000b2");
		// The lookup runs as a guest of another device and must return the profile saved at
		// registration.
		agent.registrationOf(token, new IGGAccountTransferParticipator(), (r, error) -> found.add(r.accountProfile()));
		IGGAccountTransferRegistrationProfile read = (IGGAccountTransferRegistrationProfile) found.await()[0];
		assertEquals("Knight/" + first.getIGGId() + "/3/{level=12}", read.getName() + "/" + read.getIGGId() + "/" + read.getVersion() + "/" + read.getExtra());
		assertArrayEquals(new Object[] { IGGError.Type.NONE, null }, transfer(agent, registration));
		// After the transfer this device's guest login returns the first account rather than the
		// second device's own.
		assertEquals(first.getIGGId(), guest(null).getIGGId());
		assertNotEquals(second.getIGGId(), first.getIGGId());

		// A registration already used for a transfer fails with a business error, server code
		// "300".
		assertArrayEquals(new Object[] { IGGError.Type.BUSINESS, "300" }, transfer(agent, registration));
		Got again = new Got(), expired = new Got();
		agent.registerForTransfer(new IGGAccountTransferParticipator(), profile, (r, error) -> again.add(r));
		IGGAccountTransferRegistration late = (IGGAccountTransferRegistration) again.await()[0];
		// Setting the server record's expiry to 0 makes the new registration expired without
		// waiting.
		accounts.transfers.get(late.getTransferToken()).expires = 0;
		agent.registrationOf(late.getTransferToken(), new IGGAccountTransferParticipator(), (r, error) -> expired.add(r.accountProfile().getName(), error.getType()));
		// An expired registration gives no profile name and a business error, and transferring it
		// fails like a used one.
		assertArrayEquals(new Object[] { null, IGGError.Type.BUSINESS }, expired.await());
		assertArrayEquals(new Object[] { IGGError.Type.BUSINESS, "300" }, transfer(agent, late));
		assertArrayEquals(new Object[] { null, IGGError.Type.REMOTE },
				offline(got -> agent.registerForTransfer(new IGGAccountTransferParticipator(), profile, (r, error) -> got.add(r, error.getType()))));
		Got nameless = new Got(), unreadable = new Got(), garbled = new Got();
		agent.registerForTransfer(new IGGAccountTransferParticipator(), new IGGAccountTransferRegistrationProfile(), (r, error) -> nameless.add(r));
		// A profile registered without any fields can still be registered, but reading it back
		// fails with a system error.
		agent.registrationOf(((IGGAccountTransferRegistration) nameless.await()[0]).getTransferToken(), new IGGAccountTransferParticipator(), (r, error) -> unreadable.add(error.getType()));
		assertEquals(IGGError.Type.SYSTEM, unreadable.await()[0]);
		// An HTTP 200 reply with a body that is not JSON must give an empty token and a system
		// error.
		server.route("/public/getTransferKey", call -> new IGGStandInServer.Reply(200, "Bad Gateway"));
		try {
			agent.registerForTransfer(new IGGAccountTransferParticipator(), profile, (r, error) -> garbled.add(r.getTransferToken(), error.getType()));
			assertArrayEquals(new Object[] { "", IGGError.Type.SYSTEM }, garbled.await());
		} finally {
			// Restores the normal transfer key handler for later tests.
			server.route("/public/getTransferKey", accounts::transferKey);
		}

		// Rebuilds the first device's old session from its saved key; after the transfer,
		// auto-login is expected to report it as expired.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, first.getIGGId(), first.getAccesskey(), false, "", "", "");
		assertEquals("the old device's session lost the account", true, autoLogin(null)[1]);
	}
}
