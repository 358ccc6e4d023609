// Stand-in for the Facebook SDK's utility class (com.facebook.android.Util): parses a response.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	/**
	 * The response as JSON; one holding an "error" object throws its message as a FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
