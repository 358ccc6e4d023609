/*
 * Posted with a delay after a successful post; running it finishes the fragment's activity.
 */
package com.lanmetra.facebook;

class FinishActivityRunnable implements Runnable {
    final FacebookPostFragment fragment;

    FinishActivityRunnable(FacebookPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.closeFragment();
    }
}
