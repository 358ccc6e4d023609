/*
 * Posts the tweet when the tweet button is tapped, showing the spinner first; the fragment's task
 * callbacks hide it again.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class TweetButtonListener implements View.OnClickListener {
	final TwitterTweetFragment fragment;
	
	TweetButtonListener(TwitterTweetFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		fragment.setSpinnerVisibility(View.VISIBLE);
		fragment.postTweet();
	}
}
