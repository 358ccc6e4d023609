/*
 * Closes the Twitter login screen on tap by calling finishLogin, which hides the spinner and
 * finishes the activity.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class LoginCloseListener implements View.OnClickListener {
	final TwitterLoginFragment fragment;
	
	LoginCloseListener(TwitterLoginFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.finishLogin();
	}
}
