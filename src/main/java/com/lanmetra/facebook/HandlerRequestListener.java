package com.lanmetra.facebook;

import android.os.Handler;

/**
 * Ignores the response and reports logout finished on the handler's thread.
 */
public class HandlerRequestListener extends FacebookBaseRequestListener {
    private Handler handler;

    public HandlerRequestListener(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onComplete(final String response, final Object state) {
        handler.post(new NotifyLogoutFinishedRunnable(this));
    }
}
