package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class TweetLogoutListener implements View.OnClickListener {
	/**
	 * Both fields receive the same fragment; only fragment is used.
	 */
	final TwitterTweetFragment tweetFragment;
	final TwitterTweetFragment fragment;
	
	TweetLogoutListener(TwitterTweetFragment tweetFragment, TwitterTweetFragment fragment) {
		super();
		this.tweetFragment = tweetFragment;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		// Logs out and closes the screen.
		fragment.logout();
	}
}
