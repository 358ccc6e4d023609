/*
 * Hands each completed response to a ResponseCallback on the given Handler's thread by posting a
 * ResponseDispatchRunnable. Failures go to the logging base class instead.
 */
package com.lanmetra.facebook;

import android.os.Handler;

public class GraphRequestListener extends FacebookBaseRequestListener {
    private Handler handler;
    private ResponseCallback callback;

    public GraphRequestListener(Handler handler, ResponseCallback callback) {
        super();
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onComplete(final String response, final Object state) {
        // Copies response and state into the runnable so they survive the thread switch.
        handler.post(new ResponseDispatchRunnable(this, callback, response, state));
    }

    public interface ResponseCallback {
        void onResponse(String response, Object state);
    }
}
