package com.lanmetra.thechurchapp.handlers.common;

/**
 * Started for each prepared row; the first one waits for the list to bind its first rows, then
 * starts the chain of row animations at the top. Later ones find the chain started.
 */
class LoadItemsTask implements Runnable
{
    private static final long START_DELAY_MS = 100;

    final AnimatedListAdapter owner;

    LoadItemsTask( AnimatedListAdapter owner )
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        synchronized( owner )
        {
            // The check and the set share the adapter's lock, so only one task starts the chain.
            if( owner.animationStarted ) return;
            owner.animationStarted = true;
        }

        try
        {
            // Sleeps on whatever thread runs the task. An interrupt cancels the start and leaves
            // animationStarted true.
            Thread.sleep( START_DELAY_MS );
        }
        catch( InterruptedException e )
        {
            return;
        }
        owner.animateItemAt( 0 );
    }
}
