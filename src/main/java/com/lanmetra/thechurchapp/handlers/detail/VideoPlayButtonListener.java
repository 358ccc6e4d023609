package com.lanmetra.thechurchapp.handlers.detail;

import android.view.View;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.video.VideoHandler;

/**
 * The inline play button fades the artwork out; the video starts once the fade ends.
 */
class VideoPlayButtonListener implements View.OnClickListener {

	final MediaDetailFragment fragment;

	VideoPlayButtonListener(MediaDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		VideoHandler videoHandler = fragment.handler.videoHandler;
		// Without a video handler the click does nothing and the artwork stays.
		if (videoHandler == null) return;

		// Hides the play button and shows the spinner while the artwork fades
		videoHandler.showIntermediaryPlayButton(false);

		// The video starts from the fade's end listener, not here.
		fragment.getView().findViewById(R.id.detail_artwork).startAnimation(fragment.fadeAnimation);
	}
}
