/*
 * Reads the track list from AudioDownloadManager on every call, so the count and the rows follow
 * the library without a copy of their own. Each row's delete button carries its track as its tag,
 * and the adapter's single click handler passes that track to the fragment's deleteDownload.
 */
package com.lanmetra.thechurchapp.handlers.audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;

/**
 * Rows of the downloads list: each track of the library with its title, its state and a delete
 * button.
 */
final class DownloadListAdapter extends BaseAdapter implements View.OnClickListener
{
	final NowPlayingFragment fragment;

	DownloadListAdapter(NowPlayingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public int getCount()
	{
		return AudioDownloadManager.getTracks().size();
	}

	@Override
	public AudioTrack getItem(int position)
	{
		return AudioDownloadManager.getTracks().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled, so every view in a reused row, including the delete button's tag, is
		// set again below.
		View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.now_playing_download, parent, false);
		AudioTrack track = getItem(position);
		// The state text is chosen by the enum's ordinal, so audio_download_states must list one
		// string for each DownloadState, in declaration order.
		String[] states = parent.getResources().getStringArray(R.array.audio_download_states);

		((TextView) row.findViewById(R.id.download_title)).setText(track.title);
		((TextView) row.findViewById(R.id.download_state)).setText(states[track.downloadState.ordinal()]);

		View delete = row.findViewById(R.id.download_delete);
		delete.setTag(track);
		delete.setOnClickListener(this);

		return row;
	}

	@Override
	public void onClick(View view)
	{
		fragment.deleteDownload((AudioTrack) view.getTag());
	}
}
