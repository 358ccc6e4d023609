/*
 * Passes a click to the sharing view it was built with, which does the Facebook sharing; the
 * clicked view is not used.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

/**
 * handles "Facebook" button clicks
 */
class FacebookClickListener implements View.OnClickListener {
	final SharingView sharingView;

	FacebookClickListener(SharingView sharingView) {
		super();
		this.sharingView = sharingView;
	}

	@Override
	public void onClick(View v) {
		sharingView.shareOnFacebook();
	}
}
