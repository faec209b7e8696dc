/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyViewNotifier): opening and closing of Tapjoy views (0 offer wall, 1 full-screen ad). */
package com.tapjoy;

public interface TapjoyViewNotifier {
	void viewWillOpen(int viewType);

	void viewDidOpen(int viewType);

	void viewWillClose(int viewType);

	void viewDidClose(int viewType);
}
