/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Request), no Facebook server: the /me
 * request answers, posted on the main looper, with a user computed from the session's access token
 * when the session is open, or with no user and an error otherwise (also after a test's own call
 * setOffline(true), as when the network is down). */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static boolean sOffline;
	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void setOffline(boolean offline) {
		sOffline = offline;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphUser user = null;
				FacebookException error = null;
				if (sOffline) {
					error = new FacebookException("Network is unreachable");
				} else if (mSession != null && mSession.isOpened()) {
					String hash = Session.hash("me|" + mSession.getAccessToken());
					String id = String.valueOf(Long.parseLong(hash.substring(0, 13), 16));
					user = new GraphUser(id, "User " + id.substring(0, 4));
				} else {
					error = new FacebookException("Session: an attempt was made to request on a session that is not open");
				}
				if (mCallback != null) {
					mCallback.onCompleted(user, new Response(error));
				}
			}
		});
	}
}
