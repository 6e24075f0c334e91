/*
 * Listens for the standard music-player broadcasts and forwards play state, track and artist to
 * the watch through ProtocolHelper, but only while AppConfig.musicControllerEnabled is set. The
 * extras are read and logged for every action. Only play-state and metadata changes send anything.
 */
package com.fentetia.watchme.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.AppConfig;
import unnamed.ProtocolHelper;
import unnamed.Log2;

public class MusicManager$MusicBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (AppConfig.musicControllerEnabled) {
            String artistName = intent.getStringExtra("artist");
            String album = intent.getStringExtra("album");
            String track = intent.getStringExtra("track");
            // An empty or missing artist or track falls back to the system "unknown" string; album
            // is left as it is, so a missing one logs as null.
            if (TextUtils.isEmpty(artistName)) {
                artistName = context.getString(android.R.string.unknownName);
            }
            if (TextUtils.isEmpty(track)) {
                track = context.getString(android.R.string.unknownName);
            }
            boolean musicPlaying = intent.getBooleanExtra("playing", false);
            // The duration and position defaults (3000 and 1000) only feed the log line and are
            // never sent.
            long duration = intent.getLongExtra("duration", 3000L);
            long time = intent.getLongExtra("position", 1000L);
            String info = "artistName:" + artistName + "\t,album:" + album + "\t,playing:" + musicPlaying + "\t,track:" + track + "\t,duration:" + duration + "\t,position:" + time;
            String action = intent.getAction();
            Log2.log("MusicManager", "Music action:" + action + "\n" + info);
            // Play-state changes and metadata changes are handled the same way: the state is sent
            // first, then track and artist.
            if ("com.android.music.playstatechanged".equals(action)) {
                Log2.log("MusicManager", "PLAYSTATE_CHANGED");
                ProtocolHelper.sendMusicState(musicPlaying);
                ProtocolHelper.sendMusicInfo(track, artistName);
            } else if ("com.android.music.metachanged".equals(action)) {
                Log2.log("MusicManager", "META_CHANGED");
                Log2.log("MusicManager", "track:" + track);
                Log2.log("MusicManager", "artistName:" + artistName);
                ProtocolHelper.sendMusicState(musicPlaying);
                ProtocolHelper.sendMusicInfo(track, artistName);
            } else if ("com.android.music.queuechanged".equals(action)) {
            } else {
                if ("com.android.music.playbackcomplete".equals(action)) {
                }
            }
        }
    }
}
