package com.lanmetra.thechurchapp.handlers.sharing;

import android.view.View;

/**
 * handles "Purchase" button clicks
 */
class BuyClickListener implements View.OnClickListener {
	/**
	 * The view whose openBuyPage runs on each click; it is fixed at construction.
	 */
	final SharingView sharingView;

	/**
	 * creates a new {@link BuyClickListener}
	 */
	BuyClickListener(SharingView sharingView) {
		super();
		this.sharingView = sharingView;
	}
	
	@Override
	public void onClick(View v) {
		sharingView.openBuyPage();
	}
}
