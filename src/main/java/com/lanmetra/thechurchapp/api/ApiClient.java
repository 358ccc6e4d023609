package com.lanmetra.thechurchapp.api;

import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.AppPreferences;
import com.lanmetra.util.AssetUtils;
import com.lanmetra.util.PushRegistration;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.http.HttpDownloader;
import com.lanmetra.util.http.HttpPostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class ApiClient {
	
	//
	// Members
	//
	
	private static ApiClient instance = null;
	
	private int hostIndex = 0;
	private int attemptCount = 0;
	private static final String[] apiHosts = new String[] { "api", "api1", "api2" };
	/**
	 * This is a shared static formatter, and SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"); 
	
	private Boolean hostsExhausted;
	
	
	//
	// Singleton creation
	//
	
	public static ApiClient getInstance() {
		if (instance == null)
			instance = new ApiClient();
		return instance;
	}
	
	private ApiClient() {
		reset();
		dateFormat.setTimeZone(TimeZone.getDefault());
		
		Log.d("AppApi", "android.os.Build.DEVICE: " + Build.DEVICE);
		Log.d("AppApi", "android.os.Build.MANUFACTURER: " + Build.MANUFACTURER);
		Log.d("AppApi", "android.os.Build.MODEL: " + Build.MODEL);
		Log.d("AppApi", "android.os.Build.PRODUCT: " + getDeviceProduct());
		Log.d("AppApi", "android.os.Build.BRAND: " + Build.BRAND);
		Log.d("AppApi", "android.os.Build.DISPLAY: " + Build.DISPLAY);
		Log.d("AppApi", "android.os.Build.VERSION.RELEASE: " + Build.VERSION.RELEASE);
	}
	
	
	//
	// Public Methods
	//
	
	/**
	 * Requests the session data for the specified app key using the provided API delegate. Any
	 * code that needs to use the api should likely call this method first.
	 */
	public void requestSetup(String appKey, SetupDelegate delegate) {
		String setupURL = buildSetupUrl(appKey); 
		// Masks the secret part of the URL before logging.
		Log.d("AppApi", "Making API setup call: "+setupURL.replace("API_SECRET_PLACEHOLDER", "****"));
		new HttpDownloader(new SetupCallback(this, appKey, delegate)).download(setupURL);
	}
	
	/**
	 * Requests the data for the specified feed url.
	 */
	public void requestFeed(String url, String handler, FeedListener feedCallBacks) {
		requestFeed(url, handler, feedCallBacks, null);
	}
	
	public void requestFeed(String url, String handler, FeedListener feedCallBacks, HttpPostData postData) {
		
		if ((url == null) || url.equals("")) {
			onFeedFailure(new Exception("Feed URL cannot be empty!"), url, handler, feedCallBacks, postData);
			return;
		}

		String resolvedUrl = resolveFeedUrl(url, handler);
		Log.d("AppApi", "Making API feed call: "+resolvedUrl.replace("API_SECRET_PLACEHOLDER", "****"));
		// A null postData is passed through to HttpDownloader unchanged.
		// The callback keeps the url as given and the post data, so a retry sends the same request.
		new HttpDownloader(new FeedCallback(this, feedCallBacks, url, handler, postData)).request(resolvedUrl, null, postData);
	}

	/**
	 * Attempts to load a cached feed for the specified key, and upon success, returns the data via the
	 * FeedLoaded() method in the specified callback delegate. If no cached file can be found, then 
	 * the FeedLoadError() method on the callback delegate will be invoked.
	 */
	public void loadCachedFeed(String cachedFeedKey, String cachedFeedFile, FeedListener feedCallBacks) {
		
		byte[] cachedFile = null;
		if (cachedFeedKey != null)
			cachedFile = LocalCache.getCachedFile(cachedFeedKey);


		// The bytes are decoded with the platform default charset.
		if (cachedFile != null) onFeedLoaded(new String(cachedFile), feedCallBacks);
		else feedCallBacks.FeedLoadError(new Exception(String.format("Feed cache %s should not be empty!", cachedFeedKey == null ? "key" : "file")));
	}

	public String getCallbackUrl() {
		return AppPreferences.getCurrent().getSettings().get("callback_url");
	}	
	
	public String getSettingsUrl() {
		return AppPreferences.getCurrent().getSettings().get("settings_url");
	}	
	
	public String getPushTokenUrl() {
		HashMap<String, String> values = AppPreferences.getCurrent().getSettings();
		// A push URL is returned only when the feature flag is exactly "1".
		return "1".equals(values.get("feature_notifications")) ? values.get("push_token_url") : null;
	}
	
	
	//
	// Private methods
	//
	
	void onSetupFailure(Exception e, String appKey, SetupDelegate delegate) {
		// Each failure moves to the next host. After three attempts the error is reported and no
		// more retries happen.
		advanceHost();
		
		// Try to make the setup call again for this app key
		if (!hostsExhausted) {
			requestSetup(appKey, delegate);
		}
		else
			delegate.onError(e);
	}
	
	void onSetupLoaded(String result, String appKey, SetupDelegate delegate) {

		AppPreferences prefs = null;
		try {
			prefs = AppPreferences.forAppKey(appKey);

			// Make these the current preferences
			AppPreferences.setCurrent(prefs);
			boolean appLoaded = prefs.isLoaded();
			// A new app key starts host rotation over at the first host.
			if (!appLoaded) reset();
			
			prefs.loadSetup(result);
			
			// Set the delegate on the settings whether we are creating or restoring settings
			prefs.getLocalCache().setDelegate(delegate);
			
			// Make sure we have a structure url
			HashMap<String, String> settings = prefs.getSettings();
			if (!settings.containsKey("structure_url"))
				throw new JSONException("Setup result for appKey \""+appKey+"\" does not contain structure_url");
			
			// Setup side effects run only on the first load of this key.
			if (!isAppUtility() && !appLoaded) {		
				TheChurchApp.onAppSetup();			
				if ((getInstance().getPushTokenUrl() != null)
						&& AppContext.isPushSupported(TheChurchApp.getInstance())) {
					// Initiate registration for push notifications
					PushRegistration.register();
				}
			}
			
		}
		catch (JSONException e) { 
			delegate.onError(e);
			return;
		}
		
		// Return the structure url
		delegate.onStructureLoaded(prefs.getSettings().get("structure_url"));		
	}
	
	void onFeedFailure(Exception e, String url, String handler, FeedListener feedCallBacks, HttpPostData postData) {
		Log.d("AppApi", "Failed to download feed: "+url+" ERROR: "+ e.toString());
		advanceHost();
		
		// Try requesting the data again
		if (!hostsExhausted) requestFeed(url, handler, feedCallBacks, postData);
		else feedCallBacks.FeedLoadError(e);		
	}
	
	void onFeedLoaded(String feed, FeedListener feedCallBacks) {
		Log.d("AppApi", "Downloaded feed: \n" + feed);
		// A success clears the failover state, so later requests start at the primary host again.
		reset();
		feedCallBacks.FeedLoaded(feed);
	}
	
	private String findOfflineFile(String url) {
		String filepath = null;
		
		String offlinePath = "${app.offlineFilePath}";
		// This literal is never null, so the check always passes.
		if (offlinePath != null) {
			filepath = String.format("%s/%s", offlinePath, url);
			filepath = AssetUtils.fileExists(filepath) ? filepath : null;
		}
		return filepath;
	}

	private String findOfflineSetupFile() {
		String setupPlistFile = null;
		
		String offlinePath = "${app.offlineFilePath}";
		String offlineSetupFile = "${app.offlineSetupFile}";
		if ((offlinePath != null) && (offlineSetupFile != null)) {
			String filename = String.format("%s/%s", offlinePath, offlineSetupFile);
			Log.d("AppApi", "Checking to see if offline setup file exists: " + filename);
			setupPlistFile = AssetUtils.fileExists(filename) ? filename : null;
		}
		return setupPlistFile;
	}

	
	private String buildSetupUrl(String appKey) {
		String url = findOfflineSetupFile();
		if (url == null) {
			// A null key falls back to the build's app key.
			if (appKey == null) appKey = "APP_KEY_PLACEHOLDER";
			url = String.format("https://%s.appservice.example/apps/%s/setup?device=%s&v=android_tca_%s&%s&launches=%d&appkey=%s&key=%s_%s&os_v=%s&date=%s", 
					apiHosts[hostIndex], 
					appKey, 
					getDeviceProduct(), 
					"3.0.1", 
					getUserParams(), 
					TheChurchApp.getLaunchCount(), 
					appKey, 
					"API_SECRET_PLACEHOLDER", 
					appKey, 
					Build.VERSION.RELEASE, 
					formatDate());						
		}
		return appendReferrerKey(url);
	}
	
	private String resolveFeedUrl(String url, String handler) {
		String offline = findOfflineFile(url);
		if (offline != null) {
			url = appendReferrerKey(offline);
		}
		else {
			String wrapperUrl = AppPreferences.getCurrent().getSettings().get("wrapper_url");
			if (wrapperUrl == null) {
				return url;
			}
			else {
				String feedUrl = String.format("%s?destination=%s&device=%s&v=android_tca_%s&%s&appkey=%s&key=%s_%s&os_v=%s&date=%s&handler=%s", 
						wrapperUrl,
						urlEncode(url),
						getDeviceProduct(),
						"3.0.1", 
						getUserParams(), 
						"APP_KEY_PLACEHOLDER", 
						"API_SECRET_PLACEHOLDER", 
						"APP_KEY_PLACEHOLDER",
						Build.VERSION.RELEASE,
						formatDate(),
						urlEncode(handler)
				);
				url = appendReferrerKey(feedUrl);
			}
		}
		return url;
	}
	
	private String urlEncode(String url) {
		// UTF-8 is always supported, so the catch never runs in practice.
		try {
			return URLEncoder.encode(url, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			return url;
		}
	}
	
	private String appendReferrerKey(String url) {
		AppPreferences prefs = AppPreferences.getCurrent();
		// If isAppUtility is true while prefs is null, the next line throws.
		if (isAppUtility() || ((prefs != null) && !prefs.getAppKey().equals("APP_KEY_PLACEHOLDER"))) {
			// Use the current app key in the url and append the build's app key as the referrer key
			String orig = url.replace("APP_KEY_PLACEHOLDER", prefs.getAppKey());
			// Picks "&" or "?" according to whether a query string already exists.
			url = String.format("%s%sreferrerkey=%s", orig, orig.contains("?") ? "&" : "?", "APP_KEY_PLACEHOLDER");
		}
		return url;
	}
	
	private String getDeviceProduct() {
		// Avoid malformed URL
		return Build.PRODUCT.replaceAll(" ", "_");
	}
	
	private String getUserParams() {
		String uid = AppContext.getUid();
		String suiid = AppContext.getSuiid();

		return (uid != null) ? String.format("uid=%s&suiid=%s", uid, suiid) : String.format("suiid=%s", suiid);
	}
	
	private String formatDate() {
		Date d = AppContext.getCurrentDate();
		// Encoded, so the offset's "+" reaches the server as a plus and not a space.
		return urlEncode(dateFormat.format(d));
	}

	public static Boolean isAppUtility() {
		return "apputility".equals("APP_KEY_PLACEHOLDER");
	}
	
	private void advanceHost() {
		int count = apiHosts.length;
		attemptCount++;
		
		// Are we out of hosts?
		if (count <= attemptCount) {
			hostsExhausted = true;
			return;
		}			

		// Advance to the next host
		hostIndex = (hostIndex + 1) % count;
	}
	
    private void reset() {
    	attemptCount = 0;
    	hostIndex = 0;
    	hostsExhausted = false;
    }

	public static void addDebugInfo(List<Pair<String, String>> debugInfo) {
		String appKey = AppPreferences.getCurrent().getAppKey();
		// Ensures the constructor's one-time setup and logging have run.
		getInstance();
		debugInfo.add(Pair.create("app build version", Build.VERSION.RELEASE));
		debugInfo.add(Pair.create("locale", Locale.getDefault().toString()));
		debugInfo.add(Pair.create("app key", "APP_KEY_PLACEHOLDER"));
		if (!appKey.equals("APP_KEY_PLACEHOLDER")) {
			debugInfo.add(Pair.create("current app key", appKey));
		}
		HashMap<String, String> values = AppPreferences.getCurrent().getSettings();
		if (values.containsKey("push_token_url")) {
			debugInfo.add(Pair.create("push_token_url", values.get("push_token_url")));
		}		
	}
}
