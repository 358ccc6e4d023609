/*
 * Passes a click to the sharing view it was built with, which does the Twitter sharing; the
 * clicked view is not used.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

/**
 * handles "Twitter" button clicks
 */
class TwitterClickListener implements View.OnClickListener {
	final SharingView sharingView;

	TwitterClickListener(SharingView sharingView) {
		super();
		this.sharingView = sharingView;
	}

	@Override
	public void onClick(View v) {
		sharingView.shareOnTwitter();
	}
}
