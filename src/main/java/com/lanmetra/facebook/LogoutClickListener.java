package com.lanmetra.facebook;

import android.view.View;

/**
 * Starts a new login using the fragment's handler, then closes the activity at once without
 * waiting for the result.
 */
class LogoutClickListener implements View.OnClickListener {

    final FacebookPostFragment outerFragment;
    final FacebookPostFragment fragment;

    LogoutClickListener(FacebookPostFragment outerFragment,
            FacebookPostFragment fragment) {
        this.outerFragment = outerFragment;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FacebookSessionManager.getInstance().login(fragment.getActivity(), fragment.handler);
        fragment.closeFragment();
    }

}
