/*
 * Routes the feed-post Graph response to the fragment's handlePostResponse, which chooses between
 * the success and failure displays.
 */
package com.lanmetra.facebook;

class PostResponseCallback extends NoOpResponseCallback {

    final FacebookPostFragment fragment;

    PostResponseCallback(FacebookPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response, Object state) {
        fragment.handlePostResponse(response, state);
    }
}
