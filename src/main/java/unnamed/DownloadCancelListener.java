package unnamed;

import android.content.DialogInterface;

/**
 * 下载时监听用户主动取消操作.
 *
 */
final class DownloadCancelListener implements DialogInterface.OnCancelListener {

    /**
     * The single instance of class UpdateManager.
     */
    private UpdateManager manager;

    /**
     * 构造方法.
     * @param manager 单例的自身.
     */
    DownloadCancelListener(UpdateManager manager) {
        this.manager = manager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        manager.cancelDownload();
    }
}
