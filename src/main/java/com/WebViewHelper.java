package com;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A web view over the game, hidden until the game shows a page; BACK navigates it while it is
 * visible.
 */
public class WebViewHelper {

	static Activity activity;
	static WebView webView;

	public static void Init(Activity ac) {
		activity = ac;
		webView = new WebView(ac);
		webView.setVisibility(View.GONE);
		ac.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static boolean CanGoBack() {
		if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
