/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoySpendPointsNotifier): result of spending points. */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
