/*
 * Handles music-player broadcasts. It reads the artist, album, track, playing state, duration and
 * position extras, and stores the track, artist and playing state in static fields for other code
 * to read. It logs all of them, and while the watch is connected it forwards the playing state and
 * the track and artist through ProtocolHelper for play-state and metadata changes. Queue-changed
 * and playback-complete actions send nothing.
 */
package com.fentetia.watchme.bt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.AppConfig;
import unnamed.Log2;
import unnamed.ProtocolHelper;

public class BTMusicReceiver extends BroadcastReceiver {

	/**
	 * These hold the last values seen. They are written on every broadcast, whatever its action
	 * and even when no watch is connected.
	 */
	public static boolean isPlaying;
	public static String trackName;
	public static String artistName;
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		String artist = intent.getStringExtra("artist");
		String album = intent.getStringExtra("album");
		String track = intent.getStringExtra("track");
		// A missing or empty artist or track falls back to the platform's unknown-name string, so
		// neither is ever sent as null. Album has no fallback and may be logged as null.
		if (TextUtils.isEmpty(artist)) {
			artist = context.getString(android.R.string.unknownName);
		}
		if (TextUtils.isEmpty(track)) {
			track = context.getString(android.R.string.unknownName);
		}
		boolean playing = intent.getBooleanExtra("playing",false);
		trackName  = track;
		artistName = artist;
		isPlaying = playing;
		
		// These defaults appear only in the log line when the extras are absent; neither value is
		// sent to the watch.
		long duration = 3000, // 3.0 sec
				position = 1000; // 1.0 sec
		duration = intent.getLongExtra("duration", duration);
		position = intent.getLongExtra("position", position);

		String musicInfo = "artistName:" + artist + "\t,album:" + album
				+ "\t,playing:" + playing + "\t,track:" + track + "\t,duration:"
				+ duration + "\t,position:" + position;
		String action = intent.getAction();
		Log2.log("BTMusicReceiver", "Music action:" + action + "\n" + musicInfo);
		
		if(AppConfig.watchConnected){
			// Play-state and metadata changes send the same two messages, state first and then
			// track and artist.
			if ("com.android.music.playstatechanged".equals(action)) {
				Log2.log("BTMusicReceiver","PLAYSTATE_CHANGED");
				Log2.log("BTMusicReceiver","playing:" + playing);
				ProtocolHelper.sendMusicState(playing);
				ProtocolHelper.sendMusicInfo(track, artist);
			} else if ("com.android.music.metachanged".equals(action)) {
				Log2.log("BTMusicReceiver","META_CHANGED");
				Log2.log("BTMusicReceiver","track:" + track);
				Log2.log("BTMusicReceiver","artistName:" + artist);
				ProtocolHelper.sendMusicState(playing);
				ProtocolHelper.sendMusicInfo(track, artist);
			} else if ("com.android.music.queuechanged".equals(action)) {
			} else if ("com.android.music.playbackcomplete".equals(action)) {
			}
		}
	}
}
