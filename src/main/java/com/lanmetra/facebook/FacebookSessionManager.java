/*
 * Lazily created singleton that owns the one Facebook session object and the AsyncFacebookRunner
 * that sends its Graph requests and logout. Construction builds the session from the app id
 * resource, restores any stored session, and registers a FacebookSessionTracker with the static
 * registry. Through that tracker, opened sessions are saved and a finished logout clears the
 * store. Requests pass straight through to the runner, which delivers results to the given
 * listener.
 */
package com.lanmetra.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;

public class FacebookSessionManager {
    private static FacebookSessionManager instance = null;

    private AsyncFacebookRunner asyncRunner;
    private Facebook session;
    private FacebookSessionTracker tracker;

    /**
     * The first call builds the manager and registers its tracker; later calls return the same
     * instance.
     */
    public static FacebookSessionManager getInstance() {
        if (instance == null) {
            instance = new FacebookSessionManager();
        }
        return instance;
    }

    private FacebookSessionManager() {
        initFacebook();
        // Runs after initFacebook because it loads stored data into the session object created
        // there.
        restoreSession();
    }

    private void initFacebook() {
        String appId = TheChurchApp.getAppContext().getString(R.string.facebook_app_id);
        session = new Facebook(appId);
        asyncRunner = new AsyncFacebookRunner(session);
    }

    private void restoreSession() {
        final Context appContext = TheChurchApp.getAppContext();
        // The restore result is only logged, so a missing or invalid stored session does not stop
        // construction.
        Log.d("FacebookSession", "Restored any previous facebook session.  Was it valid: " + Boolean.toString(FacebookSessionStore.restore(session, appContext)));
        tracker = new FacebookSessionTracker(appContext, session);
        // Registered once per instance, so the tracker saves on session open and clears the store
        // on logout finish.
        addSessionListener(tracker);
        addLogoutListener(tracker);
    }

    public void logout(Context context, Handler handler) {
        // Listeners hear about the start before the logout call is made.
        FacebookCallbackRegistry.notifyLogoutStarted();
        // HandlerRequestListener posts the logout-finished notification on the given handler's
        // thread when the runner completes.
        asyncRunner.logout(context, new HandlerRequestListener(handler));
    }

    public void addLogoutListener(final LogoutListener callback) {
        FacebookCallbackRegistry.addLogoutListener(callback);
    }

    public void addSessionListener(final FacebookListener listener) {
        FacebookCallbackRegistry.addSessionListener(listener);
    }

    public void removeSessionListener(final FacebookListener listener) {
        FacebookCallbackRegistry.removeSessionListener(listener);
    }

    public void request(final String graphPath, final Bundle params,
            final String method, final AsyncFacebookRunner.RequestListener listener) {
        // Passes null as the state object that the runner hands back to the listener's callbacks.
        request(graphPath, params, method, listener, null);
    }

    public void request(final String graphPath, final Bundle params,
            final String method, final AsyncFacebookRunner.RequestListener listener, final Object state) {
        asyncRunner.request(graphPath, params, method, listener, state);
    }

    public void get(final String graphPath, AsyncFacebookRunner.RequestListener listener) {
        // An empty Bundle means no parameters; for example get("me", l) sends a GET for "me".
        request(graphPath, new Bundle(), "GET", listener);
    }

    public Facebook getSession() {
        return session;
    }
}
