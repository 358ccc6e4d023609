package com.lanmetra.thechurchapp.handlers.common;

import android.widget.AbsListView;

/**
 * Watches the list and turns off the owner's item animation once scrolling begins.
 */
class ScrollWatcher implements AbsListView.OnScrollListener
{

    final AnimatedListAdapter owner;

    ScrollWatcher( AnimatedListAdapter owner )
    {
        this.owner = owner;
    }

    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
    {

    }

    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState )
    {
        // Any change of scroll state, including the first, stops further rows from being hidden
        // and recorded.
        owner.animateItems = false;
    }
}
