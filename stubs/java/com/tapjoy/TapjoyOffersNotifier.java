/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyOffersNotifier): result of showOffers. */
package com.tapjoy;

public interface TapjoyOffersNotifier {
	void getOffersResponse();

	void getOffersResponseFailed(String error);
}
