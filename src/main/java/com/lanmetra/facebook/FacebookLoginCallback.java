package com.lanmetra.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * On success, notifies that the session opened. Every failure path, including cancel, reports its
 * text through notifyFacebookAuthFailed.
 */
public class FacebookLoginCallback implements Facebook.DialogListener {
	@Override
	public void onComplete(Bundle values) {
		FacebookCallbackRegistry.notifySessionOpened();
	}
	@Override public void onFacebookError(FacebookError e) { FacebookCallbackRegistry.notifyFacebookAuthFailed(e.getMessage()); }
	@Override public void onError(DialogError e) { FacebookCallbackRegistry.notifyFacebookAuthFailed(e.getMessage()); }
	@Override public void onCancel() { FacebookCallbackRegistry.notifyFacebookAuthFailed("Action Canceled"); }
}
