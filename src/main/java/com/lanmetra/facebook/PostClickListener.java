/*
 * On click, reads the current editor text from the fragment and sends it as a feed post without
 * checking whether it is empty.
 */
package com.lanmetra.facebook;

import android.view.View;

class PostClickListener implements View.OnClickListener{
    final FacebookPostFragment fragment;

    PostClickListener(FacebookPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String message = fragment.getPostText();
        fragment.postMessage(message);
    }

}
