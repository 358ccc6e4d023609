// Stand-in for the Facebook SDK's session (obfuscated as com.a.a.e in the app's build): holds the
// app id and the access token with its expiry; authorize signs the user in by granting a token.
package com.a.a;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class e {
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String token;
	private long expires;

	/**
	 * Dialog listener: told the outcome of authorize.
	 */
	public interface a {
		void a(Bundle values);
		void a(g error);
		void a(d error);
		void a();
	}

	public e(String appId) {
		this.appId = appId;
	}

	/**
	 * Valid while it holds a token that has not expired (an expiry of 0 never expires).
	 */
	public boolean a() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	/**
	 * Signs the user in for the permissions and answers the listener on the main thread.
	 */
	public void a(Activity activity, String[] permissions, int activityCode, final a listener) {
		token = appId + "-" + UUID.randomUUID();
		expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
		final Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.a(values);
			}
		});
	}

	public String b() {
		return token;
	}

	public void a(String accessToken) {
		token = accessToken;
	}

	public long c() {
		return expires;
	}

	public void a(long expiresAt) {
		expires = expiresAt;
	}
}
