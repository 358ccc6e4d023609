package com.lanmetra.thechurchapp.handlers.detail;

import android.util.Log;

import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.util.async.UrlResolveTask;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A resolved url becomes the handler's video item; a failure leaves the handler without video.
 * Either way the fragment's content is then set up.
 */
class UrlResolveCallback implements UrlResolveTask.Callback {

	final MediaDetailHandler handler;

	UrlResolveCallback(MediaDetailHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onUrlResolved(String url) {
		try {
			MediaSet.MediaItem videoItem = new MediaSet.MediaItem();
			videoItem.type = MediaSet.TYPE_VIDEO;
			videoItem.url = new URL(url);

			// The first video item creates the media set; later items join the existing one.
			if (handler.media == null) handler.media = new MediaSet();
			handler.media.add(videoItem);

			handler.setHasPlayableVideoUrl(true);
		} catch (MalformedURLException e) {
			// A bad url is handled like a resolve failure, and the return keeps the content from
			// being set up twice.
			onUrlResolveFailed(e);
			return;
		}

		handler.initializeFragmentContent();
	}

	@Override
	public void onUrlResolveFailed(Exception e) {
		Log.d("UrlResolveCallback", "Video url did not resolve: " + e);

		handler.setHasPlayableVideoUrl(false);
		handler.initializeFragmentContent();
	}
}
