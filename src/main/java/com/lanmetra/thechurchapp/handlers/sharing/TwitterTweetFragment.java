/*
 * Shows the tweet composer for a signed-in Twitter user: a greeting with the session's username, a
 * text box prefilled from the TwitterHandler's status and link, a remaining-character count, and
 * tweet, logout and close buttons. Posting sends the trimmed text through the TwitterSession. The
 * result returns via onTaskSuccess or onError under the "new_status_task" requester, which either
 * shows a confirmation and finishes the activity or shows an alert.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.TaskCallback;
import com.lanmetra.util.TwitterSession;
import com.lanmetra.util.TwitterStatusTask;

public class TwitterTweetFragment extends BaseFragment implements TwitterStatusTask.StatusListener, TaskCallback {
	private TwitterSession twitterSession;
	
	public TwitterTweetFragment() {}
	
	@SuppressLint("ValidFragment")
	public TwitterTweetFragment(TwitterHandler handler) {
		super(handler);
		
	}
	
	private String getFieldText(int id) {
		final EditText view = (EditText)findView(id);
		return view.getText().toString().trim();
	}
	
	private void setFieldText(int id, String text) {
		final TextView view = (TextView)findView(id);
		view.setText(text);
	}
	
	void setSpinnerVisibility(int visibility) {
		final ProgressBar spinner = (ProgressBar)findView(R.id.spinner);
		spinner.setVisibility(visibility);
	}
	
	private void setupCloseButton() {
		final ImageButton button = (ImageButton)findView(R.id.close);
		button.setOnClickListener(new TweetCloseListener(this));
	}
	
	private void setupLogoutButton() {
		final TextView button = (TextView)findView(R.id.logout);
		button.setOnClickListener(new TweetLogoutListener(this));
	}
	
	private void showGreeting() {
		setFieldText(R.id.hello, String.format("Hello, %s", twitterSession.getUsername()));
	}
	
	private void setupTweetButton() {
		final Button button = (Button)findView(R.id.tweet_button);
		button.setOnClickListener(new TweetButtonListener(this));
	}
	
	private void prefillTweet() {
		final TwitterHandler handler = (TwitterHandler)this.handler;
		
		// When a link is set, a TwitterStatusTask loads it and hands text back through appendText;
		// with no link no task is started.
		if (handler.url != null) {
			TwitterStatusTask statusTask = new TwitterStatusTask(this);
			statusTask.loadUrl(handler.url);
		}
		
		// The text watcher and counter are attached with or without a status, so an appended
		// link is counted too.
		final TextView view = (TextView)findView(R.id.text);
		if (handler.status != null) view.setText(handler.status);
		view.addTextChangedListener(createTextWatcher());
		
		updateCharacterCount();
	}
	
	final void postTweet() {
		final String status = getFieldText(R.id.text);
		twitterSession.postStatus(status);
	}
	
	/**
	 * Counts down from 140 using the trimmed text: 150 characters gives -10, shown in red, while
	 * 140 or fewer gives zero or more, shown in white.
	 */
	final void updateCharacterCount() {
		final TextView view = (TextView)findView(R.id.count);
		
		int length = 140 - getFieldText(R.id.text).length();
		view.setText(String.valueOf(length));

		int resId = length < 0 ? R.color.error_red : R.color.white;
		view.setTextColor(getActivity().getResources().getColor(resId));
	}
	
	/**
	 * Calls the static TwitterSession.logout rather than going through this fragment's session,
	 * then finishes the activity, closing the composer.
	 */
	final void logout() {
		TwitterSession.logout();
		finishActivity();
	}
	
	final void finishActivity() {
		getActivity().finish();
	}
	
	private TextWatcher createTextWatcher() {
		return new TweetTextWatcher(this);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.twitter_tweet;
	}
	
	@Override
	public void onError(String requester) {
		setSpinnerVisibility(View.GONE);
		
		// Only a failed status post alerts the user; the spinner is hidden whatever the requester,
		// and the typed text is left in place.
		if (requester.equals("new_status_task")) {
			final String title = getString(R.string.twitter_failed);
			final String message = getString(R.string.twitter_failed_instructions);
			
			AppContext.showAlert(getActivity(), title, message);
		}
	}
	
	@Override
	public void onTaskSuccess(String requester, Object result) {
		setSpinnerVisibility(View.GONE);
		
		if (requester.equals("new_status_task")) {
			AppContext.showMessage(getActivity(), getString(R.string.twitter_status_updated));
			finishActivity();
		}
	}
	
	@Override
	public void appendText(String requester, String text) {
		final TextView view = (TextView)findView(R.id.text);
		// Adds the text after the current contents with one space between, so "Hi" plus a link "x"
		// gives "Hi x".
		view.setText(String.format("%s %s", view.getText(), text));
	}
	
	@Override
	public int getBackgroundColor() {
		return R.color.overlay_sharing_black;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setBackgroundColor(getBackgroundColor());
		getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The session is created before the other setup steps, since showGreeting reads its
		// username and postTweet posts through it.
		twitterSession = new TwitterSession(this);
		
		setupCloseButton();
		setupLogoutButton();
		
		showGreeting();
		
		setupTweetButton();
		prefillTweet();
		
		return view;
	}
}
