package com.lanmetra.thechurchapp.api;

/**
 * Receives the text of a feed requested through ApiClient, or the error that ended the request.
 */
public interface FeedListener {

	/**
	 * Gets the whole feed as text. FeedLoadError gets the failure instead.
	 */
	void FeedLoaded(String feed);

	void FeedLoadError(Exception e);
}
