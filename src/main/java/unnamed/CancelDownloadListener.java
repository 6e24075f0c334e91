package unnamed;

import android.content.DialogInterface;

/**
 * 监听取消升级操作.
 *
 */
final class CancelDownloadListener implements DialogInterface.OnClickListener {

    /**
     * The single instance of class UpdateManager.
     */
    private UpdateManager manager;

    /**
     * 构造方法.
     * @param manager 单例的自身.
     */
    CancelDownloadListener(UpdateManager manager) {
        this.manager = manager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.cancelDownload();
    }
}
