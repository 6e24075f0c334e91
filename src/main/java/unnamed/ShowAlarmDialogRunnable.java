/*
 * Runs on the main thread when AlarmPlayer.startAlarm posts it; the dialog is built on the first
 * alarm and reused after, since stopAlarm dismisses it without clearing the field.
 */
package unnamed;

public final class ShowAlarmDialogRunnable
    implements Runnable
{
    private AlarmPlayer controller;

    public ShowAlarmDialogRunnable(AlarmPlayer controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        if(controller.dialog == null)
            controller.dialog = (new FindPhoneDialog(controller, controller.context)).create();
        controller.dialog.show();
    }
}
