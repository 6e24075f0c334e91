/*
 * Handles the update prompt's later button: it only dismisses the dialog and keeps no reference to
 * the manager.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 监听"稍后再说"的点击事件.
 *
 */
final class LaterClickListener implements DialogInterface.OnClickListener {

    /**
     * 构造方法.
     * @param manager 单例.
     */
    LaterClickListener(UpdateManager manager) {}

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
