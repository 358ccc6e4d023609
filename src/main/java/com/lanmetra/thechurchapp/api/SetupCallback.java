/*
 * Forwards the setup download result to ApiClient, keeping the app key and delegate so a failure
 * can repeat the setup call on the next host.
 */
package com.lanmetra.thechurchapp.api;

import com.lanmetra.util.http.HttpCallback;

class SetupCallback extends HttpCallback {
	
	final ApiClient api;
	final String appKey;
	final SetupDelegate callback;
	
	SetupCallback(ApiClient api, String appKey, SetupDelegate callback) {
		this.api = api;
		this.appKey = appKey;
		this.callback = callback;
	}

	@Override
	public void onFailure(Exception e) {
		api.onSetupFailure(e, appKey, callback);
	}

	@Override
	public void onSuccess(byte[] data) {
		api.onSetupLoaded(new String(data), appKey, callback);
	}

}
