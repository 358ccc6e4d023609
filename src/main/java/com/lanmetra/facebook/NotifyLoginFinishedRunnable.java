package com.lanmetra.facebook;

/* package-protected */ class NotifyLoginFinishedRunnable implements Runnable {
    final HandlerRequestListener listener;    
    
    /* package-protected */ NotifyLoginFinishedRunnable(final HandlerRequestListener aListener) {
        this.listener = aListener;
    }

    /**
     * Runs on whatever thread owns the Handler it was posted to.
     */
    @Override
    public void run() {
        FacebookCallbackRegistry.notifyLoginFinished();
    }
}
