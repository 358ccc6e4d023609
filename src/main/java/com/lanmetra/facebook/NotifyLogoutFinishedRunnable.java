/*
 * When run, tells FacebookCallbackRegistry that a logout has finished, so the notice can be posted
 * to a chosen thread.
 */
package com.lanmetra.facebook;

/* package-protected */ class NotifyLogoutFinishedRunnable implements Runnable {
    final HandlerRequestListener listener;    
    
    /* package-protected */ NotifyLogoutFinishedRunnable(final HandlerRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FacebookCallbackRegistry.notifyLogoutFinished();
    }
}
