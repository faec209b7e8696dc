/*
 * Checks helpers around the CastleClash activity: Tapjoy connection and offer display, a
 * native-library size check that kills the process, expansion file discovery and checksum
 * validation, and forwarding of the install referrer to two receivers. Each test starts from a
 * set-up activity with a cleared server and an empty record of killed processes, so kill checks
 * only see what the test itself caused. Process kills are read from ShadowProcess, and referrer
 * results from the preferences each receiver writes.
 */
package com.syvitia.castleclash_th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.syvitia.TestSupport;
import com.syvitia.host.IGGStandInServer;
import com.tapjoy.EasyAppPublisher;
import com.tapjoy.TapjoyCommon;
import com.tapjoy.TapjoyConnect;
import com.tordaro.XAPKManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The game's other helpers: Tapjoy, the anti-tamper check, the expansion file, the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {

	private CastleClash game;

	@Before
	public void setUp() throws Exception {
		IGGStandInServer.shared().clear();
		TestSupport.capturePrinted();
		game = Robolectric.buildActivity(CastleClash.class).setup().get();
		// Cleared after the activity is built, so killed() reports only kills caused by the test
		// body.
		ShadowProcess.clearKilledProcesses();
	}

	private String referrer(String sdk) {
		// Each receiver keeps the referrer in preferences named after its SDK, under the key
		// "referrer"; null means it has not written yet.
		return game.getSharedPreferences(sdk, Context.MODE_PRIVATE).getString("referrer", null);
	}

	private static boolean killed() {
		// ShadowProcess records kill requests instead of ending the test process, so the check
		// looks for this process's pid.
		return ShadowProcess.wasKilled(Process.myPid());
	}

	@Test
	public void tapjoyConnectsWithTheIggIdShowsTheOfferWallOrTheAdAndTheToastWhenNotConnected() {
		// The id passed in is expected to become the Tapjoy user id.
		game.initTapjoySDK("2100001234");
		assertEquals("2100001234", TapjoyConnect.getTapjoyConnectInstance().getUserId());
		TapjoyCommon.openOffer(game, TapjoyCommon.TAPJOY_SHOW_OFFERWALL);
		TapjoyCommon.openOffer(game, TapjoyCommon.TAPJOY_SHOW_VIDEO);
		assertTrue(TapjoyConnect.getTapjoyConnectInstance().isOfferWallShown());
		assertTrue(TapjoyConnect.getTapjoyConnectInstance().isFullScreenAdShown());
		// After destroy and the shutdown event, neither offer type may be shown; the user gets a
		// toast with the no-offers text instead.
		new TapjoyCommon().onDestory();
		TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
		TapjoyCommon.openOffer(game, TapjoyCommon.TAPJOY_SHOW_OFFERWALL);
		assertFalse(TapjoyConnect.getTapjoyConnectInstance().isOfferWallShown());
		TapjoyCommon.openOffer(game, TapjoyCommon.TAPJOY_SHOW_VIDEO);
		assertFalse(TapjoyConnect.getTapjoyConnectInstance().isFullScreenAdShown());
		assertEquals("There are no offers available in your location, or you have already completed them all.", ShadowToast.getTextOfLatestToast());

		Intent start = new Intent(game, EasyAppPublisher.class).putExtra("iggId", "2100001235");
		// Started with an iggId extra, the activity is expected to inflate its layout, switch the
		// Tapjoy user to that id and finish straight away.
		EasyAppPublisher publisher = Robolectric.buildActivity(EasyAppPublisher.class, start).create().get();
		assertTrue(publisher.isFinishing());
		assertNotNull(publisher.findViewById(R.id.PointsTextView));
		assertEquals("2100001235", TapjoyConnect.getTapjoyConnectInstance().getUserId());
		HashMap<String, String> offer = new HashMap<String, String>();
		offer.put("APPID", "app");
		offer.put("SECRET_KEY", "key");
		offer.put("DEBUGGABLE", "false");
		offer.put("IGGID", "2100001236");
		// The map supplies the connection settings; its IGGID entry is expected to replace the
		// Tapjoy user id.
		EasyAppPublisher.initTapjoyOffer(game, offer);
		assertEquals("2100001236", TapjoyConnect.getTapjoyConnectInstance().getUserId());
	}

	@Test
	public void anOversizedLibraryKillsTheGameANormalOneDoesNot() throws Exception {
		// The lib directory sits beside the files directory, inside the app's data directory,
		// where the size check looks for the library.
		File lib = new File(game.getFilesDir().getParentFile(), "lib");
		lib.mkdirs();
		try (RandomAccessFile so = new RandomAccessFile(new File(lib, "libgame.so"), "rw")) {
			// A 3000000-byte library must not trigger a kill.
			so.setLength(3000000L);
			CastleClash.RestSoList();
			// A kill that never happens cannot be awaited, so a fixed 200 ms pause gives the check
			// time before asserting that none occurred.
			Thread.sleep(200);
			assertFalse(killed());
			// This length is expected to trigger the kill, which is awaited because the check may
			// end after RestSoList returns.
			so.setLength(37717761L);
			CastleClash.RestSoList();
			TestSupport.waitFor("the game killed", GameHelpersTest::killed);
		} finally {
			// Deleted in finally so a failed assertion does not leave an oversized library for
			// later tests.
			new File(lib, "libgame.so").delete();
		}
	}

	@Test
	public void theExpansionFileIsHandedToTheEngineAndACorruptedOneDeleted() throws Exception {
		// Main expansion file of version 1 for this package, at the path under external storage
		// where XAPKManager looks for it.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.syvitia.castleclash_th/main.1.com.syvitia.castleclash_th.obb");
		obb.getParentFile().mkdirs();
		// Starts as 1024 zero bytes; the checksum printed below depends on exactly this content.
		byte[] data = new byte[1024];
		try (FileOutputStream out = new FileOutputStream(obb)) {
			out.write(data);
		}
		XAPKManager.init(game);
		assertTrue(XAPKManager.expansionFilesDelivered());
		// Once found, the file's path must be handed to the Cocos2d-x engine as the main expansion
		// path.
		assertEquals(obb.getPath(), Cocos2dxHelper.getMainObbPath());
		XAPKManager.validateXAPKZipFiles();
		// The check runs asynchronously and prints the file's digest; with a matching file it must
		// keep the file.
		TestSupport.waitFor("the check", () -> TestSupport.printed().contains("CheckMD5 check:0f343b0931126a20f133d67c2b018a3b"));
		assertTrue(obb.exists());

		// Changing a single byte changes the digest, so validation is expected to kill the process
		// and delete the file.
		data[0] = 1;
		try (FileOutputStream out = new FileOutputStream(obb)) {
			out.write(data);
		}
		XAPKManager.validateXAPKZipFiles();
		TestSupport.waitFor("the game killed", GameHelpersTest::killed);
		assertFalse(obb.exists());
	}

	@Test
	public void theInstallReferrerReachesAppsFlyerAndLine() throws Exception {
		// The referrer is sent percent-encoded; LINE stores it as received, AppsFlyer stores it
		// decoded.
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dinvite"));
		// Only LINE's value is awaited, so AppsFlyer's must already be stored when LINE's is.
		TestSupport.waitFor("both receivers", () -> "utm_source%3Dinvite".equals(referrer("line_freecoin")));
		assertEquals("utm_source=invite", referrer("appsflyer"));
		// A malformed referrer makes AppsFlyer's decoding throw; LINE still gets it.
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%zz"));
		TestSupport.waitFor("the LINE receiver", () -> "utm_source%zz".equals(referrer("line_freecoin")));
		// AppsFlyer keeps the value from the first broadcast, showing its failure on the malformed
		// text did not stop LINE's receiver.
		assertEquals("utm_source=invite", referrer("appsflyer"));
	}
}
