package com.lanmetra.thechurchapp.handlers.common;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows a hidden row as its animation starts, and moves on to the next row when it ends.
 */
class AnimationEndListener implements Animation.AnimationListener
{

    final AnimatedListAdapter owner;
    final View view;
    final int index;

    AnimationEndListener( AnimatedListAdapter owner, View view, int index )
    {
        this.owner = owner;
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationStart( Animation animation )
    {
        // Rows stay hidden until their own animation begins.
        view.setVisibility( View.VISIBLE );
    }

    @Override
    public void onAnimationEnd( Animation animation )
    {
        // Each row's end starts the next, so rows enter one after another.
        owner.animateItemAt( index + 1 );
    }

    @Override
    public void onAnimationRepeat( Animation animation )
    {
        // The entrance animation does not repeat.
    }
}
