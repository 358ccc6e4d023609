/*
 * Routes the user-info Graph response to the fragment's handleUserResponse.
 */
package com.lanmetra.facebook;

class FacebookUserInfoCallback extends NoOpResponseCallback {
    final FacebookPostFragment fragment;

    FacebookUserInfoCallback(FacebookPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response, Object state) {
        fragment.handleUserResponse(response, state);
    }
}
