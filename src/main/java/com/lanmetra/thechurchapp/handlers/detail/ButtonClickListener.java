/*
 * Ties one ButtonItem to its view; on a click the item's navigation handler navigates from the
 * fragment's current activity.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.view.View;

import com.lanmetra.thechurchapp.handlers.common.ButtonItem;

/**
 * A detail button opens the screen of its handler.
 */
class ButtonClickListener implements View.OnClickListener {

	final MediaDetailFragment fragment;
	final ButtonItem button;

	ButtonClickListener(MediaDetailFragment fragment, ButtonItem button) {
		this.fragment = fragment;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// A button without a navigation handler does nothing when clicked.
		if (button.getNavigationHandler() != null) button.getNavigationHandler().navigate(fragment.getActivity());
	}
}
