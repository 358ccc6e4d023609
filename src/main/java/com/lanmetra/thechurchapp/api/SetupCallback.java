package com.lanmetra.thechurchapp.api;

import com.lanmetra.util.http.HttpCallback;

class SetupCallback extends HttpCallback {
	
	final ApiClient api;
	final String appKey;
	final SetupDelegate callback;
	final ApiClient owner;
	
	/**
	 * Callers pass this object as both o and re. Only api is used to report results.
	 */
	SetupCallback(ApiClient o, ApiClient re, String k, SetupDelegate cb) {
		owner = o;
		api = re;
		appKey = k;
		callback = cb;
	}

	@Override
	public void onFailure(Exception e) {
		api.onSetupFailure(e, appKey, callback);
	}

	@Override
	public void onSuccess(byte[] data) {
		// The setup response is decoded with the platform default charset before being parsed.
		api.onSetupLoaded(new String(data), appKey, callback);
	}

}
