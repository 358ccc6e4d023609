/*
 * Shows a video in a fragment, handing all playback work to a VideoHandler. Each onResume runs
 * setupVideo, which may take over the shared VideoHandler instance while it is switching to
 * fullscreen, then either presents an already prepared video in this container or inflates and
 * initializes a new one. onPause pauses, empties the container and blocks auto-resume, which
 * onDestroyView allows again; onDestroy tears the video down only for fullscreen-only handlers.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;
import com.lanmetra.util.ViewInflater;
import com.lanmetra.widgets.TCAShareActionProvider;

public class VideoFragment extends BaseFragment {
	private VideoHandler videoHandler = null;
	
	@SuppressLint("ValidFragment")
	public VideoFragment( VideoHandler handler ) {
		super(handler);
		videoHandler = handler;
	}

    public VideoFragment() { }
	
	// overrides
	@Override
	public int getLayoutId() { return R.layout.video_container; }

    @Override
    public int getBackgroundId() {
    	return R.drawable.background_themed;
    }
	
	@Override
	public void setupVideo() {
		RelativeLayout videoContainer = (RelativeLayout)findView( R.id.video_container );
		
		// take over the shared handler when it is going fullscreen
		if( VideoHandler.getInstance() != null && VideoHandler.getInstance().isGoingFullscreen() ) {
			videoHandler = VideoHandler.getInstance();
			// A locked suspension stays in place; only an unlocked one is lifted on takeover.
			if( !videoHandler.isPlaybackSuspendedLocked() ) {
				videoHandler.setPlaybackSuspended(false);
			}
			// Cleared so later resumes keep this handler without entering the takeover branch
			// again.
			videoHandler.setGoingFullscreen(false);
		}
		setTitle( videoHandler.getTitle() );
		updateActionBar();
		
		// A prepared video is presented in this container again; otherwise a new video layout is
		// inflated and initialized.
		if( videoHandler.isPrepared() ) {
			videoHandler.showAllUI(true);
			videoHandler.presentReusableVideo( getActivity(), videoContainer );
		} else {
			RelativeLayout videoView = (RelativeLayout) ViewInflater.inflate(R.layout.video, videoContainer, getActivity());
			videoHandler.setupViews(getActivity(), videoView);
			videoHandler.initializeVideo();
			// A handler set up here is marked fullscreen-only, which makes onDestroy destroy its
			// video.
			videoHandler.setFullscreenOnly(true);
			videoHandler.showVideoSurface( true );
			videoHandler.showIntermediaryPlayButton( false );
		}
	}

    @Override
	public int getContentType() {
		return CONTENT_TYPE_VIDEO;
	}

    @Override
    public void onCreate ( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Needed for onCreateOptionsMenu to run and build the share menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu ( Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu( menu, inflater);
        TCAShareActionProvider.setup( getActivity(), menu, videoHandler.getSharingData(), VideoHandler.getOnPreparedShareMenuListener());
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // apply the themed background
    	applyBackground( getBackgroundId() );

        return view;
    }

    @Override
    public void onDestroy () {
        // Handlers that aren't fullscreen-only keep their video here.
        if ( videoHandler != null && videoHandler.isFullscreenOnly()) {
            videoHandler.destroyVideo();
            videoHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        if ( this.videoHandler != null) {
            videoHandler.allowAutoResume(true);
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if ( this.videoHandler != null) {
            // When the activity itself is finishing, the handler is told it is exiting fullscreen.
            if( getActivity().isFinishing() ) {
                videoHandler.setExitingFullscreen(true);
            }
            videoHandler.pause();
            // Emptied on every pause; setupVideo on resume puts a video back.
            videoHandler.emptyVideoContainer();
            videoHandler.allowAutoResume(false);
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        setupVideo();
    }

}
