package com.lanmetra.thechurchapp.handlers.detail;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.lanmetra.thechurchapp.R;

/**
 * Once the download dialog shows, flies its copy of the artwork up into the action bar, where it
 * shrinks to an action item and fades; the fragment's animation listener then closes the dialog.
 */
class DialogShowListener implements DialogInterface.OnShowListener {

	private static final long DURATION = 700;

	final MediaDetailFragment fragment;
	final int artworkHeight;
	final int artworkLeft;
	final int artworkTop;
	final View artwork;

	DialogShowListener(MediaDetailFragment fragment, int artworkHeight, int artworkLeft, int artworkTop, View artwork) {
		this.fragment = fragment;
		this.artworkHeight = artworkHeight;
		this.artworkLeft = artworkLeft;
		this.artworkTop = artworkTop;
		this.artwork = artwork;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// With no measured height the scale is 0 and the copy shrinks to nothing; the min keeps a
		// small poster from growing.
		int itemSize = artwork.getResources().getDimensionPixelSize(R.dimen.action_bar_menu_item_size);
		// The copy ends the height of one action bar item, e.g. 96 px of a 608 px poster scales
		// by about 0.16.
		float scale = artworkHeight > 0 ? Math.min(1f, (float) itemSize / artworkHeight) : 0f;

		// True shares one interpolator, so all three parts accelerate together over the same 700
		// ms.
		AnimationSet set = new AnimationSet(true);
		// Shrinking about the top right corner, then moving right by the left margin and up by
		// the top, brings it to the window's top right corner.
		set.addAnimation(new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
		set.addAnimation(new TranslateAnimation(0, artworkLeft, 0, -artworkTop));
		// It ends at 20% opacity, not fully clear.
		set.addAnimation(new AlphaAnimation(1f, 0.2f));
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(DURATION);
		// Fill-after holds the copy at its end state until the listener closes the dialog, instead
		// of springing back.
		set.setFillAfter(true);
		set.setAnimationListener(fragment.createAnimationListener());

		artwork.startAnimation(set);
	}
}
