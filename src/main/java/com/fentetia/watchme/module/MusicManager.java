/*
 * Lazily created singleton that sends the music service commands next, previous and toggle-pause
 * as broadcasts. It also holds the music broadcast receiver. The context and receiver fields are
 * public and assigned outside this class.
 */
package com.fentetia.watchme.module;

import android.content.Context;
import android.content.Intent;

public final class MusicManager {
    private static MusicManager instance;
    public Context context;
    public MusicManager$MusicBroadcastReceiver receiver;

    private MusicManager() {
    }

    public static MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    /**
     * Detached means no context has been set; each command checks this and silently does nothing
     * in that case.
     */
    public boolean isDetached() {
        return this.context == null;
    }

    public final void playNext() {
        if (!isDetached()) {
            this.context.sendBroadcast(new Intent("com.android.music.musicservicecommand.next"));
        }
    }

    public final void playPrevious() {
        if (!isDetached()) {
            this.context.sendBroadcast(new Intent("com.android.music.musicservicecommand.previous"));
        }
    }

    public final void togglePause() {
        if (!isDetached()) {
            this.context.sendBroadcast(new Intent("com.android.music.musicservicecommand.togglepause"));
        }
    }
}
