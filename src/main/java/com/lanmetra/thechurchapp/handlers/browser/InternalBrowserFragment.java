/*
 * Shows the handler's feed url in a WebView with JavaScript on, loading it in setupViews once the
 * base class has inflated the layout; followed links stay in the same view.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;

/**
 * The internal browser's screen: a WebView showing the handler's url; links open in it too.
 */
public class InternalBrowserFragment extends BaseFragment {
	/**
	 * setupViews reads the handler, which only the other constructor sets.
	 */
	public InternalBrowserFragment() { }

	@SuppressLint("ValidFragment")
	public InternalBrowserFragment(InternalBrowserHandler handler) {
		super(handler);
	}

	@Override
	public int getLayoutId() {
		return R.layout.internal_browser;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setupViews() {
		WebView webView = (WebView) findView(R.id.browser_web_view);
		// A plain WebViewClient makes followed links load in this WebView instead of going to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(handler.getFeedUri().toString());
	}
}
