/*
 * Shows a Twitter username and password form over a dark overlay and signs in through a
 * TwitterSession. Tapping login shows the spinner and hands the trimmed fields to the session;
 * results come back through onTaskSuccess or onError under the "authentication_task" requester. On
 * success, or at once when the session is already authenticated at view creation, it marks the
 * TwitterHandler authenticated, navigates with that handler again and finishes this activity.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.TaskCallback;
import com.lanmetra.util.TwitterSession;

public class TwitterLoginFragment extends BaseFragment implements TaskCallback {
	private TwitterSession twitterSession;
	
	public TwitterLoginFragment() {}
	
	@SuppressLint("ValidFragment")
	public TwitterLoginFragment(TwitterHandler handler) {
		super(handler);

	}
	
	void setSpinnerVisibility(int visibility) {
		((ProgressBar)findView(R.id.spinner)).setVisibility(visibility);
	}
	
	private void setFieldText(int id, String value) {
		final EditText view = (EditText)findView(id);
		view.setText(value);
	}
	
	/**
	 * Trimmed, so leading or trailing spaces in the username or password are dropped before they
	 * reach the session.
	 */
	private String getFieldText(int id) {
		final EditText view = (EditText)findView(id);
		return view.getText().toString().trim();
	}
	
	private void setupCloseButton() {
		final ImageButton closeButton = (ImageButton)findView(R.id.close);
		closeButton.setOnClickListener(new LoginCloseListener(this));
	}
	
	private void setupLoginButton() {
		Button button = (Button)findView(R.id.login_button);
		button.setOnClickListener(new LoginButtonListener(this));
	}
	
	/**
	 * Copies both fields into the session before authenticate; it needs twitterSession, which
	 * onCreateView creates.
	 */
	final void login() {
		final String username = getFieldText(R.id.username);
		final String password = getFieldText(R.id.password);
		
		twitterSession.setUsername(username);
		twitterSession.setPassword(password);
		
		twitterSession.authenticate();
	}
	
	private void onLoginSuccess() {
		final TwitterHandler handler = (TwitterHandler)this.handler;
		
		handler.setAuthenticated(true);
		handler.navigate(getActivity());
		
		finishLogin();
	}
	
	final void finishLogin() {
		setSpinnerVisibility(View.GONE);
		getActivity().finish();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.twitter_login;
	}
	
	@Override
	public void onError(String requester) {
		setSpinnerVisibility(View.GONE);

		// Only an authentication failure alerts the user and clears the password; the spinner is
		// hidden for any requester.
		if (requester.equals("authentication_task")) {
			final String title = getString(R.string.login_failed);
			final String message = getString(R.string.login_failed_instructions);
			
			AppContext.showAlert(getActivity(), title, message);
			setFieldText(R.id.password, "");
		} 
	}
	
	@Override
	public void onTaskSuccess(String requester, Object result) {
		setSpinnerVisibility(View.GONE);
		
		if (requester.equals("authentication_task")) {
			onLoginSuccess();
		}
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
		
		setupCloseButton();
		setupLoginButton();
		
		// The session is created after the buttons are wired; an already authenticated session
		// skips the form and goes straight to onLoginSuccess.
		twitterSession = new TwitterSession(this);
		if (twitterSession.isAuthenticated()) {
			onLoginSuccess();
		}
		
		return view;
	}
}
