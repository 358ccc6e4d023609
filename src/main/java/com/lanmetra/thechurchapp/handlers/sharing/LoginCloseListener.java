package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class LoginCloseListener implements View.OnClickListener {
	/**
	 * Both fields receive the same fragment; only fragment is used.
	 */
	final TwitterLoginFragment loginFragment;
	final TwitterLoginFragment fragment;
	
	LoginCloseListener(TwitterLoginFragment loginFragment, TwitterLoginFragment fragment) {
		super();
		this.loginFragment = loginFragment;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Closing simply ends the activity without logging in.
		fragment.finishLogin();
	}
}
