package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Restarts the downloads a previous run left unfinished, once the library has settled after
 * launch.
 */
final class RestartDownloadsTask implements Runnable
{
	final AudioDownloadManager manager;

	RestartDownloadsTask(AudioDownloadManager m)
	{
		manager = m;
	}

	@Override
	public void run()
	{
		manager.restartDownloads();
	}
}
