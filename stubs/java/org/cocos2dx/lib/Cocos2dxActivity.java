/* Stand-in for the cocos2d-x Java layer (org.cocos2dx.lib.Cocos2dxActivity): the engine's
 * activity without the GL engine. A black FrameLayout stands for the GL surface view. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		FrameLayout glView = new FrameLayout(this);
		glView.setBackgroundColor(Color.BLACK);
		setContentView(glView);
	}
}
