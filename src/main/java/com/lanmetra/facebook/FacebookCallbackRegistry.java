package com.lanmetra.facebook;

import java.util.LinkedList;

/**
 * Listeners are notified in insertion order; a listener added twice is notified twice. Adding a
 * listener from inside a notification throws ConcurrentModificationException.
 */
public class FacebookCallbackRegistry {
    private static LinkedList<FacebookListener> sessionInfoListeners;
    private static LinkedList<SessionListener> loginListeners;

    static {
        // Static lists shared by every caller for the life of the class.
        sessionInfoListeners = new LinkedList<FacebookListener>();
        loginListeners = new LinkedList<SessionListener>();
    }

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

    public static void notifyUserNameReceived(String name) {
        for (final FacebookListener listener : sessionInfoListeners) {
            listener.onUserNameReceived(name);
        }
    }

    public static void addLoginListener(final SessionListener callback) {
        loginListeners.add(callback);
    }

    public static void notifyLoginStarted() {
        for (final SessionListener l : loginListeners) {
            l.onLoginStarted();
        }
    }

    public static void notifyLoginFinished() {
        for (final SessionListener l : loginListeners) {
            l.onLoginFinished();
        }
    }
}
