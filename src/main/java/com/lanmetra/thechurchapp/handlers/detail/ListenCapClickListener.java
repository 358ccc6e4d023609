package com.lanmetra.thechurchapp.handlers.detail;

import android.view.View;

/**
 * The listen button's download cap: downloads the track, or opens the downloads list.
 */
class ListenCapClickListener implements View.OnClickListener {

	final MediaDetailFragment fragment;

	ListenCapClickListener(MediaDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Whether it downloads or opens the list is up to the fragment.
		fragment.onDownloadClick();
	}
}
