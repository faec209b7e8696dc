/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyAwardPointsNotifier): result of awarding points. */
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
