/*
 * Relays the outcome of one feed download to ApiClient: a failure goes to onFeedFailure with the
 * original url, handler and post data so the same request can be retried on the next host, and a
 * success passes the body, decoded with the platform default charset, to onFeedLoaded.
 */
package com.lanmetra.thechurchapp.api;

import com.lanmetra.util.http.HttpCallback;
import com.lanmetra.util.http.HttpPostData;

class FeedCallback extends HttpCallback {
	
	final ApiClient api;
	final String url;
	final String handlerName;
	final FeedListener callback;
	final HttpPostData postData;
	
	FeedCallback(ApiClient api, FeedListener callback, String url, String handlerName, HttpPostData postData) {
		this.api = api;
		this.callback = callback;
		this.url = url;
		this.handlerName = handlerName;
		this.postData = postData;
	}

	@Override
	public void onFailure(Exception e) {
		api.onFeedFailure(e, url, handlerName, callback, postData);
	}

	@Override
	public void onSuccess(byte[] data) {
		api.onFeedLoaded(new String(data), callback);
	}

}
