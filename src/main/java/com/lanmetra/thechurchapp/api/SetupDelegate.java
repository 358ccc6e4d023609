package com.lanmetra.thechurchapp.api;

/**
 * Receives the outcome of ApiClient.requestSetup and the activation of the app's local cache.
 */
public interface SetupDelegate {

	/**
	 * Gets the URL of the structure feed that the loaded setup names.
	 */
	void onStructureLoaded(String structureUrl);

	void onError(Exception e);

	void onLocalCacheActivated(boolean activated);
}
