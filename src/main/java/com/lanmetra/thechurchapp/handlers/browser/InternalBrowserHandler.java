package com.lanmetra.thechurchapp.handlers.browser;

import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * Shows its feed url inside the app, in a WebView.
 */
public class InternalBrowserHandler extends NavigationHandler {
	protected BaseFragment fragment = null;

	public InternalBrowserHandler() {
		super();

		type = HandlerType.InternalBrowser;
	}

	/**
	 * The page is loaded by the WebView itself, so there is nothing to fetch first.
	 */
	@Override
	public boolean loadData() {
		getFragment().initializeContent();
		return true;
	}

	@Override
	public BaseFragment getFragment() {
		// Made once and reused, so loadData and the host activity work with the same fragment.
		if (fragment == null) {
			fragment = new InternalBrowserFragment(this);
		}
		return fragment;
	}
}
