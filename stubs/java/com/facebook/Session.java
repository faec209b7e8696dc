/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Session), no Facebook server. A login
 * allowed to show its UI opens the session with an access token computed from the package and the
 * time; the login result arrives posted on the main looper, or earlier through onActivityResult
 * with the SDK's login request code (RESULT_CANCELED fails it). Without login UI and no open
 * session the login fails (CLOSED_LOGIN_FAILED). */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;
	private String mLoginSeed;
	private StatusCallback mCallback;

	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	public static synchronized void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session active = getActiveSession();
		final Session session = active != null && active.isOpened() ? active : new Session();
		session.mCallback = callback;
		if (session.isOpened()) {
			session.post(session.mState, null);
		} else if (allowLoginUI) {
			synchronized (Session.class) {
				sActiveSession = session;
			}
			session.mState = SessionState.OPENING;
			session.mLoginSeed = activity.getPackageName() + "|" + System.currentTimeMillis();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					session.finishLogin(true);
				}
			});
		} else {
			session.mState = SessionState.CLOSED_LOGIN_FAILED;
			session.post(session.mState, new FacebookException("Login UI not allowed and no open session"));
		}
		return session;
	}

	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || mState != SessionState.OPENING) {
			return false;
		}
		finishLogin(resultCode == Activity.RESULT_OK);
		return true;
	}

	public final boolean isOpened() {
		return mState.isOpened();
	}

	public final SessionState getState() {
		return mState;
	}

	public final String getAccessToken() {
		return mAccessToken;
	}

	private void finishLogin(boolean granted) {
		if (mState != SessionState.OPENING) {
			return;
		}
		if (granted) {
			mAccessToken = "CAA" + hash(mLoginSeed);
			mState = SessionState.OPENED;
			post(mState, null);
		} else {
			mState = SessionState.CLOSED_LOGIN_FAILED;
			post(mState, new FacebookException("Log in attempt aborted."));
		}
	}

	private void post(final SessionState state, final Exception exception) {
		final StatusCallback callback = mCallback;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.call(Session.this, state, exception);
				}
			});
		}
	}

	static String hash(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}
}
