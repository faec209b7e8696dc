/* Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.WebDialog), no Facebook server:
 * the requests dialog completes, posted on the main looper, with a computed request id when the
 * session is open and the message is not empty, or with a FacebookException otherwise. After a
 * test's own call setUserCancels(true) the user cancels inside it: no error and no request id. */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static boolean sUserCancels;
	private final Context mContext;
	private final Session mSession;
	private final String mTitle;
	private final String mMessage;
	private final OnCompleteListener mListener;

	private WebDialog(RequestsDialogBuilder builder) {
		mContext = builder.mContext;
		mSession = builder.mSession;
		mTitle = builder.mTitle;
		mMessage = builder.mMessage;
		mListener = builder.mListener;
	}

	public static void setUserCancels(boolean cancels) {
		sUserCancels = cancels;
	}

	public void show() {
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener == null) {
					return;
				}
				if (mSession == null || !mSession.isOpened()) {
					mListener.onComplete(null, new FacebookException("Attempted to use a session that was not open."));
				} else if (TextUtils.isEmpty(mMessage)) {
					mListener.onComplete(null, new FacebookException("The requests dialog needs a message."));
				} else if (sUserCancels) {
					mListener.onComplete(new Bundle(), null);
				} else {
					Bundle values = new Bundle();
					String seed = mSession.getAccessToken() + "|" + mTitle + "|" + mMessage + "|" + System.nanoTime();
					String hash = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
					values.putString("request", String.valueOf(Long.parseLong(hash.substring(0, 13), 16)));
					mListener.onComplete(values, null);
				}
			}
		});
	}

	public static class RequestsDialogBuilder {
		private final Context mContext;
		private final Session mSession;
		private String mTitle;
		private String mMessage;
		private OnCompleteListener mListener;

		public RequestsDialogBuilder(Context context, Session session) {
			mContext = context;
			mSession = session;
		}

		public RequestsDialogBuilder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public RequestsDialogBuilder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}
}
