/*
 * Carries one response and its state from the request thread to a Handler's thread.
 * GraphRequestListener posts it, and run calls the callback with the captured values.
 */
package com.lanmetra.facebook;

class ResponseDispatchRunnable implements Runnable {
    final GraphRequestListener outer;
    final GraphRequestListener.ResponseCallback callback;
    final String response;
    final Object state;

    ResponseDispatchRunnable(final GraphRequestListener outer, final GraphRequestListener.ResponseCallback callback, final String response, final Object state) {
        this.outer = outer;
        this.callback = callback;
        this.response = response;
        this.state = state;
    }

    @Override
    public void run() {
        // Runs on the thread of the Handler it was posted to, which for the fragment's requests is
        // the UI thread, so the callback can update views.
        callback.onResponse(response, state);
    }
}
