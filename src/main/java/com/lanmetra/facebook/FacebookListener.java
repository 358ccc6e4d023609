package com.lanmetra.facebook;

/**
 * Implementations receive sign-in failures (the error text, or "Action Canceled") and
 * session-opened events from FacebookCallbackRegistry.
 */
public interface FacebookListener {
    void onFacebookAuthFailed(String error);
    void onSessionOpened();
}
