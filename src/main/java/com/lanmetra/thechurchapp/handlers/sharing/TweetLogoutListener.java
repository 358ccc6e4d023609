/*
 * Logs out of Twitter on tap through the fragment, which logs the session out and then finishes
 * the activity.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class TweetLogoutListener implements View.OnClickListener {
	final TwitterTweetFragment fragment;
	
	TweetLogoutListener(TwitterTweetFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		fragment.logout();
	}
}
