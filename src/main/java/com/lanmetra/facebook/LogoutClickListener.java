package com.lanmetra.facebook;

import android.view.View;

/**
 * Logs out using the fragment's handler, then closes the activity at once without waiting for the
 * result.
 */
class LogoutClickListener implements View.OnClickListener {

    final FacebookPostFragment fragment;

    LogoutClickListener(FacebookPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FacebookSessionManager.getInstance().logout(fragment.getActivity(), fragment.handler);
        fragment.closeFragment();
    }

}
