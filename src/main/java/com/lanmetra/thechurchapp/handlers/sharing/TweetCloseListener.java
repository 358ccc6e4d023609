/*
 * Closes the tweet screen on tap by finishing the fragment's hosting activity, without posting
 * anything.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

class TweetCloseListener implements View.OnClickListener {
	final TwitterTweetFragment fragment;
	
	TweetCloseListener(TwitterTweetFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		fragment.finishActivity();
	}
}
