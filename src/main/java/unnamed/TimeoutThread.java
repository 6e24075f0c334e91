/*
 * Stops the given alarm after five minutes (300000 ms) unless interrupted first; startAlarm
 * interrupts the previous thread, which then ends without stopping anything.
 */
package unnamed;

public final class TimeoutThread extends Thread
{

    public TimeoutThread(AlarmPlayer alarm)
    {
        this.alarm = alarm;
    }

    private AlarmPlayer alarm;

    @Override
    public final void run()
    {
        try
        {
            Thread.sleep(300000L);
            alarm.stopAlarm();
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
