// Stand-in for the Facebook SDK's utility class (obfuscated as com.a.a.i): parses a response.
package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class i {
	/**
	 * The response as JSON; one holding an "error" object throws its message as a g.
	 */
	public static JSONObject c(String response) throws JSONException, g {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new g(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
