package com.lanmetra.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the session's access token and expiry in preferences, so a sign-in outlives the app.
 */
public class FacebookSessionStore {
    private static final String PREFS = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    public static void save(final Facebook session, final Context context) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        // commit() writes synchronously, so a restore() right after this call reads the new token
        // and expiry.
        editor.commit();
    }

    /**
     * Fills the session from the store; answers whether the restored session is valid.
     */
    public static boolean restore(final Facebook session, final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With nothing stored, the session gets a null token and an expiry of 0.
        session.setAccessToken(prefs.getString(TOKEN, null));
        session.setAccessExpires(prefs.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }

    /**
     * Removes every key in this preferences file, the token and the expiry alike.
     */
    public static void clear(final Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
