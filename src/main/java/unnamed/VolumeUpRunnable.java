/*
 * Mirrors the down ramp. While volumeRamping holds, each run raises the music stream one step and
 * reposts itself after 200 ms, clearing the flag at the stream maximum. With level 12 and maximum
 * 15, three runs raise it and the fourth ends the ramp.
 */
package unnamed;

import android.media.AudioManager;

public final class VolumeUpRunnable
    implements Runnable
{
    private AlarmPlayer controller;

	public VolumeUpRunnable(AlarmPlayer controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        if(!AlarmPlayer.volumeRamping)
            return;
        controller.originalVolume = controller.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(controller.originalVolume >= controller.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        {
            AlarmPlayer.volumeRamping = false;
            return;
        } else
        {
            // FLAG_SHOW_UI and FLAG_PLAY_SOUND show the system volume panel and play a feedback
            // tone on every step.
            controller.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            controller.handler.postDelayed(this, 200L);
            return;
        }
    }
}
