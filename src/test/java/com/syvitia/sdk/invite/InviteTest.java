/*
 * Drives the game's friend-invite flow and the draggable button under Robolectric. setUp asks the
 * game activity to invite, takes the activity it started for result, and builds the invite panel
 * from that same intent, so every test starts from a panel carrying the content "Play with me,
 * code 42". The tests click the panel's rows, build the Facebook friend activity from the intent
 * the panel starts, and feed results back from friend activity to panel to game. tearDown turns
 * the static offline and cancel switches back off, because they outlive a test.
 */
package com.syvitia.sdk.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.syvitia.TestSupport;
import com.syvitia.host.IGGStandInServer;
import com.syvitia.castleclash_th.CastleClash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The game's friend invite (A6) and the draggable button (A11). */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	private CastleClash game;
	/**
	 * The game's request to open the panel; its intent is used to build the panel and again to
	 * hand the panel's result back to the game.
	 */
	private ShadowActivity.IntentForResult started;
	private FriendInviteActivity panel;

	@Before
	public void setUp() throws Exception {
		// Clears what the shared test server recorded and drops any Facebook session, so a session
		// opened by an earlier test cannot count as opened here.
		IGGStandInServer.shared().clear();
		Session.setActiveSession(null);
		game = Robolectric.buildActivity(CastleClash.class).setup().get();
		game.inviteFriends("Join me", "Play with me, code 42");
		started = shadowOf(game).getNextStartedActivityForResult();
		// The panel must be started for result, and with exactly this request code.
		assertEquals(31767, started.requestCode);
		panel = Robolectric.buildActivity(FriendInviteActivity.class, started.intent).setup().get();
	}

	@After
	public void tearDown() {
		Request.setOffline(false);
		WebDialog.setUserCancels(false);
	}

	@Test
	public void thePanelSharesTheContentOrInvitesFacebookFriends() throws Exception {
		// The panel lists one row per channel, Facebook first and SMS second; each row shows its
		// label in the standard text1 view.
		LinearLayout rows = (LinearLayout) panel.findViewById(R.id.invatePanel);
		assertEquals(2, rows.getChildCount());
		assertEquals("Facebook", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("SMS", ((TextView) rows.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

		// The SMS row wraps a message intent in a chooser; the content travels in the inner
		// intent's sms_body extra.
		rows.getChildAt(1).performClick();
		Intent chooser = shadowOf(panel).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Play with me, code 42", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("sms_body"));

		// The Facebook row starts the friend activity for result; building it from that intent
		// runs it until it finishes by itself after the requests dialog.
		rows.getChildAt(0).performClick();
		Intent facebook = shadowOf(panel).getNextStartedActivityForResult().intent;
		Activity friends = Robolectric.buildActivity(FacebookFriendActivity.class, facebook).setup().get();
		TestSupport.waitFor("the requests dialog", friends::isFinishing);
		assertEquals("Facebook invite sent", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
		assertTrue(Session.getActiveSession().isOpened());
		// Passing the friend activity's OK back to the panel makes the panel set OK as its own
		// result.
		shadowOf(panel).receiveResult(facebook, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
		// The panel's result comes back to the game, which has no payment prepared yet.
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void aFailedProfileOrACancelInTheDialogEndsTheFacebookInviteCancelled() throws Exception {
		// Offline, the friend activity's profile request fails, so it finishes with a cancelled
		// result.
		Request.setOffline(true);
		Activity friends = Robolectric.buildActivity(FacebookFriendActivity.class).setup().get();
		TestSupport.waitFor("the profile request", friends::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(friends).getResultCode());

		Request.setOffline(false);
		// Online again but with the user cancelling the requests dialog: the toast reports a
		// failure and the result is still cancelled.
		WebDialog.setUserCancels(true);
		friends = Robolectric.buildActivity(FacebookFriendActivity.class).setup().get();
		TestSupport.waitFor("the requests dialog", friends::isFinishing);
		assertEquals("Facebook invite failed", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(friends).getResultCode());
	}

	@Test
	public void moreSharesToAnotherAppOrSaysThereIsNone() throws Exception {
		// With no activity registered for a plain-text send, the panel only shows a toast; a null
		// view is accepted.
		panel.onInviteMoreClicked(null);
		assertEquals("No app to share with", ShadowToast.getTextOfLatestToast());

		// Registers one activity that accepts ACTION_SEND of text/plain in the default category,
		// so the panel's query now finds one target.
		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		ShadowPackageManager pm = shadowOf(panel.getPackageManager());
		// Icon resource 1 of that package resolves to an adaptive icon built from a 48 by 48
		// bitmap, so the share list has an icon to load for the entry.
		pm.addActivityIfNotPresent(chat).icon = 1;
		BitmapDrawable layer = new BitmapDrawable(panel.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		pm.addDrawableResolution(chat.getPackageName(), 1, new AdaptiveIconDrawable(layer, layer));
		pm.addIntentFilterForActivity(chat, send);
		panel.onInviteMoreClicked(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picking the only entry sends the content to that activity as EXTRA_TEXT in an explicit
		// intent.
		shadowOf(dialog).clickOnItem(0);
		Intent shared = shadowOf(panel).getNextStartedActivity();
		assertEquals(chat, shared.getComponent());
		assertEquals("Play with me, code 42", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Every event carries down time and event time 0 and goes straight to the button, so x and y
	 * are in the button's own coordinates.
	 */
	private static void touch(DragButton button, int action, float x, float y) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void aDragMovesTheButtonAndSnapsItToTheNearerSideAPressClicks() throws Exception {
		// An absolute layout keeps the button's position in its LayoutParams x and y, which is
		// where a drop is read back.
		AbsoluteLayout screen = new AbsoluteLayout(panel);
		Display display = panel.getWindowManager().getDefaultDisplay();
		DragButton button = new DragButton(panel, display);
		screen.addView(button, new AbsoluteLayout.LayoutParams(40, 40, 100, 100));
		panel.setContentView(screen);
		int[] clicks = new int[1];
		button.setOnClickListener(v -> clicks[0]++);
		// Waits until layout has placed the button at x 100, so later positions can be compared
		// with it.
		TestSupport.waitFor("the layout", () -> button.getLeft() == 100);

		// A move right after the press counts as a press, not a drag: the click fires once and the
		// layout x stays 100.
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		touch(button, MotionEvent.ACTION_MOVE, 170, 120);
		touch(button, MotionEvent.ACTION_UP, 170, 120);
		assertEquals(1, clicks[0]);
		assertEquals(100, ((AbsoluteLayout.LayoutParams) button.getLayoutParams()).x);

		// After a 150 ms hold the same move drags: the button follows the finger by (170 − 20, 120
		// − 20), from 100,100 to 250,200.
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		Thread.sleep(150);
		touch(button, MotionEvent.ACTION_MOVE, 170, 120);
		TestSupport.waitFor("the move", () -> button.getLeft() == 250 && button.getTop() == 200);
		// Releasing at the button's centre ends the drag: x snaps to the right edge, display width
		// minus button width, y stays 200, and no further click fires.
		touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2, button.getHeight() / 2);
		AbsoluteLayout.LayoutParams dropped = (AbsoluteLayout.LayoutParams) button.getLayoutParams();
		assertEquals(display.getWidth() - button.getWidth(), dropped.x);
		assertEquals(200, dropped.y);
		assertEquals(1, clicks[0]);
	}
}
