/* Stand-in for Google Play services base (com.google.android.gms.common.ConnectionResult):
 * the status codes the stand-in's availability check returns. */
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
