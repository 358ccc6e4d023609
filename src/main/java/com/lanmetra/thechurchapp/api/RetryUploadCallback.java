/*
 * Re-queues a failed upload after decrementing its remaining retries; an item with no key or no
 * retries left is dropped, and success needs no handling.
 */
package com.lanmetra.thechurchapp.api;

import com.lanmetra.util.http.HttpCallback;

class RetryUploadCallback extends HttpCallback {
	
	final AsyncDataUploader.UploadItem item;
	
	RetryUploadCallback(AsyncDataUploader.UploadItem item) {
		this.item = item;
	}

	@Override
	public void onFailure(Exception e) {
		if ((item.c != null) && (item.d > 0)) {
			item.d--;
			AsyncDataUploader.getInstance().queueItem(item);
		}		
	}

}
