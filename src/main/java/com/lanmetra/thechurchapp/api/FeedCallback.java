package com.lanmetra.thechurchapp.api;

import com.lanmetra.util.http.HttpCallback;
import com.lanmetra.util.http.HttpPostData;

class FeedCallback extends HttpCallback {
	
	final ApiClient api;
	final String url;
	final String appKey;
	final FeedListener callback;
	final ApiClient owner;
	final HttpPostData postData;
	
	/**
	 * Callers pass this object as both o and re. onFailure and onSuccess use only api.
	 */
	FeedCallback(ApiClient o, ApiClient re, FeedListener cb, String u, String k, HttpPostData p) {
		owner = o;
		api = re;
		callback = cb;
		url = u;
		appKey = k;
		postData = p;
	}

	@Override
	public void onFailure(Exception e) {
		// appKey holds the handler name. The constructor stores k there.
		api.onFeedFailure(e, url, appKey, callback, postData);
	}

	@Override
	public void onSuccess(byte[] data) {
		// The response is decoded with the platform default charset.
		api.onFeedLoaded(new String(data), callback);
	}

}
