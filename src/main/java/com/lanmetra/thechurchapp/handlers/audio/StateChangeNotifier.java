/*
 * Holds one PlayerState fixed when built and passes that same value to each listener it is handed.
 */
package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Carries a state change to each player listener.
 */
class StateChangeNotifier extends AudioPlayer.ListenerNotifier
{
    final PlayerState state;

    StateChangeNotifier( AudioPlayer player, PlayerState state )
    {
        // Java needs an enclosing AudioPlayer for an inner superclass; this binds the notifier to
        // the given player.
        player.super();
        this.state = state;
    }

    @Override
    public void notifyListener( AudioPlayer.PlayerListener listener )
    {
        listener.onStateChanged( state );
    }
}
