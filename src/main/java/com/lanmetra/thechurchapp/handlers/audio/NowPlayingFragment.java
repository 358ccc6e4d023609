/*
 * Mirrors the shared AudioPlayer on screen. onCreateView finds the controls and registers this
 * fragment with the player, and also with AudioDownloadManager in downloads mode. bindPlayer then
 * redraws the title, play icon, shuffle, repeat and progress from the player. Player callbacks
 * redraw the same way, while button clicks act on the player and redraw at once. onDestroyView
 * removes both registrations, so a destroyed view is not updated.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;

/**
 * The now-playing screen: the current track with its controls and position, and with
 * navigateToDownloads the list of downloaded tracks.
 */
public class NowPlayingFragment extends BaseFragment implements AudioPlayer.PlayerListener, AudioDownloadManager.AudioTrackListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener
{
	private AudioHandler audioHandler = null;

	private TextView titleView;
	private TextView subtitleView;
	private ImageButton playButton;
	private SeekBar seekBar;
	private ToggleButton shuffleButton;
	private Button repeatButton;
	private DownloadListAdapter downloadsAdapter;

	/**
	 * The system recreates the fragment through this constructor; it then has no handler, so the
	 * downloads list stays hidden.
	 */
	public NowPlayingFragment()
	{
	}

	@SuppressLint("ValidFragment")
	public NowPlayingFragment(AudioHandler handler)
	{
		super(handler);
		audioHandler = handler;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.now_playing;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		titleView = (TextView) view.findViewById(R.id.now_playing_title);
		subtitleView = (TextView) view.findViewById(R.id.now_playing_subtitle);
		playButton = (ImageButton) view.findViewById(R.id.now_playing_play);
		seekBar = (SeekBar) view.findViewById(R.id.now_playing_seek);
		shuffleButton = (ToggleButton) view.findViewById(R.id.now_playing_shuffle);
		repeatButton = (Button) view.findViewById(R.id.now_playing_repeat);

		playButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		// Previous and next get touch listeners rather than click listeners, with true passed for
		// previous and false for next.
		view.findViewById(R.id.now_playing_previous).setOnTouchListener(new ScanTouchListener(getActivity(), true));
		view.findViewById(R.id.now_playing_next).setOnTouchListener(new ScanTouchListener(getActivity(), false));

		ListView downloads = (ListView) view.findViewById(R.id.now_playing_downloads);

		// The adapter is created only in this branch, and only here does the fragment register for
		// library changes and item clicks, so those callbacks can rely on the adapter.
		if (audioHandler != null && audioHandler.navigateToDownloads)
		{
			downloadsAdapter = new DownloadListAdapter(this);
			downloads.setAdapter(downloadsAdapter);
			downloads.setOnItemClickListener(this);
			downloads.setVisibility(View.VISIBLE);
			AudioDownloadManager.addListener(this);
		}
		else
			downloads.setVisibility(View.GONE);

		AudioPlayer.addListener(this);
		bindPlayer();

		return view;
	}

	@Override
	public void onDestroyView()
	{
		AudioPlayer.removeListener(this);
		AudioDownloadManager.removeListener(this);

		super.onDestroyView();
	}

	private void bindPlayer()
	{
		AudioPlayer player = AudioPlayer.getInstance();
		AudioTrack track = player.getCurrentTrack();

		titleView.setText(track != null ? track.title : null);
		subtitleView.setText(track != null ? track.getSubtitle() : null);
		// The icon shows what a tap will do: pause while the player is busy, play otherwise.
		playButton.setImageResource(player.isBusy() ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
		shuffleButton.setChecked(player.isShuffleEnabled());

		switch (player.getRepeatMode())
		{
			case REPEAT_ALL:
				repeatButton.setText(R.string.now_playing_repeat_all);
				break;
			case REPEAT_ONE:
				repeatButton.setText(R.string.now_playing_repeat_one);
				break;
			default:
				repeatButton.setText(R.string.now_playing_repeat_none);
				break;
		}

		bindProgress(player.getPosition(), player.getDuration());
	}

	private void bindProgress(int position, int duration)
	{
		// The duration is -1 until a track is prepared.
		seekBar.setMax(Math.max(duration, 0));
		seekBar.setProgress(position);
		seekBar.setSecondaryProgress(AudioPlayer.getInstance().getBufferedPosition());
	}

	/**
	 * Marks the track deleted, then has AudioDownloadManager purge the tracks so marked.
	 */
	final void deleteDownload(AudioTrack track)
	{
		track.downloadState = AudioTrack.DownloadState.DELETED;
		AudioDownloadManager.purgeDeleted();
	}

	@Override
	public void onClick(View view)
	{
		AudioPlayer player = AudioPlayer.getInstance();

		if (view == playButton)
		{
			// Matches the media button's play-pause: a busy player pauses, otherwise
			// togglePlayPause starts it.
			if (player.isBusy())
				AudioPlayer.pausePlayer();
			else
				player.togglePlayPause();
		}
		else if (view == shuffleButton)
			player.setShuffleEnabled(!player.isShuffleEnabled());
		else if (view == repeatButton)
			player.cycleRepeatMode();

		// Redraws at once, so a new shuffle or repeat state shows without waiting for a player
		// callback.
		bindPlayer();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		AudioPlayer.getInstance().play(downloadsAdapter.getItem(position));
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		// noop: the position is applied when the drag ends
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar)
	{
		// noop
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar)
	{
		// Seeks once per drag, to the bar's final value, which is on the scale bindProgress set
		// from the duration.
		AudioPlayer.getInstance().seekTo(bar.getProgress());
	}

	@Override
	public void onStateChanged(PlayerState newState)
	{
		bindPlayer();
	}

	@Override
	public void onProgress(int interval)
	{
		bindPlayer();
	}

	@Override
	public void onTrackChanged(AudioTrack newTrack, AudioPlayer player)
	{
		bindPlayer();
	}

	@Override
	public void onTrackProgress(AudioTrack audioTrack, int currentPosition, int duration)
	{
		// Only the progress is redrawn, from the values passed in: position 30000 of duration
		// 180000 puts the thumb a sixth of the way along the bar.
		bindProgress(currentPosition, duration);
	}

	@Override
	public void onPlayerUpdated(AudioPlayer player)
	{
		bindPlayer();
	}

	@Override
	public void onLibraryChanged()
	{
		downloadsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTrackChanged(AudioTrack track)
	{
		downloadsAdapter.notifyDataSetChanged();
	}
}
