package com.lanmetra.util.http;

/**
 * Receives the result of an HttpDownloader request on the main thread.
 */
public abstract class HttpCallback implements HttpDownloader.Result<byte[]>
{
	/**
	 * Subclasses must handle failure; success does nothing unless overridden.
	 */
	public abstract void onFailure(Exception e);

	public void onSuccess(byte[] data)
	{
		// Callers that only act on failures (fire-and-forget posts) need nothing here.
	}
}
