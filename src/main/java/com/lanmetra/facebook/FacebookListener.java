package com.lanmetra.facebook;

/**
 * Implementations receive the user name text and session-opened events from
 * FacebookCallbackRegistry.
 */
public interface FacebookListener {
    void onUserNameReceived(String userName);
    void onSessionOpened();
}
