/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyFullScreenAdNotifier): result of getFullScreenAd. */
package com.tapjoy;

public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
