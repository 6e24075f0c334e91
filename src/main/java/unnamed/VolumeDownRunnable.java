/*
 * One step of a downward ramp, run on AlarmPlayer's main-thread handler. While volumeRamping
 * holds, each run lowers the music stream by one step and reposts itself 200 ms later, clearing
 * the flag once the level reaches 0. From level 5 it makes five lowering runs, and the sixth,
 * about one second after the first, ends the ramp.
 */
package unnamed;

import android.media.AudioManager;

public final class VolumeDownRunnable
    implements Runnable
{
    private AlarmPlayer controller;

	public VolumeDownRunnable(AlarmPlayer controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        if(!AlarmPlayer.volumeRamping)
            return;
        // Stored in originalVolume, so a later stopAlarm restores the level the ramp reached.
        controller.originalVolume = controller.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(controller.originalVolume <= 0)
        {
            AlarmPlayer.volumeRamping = false;
            return;
        } else
        {
            controller.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            controller.handler.postDelayed(this, 200L);
            return;
        }
    }
}
