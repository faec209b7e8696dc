/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyVideoNotifier): video ad events. */
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoStart();

	void videoError(int statusCode);

	void videoComplete();
}
