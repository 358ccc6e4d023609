/*
 * Reacts only to the end of the animation; start and repeat are ignored, and the fragment's dialog
 * field is the only state it touches.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.view.animation.Animation;

/**
 * Closes the download dialog once its artwork animation has finished.
 */
class ArtworkAnimationListener implements Animation.AnimationListener {

	final MediaDetailFragment fragment;

	ArtworkAnimationListener(MediaDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (fragment.dialog != null) {
			fragment.dialog.dismiss();
			// Clearing the field makes a second end callback do nothing instead of dismissing
			// again.
			fragment.dialog = null;
		}
	}
}
