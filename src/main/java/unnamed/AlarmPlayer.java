/*
 * Plays an alarm as a singleton. startAlarm first silences any alarm already sounding and pauses
 * music that is playing. It then wakes the screen, raises the music stream to its maximum, loops
 * the default alarm ringtone, starts vibration, arms a five-minute timeout and posts a dialog to
 * the main thread. stopAlarm undoes each piece it finds, restores the saved volume and resumes
 * music it paused. The static flags are shared with the ramp runnables, the timeout thread and the
 * dialog runnable, and all of them call back into this instance. context, audioManager and
 * vibrator are set from outside and must be in place before startAlarm runs.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.fentetia.watchme.module.MusicManager;

import java.io.IOException;

public final class AlarmPlayer {
    private static AlarmPlayer instance = null;

    public Context context;
    public MediaPlayer player;
    public AudioManager audioManager;
    /**
     * Music-stream level saved by startAlarm and written back by stopAlarm; each ramp step also
     * overwrites it with the current level.
     */
    public int originalVolume;
    public PowerManager.WakeLock wakeLock;
    AlertDialog dialog;
    public Vibrator vibrator;
    /**
     * Off/on durations in milliseconds, starting with a pause: wait 1000, vibrate 950, then, with
     * repeat index 2, loop wait 50, vibrate 1000, wait 1000.
     */
    public long[] vibratePattern = {1000, 950, 50, 1000, 1000};
    /**
     * Bound to the main looper, so posted dialog and ramp runnables run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Thread timeoutThread;
    public static boolean volumeRamping = false;
    public static boolean alarmActive = false;
    /**
     * False only between a startAlarm that paused active music and the stopAlarm that resumes it.
     */
    public static boolean musicIdle = true;

    public static AlarmPlayer getInstance() {
        if (instance == null) {
            instance = new AlarmPlayer();
        }
        return instance;
    }

    private AlarmPlayer() {
    }

    public static void startRamp(boolean ramping) {
        volumeRamping = true;
    }

    public static boolean isAlarmActive() {
        return alarmActive;
    }

    /**
     * Every step has a null check, so a call with nothing playing only clears alarmActive and
     * leaves the volume untouched.
     */
    public final void stopAlarm() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            // The field is nulled after release, so a repeated stop skips this block and the
            // volume is restored once per alarm.
            player.reset();
            player.release();
            player = null;
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, originalVolume, 0);
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        alarmActive = false;
        // Music resumes only if startAlarm paused it and nothing else is playing now; resetting
        // musicIdle stops a second stop from toggling again.
        if (!musicIdle && audioManager != null && !audioManager.isMusicActive()) {
            MusicManager.getInstance().togglePause();
            musicIdle = true;
        }
    }

    /**
     * Posts one ramp step to the main thread; that step reposts itself every 200 ms until the
     * stream hits its limit or volumeRamping is cleared.
     */
    public final void rampVolume(boolean up) {
        if (up) {
            handler.post(new VolumeUpRunnable(this));
        } else {
            handler.post(new VolumeDownRunnable(this));
        }
    }

    public final void startAlarm() {
        // Ending the current alarm first restores its volume before originalVolume is read again;
        // otherwise the maxed level would be saved as the original.
        stopAlarm();
        if (musicIdle && audioManager != null && audioManager.isMusicActive()) {
            MusicManager.getInstance().togglePause();
            musicIdle = false;
        }
        alarmActive = true;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP with FULL_WAKE_LOCK turns the screen on when acquired; stopAlarm
        // releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "lightScreen");
        wakeLock.acquire();
        player = new MediaPlayer();
        try {
            originalVolume = audioManager.getStreamVolume(
                    AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, audioManager
                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            player
                    .setDataSource(context,
                            RingtoneManager
                                    .getDefaultUri(RingtoneManager.TYPE_ALARM));
            player.prepare();
            player.setLooping(true);
            player.start();
            if (vibrator != null) {
                vibrator.vibrate(vibratePattern, 2);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Interrupting the earlier timeout makes it exit without stopping, so it cannot cut the
        // new alarm short.
        if (timeoutThread != null) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }
        timeoutThread = new TimeoutThread(this);
        timeoutThread.start();
        handler.post(new ShowAlarmDialogRunnable(this));
    }

    /**
     * Clears the flag each ramp step checks first, so a pending step returns without adjusting the
     * volume.
     */
    public final void stopRamp() {
        volumeRamping = false;
        handler.removeCallbacksAndMessages(handler);
    }
}
