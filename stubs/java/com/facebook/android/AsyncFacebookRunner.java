// Stand-in for the Facebook SDK's request runner (com.facebook.android.AsyncFacebookRunner): answers
// graph requests for the session from memory, as the service would: GET "me" is the signed-in user,
// POST "me/feed" keeps the posted message and answers its id. Logout ends the session.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class AsyncFacebookRunner {
	private static final String USER_ID = "100001";
	private static final String USER_NAME = "Test User";
	private static final List<String> posts = new ArrayList<String>();

	private final Facebook session;

	/**
	 * Request listener: the response text, or the failure, with the state the request was given.
	 */
	public interface RequestListener {
		void onComplete(String response, Object state);
		void onFacebookError(FacebookError error, Object state);
		void onFileNotFoundException(FileNotFoundException error, Object state);
		void onIOException(IOException error, Object state);
		void onMalformedURLException(MalformedURLException error, Object state);
	}

	public AsyncFacebookRunner(Facebook session) {
		this.session = session;
	}

	/**
	 * Runs a graph request on a background thread.
	 */
	public void request(final String path, final Bundle params, final String method, final RequestListener listener, final Object state) {
		// The SDK sends the request over the network and can report I/O failures; this stub
		// answers from memory and only ever calls onComplete.
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(respond(path, params, method), state);
			}
		}).start();
	}

	/**
	 * Logs out: the session loses its token; the listener hears "true" on a background thread.
	 */
	public void logout(Context context, final RequestListener listener) {
		session.setAccessToken(null);
		session.setAccessExpires(0L);
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("true", null);
			}
		}).start();
	}

	/**
	 * The messages posted to the feed, oldest first (for a run to read back).
	 */
	public static List<String> posted() {
		synchronized (posts) {
			return new ArrayList<String>(posts);
		}
	}

	private String respond(String path, Bundle params, String method) {
		try {
			if (!session.isSessionValid()) {
				return error("OAuthException", "An active access token must be used");
			}
			if ("POST".equals(method) && "me/feed".equals(path)) {
				String message = params.getString("message");
				if (message == null || message.isEmpty()) {
					return error("FacebookApiException", "Missing message");
				}
				synchronized (posts) {
					posts.add(message);
					return new JSONObject().put("id", String.valueOf(posts.size())).toString();
				}
			}
			if ("GET".equals(method) && "me".equals(path)) {
				return new JSONObject().put("id", USER_ID).put("name", USER_NAME).toString();
			}
			return error("GraphMethodException", "Unsupported request: " + method + " " + path);
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static String error(String type, String message) throws JSONException {
		JSONObject error = new JSONObject().put("type", type).put("message", message);
		return new JSONObject().put("error", error).toString();
	}
}
