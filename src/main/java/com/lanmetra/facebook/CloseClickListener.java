/*
 * Bridges a view click to FacebookPostFragment.closeFragment, using the fragment fixed at
 * construction for every click.
 */
package com.lanmetra.facebook;

import android.view.View;

/**
 * Finishes the hosting activity on tap.
 */
class CloseClickListener implements View.OnClickListener{

    final FacebookPostFragment fragment;

    CloseClickListener(FacebookPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeFragment();
    }

}
