package com.lanmetra.facebook;

/**
 * Posted by showSuccess with a 3000 ms delay; it finishes the hosting activity.
 */
class FinishActivityRunnable implements Runnable {
    final FacebookPostFragment outerFragment;
    final FacebookPostFragment fragment;

    FinishActivityRunnable(FacebookPostFragment facebookPostFragment,
            FacebookPostFragment facebookPostFragment2) {
        this.outerFragment = facebookPostFragment;
        this.fragment = facebookPostFragment2;
    }

    @Override
    public void run() {
        this.fragment.closeFragment();
    }
}
