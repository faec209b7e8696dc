/* Stand-in for the Tapjoy legacy SDK (com.tapjoy.TapjoyDisplayAdNotifier): result of a display ad request. */
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
