package com.lanmetra.thechurchapp.handlers.detail;

import android.view.View;
import android.view.animation.Animation;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.video.VideoHandler;

/**
 * When the artwork has faded out it stays hidden, and the video surface shows and starts loading.
 */
class FadeAnimationListener implements Animation.AnimationListener {

	final MediaDetailFragment fragment;

	FadeAnimationListener(MediaDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		View view = fragment.getView();
		// getView is null once the fragment's view is destroyed, so the artwork is hidden only
		// while the view exists.
		if (view != null) view.findViewById(R.id.detail_artwork).setVisibility(View.INVISIBLE);

		// Without a video handler the artwork is only hidden.
		VideoHandler videoHandler = fragment.handler.videoHandler;
		if (videoHandler != null) {
			// The surface callback is registered before the surface shows, so its creation loads
			// the video.
			videoHandler.initializeVideo();
			videoHandler.showVideoSurface(true);
		}
	}
}
