package com.lanmetra.thechurchapp.handlers.audio;

/**
 * Restarts the downloads a previous run left unfinished, once the library has settled after
 * launch.
 */
final class RestartDownloadsTask implements Runnable
{
	final AudioDownloadManager manager;

	RestartDownloadsTask(AudioDownloadManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Each run simply restarts. The task holds no state of its own.
	 */
	@Override
	public void run()
	{
		manager.restartDownloads();
	}
}
