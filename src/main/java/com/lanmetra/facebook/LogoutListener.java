package com.lanmetra.facebook;

/**
 * Implementations are notified when a logout begins and when it completes.
 */
public interface LogoutListener {
    /**
     * A logout begins. onLogoutFinished follows once it has completed.
     */
    void onLogoutStarted();
    void onLogoutFinished();
}
