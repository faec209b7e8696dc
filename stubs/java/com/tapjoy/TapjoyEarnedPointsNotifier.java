/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyEarnedPointsNotifier): points earned by the user. */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
