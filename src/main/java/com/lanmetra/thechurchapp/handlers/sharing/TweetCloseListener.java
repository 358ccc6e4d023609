package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class TweetCloseListener implements View.OnClickListener {
	/**
	 * Both fields receive the same fragment; only fragment is used.
	 */
	final TwitterTweetFragment tweetFragment;
	final TwitterTweetFragment fragment;
	
	TweetCloseListener(TwitterTweetFragment tweetFragment, TwitterTweetFragment fragment) {
		super();
		this.tweetFragment = tweetFragment;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		// Closing ends the activity without posting.
		fragment.finishActivity();
	}
}
