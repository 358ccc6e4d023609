// Stand-in for the Facebook SDK's request runner (obfuscated as com.a.a.a): answers graph requests
// for the session from memory, as the service would: GET "me" is the signed-in user, POST "me/feed"
// keeps the posted message and answers its id. Logout ends the session.
package com.a.a;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class a {
	private static final String USER_ID = "100001";
	private static final String USER_NAME = "Test User";
	private static final List<String> posts = new ArrayList<String>();

	private final e session;

	/**
	 * Request listener: the response text, or the failure, with the state the request was given.
	 */
	public interface a_2 {
		void a(String response, Object state);
		void a(g error, Object state);
		void a(FileNotFoundException error, Object state);
		void a(IOException error, Object state);
		void a(MalformedURLException error, Object state);
	}

	public a(e session) {
		this.session = session;
	}

	/**
	 * Runs a graph request on a background thread.
	 */
	public void a(final String path, final Bundle params, final String method, final a_2 listener, final Object state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.a(respond(path, params, method), state);
			}
		}).start();
	}

	/**
	 * Logs out: the session loses its token; the listener hears "true" on a background thread.
	 */
	public void a(Context context, final a_2 listener) {
		session.a((String) null);
		session.a(0L);
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.a("true", null);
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
			if (!session.a()) {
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
