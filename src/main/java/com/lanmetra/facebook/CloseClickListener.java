package com.lanmetra.facebook;

import android.view.View;

/**
 * Finishes the hosting activity on tap. FacebookPostFragment passes itself for both arguments.
 */
class CloseClickListener implements View.OnClickListener{

    final FacebookPostFragment outerFragment;
    final FacebookPostFragment fragment;

    CloseClickListener(FacebookPostFragment outerFragment,
            FacebookPostFragment fragment) {
        this.outerFragment = outerFragment;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeFragment();
    }

}
