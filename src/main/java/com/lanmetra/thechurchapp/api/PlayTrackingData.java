package com.lanmetra.thechurchapp.api;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.audio.AudioTrack;
import com.lanmetra.thechurchapp.handlers.video.VideoHandler;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.AssetUtils;

import java.util.ArrayList;

public class PlayTrackingData {
		
	private class PlayInstance {
		// play id
		public String a;
		// media type
		public String d;
		// url
		public String c;
		
		/**
		 * Only this field is renamed. a, c and d are serialized under their own names by the plain
		 * Gson used in trackPlayInstance.
		 */
		@SerializedName("sapid")
		public String sapId;
	}
	
	//
	// Constants
	//
	
	public static final String EVENT_PLAY = "play";
	public static final String EVENT_PAUSE = "pause";
	
	
	//
	// Members
	//
	
	@Expose
	public String playId;
	
	@Expose
	public ArrayList<Integer> segmentLog;
	
	@Expose
	public long segmentLength;
	
	@Expose
	public boolean isOffline;
	
	private PlayInstance playInstance;
	
	
	// 
	// Constructors
	//
	
	public PlayTrackingData() { 
		// Objects built this way, or restored by fromJson, never send a play/track request.
		playInstance = null;
	}
	
	public PlayTrackingData(AudioTrack track) {
		initialize();
		
		playInstance.sapId = track.getSapId();
		playInstance.c = track.getAudioUrlString();
		playInstance.d = "audio";
	}
	
	public PlayTrackingData(VideoHandler videoHandler) {
		initialize();
		
		playInstance.sapId = videoHandler.getSapId();
		playInstance.c = videoHandler.getFeedUri().toString();
		playInstance.d = "video";
	}
	
	
	//
	// Public Methods
	//
	
	public static PlayTrackingData fromJson(String jsonText) {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonText, PlayTrackingData.class);
	}
	
	public String toJson() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);		
	}
	
	public void trackEvent(String event, long position) {
		
		String callbackUrl = ApiClient.getInstance().getCallbackUrl();
		if (callbackUrl != null) {
			// playId and event are inserted unescaped, so a quote in either would break the JSON.
			String filledTemplate = String.format("{\"playId\":\"%s\",\"event\":\"%s\", \"position\":%d}", this.playId, event, position);
			// A null key means this event is never queued when offline and is not retried.
			AsyncDataUploader.upload(String.format("%splay/event", callbackUrl), filledTemplate, null, 0);
		}
	}
	

	/**
	 * Logs the current play position to the backend by doing an HTTP post of all the necessary
	 * data (if a callback url is found in our settings). Currently, does NOT
	 * actually send the play position again until the play position has moved to a new segment.
	 */
	public void trackPlayPosition(long playPosition) {

		// See if we're ready and that a callback URL exists
		String callbackUrl = ApiClient.getInstance().getCallbackUrl();
		if ((playPosition >= 0) && (callbackUrl != null)) {

			if (playInstance != null) {
				// The play/track record goes out once, before the first position, then is
				// discarded so it is not sent again.
				trackPlayInstance();
				playInstance = null;
			}

			// segmentLength is 300000 ms, five minutes. For example, position 720000 gives segment
			// 2. A zero length from incomplete JSON would throw.
			int segment = (int)(playPosition / this.segmentLength);

			// Only a change of segment is reported, so repeated calls within five minutes send
			// nothing.
			if ((this.segmentLog.size() == 0) || (segment != this.segmentLog.get(this.segmentLog.size() - 1))) {
				this.segmentLog.add(segment);
				this.isOffline = !AssetUtils.isNetworkAvailable();
				// Keyed by playId, so while offline only the latest position payload per play is
				// kept.
				AsyncDataUploader.upload(String.format("%splay/position", callbackUrl), this.toJson(), this.playId, 0);
			}
		}
	}

	
	//
	// Private methods
	//
	
	private void initialize() {
		// The time suffix keeps ids unique for the same device.
		playId = AppContext.getSuiid() + "." + System.currentTimeMillis();
		segmentLength = 500 * 60 * 10;
		segmentLog = new ArrayList<Integer>();
		
		playInstance = new PlayInstance();
		playInstance.a = playId;
	}
	
	private void trackPlayInstance() {
		
		String callbackUrl = ApiClient.getInstance().getCallbackUrl();
		if (callbackUrl != null) {
			String jsonPlayInstance = new GsonBuilder().create().toJson(playInstance);
			AsyncDataUploader.upload(String.format("%splay/track", callbackUrl), jsonPlayInstance, String.format("NewPlay.%s", playId), 0);
		}
	}
}
