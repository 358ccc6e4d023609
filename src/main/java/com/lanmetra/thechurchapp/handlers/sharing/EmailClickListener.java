package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

/**
 * handles "Email" button clicks
 */
class EmailClickListener implements View.OnClickListener {
	/**
	 * The view whose sendEmail runs on each click; it is fixed at construction.
	 */
	final SharingView sharingView;
	
	/**
	 * creates a new {@link EmailClickListener}
	 */
	EmailClickListener(SharingView sharingView) {
		super();
		this.sharingView = sharingView;
	}
	
	@Override
	public void onClick(View v) {
		sharingView.sendEmail();
	}

}
