package com.lanmetra.thechurchapp.handlers.appDetail;

import android.view.View;

/**
 * Start opens the app that the detail shows.
 */
class StartButtonClickListener implements View.OnClickListener {

	/**
	 * The fragment the button belongs to. A click runs openApp on it.
	 */
	final AppDetailFragment fragment;

	StartButtonClickListener(AppDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.openApp();
	}
}
