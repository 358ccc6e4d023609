/*
 * Builds a media detail screen from a MediaDetailHandler. setupViews sizes the poster, loads
 * artwork, sets up video, fills in text, decides between divider and sharing, and builds the
 * button grids, in a fixed order. While its view exists it listens to AudioDownloadManager, so the
 * listen button's download icon follows the local download state of this screen's track. Video
 * lives in handler.videoHandler, which is created once, published through VideoHandler's
 * singleton, and paused, hidden or resumed by the lifecycle callbacks. A download click either
 * opens the downloads screen or stores the track and animates the artwork into a full-screen
 * dialog.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnShowListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.audio.AudioDownloadManager;
import com.lanmetra.thechurchapp.handlers.audio.AudioHandler;
import com.lanmetra.thechurchapp.handlers.audio.AudioPlayer;
import com.lanmetra.thechurchapp.handlers.audio.AudioTrack;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.thechurchapp.handlers.common.ButtonItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.sharing.SharingView;
import com.lanmetra.thechurchapp.handlers.video.VideoHandler;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.DeviceUtils;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewInflater;
import com.lanmetra.util.ViewSizer;
import com.lanmetra.util.async.Downloader;
import com.lanmetra.widgets.TCAShareActionProvider;

import java.net.URL;
import java.util.List;

public class MediaDetailFragment extends BaseFragment implements AudioDownloadManager.AudioTrackListener {

	/**
	 * Built in setupViews and null before then. onLibraryChanged checks for that null.
	 */
	private AudioTrack audioTrack = null;
	/**
	 * Set only by the handler constructor. The lifecycle callbacks check it for null before
	 * touching its video handler.
	 */
	MediaDetailHandler handler = null;
	/**
	 * The artwork transition dialog, assigned each time showInDialog runs.
	 */
	Dialog dialog = null;
	
	/**
	 * Poster height per unit of width. For example, a 1080 px wide poster is (int)(1080 * 0.5625)
	 * = 607 px tall.
	 */
	private static final float SMALL_POSTER_RATIO = 9f / 16f;

    /**
     * A public no-argument constructor lets Android re-create the fragment. It leaves handler
     * null.
     */
    public MediaDetailFragment() {
        super();
    }

	/**
	 * Lint's ValidFragment check is suppressed because this constructor takes an argument.
	 */
	@SuppressLint("ValidFragment")
    public MediaDetailFragment(MediaDetailHandler handler) {
		super(handler);
		this.handler = handler;
	}

	private AudioPlayer getAudioPlayer() {
		return AudioPlayer.getInstance();
	}

	private boolean hasAudioPlayer() {
		// AudioPlayer.getInstance can return null, and playAudio then shows a "player not ready"
		// message instead of playing.
		return getAudioPlayer() != null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.detail;
	}
	
	/**
	 * Copies the handler's metadata into a new track. Duration goes from ms to whole seconds by
	 * integer division, for example 90500 → 90. Album art is requested at screen width. A track
	 * whose state is still UNKNOWN starts as ONLINE_FILE.
	 */
	protected AudioTrack createAudioTrack() {
		AudioTrack audioTrack = new AudioTrack();

		audioTrack.title = handler.title;
		audioTrack.artist = handler.subtitle;
		audioTrack.alternativeRows = handler.alternativeRows;
		audioTrack.setAudioUrl(handler.getAudioUrl());
		audioTrack.duration = handler.getDurationMsec() / 1000;
		audioTrack.downloadable = handler.isDownloadable();
		audioTrack.albumArtUrl = handler.getImageUrl(true, DeviceUtils.getScreenWidth());
		audioTrack.sapId = handler.getAudioSapId();
		if (audioTrack.downloadState == AudioTrack.DownloadState.UNKNOWN)
			audioTrack.downloadState = AudioTrack.DownloadState.ONLINE_FILE;
		
		return audioTrack;
	}

	/**
	 * Order matters here. audioTrack must exist before setupButtons refreshes the download icon.
	 * resizePoster must run before loadArtwork, which reads the poster container's new width and
	 * height. Orientation is forced only on non-tablets.
	 */
	@Override
	public void setupViews() {
		if (!DeviceUtils.isTablet())
			getActivity().setRequestedOrientation(getRequestedOrientation());

		audioTrack = createAudioTrack();

		setupToolbar();
		resizePoster();
		loadArtwork();
		setupVideo();
		populateText();
		
		updateDivider();
		updateSharing();
		
		setupButtons();
		setTitle(handler.getHeaderTitle());
				
		setupComplete();
	}
	
	@Override
	public int getRequestedOrientation()
	{
		int defaultOrientation = super.getRequestedOrientation();
		
		// Video shown in a fullscreen activity lets the sensor rotate the screen. Every other case
		// keeps the base class's orientation.
		if (handler.hasVideo() && getActivity() instanceof FullscreenFragmentActivity) return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		
		return defaultOrientation;
	}
	
	/**
	 * Returns -1 (LayoutParams.MATCH_PARENT) unless the grid has exactly two columns, so
	 * one-column buttons fill the width. Example: a 1080 px display with ratio 0.9 gives 972 px.
	 * With a scaled spacing of 20 px, each button is (972 - 20) / 2 = 476 px.
	 */
	private int calculateButtonWidth(GridLayout layout) {
		if (layout == null || layout.getColumnCount() != 2) return -1;

		WindowManager window = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = window.getDefaultDisplay().getWidth();

		int columnSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.button_column_spacing);
		float buttonsSpace = displayWidth * AppContext.getDecimal(R.decimal.detail_button_grid_width_ratio);
		int buttonWidth = (int)((buttonsSpace - ViewInflater.scale(columnSpacing)) / 2.0f);

		Log.d("MediaDetailFragment", "2 column grid --> gridWidth(px)=" + buttonsSpace + " buttonWidth (px)=" + buttonWidth);

		return buttonWidth;
	}

	@Override
	public int getBackgroundColor()  {
		return R.color.detail_background_color;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		TCAShareActionProvider.setup(getActivity(), menu, handler.sharingData, VideoHandler.getOnPreparedShareMenuListener());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View v = super.onCreateView(inflater, container, savedState);
		
		setBackgroundColor(getBackgroundColor());
		
		// Registered here and removed in onDestroyView, so download callbacks arrive only while
		// the view exists.
		AudioDownloadManager.addListener(this);
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		// Only the final destroy releases the player and clears the singleton, when it is still this
		// screen's; view teardown alone keeps the video so it can resume.
		if (handler != null && handler.videoHandler != null)
		{
			handler.videoHandler.destroyVideo();
			if (VideoHandler.getInstance() == handler.videoHandler) VideoHandler.setInstance(null);
			// Clearing the field makes a later setupVideo on this same handler build a fresh video
			// handler instead of reusing the destroyed one.
			handler.videoHandler = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
        // Auto-resume is turned back on so a re-created view can resume the kept video. onPause
        // and onVisibilityChanged turn it off.
        if (handler != null && handler.videoHandler != null) handler.videoHandler.allowAutoResume(true);
        
		AudioDownloadManager.removeListener(this);
		
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		if (handler != null && handler.videoHandler != null) {
			handler.videoHandler.allowAutoResume(false);
			handler.videoHandler.pause();
			
			// Hiding the artwork here pairs with resumeVideo, which keeps it hidden when returning
			// from fullscreen.
			if (handler.videoHandler.isGoingFullscreen()) setArtworkVisible(false);
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() {	
		super.onResume();
		
		// Downloads may have changed while the screen was away, so the icon is re-read before the
		// video is re-attached.
		refreshDownloadIcon();
		resumeVideo();
	}
	
	@Override
	public void onLibraryChanged() {
		// Re-reads the local copy of this screen's track, because a library change may add or
		// remove it.
		if (audioTrack != null) updateDownloadIcon(AudioDownloadManager.getLocalTrack(audioTrack));
	}
	
	@Override
	public void onTrackChanged(AudioTrack track) {
		// Track events from the download manager cover all tracks, so only the one matching this
		// screen's audio updates the icon.
		if (track.matches(audioTrack)) {
			updateDownloadIcon(track);
		}
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		// Becoming visible does the same work as onResume. Becoming hidden pauses video and shows
		// the intermediary play button in place of the surface.
		if (visible) {
			refreshDownloadIcon();
			resumeVideo();
		} else {
			if (handler != null && handler.videoHandler != null) {
		        handler.videoHandler.allowAutoResume(false);
		        handler.videoHandler.pause();

		        // The artwork is hidden only once the video is prepared or loading, so that it
		        // won't cover the surface later.
		        if (handler.videoHandler.isPrepared() || handler.videoHandler.isVideoLoading()) setArtworkVisible(false);
			}
			
			setVideoVisible(false);
		}
		
		super.onVisibilityChanged(visible);
	}
	
	/**
	 * The handler's first three extra subtitles fill the three alt rows.
	 */
	private void populateText() {
		ViewInflater.setText(getView(), R.id.detail_title, handler.title, true);
		ViewInflater.setText(getView(), R.id.detail_subtitle, handler.subtitle, true);
		ViewInflater.setText(getView(), R.id.detail_alt1, handler.getExtraSubtitle(0), true);
		ViewInflater.setText(getView(), R.id.detail_alt2, handler.getExtraSubtitle(1), true);
		ViewInflater.setText(getView(), R.id.detail_alt3, handler.getExtraSubtitle(2), true);
		ViewInflater.setText(getView(), R.id.detail_description, handler.description, false);
	}
	
	private void updateDivider() {
		View dividerView = findView(R.id.detail_divider);
		ViewGroup buttonsContainer = (ViewGroup)findView(R.id.button_container);

		if (dividerView != null && buttonsContainer != null) {
			// The divider is shown only when there is a description and no audio, no pre buttons,
			// and no inline sharing. Inline sharing is present when sharing exists without
			// action-sheet data. Example: a description and no sharing gives a divider. A
			// description with sharing but no action-sheet data gives no divider, because
			// updateSharing shows the sharing view instead.
			boolean shouldShow = (handler.sharing == null || handler.hasActionSheetData()) && 
					handler.description != null && !handler.hasAudio() && !handler.hasButtons(0);
			
			if (shouldShow) {
                // In tablet portrait the button panel is hidden only when there are also no post
                // buttons, because post buttons would need it.
                if (DeviceUtils.isTablet() && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //only show the button panel if there are post buttons to show
                    if (!handler.hasButtons(1)) {
                        buttonsContainer.setVisibility(View.GONE);
                        dividerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    buttonsContainer.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                }
			}
		}
	}
	
	private void updateSharing() {
		SharingView sharingView = (SharingView)getView().findViewById(R.id.detail_sharing);
		if (sharingView != null) {
			// This is the opposite of the divider's sharing test: sharing shows inline only when
			// it exists and has no action-sheet data.
			boolean showSharing = (!handler.hasActionSheetData()) && (handler.sharing != null);
			if (showSharing) {
				sharingView.setSharing(handler.sharing);
				sharingView.setStyle(0);
				sharingView.setVisibility(View.VISIBLE);
			} else {
				sharingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The listen button goes only into the pre grid, ahead of the handler's group-0 buttons. The
	 * post grid gets group 1 without it.
	 */
	private void setupButtons() {
		ViewGroup listenButton = createListenButton(handler.hasAudio(), handler.isDownloadable());
		GridLayout preButtonsLayout = (GridLayout)getView().findViewById(R.id.detail_pre_buttons);
		GridLayout postButtonsLayout = (GridLayout)getView().findViewById(R.id.detail_post_buttons);
		int buttonHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.button_height);
		int buttonSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.button_top_margin);

		addButtons(preButtonsLayout, handler.getButtons(0), buttonHeight, buttonSpacing, listenButton);
		addButtons(postButtonsLayout, handler.getButtons(1), buttonHeight, buttonSpacing, null);
		
		refreshDownloadIcon();
	}
	
	/**
	 * Returns null when there is no audio. Only the downloadable layout has the cap that triggers
	 * a download.
	 */
	private ViewGroup createListenButton(boolean hasAudio, boolean isDownloadable) {
		ViewGroup listenButton = null;
		if (hasAudio) {
			if (isDownloadable) {
				listenButton = (ViewGroup)ViewInflater.inflate(R.layout.button_listen_with_download, null, getActivity());
				listenButton.findViewById(R.id.detail_play_audio_button_action_cap).setOnClickListener(new ListenCapClickListener(this));
			} else {
				listenButton = (ViewGroup)ViewInflater.inflate(R.layout.button_listen_no_download, null, getActivity());
			}

			listenButton.findViewById(R.id.detail_play_audio_button_action_main).setOnClickListener(new ListenMainClickListener(this));
		}
		
		return listenButton;
	}

	private void addButtons(GridLayout layout, List<ButtonItem> buttons, int buttonHeight, int buttonSpacing, ViewGroup listenButton) {
		if (layout == null) return;
		// A grid that already has children is left alone, so running setupViews again on the same
		// view adds no duplicate buttons.
		if (layout.getChildCount() != 0) return;

		int buttonWidth = calculateButtonWidth(layout);
		// The listen button is added before the null check on buttons, so it shows even when the
		// handler has no buttons in this group.
		if (listenButton != null) addGridItem(listenButton, layout, buttonWidth, buttonHeight, buttonSpacing);
		if (buttons == null) return;

		for (ButtonItem button : buttons) {
			// Hidden items get no view at all, which also shifts the left/right alternation of the
			// items after them.
			if (button.hideItem()) continue;

			Button btn = (Button)ViewInflater.inflate(R.layout.button, null, getActivity());
			btn.setText(button.getName());
			btn.setOnClickListener(new ButtonClickListener(this, button));

			addGridItem(btn, layout, buttonWidth, buttonHeight, buttonSpacing);
		}
	}

	private void addGridItem(View v, GridLayout column, int width, int height, int topMargin) {
		// Place the items depending on which column we're adding
		column.addView(v);
		GridLayout.LayoutParams lp = (GridLayout.LayoutParams)v.getLayoutParams();
		// Gravity follows the child count after adding: the 1st child (count 1) goes left, the 2nd
		// right, the 3rd left, and so on.
		lp.setGravity((column.getChildCount() % 2 == 1) ? Gravity.LEFT : Gravity.RIGHT);

		lp.width = width;
		lp.height = height;

		lp.topMargin = topMargin;
		v.setLayoutParams(lp);
	}

	/**
	 * Any video is paused first so that video and audio don't play at once.
	 */
	final void playAudio() {
		// Firstly, if there's a video playing then pause it
		if (handler.videoHandler != null) handler.videoHandler.pause();
		
		// Start streaming
		if (hasAudioPlayer()) {
			getAudioPlayer().playWithSharingData(audioTrack, handler.sharingData);
			getAudioPlayer().openPlayer(getActivity());
		} else {
			AppContext.showMessage(getActivity(), getString(R.string.error_player_not_ready));
		}
	}
	
	/**
	 * Wraps the view in a full-screen RelativeLayout inside a dialog. The show listener gets the
	 * artwork's position and height so it can animate from the poster's place.
	 */
	private void showInDialog(View view, final int artworkTop, int artworkLeft, int artworkHeight) {
		RelativeLayout viewgroup = new RelativeLayout(getActivity());
		viewgroup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		viewgroup.addView(view);

		dialog = new Dialog(getActivity(), R.style.DetailDownloadWindow);
		dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		dialog.addContentView(viewgroup, viewgroup.getLayoutParams());

		OnShowListener onShowListener = createShowListener(view, artworkTop, artworkLeft, artworkHeight);
		dialog.setOnShowListener(onShowListener);

		dialog.show();
	}
	
	private OnShowListener createShowListener(View artwork, final int artworkTop, int artworkLeft, int artworkHeight) {
		// DialogShowListener takes height, left, then top, which is the reverse of this method's
		// parameter order.
		return new DialogShowListener(this, artworkHeight, artworkLeft, artworkTop, artwork);
	}

	private void showAudioToast(AudioTrack audioTrack, int resId) {
		// A blank title falls back to "This audio". Otherwise the title is quoted and put into the
		// resource's format string.
		String songTitle = StringUtils.hasText(audioTrack.title) ? String.format("\"%s\"", audioTrack.title) : "This audio";
		String message = String.format(getString(resId), songTitle);
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	final void onDownloadClick() {
		// The decision uses the local copy's state, not this screen's own track.
		AudioTrack localTrack = AudioDownloadManager.getLocalTrack(audioTrack);
		
		if (!Downloader.isDownloadAvailable()) {
			showAudioToast(localTrack, R.string.audioTrackUnableToDownload);
		} else {
			switch (localTrack.downloadState) {
			// A track that is queued, downloading or already downloaded opens the downloads screen
			// instead of starting a second download.
			case DOWNLOAD_PENDING:
			case DOWNLOAD_IN_PROGRESS:
			case DOWNLOAD_COMPLETE:
				AudioHandler navHandler = AudioHandler.createHandlerForLoadedAudio();
				navHandler.navigateToDownloads = true;
				
				navHandler.navigate(getActivity());
				break;
				
			// An online-only track has its data stored with the sharing data, and then its artwork
			// animates away. Any other state does nothing.
			case ONLINE_FILE:
				AudioDownloadManager.storeTrackData(localTrack, handler.sharingData);
				startArtworkTransition();
				break;
				
			default: break;
			}
		}
	}

	/**
	 * Width is screenWidth × ratio, and height is 9/16 of that. For example, 1080 × 1.0 gives 1080
	 * × 607.
	 */
	private void resizePoster() { // size of the container image
		int width = 0;
		int height = 0;
		ViewGroup posterContainer = (ViewGroup) findView(R.id.detail_poster_container);
		int screenWidth = DeviceUtils.getDisplayMetrics().widthPixels;

		if (posterContainer != null) {
			width = (int)(screenWidth * AppContext.getDecimal(R.decimal.detail_poster_width_ratio));
			height = (int) (width * SMALL_POSTER_RATIO);

			LayoutParams lp = posterContainer.getLayoutParams();
			lp.width = width;
			lp.height = height;
			posterContainer.setLayoutParams(lp);
			
			// On older devices without a navigation bar, move the poster into the action bar spacer in portrait
			ViewGroup actionBarSpacer = (ViewGroup)(findView(R.id.action_bar_spacer));
			if (actionBarSpacer != null) {				
				// Only on devices before API 17 with no navigation bar, in portrait, is the poster
				// moved into the action bar spacer.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !DeviceUtils.hasNavigationBar() && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					((ViewGroup)posterContainer.getParent()).removeView(posterContainer);
					actionBarSpacer.addView(posterContainer);
				}

				// Outside the fullscreen activity, the spacer's margins are zeroed.
				if (!(getActivity() instanceof FullscreenFragmentActivity)) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)actionBarSpacer.getLayoutParams();
					params.setMargins(0,0,0,0);
					actionBarSpacer.setLayoutParams(params);
				}
			}
		}
	}
	
	private void loadArtwork() {
		int width = 0;
		int height = 0;
		
		ViewGroup posterContainer = (ViewGroup) findView(R.id.detail_poster_container);
		
		// Uses the size resizePoster set, or a square of screen width when there is no poster
		// container.
		if (posterContainer != null) {
			LayoutParams lp = posterContainer.getLayoutParams();
			width = lp.width;
			height = lp.height;
		} else {
			width = height = DeviceUtils.getScreenWidth();
		}

		ViewSizer.setSize(posterView, width, height);

		// Artwork
		ImageView artworkView = (ImageView)findView(R.id.detail_artwork);		
		if (artworkView != null) {
			// The artwork URL is requested for the poster width, and nothing loads when the
			// handler returns null.
			URL artworkUrl = handler.getImageUrl(false, width);
			if (artworkUrl != null) ImageLoader.load(artworkView, artworkUrl.toString(), true);
		}
	}
	
	public void setupVideo() {
		RelativeLayout videoContainer = (RelativeLayout)findView(R.id.video_container);

		if (handler.hasVideo()) {
			// The video handler is created only once per MediaDetailHandler. A re-created view
			// reuses it, keeping playback state, and the surface starts hidden behind the
			// intermediary play button.
			if (handler.videoHandler == null) {
				handler.videoHandler = (VideoHandler)NavigationHandler.CreateHandler("video", handler.getVideoUrl());
				handler.videoHandler.setupViews(getActivity(), videoContainer);
				handler.videoHandler.setTitle(handler.getHeaderTitle());
				handler.videoHandler.setSharingData(handler.sharingData);
				handler.videoHandler.setSapId(handler.getVideoSapId());
				
				setVideoVisible(false);
				
				// Put the instance behind a singleton
				VideoHandler.setInstance(handler.videoHandler);
			}

			// The fade animation and play-button listener are rebuilt on every call so they refer
			// to this fragment instance.
			if (handler.videoHandler != null) {
				createFadeAnimation();
				handler.videoHandler.setPlayButtonListener(new VideoPlayButtonListener(this));
			}
		} else {
			videoContainer.setVisibility(View.GONE);
		}
	}
	
	private void resumeVideo() {
		RelativeLayout videoContainer = (RelativeLayout)findView(R.id.video_container);

		if (handler.videoHandler != null) {
			// The screen shown again takes the singleton back from one opened above it.
			VideoHandler.setInstance(handler.videoHandler);
			// Playback leaves the suspended state after fullscreen, unless the suspension is
			// locked.
			if (handler.videoHandler.isExitingFullscreen() && !handler.videoHandler.isPlaybackSuspendedLocked()) handler.videoHandler.setPlaybackSuspended(false);
				
			handler.videoHandler.setVideoContainer(videoContainer);
			// Re-binds the handler to the new container, which differs after the view has been
			// re-created.
			handler.videoHandler.setupViews(getActivity(), videoContainer);
			
            // The surface shows only if the video is prepared or loading. Otherwise the
            // intermediary play button stays.
            if (handler.videoHandler.isPrepared() || handler.videoHandler.isVideoLoading()) setVideoVisible(true);

            // Back from fullscreen the artwork stays hidden over the video; then the flag is cleared.
            setArtworkVisible(!handler.videoHandler.isExitingFullscreen());
            handler.videoHandler.setExitingFullscreen(false);
        }
	}
	
	private void setVideoVisible(boolean showVideo) {
		if (handler.videoHandler != null) {
			handler.videoHandler.showVideoSurface(showVideo);
			handler.videoHandler.showIntermediaryPlayButton(!showVideo);
		}
	}
	
	private void setArtworkVisible(boolean showArtwork) {
		ImageView imageView = (ImageView)findView(R.id.detail_artwork);
		
		if (imageView != null) {
			if (showArtwork)
				imageView.setVisibility(View.VISIBLE);
			else
				imageView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Alpha 1 to 0 over 500 ms, speeding up. Built in setupVideo, so it stays null on screens
	 * without video.
	 */
	Animation fadeAnimation = null;

	private void createFadeAnimation() {
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setInterpolator(new AccelerateInterpolator());
		fadeAnimation.setDuration(500);
		fadeAnimation.setAnimationListener(new FadeAnimationListener(this));
	}
	
	private void updateDownloadIcon(AudioTrack audioTrack) {
		int iconRes;
		// ONLINE_FILE and every other state not listed fall to the plain download icon.
		switch (audioTrack.downloadState) {
		case DOWNLOAD_COMPLETE:
			iconRes = R.drawable.icon_button_downloaded_mediadetail;
			break;
			
		case DOWNLOAD_PENDING:
		case DOWNLOAD_IN_PROGRESS:
			iconRes = R.drawable.icon_button_downloading_mediadetail;
			break;
			
		default:
			iconRes = R.drawable.icon_button_download;
			break;
		}

		ImageView icon = (ImageView)findView(R.id.detail_play_audio_icon_download);
		if (icon != null) icon.setBackgroundResource(iconRes);
	}
	
	private void refreshDownloadIcon() {
		// The icon exists only in the downloadable listen-button layout, so other screens skip the
		// local track lookup.
		if (findView(R.id.detail_play_audio_icon_download) != null) {
			AudioTrack localTrack = AudioDownloadManager.getLocalTrack(audioTrack);
			updateDownloadIcon(localTrack);
		}
	}
	
	private void startArtworkTransition() {
		// A copy of the poster's drawable is animated inside the dialog, leaving the original view
		// in place.
		ImageView smallArtwork = new ImageView(getActivity());

		ImageView originalArtwork = (ImageView)getView().findViewById(R.id.detail_artwork);
		smallArtwork.setImageDrawable(originalArtwork.getDrawable());
		smallArtwork.setLayoutParams(new RelativeLayout.LayoutParams(originalArtwork.getLayoutParams()));

		// Reposition the artwork to match the original
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)smallArtwork.getLayoutParams();

		ViewGroup posterContainer = (ViewGroup)getView().findViewById(R.id.detail_poster_container);
		LayoutParams posterContainerParams = posterContainer.getLayoutParams();

		int posterContainerLoc[] = new int[2];
		posterContainer.getLocationInWindow(posterContainerLoc);

		lp.leftMargin = posterContainerLoc[0];
		// The margin is measured from below the status bar. For example, a window y of 300 with a
		// 75 px status bar gives a top margin of 225.
		lp.topMargin = posterContainerLoc[1] - DeviceUtils.getStatusBarHeight(posterContainer);

		// Only positive sizes are copied. MATCH_PARENT and WRAP_CONTENT are negative and leave the
		// copied layout's size unchanged.
		if (posterContainerParams.width > 0 || posterContainerParams.height > 0) {
			if (posterContainerParams.width > 0) lp.width = posterContainerParams.width;
			if (posterContainerParams.height > 0) lp.height = posterContainerParams.height;
			smallArtwork.setLayoutParams(lp);
		}

		// The dialog gets the unadjusted window top, while the copy uses the status-bar-adjusted
		// margin.
		showInDialog(smallArtwork, posterContainerLoc[1], lp.leftMargin, posterContainerParams.height);
	}
	
	/**
	 * Gives the package's listener classes an ArtworkAnimationListener bound to this fragment.
	 */
	final Animation.AnimationListener createAnimationListener() {
		return new ArtworkAnimationListener(this);
	}
}
