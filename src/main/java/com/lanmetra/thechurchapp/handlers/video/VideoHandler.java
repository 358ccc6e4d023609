/*
 * Plays one video inside a RelativeLayout container and keeps its on-screen views, MediaPlayer and
 * VideoController in step. initializeVideo registers for surface callbacks; surfaceCreated then
 * calls loadVideoDataSource, which sets the data source and calls start to prepare asynchronously.
 * onPrepared (or onInfo on newer platforms) starts playback, starts the repeating analytics timer
 * and builds the controller. Shared boolean flags (loading, prepared, suspended, fullscreen,
 * errorActive) decide what each surface and player callback does. Player errors tear down and
 * reload until MAX_ERROR_COUNT is reached, after which the retry layout stays up.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.thechurchapp.handlers.audio.AudioPlayer;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.AssetUtils;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.ViewInflater;
import com.lanmetra.widgets.TCAShareActionProvider;

import java.util.Timer;

/**
 * Implements every MediaPlayer listener and SurfaceHolder.Callback itself, so all player and
 * surface events land on this one object and read the same flags.
 */
public class VideoHandler extends NavigationHandler implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
		VideoController.ControllerHost {

	private static final String TAG = "VideoHandler";

	public static final String VIDEO = "video";

	/* IDs */
	public static final int ID_VIDEO_CONTAINER = R.id.video_container;
	private static final int ID_VIDEO_CONTROLLER = R.id.video_controller;
	private static final int ID_PLAY_VIDEO_BUTTON = R.id.video_play;
	private static final int ID_VIDEO_FRAME = R.id.video_frame;
	private static final int ID_VIDEO_SURFACE = R.id.video_surface;
	private static final int ID_SPINNER = R.id.video_spinner;
	private static final int ID_TRY_AGAIN = R.id.error_try_again;

	/**
	 * With a limit of 2, the first onError takes errorCount from 0 to 1, and the player is torn
	 * down and reloaded silently. A second error before a successful onPrepared takes it to 2, so
	 * isUnrecoverableError is true and the retry layout is shown. onPrepared resets the count to
	 * 0.
	 */
	private static final int MAX_ERROR_COUNT = 2;

	protected BaseFragment fragment = null;

	/**
	 * Set by setupViews. allowAutoResume casts it to Activity, and setFullscreen(false) casts it
	 * to FullscreenFragmentActivity, so those calls need an activity here.
	 */
	private Context context = null;
	private String title = null;

	private SharingData sharingData = null;

	private RelativeLayout videoContainer = null;
	private ViewGroup videoControlsView = null;
	private ViewGroup videoFrame = null;
	private SurfaceView surfaceView = null;
	private ProgressBar spinner = null;
	private LinearLayout tryAgainLayout = null;
	public VideoController videoController = null;
	public MediaPlayer mediaPlayer = null;

	private Uri mediaUri = null;

	/**
	 * Set to 100 for asset sources. Otherwise it is updated by onBufferingUpdate.
	 */
	private int bufferedPercentage = 0;
	private int errorCount = 0;

	private static VideoHandler instance;

	private boolean isVideoFinished = false;
	private boolean isVideoPrepared = false;
	/**
	 * True from initializeVideo or prepareAsync until onPrepared. While it is true, start will not
	 * issue a second prepareAsync.
	 */
	private boolean isVideoLoading = false;
	/**
	 * Suspended blocks auto-resume in surfaceChanged and onPrepared. Locked stops allowAutoResume
	 * from clearing the suspension.
	 */
	private boolean isPlaybackSuspended = false;
	private boolean isPlaybackSuspendedLocked = false;
	private boolean isFullscreen = false;
	private boolean isFullscreenOnly = false;

	private boolean isGoingFullscreen = false;
	private boolean isExitingFullscreen = false;

	private boolean shouldResumeOnRotate = true;
	private boolean errorActive = false;

	/**
	 * A value of -1 means no position is saved. Only the GINGERBREAD_MR1-and-older path in
	 * surfaceCreated saves a position, and onPrepared seeks back to it.
	 */
	private int savedPosition = -1;

	// Tracking
	PlayTrackingData playTrackingData = null;
	private Timer analyticsTimer = null;

	// SAP
	private String sapId = null;

	/**
	 * Returns null until setInstance has been called. setFullscreen(true) dereferences this value.
	 */
	public static VideoHandler getInstance() {
		return instance;
	}

	public static void setInstance(VideoHandler videoHandler) {
		instance = videoHandler;
	}

	/**
	 * Needs setupViews to have run first, because surfaceView is dereferenced. No player is
	 * created here; loading waits for surfaceCreated. isVideoLoading is left true, which
	 * surfaceCreated relies on to reset before loading.
	 */
	public void initializeVideo() {

		isVideoLoading = true;

		// Set the media uri
		mediaUri = getFeedUri();

		// Receive surface callbacks so the video loads when a surface is created
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Move the video frame into the container
		setVideoContainer(videoContainer);

	}

	// BY THIS POINT THE SURFACE HOLDER SHOULD BE LOADED
	private boolean loadVideoDataSource(SurfaceHolder surfaceHolder) {

		// A null or blank URI reports the missing URL and returns false without creating a player.
		if (mediaUri == null || mediaUri.toString().trim().length() == 0) {

			Log.d(TAG, "There is no video url to play");
			AppContext.onNoVideoUrl(context);
			return false;
		}

		// The spinner stays visible until onInfo (rendering start), onPrepared on older platforms,
		// or surfaceCreated with a prepared player hides it.
		spinner.setVisibility(View.VISIBLE);
		Log.d(TAG, "this.initializeVideo(): video url-> " + mediaUri.toString());

		// prepareForReuse nulls the player, so a new one is normally built here. An existing
		// player is reused as is.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}

		try {
			mediaPlayer.setDisplay(surfaceHolder);

			// For an asset URL the leading slash is stripped, so "/videos/a.mp4" becomes
			// "videos/a.mp4" before getAssetPath. The offset and length select this asset's bytes
			// within the file the descriptor opens.
			if (AssetUtils.isAssetUrl(mediaUri.toString())) {
				bufferedPercentage = 100;
				String path = AssetUtils.getAssetPath(mediaUri.getPath()
						.replaceFirst("^\\/", ""));
				AssetFileDescriptor assetFd = AssetUtils.openAssetFd(context,
						path);
				mediaPlayer.setDataSource(assetFd.getFileDescriptor(),
						assetFd.getStartOffset(), assetFd.getLength());
				// MediaPlayer lets the caller close the descriptor once setDataSource returns.
				assetFd.close();
			} else {
				mediaPlayer.setDataSource(context, mediaUri);
			}

			// Listeners
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnInfoListener(this);

			// Properties
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);

			// Prepare the video asynchronous
			start();

			// Create a new data object to record all the time data
			playTrackingData = new PlayTrackingData(this);

		} catch (Exception e) {
			// Any failure shows the retry layout, which also discards the player through
			// prepareForReuse. The method still returns true.
			showVideoError(true);
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Unlike prepareForReuse, this also removes the frame from the container and leaves the flags
	 * untouched.
	 */
	public void destroyVideo() {
		destroyVideoController();
		destroyMediaPlayer();
		emptyVideoContainer();
	}

	/**
	 * Clearing both flags lets the next surfaceCreated or start load from scratch. errorActive and
	 * errorCount are kept.
	 */
	public void prepareForReuse() {
		destroyVideoController();
		destroyMediaPlayer();
		isVideoPrepared = false;
		isVideoLoading = false;
	}

	/**
	 * The order matters: setupViews finds the frame by searching videoContainer, so
	 * setVideoContainer must first move the existing frame into it. Afterwards either the error
	 * layout or the surface is shown again, depending on errorActive.
	 */
	public void presentReusableVideo(Context context,
			RelativeLayout videoContainer) {
		setVideoContainer(videoContainer);
		setupViews(context, videoContainer);
		if (errorActive) {
			showVideoError(true);
		} else {
			showVideoSurface(true);
		}
	}

	// ctor
	public VideoHandler() {
		super();

		type = HandlerType.PlayVideo;
	}

	@Override
	public void seekTo(int pos) {
		// Without a player this is a no-op.
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(pos);
		}
	}

	public boolean hasActionSheetData() {
		return sharingData != null && sharingData.hasItems();
	}

	public boolean canPause() {
		return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
	}

	// Intercepts and converts asset content to a local file URL
	@Override
	public Intent getIntent(Context context) {
		// Rewrites the inherited feedUri in place, so it stays a file URI for later reads, then
		// points the intent at VideoActivity.
		if (feedUri != null && AssetUtils.isAssetUrl(feedUri.toString())) {
			feedUri = AssetUtils.toFileUri(feedUri.toString());
		}
		Intent intent = super.getIntent(context);
		intent.setClass(context, VideoActivity.class);

		return intent;
	}

	/**
	 * Writes the video's pixel size into the surface's own LayoutParams object, scales it, and
	 * applies the result only as the holder's fixed buffer size.
	 */
	private void fitSurfaceInParent(final SurfaceView surfaceView) {

		ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

		if (mediaPlayer != null) {
			layoutParams.width = mediaPlayer.getVideoWidth();
			layoutParams.height = mediaPlayer.getVideoHeight();
		}

		// fall back on default
		if (layoutParams.width <= 0 && layoutParams.height <= 0 && context != null) {

			// Use system default display measurements.
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			layoutParams.width = display.getWidth();

			// go with 16:9 format
			layoutParams.height = (int) (layoutParams.width * 9.0f / 16.0f);
		}

		// TESTING LOGGING
		String sLog = "UNSCALED_VIDEO_SIZE: width=" + layoutParams.width + " height="
				+ layoutParams.height;
		Log.d(TAG, sLog);

		// RE-SCALE
		ViewGroup.LayoutParams scaledParams = null;

		// Scale to the parent container when it has a width, else to the full screen
		if (videoContainer != null && videoContainer.getParent() != null
				&& ((ViewGroup) videoContainer.getParent()).getLayoutParams().width > 0) {

			scaledParams = ViewInflater
					.scaleToParent(
							((ViewGroup) videoContainer.getParent()),
							layoutParams);

			sLog = "SCALED_VIDEO_SIZE_TO_PARENT_CONTAINER: width=" + scaledParams.width + " height="
					+ scaledParams.height;
			Log.d(TAG, sLog);
		} else {

			scaledParams = ViewInflater
					.scaleToFullscreen(layoutParams);

			sLog = "SCALED_VIDEO_SIZE_FULLSCREEN: width=" + scaledParams.width + " height="
					+ scaledParams.height;
			Log.d(TAG, sLog);
		}

		// SET IT
		surfaceView.getHolder().setFixedSize(scaledParams.width, scaledParams.height);
	}

	/**
	 * A null layout only stores the context. Otherwise the frame is looked up in the layout, and
	 * the surface, spinner and retry layout in the frame. The retry layout is dereferenced, so it
	 * must exist. Fullscreen state is recomputed last, from the container's parent.
	 */
	public void setupViews(Context context, RelativeLayout videoLayout) {

		this.context = context;

		if (videoLayout != null) {

			videoContainer = videoLayout;

			videoControlsView = (ViewGroup) videoLayout
					.findViewById(ID_VIDEO_CONTROLLER);

			videoFrame = (ViewGroup) videoLayout.findViewById(ID_VIDEO_FRAME);
			surfaceView = (SurfaceView) videoFrame
					.findViewById(ID_VIDEO_SURFACE);
			spinner = (ProgressBar) videoFrame.findViewById(ID_SPINNER);
			tryAgainLayout = (LinearLayout) videoFrame
					.findViewById(ID_TRY_AGAIN);

			Button tryAgain = (Button) tryAgainLayout.findViewById(R.id.try_again_button);
			if (tryAgain != null) {
				tryAgain.setOnClickListener(new TryAgainClickListener(this));
			}

			updateFullscreenState();
		}
	}

	public void showAllUI(boolean visible) {
		showVideoUI(visible);
		showActionBar(visible);
		showSystemUI(visible);
	}

	/**
	 * INVISIBLE keeps the button's space in the layout. Hiding the button shows the spinner;
	 * showing it leaves the spinner as it is.
	 */
	public void showIntermediaryPlayButton(boolean show) {
		if (videoContainer != null) {
			View playButton = videoContainer
					.findViewById(VideoHandler.ID_PLAY_VIDEO_BUTTON);
			int playButtonState = show ? View.VISIBLE : View.INVISIBLE;

			if (playButton != null) {
				playButton.setVisibility(playButtonState);
			}

			if (spinner != null && !show) {
				spinner.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs from onPrepared below JELLY_BEAN_MR1, otherwise from onInfo at rendering start. The
	 * controller is created and attached once. When paused, it shows the controls and schedules
	 * their hide; when playing, it hides all UI.
	 */
	private void initializeVideoController() {

		if (videoController == null) {
			videoController = new VideoController(this);
			videoController.attach(surfaceView, videoControlsView);
		}

		// If media is playing, then hide controls.
		if (!isPlaying()) {
			videoController.showControlsNow();
			videoController.scheduleHide();
		} else {
			showAllUI(false);
		}

		videoController.refreshUi();
	}

	private void destroyVideoController() {
		if (videoController != null) {
			// Hides the controls before the reference is dropped. The next
			// initializeVideoController builds a new controller.
			videoController.hideControlsNow();
			videoController = null;
		}
	}

	private void destroyMediaPlayer() {
		if (mediaPlayer != null) {
			// Reset before release stops playback and drops the data source; the field is nulled
			// so later calls take the null paths. The analytics timer goes with the player.
			stopAnalytics();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void updateFullscreenState() {
		if (videoContainer != null) {
			// Fullscreen is inferred from the parent's height being MATCH_PARENT. Inline, it
			// leaves immersive mode and, from JELLY_BEAN on, removes the chrome container's
			// system-window padding.
			isFullscreen = ((View) videoContainer.getParent()).getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;

			if (!isFullscreen) {
				if (context instanceof FullscreenFragmentActivity) {
					((FullscreenFragmentActivity) context).exitImmersive();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					View chromeContainer = videoControlsView
							.findViewById(R.id.chrome_container);
					chromeContainer.setFitsSystemWindows(false);
					chromeContainer.setPadding(0, 0, 0, 0);
				}
			} else {
				showSystemUI(true);
			}
		}
	}

	/**
	 * A null container, or no frame yet, does nothing. Otherwise every child of the new container
	 * is removed and the frame is detached from its current parent, because a view can have only
	 * one parent.
	 */
	public void setVideoContainer(RelativeLayout newVideoContainer) {
		if (newVideoContainer != null) {
			if (videoFrame != null) {
				newVideoContainer.removeAllViews();

				if (videoFrame.getParent() != null) {
					ViewGroup viewGroup = (ViewGroup) videoFrame.getParent();
					if(viewGroup != null)
					{
						viewGroup.removeView(videoFrame);
					}
				}

				newVideoContainer.addView(videoFrame);
			}
		}
	}

	public void emptyVideoContainer() {
		if (videoContainer != null) {
			videoContainer.removeAllViews();
		}
	}

	public void showVideoSurface(boolean visible) {
		if (videoContainer != null) {

			if (videoFrame != null) {
				int background = visible ? R.color.black
						: R.color.transparent;
				videoFrame.setBackgroundResource(background);
			}

			if (surfaceView != null) {

				// Fitting waits for a prepared player, because before that the video size is not
				// known.
				if (visible && isPrepared()) {
					fitSurfaceInParent(surfaceView);
				}

				int visibility = visible ? View.VISIBLE : View.INVISIBLE;
				surfaceView.setVisibility(visibility);
			}

		}
	}

	/**
	 * Showing the error hides the controller before prepareForReuse nulls it. Clearing the error
	 * reruns initializeVideo, whose load happens in surfaceCreated.
	 */
	public void showVideoError(boolean visible) {
		if (visible) {
			errorActive = true;
			showVideoUI(false);
			showVideoSurface(false);
			showSystemUI(true);
			tryAgainLayout.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			prepareForReuse();
		} else {
			errorActive = false;
			tryAgainLayout.setVisibility(View.GONE);
			showVideoUI(false);
			showVideoSurface(true);
			initializeVideo();
		}
	}

	private void showVideoUI(boolean visible) {
		if (videoController != null) {
			if (visible) {
				videoController.showControlsNow();
			} else {
				videoController.hideControlsNow();
			}
		}
	}

	@Override
	public void showSystemUI(boolean visible) {
		// Only display system UI in full screen
		if (isFullscreen()) {
			if (context instanceof FullscreenFragmentActivity) {
				((FullscreenFragmentActivity) context)
						.setSystemUiVisible(visible);

				// Hide the system UI again in one second, so it stays hidden while fullscreen
				if (!visible && videoController != null) {
					videoController.postHide();
				}
			}
		}
	}

	@Override
	public void showActionBar(boolean visible) {
		if (isFullscreen() && context instanceof FullscreenFragmentActivity) {
			((FullscreenFragmentActivity) context).setActionBarVisible(visible);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean loadData() {

		// There is nothing to fetch; loading happens through the surface callbacks.
		return true;
	}

	public boolean isPrepared() {
		return mediaPlayer != null && isVideoPrepared;
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public boolean isVideoFinished() {
		return isVideoFinished;
	}

	@Override
	public boolean isVideoLoading() {
		return isVideoLoading;
	}

	public boolean isGoingFullscreen() {
		return isGoingFullscreen;
	}

	public boolean isExitingFullscreen() {
		return isExitingFullscreen;
	}

	public boolean isPlaybackSuspended() {
		return isPlaybackSuspended;
	}

	public boolean isPlaybackSuspendedLocked() {
		return isPlaybackSuspendedLocked;
	}

	@Override
	public boolean isErrorActive() {
		return errorActive;
	}

	public boolean isUnrecoverableError() {
		return errorCount >= MAX_ERROR_COUNT;
	}

	@Override
	public boolean isFullscreen() {
		return isFullscreen;
	}

	@Override
	public boolean isFullscreenOnly() {
		return isFullscreenOnly;
	}

	public boolean shouldResumeOnRotate() {
		return shouldResumeOnRotate;
	}

	@Override
	public BaseFragment getFragment() {

		if (fragment == null) {
			fragment = new VideoFragment(this);
		}

		return fragment;
	}

	public SharingData getSharingData() {
		return sharingData;
	}

	public String getSapId() {
		return sapId;
	}

	public void setPlayButtonListener(View.OnClickListener playButtonListener) {
		// Needs videoContainer to be set by setupViews, since it is dereferenced.
		ImageButton playButton = (ImageButton) videoContainer
				.findViewById(VideoHandler.ID_PLAY_VIDEO_BUTTON);
		if (playButton != null) {
			playButton.setOnClickListener(playButtonListener);
		}
	}

	/** SETTERS */
	public void setExitingFullscreen(boolean isExitingFullscreen) {
		this.isExitingFullscreen = isExitingFullscreen;
	}

	public void setGoingFullscreen(boolean isGoingFullscreen) {
		this.isGoingFullscreen = isGoingFullscreen;
	}

	@Override
	public void setPlaybackSuspended(boolean isPlaybackSuspended) {
		this.isPlaybackSuspended = isPlaybackSuspended;
	}

	@Override
	public void setPlaybackSuspendedLocked(boolean isPlaybackSuspendedLocked) {
		this.isPlaybackSuspendedLocked = isPlaybackSuspendedLocked;
	}

	@Override
	public void setFullscreen(boolean isFullscreen) {
		this.isFullscreen = isFullscreen;
		// Playback is paused before switching. Entering fullscreen navigates through the static
		// instance; leaving finishes the context, which must be a FullscreenFragmentActivity.
		this.pause();

		if (this.isFullscreen) {
			isGoingFullscreen = true;
			getInstance().navigate(context);
		} else {
			isExitingFullscreen = true;
			((FullscreenFragmentActivity) context).finish();
		}

		// Refresh the UI
		if (videoController != null) {
			videoController.refreshUi();
		}
	}

	public void setFullscreenOnly(boolean isFullscreenOnly) {
		this.isFullscreenOnly = isFullscreenOnly;
	}

	@Override
	public void setVideoFinished(boolean isFinished) {
		isVideoFinished = isFinished;
	}

	public void allowAutoResume(boolean allow) {
		// Example: allow(false) on an unsuspended handler sets suspended. A second allow(false)
		// then sets locked. A later allow(true) clears suspended only if it is not locked and the
		// window has focus, so after two disallows it stays suspended. Nothing here clears the
		// lock.
		if (allow) {
			if (!isPlaybackSuspendedLocked()
					&& ((Activity) context).hasWindowFocus()) {
				setPlaybackSuspended(false);
			}
		} else if (isPlaybackSuspended()) {
			setPlaybackSuspendedLocked(true);
		} else {
			setPlaybackSuspended(true);
		}
	}

	@Override
	public void setShouldResumeOnRotate(boolean resume) {
		shouldResumeOnRotate = resume;
	}

	public void setSharingData(SharingData sharingData) {
		this.sharingData = sharingData;
	}

	public void setSapId(String sapId) {
		this.sapId = sapId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	// MediaPlayer callbacks
	@Override
	public void onPrepared(MediaPlayer player) {

		// Only continue if no error is showing
		if (!errorActive) {
			// Skipped while the error layout shows. With a saved position on GINGERBREAD_MR1 or
			// older, it seeks back and resumes only if resume-on-rotate is allowed and playback is
			// not suspended. Otherwise it always starts.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && savedPosition > 0) {

				this.seekTo(savedPosition);
				savedPosition = -1;

				if (shouldResumeOnRotate && !isPlaybackSuspended) {
					player.start();
				}

			} else {
				player.start();
			}

			isVideoLoading = false;
			isVideoPrepared = true;
			startAnalytics();
			errorCount = 0;

			// MEDIA_INFO_VIDEO_RENDERING_START exists from JELLY_BEAN_MR1. Older platforms hide
			// the spinner and build the controller here instead of in onInfo.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				spinner.setVisibility(View.GONE);
				initializeVideoController();
			} else if (videoController != null) {
				videoController.refreshUi();
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		// TESTING LOGGING
		String sLog = "ON_VIDEO_SIZE_CHANGED: width=" + width + " height=" + height;
		Log.d(TAG, sLog);

		fitSurfaceInParent(surfaceView);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returns true only for rendering start and not-seekable. Other info codes are reported as
		// unhandled.
		boolean handled = false;

		if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
			spinner.setVisibility(View.GONE);
			initializeVideoController();
			handled = true;
		} else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
			Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE");
			if (videoController != null) {
				videoController.disableSeekBar();
			}

			handled = true;
		}

		return handled;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffer bar is redrawn only while the user is not dragging the seek bar.
		bufferedPercentage = percent;
		if (videoController != null && videoController.isNotSeeking()) {
			videoController.updateBufferProgress();
		}
	}

	// Fires after the completion of video
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The duration is recorded as the final play position. The tracking object is then
		// dropped, so later pause and play events go unrecorded until the next load.
		setVideoFinished(true);

		if (playTrackingData != null) {
			playTrackingData.trackPlayPosition(getDuration());
			playTrackingData = null;
		}

		stopAnalytics();

		// Cancelling the pending hide keeps the controls on screen after completion.
		if (videoController != null) {
			videoController.cancelHide();
			videoController.refreshUi();
			showAllUI(true);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true tells MediaPlayer the error was handled, so OnCompletion is not also
		// called. Below the limit, the player is discarded and loading restarts.
		errorCount++;

		if (isUnrecoverableError()) {
			showVideoError(true);
		} else {
			prepareForReuse();
			showVideoError(false);
		}

		return true;
	}

	// SurfaceHolder Callback Methods
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The surface is refitted on every change. Auto-resume and control changes are skipped
		// while an error shows or a load is in progress.
		String log = "SURFACE CHANGED,  width=" + width + " height=" + height;
		Log.d(TAG, log);

		fitSurfaceInParent(surfaceView);

		// If there is no error
		if (!errorActive && !isVideoLoading) {

			// If the video should auto resume (not paused by the user) then
			// hide the controls.
			if (isVideoPrepared && shouldResumeOnRotate
					&& !isPlaybackSuspended && !isPlaying() && !isVideoFinished) {

				start();
				showAllUI(false);
			}

			// If the media is not playing then show the controls
			else if (isPlaybackSuspended || !isPlaying()) {
				showAllUI(true);
			}

			// Refresh the UI
			if (videoController != null && isPrepared()) {
				videoController.refreshUi();
			}

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// An active error re-shows the retry layout. An unprepared player is loaded;
		// initializeVideo left isVideoLoading true, so without the reset start would skip
		// prepareAsync.
		if (errorActive) {
			showVideoError(true);
		} else if (!isPrepared()) {

			// Reset before reloading the video
			if (isVideoLoading) {
				prepareForReuse();
			}

			// If the video is not prepared then
			// load the data source into the media player
			loadVideoDataSource(holder);
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			showAllUI(false);
			savedPosition = getCurrentPosition();
			prepareForReuse();
			loadVideoDataSource(holder);
		} else {
			if(mediaPlayer != null)
			{
				// Update the media player
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setDisplay(holder);
			}

			// Remove the spinner
			spinner.setVisibility(View.GONE);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the pending hide is cancelled; the player and its flags are kept.
		if (videoController != null) {
			videoController.cancelHide();
		}
	}

	// Media Player Control Methods
	@Override
	public int getBufferPercentage() {
		return bufferedPercentage;
	}

	@Override
	public int getCurrentPosition() {
		// Returns -1 without a player, and that value is also passed to tracking events.
		return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mediaPlayer == null ? -1 : mediaPlayer.getDuration();
	}

	@Override
	public void pause() {

		// Analytics stop and a "pause" event is tracked even when nothing was playing.
		if (canPause()) {
			mediaPlayer.pause();
		}

		stopAnalytics();
		if (playTrackingData != null) {
			playTrackingData.trackEvent("pause", getCurrentPosition());
		}
	}

	@Override
	public void start() {

		// Pauses the shared AudioPlayer so both do not play at once. While a load is pending,
		// nothing starts here; onPrepared starts playback. The "play" event is tracked in every
		// case.
		if (mediaPlayer != null) {
			// Pause the audioPlayer if one is playing
			if (hasAudioPlayer()) {
				AudioPlayer audioPlayer = getAudioPlayer();
				audioPlayer.pausePlayer();
			}

			if (isPrepared()) {
				mediaPlayer.start();
				startAnalytics();
			} else if (!isVideoLoading) {
				isVideoLoading = true;
				mediaPlayer.prepareAsync();
			}
		}

		if (playTrackingData != null) {
			playTrackingData.trackEvent("play", getCurrentPosition());
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			// A stopped player must be prepared again before it can start, so isVideoPrepared is
			// cleared.
			mediaPlayer.stop();
			// A stopped player must be prepared again before it can start.
			isVideoPrepared = false;
		}

		stopAnalytics();
		if (playTrackingData != null) {
			playTrackingData.trackEvent("pause", getCurrentPosition());
		}
	}

	private AudioPlayer getAudioPlayer() {
		return AudioPlayer.getInstance();
	}

	private boolean hasAudioPlayer() {
		return getAudioPlayer() != null;
	}

	private void startAnalytics() {
		Log.d(TAG, "startAnalytics()");
		// Any running timer is cancelled first, so only one runs at a time. A cancelled Timer
		// cannot be reused, so a new one is made. The task runs at once, then every 300000 ms (5
		// minutes).
		if (analyticsTimer != null) {
			analyticsTimer.cancel();
		}
		analyticsTimer = new Timer();
		analyticsTimer.schedule(new AnalyticsTimerTask(this),
				0, 300000);
	}

	private void stopAnalytics() {
		Log.d(TAG, "stopAnalytics()");
		if (analyticsTimer != null) {
			analyticsTimer.cancel();
			analyticsTimer = null;
		}
	}

	public static TCAShareActionProvider.OnPreparedListener getOnPreparedShareMenuListener() {
		// Each call returns a new callback instance.
		return new VideoShareCallback();
	}
}
