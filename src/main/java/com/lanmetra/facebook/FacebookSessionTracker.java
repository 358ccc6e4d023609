package com.lanmetra.facebook;

import android.content.Context;

import com.facebook.android.Facebook;

/**
 * Saves the session when it opens and clears the store when a logout finishes. The other two events
 * do nothing.
 */
public class FacebookSessionTracker implements LogoutListener, FacebookListener {
    private Context context;
    private Facebook session;

    public FacebookSessionTracker(final Context applicationContext, final Facebook session) {
        this.context = applicationContext;
        this.session = session;
    }

    @Override
    public void onLogoutStarted() {
    }

    @Override
    public void onLogoutFinished() {
        FacebookSessionStore.clear(context);
    }

    @Override
    public void onFacebookAuthFailed(String error) {
    }

    @Override
    public void onSessionOpened() {
        FacebookSessionStore.save(session, context);
    }
}
