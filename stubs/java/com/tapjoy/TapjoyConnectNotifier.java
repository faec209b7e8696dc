/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyConnectNotifier): result of requestTapjoyConnect. */
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
