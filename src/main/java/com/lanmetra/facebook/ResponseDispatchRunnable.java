package com.lanmetra.facebook;

/**
 * Carries the response values captured at post time and delivers them to the callback when the
 * handler runs it.
 */
class ResponseDispatchRunnable implements Runnable {
    final GraphRequestListener outer;
    final GraphRequestListener.ResponseCallback callback;
    final String message;
    final Object response;

    ResponseDispatchRunnable(final GraphRequestListener outer, final GraphRequestListener.ResponseCallback callback, final String message, final Object response) {
        this.outer = outer;
        this.callback = callback;
        this.message = message;
        this.response = response;
    }

    @Override
    public void run() {
        callback.onResponse(message, response);
    }
}
