/*
 * The start (run by the README's start command through surefire, which gives it the class path
 * and the native library path): stands in for the Android host only. It starts the stand-in IGG server, launches
 * CastleClash under Robolectric through onCreate/onStart/onResume, lets the 4-second splash
 * run out and prints what the screen shows, what the SDK holds and what the game received.
 */
package com.syvitia.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvitia.castleclash_th.CastleClash;
import com.syvitia.sdk.IGGSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartCastleClash {

	@Test
	public void start() throws Exception {
		IGGStandInServer server = IGGStandInServer.shared();
		System.out.println("host: stand-in IGG server on 127.0.0.1:" + server.port());
		// The device's own identity, as a phone has one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c01a7e4d388");
		ActivityController<CastleClash> controller = Robolectric.buildActivity(CastleClash.class);
		CastleClash activity = controller.create().start().postCreate(null).resume().get();
		System.out.println("host: CastleClash resumed, requested orientation " + activity.getRequestedOrientation()
				+ " (landscape is " + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE + ")");
		printScreen(activity.getWindow().getDecorView(), "");
		long shown = SystemClock.uptimeMillis();
		controller.visible();
		System.out.println("host: window shown; the splash animation ran " + (SystemClock.uptimeMillis() - shown) + " ms");
		printScreen(activity.getWindow().getDecorView(), "");
		IGGSDK sdk = IGGSDK.sharedInstance();
		System.out.println("host: SDK game id " + sdk.getGameId() + ", payment key " + sdk.getPaymentKey()
				+ ", device register id " + sdk.getDeviceRegisterId());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printScreen(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		line.append(view.getVisibility() == View.VISIBLE ? " visible" : " hidden");
		if (view.getBackground() instanceof ColorDrawable) {
			line.append(String.format(" background #%08X", ((ColorDrawable) view.getBackground()).getColor()));
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			line.append(" image ").append(res == 0 ? "?" : view.getResources().getResourceEntryName(res));
		}
		System.out.println("screen: " + line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printScreen(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
