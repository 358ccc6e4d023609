package com.lanmetra.facebook;

/**
 * Implementations are notified when a login begins and when it completes.
 */
public interface SessionListener {
    void onLoginStarted();
    void onLoginFinished();
}
