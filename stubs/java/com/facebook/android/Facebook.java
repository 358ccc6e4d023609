// Stand-in for the Facebook SDK's session (com.facebook.android.Facebook): holds the app id and
// the access token with its expiry; authorize signs the user in by granting a token.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String token;
	private long expires;

	/**
	 * Dialog listener: told the outcome of authorize.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError error);
		void onError(DialogError error);
		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Valid while it holds a token that has not expired (an expiry of 0 never expires).
	 */
	public boolean isSessionValid() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	/**
	 * Signs the user in for the permissions and answers the listener on the main thread.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		// The SDK opens a sign-in dialog; this stub grants a token at once and ignores permissions
		// and activityCode.
		token = appId + "-" + UUID.randomUUID();
		expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
		final Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public String getAccessToken() {
		return token;
	}

	public void setAccessToken(String accessToken) {
		token = accessToken;
	}

	public long getAccessExpires() {
		return expires;
	}

	public void setAccessExpires(long expiresAt) {
		expires = expiresAt;
	}
}
