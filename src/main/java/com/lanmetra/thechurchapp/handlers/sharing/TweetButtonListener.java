package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class TweetButtonListener implements View.OnClickListener {
	/**
	 * Both fields receive the same fragment; only fragment is used.
	 */
	final TwitterTweetFragment tweetFragment;
	final TwitterTweetFragment fragment;
	
	TweetButtonListener(TwitterTweetFragment tweetFragment, TwitterTweetFragment fragment) {
		super();
		this.tweetFragment = tweetFragment;
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		// The spinner is shown first, and the status task callbacks hide it.
		fragment.setSpinnerVisibility(View.VISIBLE);
		fragment.postTweet();
	}
}
