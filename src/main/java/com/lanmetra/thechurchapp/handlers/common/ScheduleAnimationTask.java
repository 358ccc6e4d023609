package com.lanmetra.thechurchapp.handlers.common;

/**
 * Runs the entrance animation of one row on the main thread.
 */
class ScheduleAnimationTask implements Runnable
{

    final AnimatedListAdapter owner;
    final int index;

    /**
     * Keeps the row index, so the adapter's runAnimation receives this row when the task runs.
     */
    ScheduleAnimationTask( AnimatedListAdapter owner, int index )
    {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run()
    {
        owner.runAnimation( index );
    }
}
