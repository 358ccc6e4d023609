package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {
	/**
	 * Both fields receive the same fragment; only fragment is used.
	 */
	final TwitterLoginFragment loginFragment;
	final TwitterLoginFragment fragment;
	
	LoginButtonListener(TwitterLoginFragment loginFragment, TwitterLoginFragment fragment) {
		super();
		this.loginFragment = loginFragment;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// The spinner is shown before login starts, and login callbacks hide it again.
		fragment.setSpinnerVisibility(View.VISIBLE);
		fragment.login();
	}
}
