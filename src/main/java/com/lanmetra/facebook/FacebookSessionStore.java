package com.lanmetra.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session's access token and expiry in preferences, so a sign-in outlives the app.
 */
public class FacebookSessionStore {
    private static final String PREFS = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    public static void save(final com.a.a.e session, final Context context) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.b());
        editor.putLong(EXPIRES, session.c());
        editor.commit();
    }

    /**
     * Fills the session from the store; answers whether the restored session is valid.
     */
    public static boolean restore(final com.a.a.e session, final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        session.a(prefs.getString(TOKEN, null));
        session.a(prefs.getLong(EXPIRES, 0));
        return session.a();
    }

    public static void clear(final Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
