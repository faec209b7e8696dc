/* Stand-in for Google Play services auth
 * (com.google.android.gms.auth.GooglePlayServicesAvailabilityException); declared, never thrown by
 * the stand-in. */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	public GooglePlayServicesAvailabilityException(String message, Intent intent) {
		super(message, intent);
	}
}
