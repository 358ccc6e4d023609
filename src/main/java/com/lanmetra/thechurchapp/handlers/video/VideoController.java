/*
 * Drives a video control overlay against a ControllerHost that owns the actual playback. attach
 * must run first: it binds the layout's views, installs the touch and system UI listeners and
 * builds the fade animation. A touch on the parent view toggles the controls; during playback a
 * delayed message on hideHandler fades them after 3 seconds, and postHide hides the system UI one
 * second later. Position reaches the views from a background ProgressUpdater through handler into
 * updateProgress, on a 0–1000 seek bar scale.
 */
package com.lanmetra.thechurchapp.handlers.video;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoController implements View.OnTouchListener {
	
	static String TAG = VideoController.class.getSimpleName();

    // IDs required by layout
    private static int playPauseButtonId = R.id.play_pause_button;
    private static int fullscreenButtonId = R.id.fullscreen_button;
    private static int chromeContainerId = R.id.chrome_container;
    private static int seekBarId = R.id.mediacontroller_seekbar;
    private static int currentTimeId = R.id.current_time;
    private static int endTimeId = R.id.end_time;

    // Drawable IDs for the button icons
    private static int playDrawableId = R.drawable.button_video_play;
    private static int pauseDrawableId = R.drawable.button_video_pause;
    private static int reloadDrawableId = R.drawable.button_video_reload;
    private static int enterFullscreenDrawableId = R.drawable.button_video_fullscreen_enter;
    private static int exitFullscreenDrawableId = R.drawable.button_video_fullscreen_exit;

    // A VideoController needs to handle all the logic behind the video controls.
    // It gets its info and synchronizes from a ControllerHost.
    ControllerHost host;

    private ViewGroup parentView = null;        // the controller's root view (container)
    SurfaceView surfaceView = null;             // the surface view the video will be displayed on
    ViewGroup controlsView = null;              // the root view of the controls

    private ViewGroup chromeContainer = null;   // the views below this can be hidden during video
    private ImageButton playPauseButton = null;
    private ImageButton fullscreenButton = null;
    private ProgressBar seekBar = null;
    
    /**
     * Handler() binds to the constructing thread's Looper, so progress ticks posted from
     * ProgressUpdater run there; the controller must be built on a thread that has one.
     */
    Handler handler = new Handler();
    
    /**
     * Holds only the most recent progress thread; earlier ones keep running until their own loop
     * ends.
     */
    private Thread progressThread = null;

    private TextView endTimeView = null;
    TextView currentTimeView = null;
    private StringBuilder formatBuilder = null;
    private Formatter formatter = null;

    /**
     * True from the start to the end of a seek bar touch; updateProgress leaves the views alone
     * while it is set.
     */
    boolean seeking = false;
    /**
     * Cleared only by disableSeekBar and not set back anywhere in this class; while false, the
     * chrome is not made visible and the end time is not written.
     */
    private boolean showTimeViews = true;

    /**
     * Timed-hide messages with what 1 come through here; the handler holds the controller weakly.
     */
    private Handler hideHandler = new ControllerHandler(this);
    private Handler uiHandler = new Handler();
    
    private Animation fadeAnimation = null;
    
    /**
     * Set as soon as a show or fade begins, not when the fade ends; toggleControls branches on it.
     */
    private boolean controlsVisible = true;
    private Runnable hideRunnable = new HideSystemUiRunnable(this);

    public VideoController( ControllerHost host ) {
        this.host = host;

    }
    
    // binds the provided layout's views to this controller for use in other methods
    private ViewGroup bindViews( ViewGroup layout ) {
    	playPauseButton = (ImageButton)layout.findViewById( playPauseButtonId );
    	if( playPauseButton != null ) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener( new PlayPauseListener( this ) );
        }
        fullscreenButton = (ImageButton)layout.findViewById(fullscreenButtonId);
        if( !DeviceUtils.isFullscreenSupported() || ( host != null && host.isFullscreenOnly() ) ) {
            ViewGroup fsContainer = (ViewGroup)layout.findViewById(R.id.fullscreen_button_container);
            if( fsContainer != null ) {
                fsContainer.setVisibility(View.GONE);
            }
        }
        if( fullscreenButton != null && fullscreenButton.getVisibility() == View.VISIBLE ) {
            fullscreenButton.requestFocus();
            fullscreenButton.setOnClickListener( new FullscreenListener( this ) );
        }

        chromeContainer = (ViewGroup)layout.findViewById( chromeContainerId );

        seekBar = (ProgressBar) layout.findViewById( seekBarId );
        if( seekBar != null ) {
            if( seekBar instanceof SeekBar ) {
                ((SeekBar)seekBar).setOnSeekBarChangeListener( new SeekBarListener( this ) );
            }
            // Progress is held in thousandths of the duration, the scale updateProgress,
            // updateBufferProgress and SeekBarListener all convert to and from.
            seekBar.setMax(1000);
        }

        currentTimeView = (TextView) layout.findViewById( currentTimeId );
        endTimeView = (TextView) layout.findViewById(endTimeId);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        return layout;
    }
    
    /**
     * Example: 3725000 ms is 3725 s, giving 1 hour, 2 minutes, 5 seconds and "1:02:05"; 65000 ms
     * has no hours and gives "01:05".
     */
    String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to the builder, so it is emptied first; toString then returns the new
        // text only.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
    
    // in fullscreen, let the chrome container fit the system windows
    private void applyFitsSystemWindows() {
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
    			chromeContainer != null && host != null && host.isFullscreen() ) {
            chromeContainer.setFitsSystemWindows(true);
    	}
    }
    
    /**
     * Shows pause while actively playing, reload with the chrome hidden when ended, and play
     * otherwise; the chrome is shown again only while time views are enabled.
     */
    private void updatePlayPauseIcon() {
    	if( controlsView != null && playPauseButton != null && host != null ) {
    		if( isActivelyPlaying() ) {
    			if( showTimeViews ) {
    				chromeContainer.setVisibility( View.VISIBLE );
    			}
    			playPauseButton.setImageResource(pauseDrawableId);
    		} else {
    			if( isVideoEnded() ) {
    				chromeContainer.setVisibility( View.INVISIBLE );
                    playPauseButton.setImageResource(reloadDrawableId);
    			} else {
    				if( showTimeViews ) {
        				chromeContainer.setVisibility( View.VISIBLE );
        			}
                    playPauseButton.setImageResource(playDrawableId);
    			}
    		}
    	}
    }
    
    /**
     * Returns 0 and leaves the views alone with no host or during a seek drag. Example: position
     * 30000 of duration 120000 sets the bar to 1000 * 30000 / 120000 = 250; a duration of 0 skips
     * the bar but still writes the times.
     */
    final int updateProgress() {
    	int position = 0;
    	if( host != null && !seeking ) {
    		position = host.getCurrentPosition();
            int duration = host.getDuration();

            if (seekBar != null && duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }

            if( endTimeView != null && showTimeViews ) {
                endTimeView.setText(formatTime(duration));
            }
            
			if( currentTimeView != null ) {
				currentTimeView.setText(formatTime(position));
			}
    	}
    	return position;
    }
    
    /**
     * A still running thread is not stopped; it ends by itself once playback stops, so several may
     * post updates together until then.
     */
    private void startProgressThread() {
		if( progressThread != null && progressThread.isAlive() ) {
			// drop the reference to the old thread
			progressThread = null;
		}
		
		// begin a new thread
		progressThread = new Thread( new ProgressUpdater( this ) );
		progressThread.start();
	}
    
    /**
     * Pausing shows the controls and turns off resume on rotate; starting rewinds a finished video
     * to 0, clears both suspension flags, starts a progress loop and arms the hide timer. Icon and
     * progress are refreshed in both cases.
     */
    final void togglePlayback() {
    	if( host != null ) {
	    	if( host.isPlaying() ) {
	            host.pause();
	            host.setShouldResumeOnRotate(false);
	            showControls();
	    	} else {
	    		if( host.isVideoFinished() ) {
	    			host.setVideoFinished(false);
	    			host.seekTo(0);
	    		}
	
	            host.setPlaybackSuspendedLocked(false);
	            host.setPlaybackSuspended(false);
	            host.setShouldResumeOnRotate(true);
	            host.start();
	            // The new loop runs only while isActivelyPlaying holds, so it depends on the host
	            // reporting playback once start returns.
	            startProgressThread();
	            scheduleHide();
	    	}
	    	updatePlayPauseIcon();
	        updateProgress();
    	}
    }
    
    /**
     * A tap-triggered hide fades in 250 ms, faster than the 750 ms timed hide; showing restarts
     * the 3-second timer.
     */
    private void toggleControls() {
    	if( parentView != null && controlsView != null && host != null ) {
			if( controlsVisible ) {
				fadeAnimation.setDuration(250);
				fadeOutControls();
				host.showActionBar(false);
				postHide();
	    	} else {
				showControls();
	    		scheduleHide();
	    	}
    	}
    }
    
    /**
     * Adds the action bar and system UI to showControlsNow, and does so even before attach, when
     * the controls themselves are not touched.
     */
    final void showControls() {
        showControlsNow();
        if( host != null ) {
            host.showActionBar(true);
            host.showSystemUI(true);
        }
    }
    
    /**
     * Alpha goes from 1 to 0 and FadeEndListener then leaves the controls invisible;
     * toggleControls and the timed hide each set the duration before fading.
     */
    private void createFadeAnimation() {
    	fadeAnimation = new AlphaAnimation( 1, 0 );
    	fadeAnimation.setInterpolator( new AccelerateInterpolator() );
    	fadeAnimation.setDuration(750);
    	fadeAnimation.setAnimationListener( new FadeEndListener( this));
    }
    
    /**
     * Static, holding the controller through a WeakReference, so queued hide messages don't keep
     * it reachable; a message arriving after it is collected is dropped.
     */
    private static class ControllerHandler extends Handler {
        private final WeakReference<VideoController> controllerRef;

        ControllerHandler( VideoController controller) {
            controllerRef = new WeakReference<>( controller);
        }

        @Override
        public void handleMessage ( Message msg ) {
            VideoController controller = controllerRef.get();
            if ( controller != null ) {
                switch ( msg.what) {
                    // Message 1 is the timed hide from scheduleHide: a 750 ms fade, the action bar
                    // off, then the system UI hidden a second later.
                    case 1 :
                        if ( controller.host != null) {
                            controller.fadeAnimation.setDuration(750);
                            controller.fadeOutControls();
                            controller.host.showActionBar(false);
                            controller.postHide();
                        }
                        break;
                }
            }
        }

    }
    
    /**
     * Last visibility reported to SystemUiListener; it starts at 0, so the first callback counts
     * every set flag as changed.
     */
    int systemUiFlags;
    
    private void setSystemUiListener() {
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
    		surfaceView.setOnSystemUiVisibilityChangeListener( new SystemUiListener(this) );
    	}
    }
    
    /**
     * Playing and finished come from the host separately: if it reports both, the video is neither
     * actively playing nor ended.
     */
    final boolean isActivelyPlaying() {
    	return ( host != null && host.isPlaying() && !host.isVideoFinished() );
    }
    
	private boolean isVideoEnded() {
		return ( host != null && !host.isPlaying() && host.isVideoFinished() );
	}
    
    /**
     * A progress loop started while paused ends at once, since ProgressUpdater checks
     * isActivelyPlaying before its first tick.
     */
    public void refreshUi() {
    	applyFitsSystemWindows();
        updateProgress();
        updateBufferProgress();
        startProgressThread();
        updatePlayPauseIcon();
        updateFullscreenIcon();
    }
    
    /**
     * host must be non-null here, since getDuration is read without a check; the root's parent
     * receives the touches that toggle the controls.
     */
    public void attach(SurfaceView sv, ViewGroup root) {
		surfaceView = sv;
		
		setSystemUiListener();

		parentView = (ViewGroup)root.getParent();
		if( parentView != null ) {
			parentView.setOnTouchListener( this );
		}
		
		controlsView = bindViews( root );
		// if there isn't a valid duration yet (the video hasn't loaded), disable the seekBar until
		// the video has loaded
		if( host.getDuration() <= 0 ) {
			disableSeekBar();
		}

    	createFadeAnimation();
    }
    
    public void updateFullscreenIcon() {
    	if( controlsView != null && fullscreenButton != null && host != null) {    		
			if( host.isFullscreen() ) {
				fullscreenButton.setImageResource(exitFullscreenDrawableId);
			} else {
				fullscreenButton.setImageResource(enterFullscreenDrawableId);
			}
		}
    }
    
    /**
     * Buffer percent times 10 fits the 0–1000 seek bar scale: 45% becomes 450.
     */
    public void updateBufferProgress() {
    	if( host != null ) {
    		int percentLoaded = host.getBufferPercentage();
	    	seekBar.setSecondaryProgress(percentLoaded*10);
    	}
    }
    
    // shows the video controls
    public void showControlsNow() {
    	if( parentView != null && controlsView != null ) {
			controlsVisible = true;
			
			// cancelHide stops and resets any running fade, so the view returns to full opacity
			// before it is shown.
			cancelHide();
	        controlsView.setVisibility( View.VISIBLE );
    	}
    }
    
    // hides the video controls
    public void hideControlsNow() {
    	if( parentView != null && controlsView != null ) {
			controlsVisible = false;
			
			cancelHide();
	        controlsView.setVisibility( View.GONE );
    	}
    }
    
    // uses an animation to fade out video controls
    public void fadeOutControls() {
    	if( parentView != null && controlsView != null ) {
			controlsVisible = false;
			
			cancelHide();
			controlsView.startAnimation(fadeAnimation);
    	}
    }
    
    // starts or restarts a 3 second timer to hide the controls when it runs out
    public void scheduleHide() {
    	cancelHide();
        // Armed only during active playback, so paused or ended video keeps its controls up.
        if( hideHandler != null && isActivelyPlaying() ) {
        	Message msg = hideHandler.obtainMessage(1);
        	hideHandler.sendMessageDelayed( msg, 3000 );
        }
    }
    
    // cancels any current hide operations
    public void cancelHide() {
    	if( fadeAnimation != null ) {
    		fadeAnimation.cancel();
    		fadeAnimation.reset();
    	}

    	hideHandler.removeMessages(1);
    	uiHandler.removeCallbacks(hideRunnable);
    }
    
    // after 1 second, hide the system UI
    public void postHide() {
    	// Removing first leaves at most one pending system UI hide and restarts its one-second
    	// delay.
    	uiHandler.removeCallbacks( hideRunnable );
    	uiHandler.postDelayed( hideRunnable, 1000 );
    }
    
    // disables the seekbar (for loading)
    public void disableSeekBar() {
    	// Clearing showTimeViews stops updatePlayPauseIcon showing the chrome and updateProgress
    	// writing the end time; the transparent thumb leaves a bar with nothing to drag.
    	if( chromeContainer != null ) {
    		showTimeViews = false;
    		((SeekBar)seekBar).setThumb( new ColorDrawable(Color.TRANSPARENT) );
    		seekBar.setEnabled( false );
    	}
    }
    
    // returns whether or not we're not seeking
    public boolean isNotSeeking() {
    	return ( host != null && !seeking );
    }

    @Override
    public boolean onTouch( View v, MotionEvent event) {
        boolean handled = false;
    	// Only the down event counts, and not while the host reports an error or loading;
    	// returning true claims the gesture.
    	if (event.getAction() == MotionEvent.ACTION_DOWN && host != null && !host.isErrorActive() && !host.isVideoLoading()) {
        	handled = true;
        	toggleControls();
        }
        return handled;
    }

    /**
     * Playback itself lives behind this interface; positions and durations are in milliseconds and
     * the buffer value is a percentage.
     */
    public interface ControllerHost {
        void setShouldResumeOnRotate(boolean shouldResume);
        void setVideoFinished(boolean videoFinished);
        void seekTo( int posMillis );
        void showActionBar(boolean show);
        void showSystemUI(boolean show);
        void pause();
        boolean isPlaying();
        boolean isFullscreenOnly();
        boolean isFullscreen();
        boolean isErrorActive();
        boolean isVideoFinished();
        boolean isVideoLoading();
        void setPlaybackSuspendedLocked(boolean suspended);
        void setPlaybackSuspended(boolean suspended);
        void start();
        int getCurrentPosition();
        int getDuration();
        int getBufferPercentage();
        void setFullscreen( boolean fullscreen );
    }
}
