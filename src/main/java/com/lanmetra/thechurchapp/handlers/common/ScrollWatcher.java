package com.lanmetra.thechurchapp.handlers.common;

import android.widget.AbsListView;

/**
 * Stops further item animation as soon as the list's scroll state changes.
 */
class ScrollWatcher implements AbsListView.OnScrollListener
{

    final AnimatedListAdapter owner;

    ScrollWatcher( AnimatedListAdapter owner )
    {
        this.owner = owner;
    }

    @Override
    public void onScroll( AbsListView absListView, int i, int i2, int i3 )
    {

    }

    @Override
    public void onScrollStateChanged( AbsListView absListView, int i )
    {
        // Only new bindings stop preparing views; animations already queued keep going.
        owner.animateItems = false;
    }
}
