/*
 * Acts only when the fade animation ends; its start and repeat callbacks do nothing.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.view.View;
import android.view.animation.Animation;

class FadeEndListener implements Animation.AnimationListener {

    final VideoController controller;

    FadeEndListener( VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart ( Animation animation ) {}

    @Override
    public void onAnimationRepeat ( Animation animation ) {}

    @Override
    public void onAnimationEnd ( Animation animation ) {
        // Without this, the controls would return to full opacity when the alpha animation ends.
        controller.controlsView.setVisibility(View.INVISIBLE);
    }

}
