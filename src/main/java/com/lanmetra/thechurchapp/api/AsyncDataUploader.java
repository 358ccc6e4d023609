package com.lanmetra.thechurchapp.api;

import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AssetUtils;
import com.lanmetra.util.http.HttpDownloader;
import com.lanmetra.util.http.HttpPostData;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Class responsible for uploading some data asynchronously.
 * 
 * By default uploads are queued if there is no connection. When a connection becomes
 * available, these queued posts can be processed. 
 */
public class AsyncDataUploader {

	//
	// Nested data class
	//
	
	static class UploadItem {		
		// url
		@Expose
		public String a;
		// data
		@Expose
		public String b;
		// key
		@Expose
		public String c;
		// remaining retries
		@Expose
		public int d;
		// creation time
		@Expose
		public long e;
		
		public UploadItem() { }
		
		/**
		 * Stamps the creation time that queueItem compares, so only a newer item with the same key
		 * replaces a queued one.
		 */
		public UploadItem(String url, String data, String key, int retries) {
			a = url;
			b = data;
			c = key;
			d = retries;
			e = System.currentTimeMillis();
		}
		
		/**
		 * Posts the body as JSON. On failure the callback may requeue this same object with one
		 * fewer retry.
		 */
		public void send() {
			HttpPostData postData = new HttpPostData();
			// Uses the platform default charset. A null body throws here.
			postData.data = b.getBytes();
			postData.contentType = "application/json";
			new HttpDownloader(new RetryUploadCallback(this)).request(a, null, postData);
		}
	}

	
	//
	// Members
	//

	private static final String ASYNC_DATA_QUEUE = "AsyncDataQueue";
	private static AsyncDataUploader instance = null;
	private ArrayList<UploadItem> queue;

	
	//
	// Construction
	//
	
	private AsyncDataUploader() {	
		// With no saved queue the stored string is null, and Gson then returns null, so the caller
		// substitutes an empty list.
		loadQueue();
		if (queue == null)
			queue = new ArrayList<UploadItem>();
	}
	
	/**
	 * Lazily created with no locking, so it assumes callers on a single thread.
	 */
	static AsyncDataUploader getInstance() {
		if (instance == null) 
			instance = new AsyncDataUploader();
		return instance;
	}
	
	private void loadQueue() {
		String queueJson = TheChurchApp.getPreferences().getString(ASYNC_DATA_QUEUE, null);
		Type type = new TypeToken<ArrayList<UploadItem>>(){}.getType();
		queue = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(queueJson, type);
	}
	
	
	//
	//  API
	//
	
	/**
	 * Adds a new post to the queue if one does not already exist with the specified
	 * key, OR updates the existing entry with the new data if the new one is newer.
	 * @param url The url to post to. When the time comes to transmit this entry, we
	 * will simply do an http post to this url.
	 * @param data The data to send for this entry. Currently we do no encoding on
	 * this data, so it is recommended that it be formatted how it must be when received.
	 * @param key The key used to represent this entry. Only one entry with a specific
	 * key will be kept in the queue at a time. Entries with a null key are not queued.
	 */
	public static void queue(String url, String data, String key, int transmitRetries) {
		
		// A keyless item could never be found again for de-duplication, so it is not queued.
		if ((url == null) || (key == null)) return;
				
		UploadItem item = new UploadItem(url, data, key, transmitRetries);
		getInstance().queueItem(item);
	}
	
	/**
	 * Sends/resends any posts that have been added to the async post queue.
	 */
	public static void transmitQueuedItems() {
		if (AssetUtils.isNetworkAvailable()) {
			ArrayList<UploadItem> queue = getInstance().queue;
			// Sends are fire-and-forget. Items that fail and still have retries are added back
			// through the callback after the clear below.
			for (UploadItem item : queue)			
				item.send();
			// Clearing before any response arrives means an item is persisted again only if its
			// failure callback requeues it.
			queue.clear();
			getInstance().saveQueue();
		}	
	}
	
	/**
	 * Attempts to immediately complete this upload, either by sending it immediately
	 * or by queueing the upload for processing later on (if the device has no connection).
	 * Items queued in this manner will take precedence over items that have not yet
	 * been transmitted successfully with the same key.
	 */
	public static void upload(String url, String data, String key, int retries) {
		if (url == null) return;

		UploadItem item = new UploadItem(url, data, key, retries);
        getInstance().uploadItem(item);
	}
	
	
	// 
	// Private methods
	//
	
	final void queueItem(UploadItem item) {
		boolean alreadyExists = false;
		
		// We can only have ONE item with a particular key in the queue, so check to see if 
		// this item already exists
		for (UploadItem queueItem : queue) {
			// Queued items always have a key, because both queue paths reject null keys. item.c
			// must also be non-null here.
			if (queueItem.c.equals(item.c)) {
				// An older or equal timestamp leaves the queued entry unchanged, but it still
				// counts as existing, so nothing is added.
				if (queueItem.e < item.e) {
					// Just update the existing item with the new data...
					queueItem.a = item.a;
					queueItem.b = item.b;
					queueItem.d = item.d;
					queueItem.e = item.e;
				}
				alreadyExists = true;
				break;
			}
		}
		
		// If it didn't already exist, add it to the queue
		if (!alreadyExists) 
			queue.add(item);

		// Save our state
		saveQueue();
	}
	
	private void saveQueue() {	
		String queueJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(queue);
		SharedPreferences.Editor editor = TheChurchApp.getPreferences().edit();	
		editor.putString(ASYNC_DATA_QUEUE, queueJson);
		// commit writes synchronously, and this runs on the caller's thread.
		editor.commit();
	}

	private void uploadItem(UploadItem item) {
		if (AssetUtils.isNetworkAvailable()) {
			// Drop an older queued entry with the same key
			for (int i = queue.size() - 1; i >= 0; i--) {
				UploadItem queueItem = queue.get(i);
				if (queueItem.c.equals(item.c) && (queueItem.e < item.e)) {
					queue.remove(i);
					saveQueue();
					break;
				}
			}
			item.send();
		}
		else {
			// Keyless uploads made while offline are dropped rather than queued.
			if (item.c != null)
				queueItem(item);
		}
	}
}
