/*
 * Checks the IGGSDK singleton as TestSupport.sdkAsCastleClashSetsItUp configures it: start
 * counting, value observers, how the device register id is built from Android, advertising, MAC
 * and UUID ids and normalised at each start, URL building per session, family, IDC and platform,
 * log endpoints, and small utilities. The SDK is shared by all tests, so tests that change its
 * family, IDC, platform or external-storage setting restore them in finally blocks. Device ids are
 * checked both in memory and in IGGDeviceStorage, since setApplication is expected to read,
 * normalise and write them back.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.syvitia.TestSupport;
import com.syvitia.sdk.IGGSDKConstant.CDNType;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.log.IGGLoggerHelper;
import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.util.APIUtils;
import com.syvitia.util.Currency;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.UUIDUtil;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/** S1, S2, S18, S26, S27: the SDK as CastleClash sets it up, device identity, URLs and utilities. */
@RunWith(RobolectricTestRunner.class)
public class IGGSDKTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theSdkHoldsWhatCastleClashSetsTellsObserversAndCountsStarts() {
		// Setup counts one start in the igg_app_profile storage and records a non-empty
		// FIRST_START_UP value.
		IGGSDK sdk = TestSupport.sdkAsCastleClashSetsItUp();
		assertEquals(app.getPackageName(), sdk.getAppId());
		LocalStorage profile = new LocalStorage(app, "igg_app_profile");
		assertEquals(1, profile.readInt("startCount"));
		assertFalse(profile.readString(IGGSDK.Notification.FIRST_START_UP).isEmpty());
		// Each initialize counts another start, so the count goes from 1 to 2.
		sdk.initialize();
		assertEquals(2, profile.readInt("startCount"));

		List<String> seen = new ArrayList<String>();
		// Observers get every value change as a key and value; the list records them in arrival
		// order.
		sdk.addValueObservor((key, value) -> seen.add(key + "=" + value));
		sdk.setGameId("1051019903");
		// Setting the game id is also expected to update the GeTui push storage, not only the SDK.
		assertEquals("1051019903", new IGGGeTuiPushStorageService(app).currentGameId());
		sdk.setGameId("1051019902");
		// Both changes are reported, in order, with the key gameId.
		assertEquals("[gameId=1051019903, gameId=1051019902]", seen.toString());
	}

	@Test
	public void theDeviceRegisterIdIsDerivedStoredAndTheSameOnTheNextStart() throws Exception {
		// Set before setup so the register id is built from this Android id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c01a7e4d388");
		TestSupport.installPlayServices();
		IGGSDK sdk = TestSupport.sdkAsCastleClashSetsItUp();
		// Right after setup only the Android id is known, so the id is "aid=<id>".
		assertEquals("aid=5f2b9c01a7e4d388", sdk.getDeviceRegisterId());
		// The advertising id arrives asynchronously; once it does, it is placed first, e.g.
		// "gaid=<36 characters>,aid=5f2b9c01a7e4d388".
		TestSupport.waitFor("the advertising id", () -> sdk.getDeviceRegisterId().startsWith("gaid="));
		String id = sdk.getDeviceRegisterId();
		assertTrue(id, id.matches("gaid=[0-9a-f-]{36},aid=5f2b9c01a7e4d388"));
		// The combined id must also be saved to device storage so the next start finds it.
		assertEquals(id, new IGGDeviceStorage(app).currentDeviceUID());

		sdk.setApplication(app);
		// A second setApplication stands for the next start and must return the saved id
		// unchanged.
		assertEquals(id, sdk.getDeviceRegisterId());
	}

	@Test
	public void storedIdsAreNormalisedAtStart() {
		IGGSDK sdk = TestSupport.sdkAsCastleClashSetsItUp();
		IGGDeviceStorage storage = new IGGDeviceStorage(app);
		// Each pair is a saved id and the id expected after the next start; for example a bare MAC
		// gets a "mac=" prefix, and a mixed list is reordered as gaid, mac, aid.
		String[][] cases = { { "AA:BB:CC:DD:EE:01", "mac=AA:BB:CC:DD:EE:01" },
				{ "aid=0000000000000000,x=1,gaid=G1", "gaid=G1" },
				{ "aid=5f2b9c01a7e4d388,mac=AA:BB:CC:DD:EE:01,gaid=G1", "gaid=G1,mac=AA:BB:CC:DD:EE:01,aid=5f2b9c01a7e4d388" },
				{ "uuid=sd-uuid-42", "uuid=sd-uuid-42" }, { "mac=02:00:00:00:00:00,aid=0000000000000000", "" } };
		for (String[] stored : cases) {
			storage.setDeviceUID(stored[0]);
			// Normalisation happens in setApplication, so each case reruns it after writing the
			// saved value.
			sdk.setApplication(app);
			assertEquals(stored[1], sdk.getDeviceRegisterId());
			// The normalised form must replace the saved one, not only the id held in memory.
			assertEquals(stored[1], storage.currentDeviceUID());
		}
	}

	@Test
	public void anEmulatorUsesTheInstallUuidAndAnSdCardUuidComesFirst() throws Exception {
		// With this fingerprint the SDK is expected to flag an emulator, use "uuid=" plus the
		// 36-character install UUID and save no device UID.
		ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:15");
		IGGSDK sdk = TestSupport.sdkAsCastleClashSetsItUp();
		IGGDeviceStorage storage = new IGGDeviceStorage(app);
		assertEquals("uuid=" + storage.getUUID(), sdk.getDeviceRegisterId());
		assertEquals(36, storage.getUUID().length());
		assertTrue(storage.getEmulatorFlag());
		assertEquals("", storage.currentDeviceUID());

		ShadowBuild.setFingerprint("robolectric");
		// External storage must be mounted for the SDK to read the UUID file kept under the
		// package's folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
		dir.mkdirs();
		Files.write(new File(dir, "gameinfo.properties").toPath(), "sd-uuid-42".getBytes());
		// Restored in finally because the setting stays on the shared SDK after the test.
		sdk.setUseExternalStorage(true);
		try {
			sdk.setApplication(app);
			// Clearing the install UUID makes UUIDUtil take the value from the external file;
			// reading it twice checks that a second read gives the same value.
			storage.setUUID("");
			assertEquals("sd-uuid-42", UUIDUtil.getUUID(app));
			assertEquals("sd-uuid-42", UUIDUtil.getUUID(app));
		} finally {
			sdk.setUseExternalStorage(false);
		}
		// The id built at setApplication keeps the external UUID even after the setting is turned
		// off again.
		assertEquals("uuid=sd-uuid-42", sdk.getDeviceRegisterId());
		assertEquals("uuid=sd-uuid-42", storage.currentDeviceUID());
	}

	@Test
	public void webAndEndpointUrlsFollowTheSdkStateAndTheSession() throws Exception {
		IGGSDK sdk = TestSupport.sdkAsCastleClashSetsItUp();
		// A guest session with access key "ak1"; the URLs below are expected to carry that key as
		// signed_key.
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "1001", "ak1", false, "", "", "");
		IGGURLBundle urls = IGGURLBundle.sharedInstance();
		assertEquals("http://goto.gamehub.example/game/forum/1051019902?signed_key=ak1", urls.forumURL());
		// The game_info part holds device details that vary by build, so it is split off, decoded
		// and only checked for the manufacturer and model.
		String[] livechat = urls.paymentLivechatURL().split("&game_info=");
		assertEquals("http://goto.gamehub.example/game/livechat/1051019902/payment?signed_key=ak1&uid=1001&username=1001", livechat[0]);
		assertTrue(URLDecoder.decode(livechat[1], "UTF-8").contains(";device:" + Build.MANUFACTURER + "," + Build.MODEL + ","));
		assertTrue(urls.serviceURL().startsWith("http://goto.gamehub.example/game/service/1051019902?mobile=1&login=1&signed_key=ak1&dev_ver=" + Build.MODEL));
		// The session is global, so it is dropped before the endpoint checks and before later
		// tests.
		IGGAccountSession.invalidateCurrentSession();

		assertEquals("http://nl-storage.example/push.php", new IGGStorage(IGGIDC.EU).getAPIURL("push.php"));
		// Family FP with the EU data centre switches both the config and product hosts.
		sdk.setFamily(IGGSDKConstant.IGGFamily.FP);
		sdk.setIDC(IGGIDC.EU);
		try {
			assertEquals("http://config-nl.familyportal.example/appconf/1051019902/main.xml", IGGURLHelper.getAppConfigURL("main", IGGAppConfigContentFormat.XML, CDNType.STATIC_ADDRESS));
			assertEquals("http://pay.familyportal.example/api/get_game_card.php", IGGURLHelper.getProductAPI());
			// The platform then overrides the family for the product API.
			sdk.setPlatform(IGGSDKConstant.IGGPlatform.M176);
			assertEquals("http://pay.mobilechannel.example/api/get_game_card.php", IGGURLHelper.getProductAPI());
			assertEquals("http://pay.paycenter.example/mycard/get_transaction.php", IGGURLHelper.getProductOrderNumberAPI("BlueMobile"));
		} finally {
			// Reset in finally because family, IDC and platform stay on the shared SDK.
			sdk.setFamily(null);
			sdk.setIDC(null);
			sdk.setPlatform(IGGSDKConstant.IGGPlatform.IGG);
		}
	}

	@Test
	public void logEndpointsFollowTheIdcAndFamily() {
		List<String> urls = new ArrayList<String>();
		for (IGGIDC idc : IGGIDC.values()) {
			urls.add(IGGLoggerHelper.ADXLogAPI(idc).replace("http://", "") + " " + IGGLoggerHelper.loginLogAPI(idc).replaceAll(".*/", ""));
		}
		assertEquals("[log-east.vendor-one.example/adlog.php loginlog.php, log-north.vendor-one.example/adlog.php loginlog.php, "
				+ "log-south.vendor-one.example/adlog.php loginlog.php, log-west.vendor-one.example/adlog.php loginlog.php]", urls.toString());
		// Under family FP both log APIs move to the second vendor's hosts, with SND mapped to the
		// east host and SG to the south one.
		IGGSDK.sharedInstance().setFamily(IGGSDKConstant.IGGFamily.FP);
		try {
			assertEquals("http://log-east.vendor-two.example/loginlog.php", IGGLoggerHelper.loginLogAPI(IGGIDC.SND));
			assertEquals("http://log-south.vendor-two.example/adlog.php", IGGLoggerHelper.ADXLogAPI(IGGIDC.SG));
			assertEquals("http://log-east.vendor-two.example/adlog.php", IGGLoggerHelper.ADXLogAPI(IGGIDC.SND));
		} finally {
			IGGSDK.sharedInstance().setFamily(null);
		}
	}

	@Test
	public void currencyByCountryAndTheSystemApi() {
		assertEquals("THB", Currency.getCurrency("TH"));
		// The country lookup is case-sensitive: "TH" gives THB, "th" gives null.
		assertNull(Currency.getCurrency("th"));
		assertEquals(Build.VERSION.SDK_INT, APIUtils.getSystemAPI());
		// The reported API level equals SDK_INT, and the Robolectric level counts as Honeycomb or
		// later.
		assertTrue(APIUtils.hasHoneycomb());
	}
}
