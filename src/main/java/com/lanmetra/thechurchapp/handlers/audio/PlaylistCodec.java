package com.lanmetra.thechurchapp.handlers.audio;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a track list into one string and back: a JSON array holding each track as written by
 * AudioTrack.serialize.
 */
final class PlaylistCodec
{
	private PlaylistCodec()
	{
	}

	/**
	 * A null list is written as an empty array.
	 */
	static String encode(List<AudioTrack> tracks)
	{
		ArrayList<String> serialized = new ArrayList<String>();

		if (tracks != null)
		{
			for (AudioTrack track : tracks)
				serialized.add(AudioTrack.serialize(track));
		}

		// An empty list and a null list both give "[]".
		return new Gson().toJson(serialized);
	}

	/**
	 * Tracks that fail to deserialize are left out.
	 */
	static ArrayList<AudioTrack> decode(String encoded)
	{
		ArrayList<AudioTrack> tracks = new ArrayList<AudioTrack>();

		// encoded must be a JSON array of strings, as encode writes it.
		for (String serialized : new Gson().fromJson(encoded, String[].class))
		{
			AudioTrack track = AudioTrack.deserialize(serialized);

			if (track != null)
				tracks.add(track);
		}

		return tracks;
	}
}
