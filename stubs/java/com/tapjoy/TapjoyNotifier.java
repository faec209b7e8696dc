/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyNotifier): result of a points query. */
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
