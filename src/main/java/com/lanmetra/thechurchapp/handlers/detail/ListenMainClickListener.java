package com.lanmetra.thechurchapp.handlers.detail;

import android.view.View;

/**
 * The listen button's main part plays the item's audio.
 */
class ListenMainClickListener implements View.OnClickListener {

	final MediaDetailFragment fragment;

	ListenMainClickListener(MediaDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Playing is left to the fragment; this only forwards the click.
		fragment.playAudio();
	}
}
