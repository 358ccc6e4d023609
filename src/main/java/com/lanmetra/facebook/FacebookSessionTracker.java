package com.lanmetra.facebook;

import android.content.Context;

import com.facebook.android.Facebook;

/**
 * Saves the session when it opens and clears the store when a login finishes. The other two events
 * do nothing.
 */
public class FacebookSessionTracker implements SessionListener, FacebookListener {
    private Context context;
    private Facebook session;

    public FacebookSessionTracker(final Context applicationContext, final Facebook aSession) {
        this.context = applicationContext;
        this.session = aSession;
    }

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginFinished() {
        FacebookSessionStore.clear(context);
    }

    @Override
    public void onUserNameReceived(String name) {
    }

    @Override
    public void onSessionOpened() {
        FacebookSessionStore.save(session, context);
    }
}
