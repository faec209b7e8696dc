/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Response): the answer to a Request,
 * carrying the error when it failed. */
package com.facebook;

public class Response {
	private final FacebookException mError;

	Response(FacebookException error) {
		mError = error;
	}

	public final FacebookException getError() {
		return mError;
	}
}
