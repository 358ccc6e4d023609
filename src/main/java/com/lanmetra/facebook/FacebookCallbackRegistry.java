/*
 * A process-wide static registry holds listeners in two lists, and each notify method calls every
 * listener in its list in insertion order, on the caller's thread. Adding does no duplicate check,
 * so a listener added twice is called twice, and removeSessionListener drops only the first match.
 * Logout listeners have no remove method.
 */
package com.lanmetra.facebook;

import java.util.LinkedList;

public class FacebookCallbackRegistry {
    /**
     * Walked by both notifySessionOpened and notifyFacebookAuthFailed.
     */
    private static LinkedList<FacebookListener> sessionInfoListeners;
    private static LinkedList<LogoutListener> logoutListeners;

    static {
        sessionInfoListeners = new LinkedList<FacebookListener>();
        logoutListeners = new LinkedList<LogoutListener>();
    }

    /**
     * A callback must not add or remove session listeners while this loop runs, because the
     * LinkedList iterator is fail-fast and would throw ConcurrentModificationException.
     */
    public static void notifySessionOpened() {
        for (final FacebookListener listener : sessionInfoListeners) {
            listener.onSessionOpened();
        }
    }

    public static void addSessionListener(final FacebookListener l) {
        sessionInfoListeners.add(l);
    }

    public static void removeSessionListener(final FacebookListener l) {
        sessionInfoListeners.remove(l);
    }

    public static void notifyFacebookAuthFailed(String error) {
        for (final FacebookListener listener : sessionInfoListeners) {
            listener.onFacebookAuthFailed(error);
        }
    }

    public static void addLogoutListener(final LogoutListener callback) {
        logoutListeners.add(callback);
    }

    public static void notifyLogoutStarted() {
        for (final LogoutListener l : logoutListeners) {
            l.onLogoutStarted();
        }
    }

    public static void notifyLogoutFinished() {
        for (final LogoutListener l : logoutListeners) {
            l.onLogoutFinished();
        }
    }
}
