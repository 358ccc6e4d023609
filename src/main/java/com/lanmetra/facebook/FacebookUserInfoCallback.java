package com.lanmetra.facebook;

/**
 * Runs on the fragment's handler thread and hands the "me" response to handleUserResponse for the
 * greeting.
 */
class FacebookUserInfoCallback extends NoOpResponseCallback {
    final FacebookPostFragment outerFragment;
    final FacebookPostFragment fragment;

    FacebookUserInfoCallback(FacebookPostFragment outerFragment,
            FacebookPostFragment fragment) {
        this.outerFragment = outerFragment;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String message, Object response) {
        fragment.handleUserResponse(message, response);
    }
}
