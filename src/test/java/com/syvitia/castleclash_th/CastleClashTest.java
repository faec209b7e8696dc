/*
 * Robolectric tests that drive the CastleClash activity and check its effects on the SDK
 * singleton, the view tree, the printed output and the shared IGGStandInServer. setUp clears the
 * server and restarts output capture, so each test reads only its own recorded calls and prints.
 */
package com.syvitia.castleclash_th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.InvokeHelper;
import com.syvitia.TestSupport;
import com.syvitia.host.IGGStandInServer;
import com.syvitia.sdk.IGGSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CastleClashTest {

	private IGGStandInServer server;

	@Before
	public void setUp() throws Exception {
		server = IGGStandInServer.shared();
		// The server object is shared between tests, so clearing keeps calls recorded by one test
		// out of the next.
		server.clear();
		TestSupport.capturePrinted();
	}

	@Test
	public void startShowsTheSplashThenHidesItAndStartsTheSdkAndTheGame() throws Exception {
		// This id is not in FilterAnroidId's invalid list, so the SDK keeps it and registers the
		// device as "aid=" plus this id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c01a7e4d388");
		ActivityController<CastleClash> controller = Robolectric.buildActivity(CastleClash.class);
		// The lifecycle stops at resume without visible(), so the splash is still showing when it
		// is checked.
		CastleClash activity = controller.create().start().postCreate(null).resume().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ImageView splash = findSplash(activity.getWindow().getDecorView());
		assertNotNull("the igglogo splash is on screen", splash);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(Color.BLACK, ((ColorDrawable) splash.getBackground()).getColor());

		assertSame(activity, InvokeHelper.GameInstance);
		assertEquals(android.os.Build.MODEL, CastleClash.mobileModel);
		IGGSDK sdk = IGGSDK.sharedInstance();
		assertEquals("1051019902", sdk.getGameId());
		assertEquals("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAstandin", sdk.getPaymentKey());
		assertSame(activity.getApplication(), sdk.getApplication());
		assertEquals("aid=5f2b9c01a7e4d388", sdk.getDeviceRegisterId());

		// Under Robolectric the uptime clock advances as the main looper runs, so the difference
		// measures how long visible() kept the splash up.
		long shown = SystemClock.uptimeMillis();
		controller.visible();
		assertEquals(View.GONE, splash.getVisibility());
		assertTrue(SystemClock.uptimeMillis() - shown >= 4000);
		// The game's DoInit only shows in printed output, so the test polls the captured text for
		// up to ten seconds.
		TestSupport.waitFor("the game's DoInit", () -> TestSupport.printed().contains("game: DoInit"));
	}

	@Test
	public void aLaunchFromAPushReportsTheMessageOpened() throws Exception {
		// The extras act as the push payload: "q42" must come back as qid and "4" as q_status.
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), CastleClash.class)
				.putExtra("", "q42").putExtra("status", "4");
		// setup() runs create, start, postCreate, resume and visible in turn.
		Robolectric.buildActivity(CastleClash.class, launch).setup();

		// Looked up by path; assertNotNull fails the test when no such call was recorded.
		IGGStandInServer.Call call = server.awaitCall("/api/set_msg_opened.php");
		assertNotNull(call);
		assertEquals("GET", call.method);
		assertEquals("push.example", call.host);
		assertEquals("q42", call.param("qid"));
		assertEquals("4", call.param("q_status"));
		// messageStates lists every state recorded for a qid, so "[4]" means exactly one report,
		// with state 4.
		assertEquals("[4]", server.messageStates.get("q42").toString());
	}

	/**
	 * Searches the view tree depth first for the first ImageView whose drawable was made from
	 * R.drawable.igglogo, or null; an ImageView without a drawable is skipped before shadowOf is
	 * called.
	 */
	private static ImageView findSplash(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.igglogo) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = findSplash(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
