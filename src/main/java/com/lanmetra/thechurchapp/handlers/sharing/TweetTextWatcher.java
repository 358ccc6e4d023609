/*
 * Keeps the tweet fragment's character count in step with its text box; only the after-change
 * callback does work, and it reads nothing from the edit itself.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.text.Editable;
import android.text.TextWatcher;

class TweetTextWatcher implements TextWatcher {
	final TwitterTweetFragment fragment;
	
	TweetTextWatcher(TwitterTweetFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Every edit refreshes the characters-left counter.
		fragment.updateCharacterCount();
	}
}
