package com.lanmetra.thechurchapp.handlers.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.Logger;

import java.util.Timer;

/**
 * Foreground-style audio service showing an ongoing notification with media controls, kept current
 * by a 5-second timer.
 */
public class AudioPlayerService extends Service implements AudioPlayer.PlayerListener
{
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent contentIntent;

	private Timer timer = new Timer();

	// This is the object that receives interactions from clients.
	private final IBinder binder = new LocalBinder();

	private String trackTitle;
	private String trackSubtitle;

	private Bitmap albumArt;

	private boolean playing = false;

	/**
	 * Class for clients to access.  Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with
	 * IPC.
	 */
	public class LocalBinder extends Binder
	{
		AudioPlayerService getService()
		{
			return AudioPlayerService.this;
		}
	}

	private void bindTrackInfo(RemoteViews remoteView)
	{
		if (remoteView != null)
		{
			remoteView.setTextViewText(R.id.track_title, this.trackTitle);
			remoteView.setTextViewText(R.id.track_subtitle, this.trackSubtitle);
			if (this.albumArt != null)
			{
				remoteView.setImageViewBitmap(R.id.track_album_art, this.albumArt);
			}
			else
			{
				remoteView.setImageViewResource(R.id.track_album_art, R.drawable.icon);
			}
		}
	}
	private void setButtonIntent(RemoteViews remoteView, Intent baseIntent, int buttonViewId, int keyCode, int requestCode)
	{
		// The extra is set on the shared intent, so the distinct request codes keep each
		// PendingIntent apart.
		baseIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the same
		// request code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(TheChurchApp.getAppContext(), requestCode, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(buttonViewId, pendingIntent);
	}
	private RemoteViews createRemoteViews(int layout)
	{
		RemoteViews remoteView = new RemoteViews(AppContext.getPackageName(), layout);

		// Below Honeycomb the buttons are hidden since custom notification actions are not used
		// there.
		if (supportsActions())
		{
			// target the receiver for the control intents
			ComponentName remoteControlReceiver = new ComponentName(TheChurchApp.getAppContext(), AudioIntentReceiver.class);
			// create the new intent for the broadcast intent
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(remoteControlReceiver);

			setButtonIntent(remoteView, mediaButtonIntent, R.id.notification_prev, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1);
			setButtonIntent(remoteView, mediaButtonIntent, R.id.notification_play, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 2);
			setButtonIntent(remoteView, mediaButtonIntent, R.id.notification_next, KeyEvent.KEYCODE_MEDIA_NEXT, 3);
			setButtonIntent(remoteView, mediaButtonIntent, R.id.notification_close, KeyEvent.KEYCODE_MEDIA_STOP, 4);
		}
		else
		{
			// hide action buttons
			remoteView.setViewVisibility(R.id.notification_prev, View.GONE);
			remoteView.setViewVisibility(R.id.notification_play, View.GONE);
			remoteView.setViewVisibility(R.id.notification_next, View.GONE);
			remoteView.setViewVisibility(R.id.notification_close, View.GONE);
		}

		return remoteView;
	}

	private void startTimer()
	{
		// A Timer cannot be rescheduled once cancelled, so a restarted service needs a new
		// instance.
		if (timer == null) timer = new Timer();
		timer.scheduleAtFixedRate(new PlaybackTimerTask(this), 0, 5000);
	}

	private void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	private void updatePlayIcon(int drawable)
	{
		if (notification != null)
		{
			if (supportsActions())
			{
				if (notification.contentView != null)
				{
					notification.contentView.setImageViewResource(R.id.notification_play, drawable);
				}
				// Expanded view exists only from Jelly Bean onward.
				if (supportsBigView() && notification.bigContentView != null)
				{
					notification.bigContentView.setImageViewResource(R.id.notification_play, drawable);
				}
			}
		}
	}

	private boolean supportsBigView()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	private boolean supportsActions()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private void showNotification()
	{
		AudioPlayer player = AudioPlayer.getInstance();
		AudioTrack track = player.getCurrentTrack();
		if (track != null)
		{
			playing = true;
			// a timer stopped while no track was loaded starts again
			if (timer == null) startTimer();
			trackTitle = track.title;
			trackSubtitle = track.getSubtitle();

			// Reused when actions are supported so buttons and intents persist; older versions
			// rebuild it each time.
			if (this.notification == null || !supportsActions())
			{
				// The PendingIntent to launch our activity if the user selects this notification
				// we want to launch the player instance that it currently playing
				Intent intent = AudioHandler.createHandlerForLoadedAudio().getIntent(this);

				this.notification = new Notification();
				// Ongoing and not clearable: it disappears only through clearNotification.
				this.notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				this.notification.icon = AppContext.getNotificationIconId();
				contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
				this.notification.contentIntent = contentIntent;
				this.notification.contentView = createRemoteViews(R.layout.notification_audio);
				if (supportsBigView())
				{
					this.notification.bigContentView = createRemoteViews(R.layout.notification_audio_big);
				}
			}

			refreshNotificationViews();
			updatePlayIcon(android.R.drawable.ic_media_pause);

			postNotification();
		}
		else
		{
			// no track, stop the timer
			cancelTimer();
		}
	}

	private void postNotification()
	{
		// The playing check stops album art or icon updates from re-posting a notification after
		// it was cleared.
		if (notification != null && notificationManager != null && playing)
		{
			// Send the notification.  We use a string id because it is a unique number.  We use it later to cancel.
			notificationManager.notify(R.string.audio_service_started, notification);
		}
	}

	private void refreshNotificationViews()
	{
		if (notification != null)
		{
			this.notification.tickerText = trackTitle;
			bindTrackInfo(this.notification.contentView);
			if (supportsBigView())
			{
				bindTrackInfo(this.notification.bigContentView);
			}
		}
	}

	@Override
	public void onCreate()
	{
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		startTimer();
	}

	@Override
	public void onDestroy()
	{
		Logger.log("AudioPlayerService", "onDestroy");
		AudioPlayer.pausePlayer();
		AudioPlayer.removeListener(this);
		this.clearNotification();
		this.cancelTimer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.log("AudioPlayerService", "onStart");
		// A null intent means the system restarted the sticky service with no playback request, so
		// it stops itself.
		if (intent == null)
		{
			//must have restarted, shutdown
			stopSelf();
		}
		else
		{
			// addListener ignores a listener that is already registered, so adding it on each start
			// command is harmless.
			AudioPlayer.addListener(this);
			showNotification();
		}

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	public void onStop()
	{
		Logger.log("AudioPlayerService", "onStop");
		this.clearNotification();
		this.cancelTimer();
	}

	@Override
	public void onStateChanged(PlayerState state)
	{
		if (state == PlayerState.Prepared)
		{
			this.showNotification();
		}
		else if (state == PlayerState.Error)
		{
			// remove the notification and stop the service
			this.onStop();
			this.stopSelf();
		}
	}

	public void clearNotification()
	{
		if (notificationManager != null)
		{
			notificationManager.cancel(R.string.audio_service_started);
		}
		// Reset so later updates do not post the notification again until showNotification runs.
		playing = false;
	}

	@Override
	public void onTrackChanged(AudioTrack track, AudioPlayer sender)
	{
	}

	@Override
	public void onPlayerUpdated(AudioPlayer sender)
	{
	}

	public void setAlbumArt(Bitmap bitmap)
	{
		this.albumArt = bitmap;
		this.refreshNotificationViews();
		this.postNotification();
	}

	public void onPlayIconChanged(int drawable)
	{
		this.updatePlayIcon(drawable);
		this.postNotification();
	}

	@Override
	public void onTrackProgress(AudioTrack track, int progress, int duration)
	{
	}

	@Override
	public void onProgress(int progress)
	{
	}
}
