package com.lanmetra.facebook;

/**
 * Runs on the fragment's handler thread and passes the "me/feed" response to handlePostResponse.
 */
class PostResponseCallback extends NoOpResponseCallback {

    final FacebookPostFragment outerFragment;
    final FacebookPostFragment fragment;

    PostResponseCallback(FacebookPostFragment outerFragment,
            FacebookPostFragment fragment) {
        this.outerFragment = outerFragment;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String message, Object response) {
        fragment.handlePostResponse(message, response);
    }
}
