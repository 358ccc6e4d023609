/*
 * Starts a Twitter login when the login button is tapped, showing the fragment's spinner before
 * calling its login method.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {
	final TwitterLoginFragment fragment;
	
	LoginButtonListener(TwitterLoginFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.setSpinnerVisibility(View.VISIBLE);
		fragment.login();
	}
}
