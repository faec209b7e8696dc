package com.syvitia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.NetTool;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.GameDelegate;
import com.syvitia.sdk.IGGSDK;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting on background work and reading what the game stand-in printed. */
public final class TestSupport {

	private static ByteArrayOutputStream printed;
	private static PrintStream original;

	private TestSupport() {
	}

	/** Sets the SDK up the way CastleClash.onCreate does, on this test's application. */
	public static IGGSDK sdkAsCastleClashSetsItUp() {
		Application app = RuntimeEnvironment.getApplication();
		IGGSDK sdk = IGGSDK.sharedInstance();
		sdk.setGameDelegate(new GameDelegate());
		sdk.setGameId(NetTool.getConfigXml(app, "GameID"));
		sdk.setPaymentKey(NetTool.getConfigXml(app, "BaseKey"));
		sdk.setApplication(app);
		sdk.initialize();
		return sdk;
	}

	/** Installs Google Play services on this test's device. */
	public static void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	/** Runs the main looper and waits (up to ten seconds) until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Everything printed to System.out from now on (the game stand-in prints there too). */
	public static synchronized void capturePrinted() {
		printed = new ByteArrayOutputStream();
		if (original != null) {
			return;
		}
		original = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				original.write(b);
				synchronized (TestSupport.class) {
					printed.write(b);
				}
			}
		}, true));
	}

	public static synchronized String printed() {
		return printed.toString();
	}
}
