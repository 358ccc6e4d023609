package com.lanmetra.thechurchapp.handlers.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound AudioPlayerService to the player, and takes it back when the service goes away.
 */
final class PlayerServiceConnection implements ServiceConnection
{
	final AudioPlayer player;

	PlayerServiceConnection(AudioPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		// Anything but the service's own binder leaves the player without a service, so it keeps
		// retrying the bind when playback starts.
		if (binder instanceof AudioPlayerService.LocalBinder)
			player.service = ((AudioPlayerService.LocalBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// The service is dropped so the player stops using it. With no service the player binds
		// again.
		player.service = null;
	}
}
